/*
 * Adapts BlueprintBuildMode.isVariantBlock to a function of a block state and an optional
 * position, the same shape as the isVariantBlock context hook.
 */
package me.flier268.buildhelper.modes

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

class VariantBlockPredicate(receiver: BlueprintBuildMode) : Function2<BlockState, BlockPos?, Boolean> {
    val receiver: BlueprintBuildMode

    init {
        this.receiver = receiver
    }

    override fun invoke(p1: BlockState, p2: BlockPos?): Boolean {
        return receiver.isVariantBlock(p1, p2)
    }
}
