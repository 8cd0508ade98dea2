/*
 * Wraps BlueprintBuildMode.getPlacementFacing as a two-argument function object. It passes the
 * block state and optional direction through unchanged and returns the result.
 */
package me.flier268.buildhelper.modes

import net.minecraft.core.Direction
import net.minecraft.world.level.block.state.BlockState

class PlacementFacingFunction(receiver: BlueprintBuildMode) : Function2<BlockState, Direction?, Direction?> {
    val receiver: BlueprintBuildMode

    init {
        this.receiver = receiver
    }

    override fun invoke(p1: BlockState, p2: Direction?): Direction? {
        return receiver.getPlacementFacing(p1, p2)
    }
}
