/*
 * Adapts BlueprintBuildMode.getRequiredFacing to a one-argument function of a block state, the
 * same shape as the requiredFacingResolver lambdas.
 */
package me.flier268.buildhelper.modes

import net.minecraft.core.Direction
import net.minecraft.world.level.block.state.BlockState

class RequiredFacingFunction(receiver: BlueprintBuildMode) : Function1<BlockState, Direction?> {
    val receiver: BlueprintBuildMode

    init {
        this.receiver = receiver
    }

    override fun invoke(p1: BlockState): Direction? {
        return receiver.getRequiredFacing(p1)
    }
}
