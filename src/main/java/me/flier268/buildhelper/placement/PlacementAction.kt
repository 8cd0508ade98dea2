/*
 * Describes one placement step as a closed set of variants, each pairing a BlockItem with a target
 * BlockPos; trapdoor and stairs steps carry the full BlockState to reach, and NoOp means nothing
 * to place.
 */
package me.flier268.buildhelper.placement

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.BlockItem
import net.minecraft.world.level.block.state.BlockState

sealed class PlacementAction {
    /**
     * Direction may be null, and sneakPolicy falls back to PlacementSneakPolicy.DEFAULT.
     */
    data class PlaceBlock(
        val item: BlockItem,
        val pos: BlockPos,
        val direction: Direction?,
        val sneakPolicy: PlacementSneakPolicy = PlacementSneakPolicy.DEFAULT,
    ) : PlacementAction()

    data class PlaceTrapdoor(
        val item: BlockItem,
        val pos: BlockPos,
        val targetState: BlockState,
    ) : PlacementAction()

    data class PlaceStairs(
        val item: BlockItem,
        val pos: BlockPos,
        val targetState: BlockState,
    ) : PlacementAction()

    data class PlaceSupport(
        val item: BlockItem,
        val pos: BlockPos,
    ) : PlacementAction()

    data object NoOp : PlacementAction()
}
