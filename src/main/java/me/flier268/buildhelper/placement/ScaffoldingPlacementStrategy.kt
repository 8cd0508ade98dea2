/*
 * Handles scaffolding targets or scaffolding items. matches checks either the target state or the
 * required item. canPlace needs a required item and accepts either the context's normal placement
 * check or a solid neighbour to anchor on. interact queues a basic placement and returns a
 * PlaceBlock action built from the same arguments.
 */
package me.flier268.buildhelper.placement

import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.model.MyActionResult
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.ScaffoldingBlock
import net.minecraft.world.level.block.state.BlockState

object ScaffoldingPlacementStrategy : BlockPlacementStrategy {
    override val id: String = "scaffolding"

    override fun matches(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): Boolean {
        // targetState may be null here, because the required item alone can select this strategy.
        return targetState?.block is ScaffoldingBlock || context.requiredBlockItem?.block is ScaffoldingBlock
    }

    override fun canPlace(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): PlacementCheckResult {
        val item = context.requiredBlockItem ?: return PlacementCheckResult(false, "required block item is null")
        // The anchor check is the fallback when the context rejects the normal placement.
        val allowed = context.canPlaceBlockItem(targetPos, item) || hasAdjacentInteractableAnchor(targetPos, context)
        return PlacementCheckResult(allowed, if (allowed) null else "no valid scaffolding placement context")
    }

    override fun interact(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): PlacementInteractResult {
        val item = context.requiredBlockItem
            ?: return PlacementInteractResult(MyActionResult(EnumActionResult.Error, targetPos))
        // The same policy goes to the queued placement and to the returned action, so the two
        // agree.
        val sneakPolicy = PlacementSneakPolicy.TRY_WITHOUT_SNEAK_THEN_FORCE
        val result = context.queueBasicPlacement(item, targetPos, null, sneakPolicy)
        return PlacementInteractResult(
            result,
            PlacementAction.PlaceBlock(item, targetPos, null, sneakPolicy)
        )
    }

    private fun hasAdjacentInteractableAnchor(targetPos: BlockPos, context: PlacementContext): Boolean {
        // This reads the live world state rather than the passed target state; an occupied,
        // non-replaceable target position fails at once.
        val targetState = context.world.getBlockState(targetPos)
        if (!targetState.isAir && !targetState.canBeReplaced()) {
            return false
        }

        // True if any of the six faces has a solid, non-replaceable neighbour with no fluid in it.
        return Direction.values().any { face ->
            val neighborPos = targetPos.relative(face)
            val neighborState = context.world.getBlockState(neighborPos)
            !neighborState.isAir && !neighborState.canBeReplaced() && neighborState.fluidState.isEmpty
        }
    }
}
