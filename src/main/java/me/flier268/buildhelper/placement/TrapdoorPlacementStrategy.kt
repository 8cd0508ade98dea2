/*
 * Places trapdoors whose target state has a HALF property, following the same shape as the stairs
 * strategy. Each method returns false or an Error result when the target state is null, and
 * canPlace and interact also need the required block item. The half-aware rule check goes to
 * PlaceHelper with the world, the player and the full target state. interact queues a trapdoor
 * placement and returns a PlaceTrapdoor action with the same item, position and state.
 */
package me.flier268.buildhelper.placement

import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.helper.PlaceHelper
import me.flier268.buildhelper.model.MyActionResult
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.TrapDoorBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

object TrapdoorPlacementStrategy : BlockPlacementStrategy {
    override val id: String = "trapdoor"

    override fun matches(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): Boolean {
        if (targetState == null) {
            return false
        }
        // A trapdoor that needs support is claimed earlier by the support strategy, because the
        // registry tests that strategy first.
        return targetState.block is TrapDoorBlock && targetState.hasProperty(BlockStateProperties.HALF)
    }

    override fun canPlace(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): PlacementCheckResult {
        if (targetState == null) {
            return PlacementCheckResult(false, "target state is null")
        }
        val item = context.requiredBlockItem ?: return PlacementCheckResult(false, "required block item is null")
        val allowed = PlaceHelper.canPlaceTrapdoorWithCorrectHalf(
            context.world,
            targetPos,
            context.player,
            targetState,
            item
        )
        return PlacementCheckResult(allowed, if (allowed) null else "trapdoor placement rules not satisfied")
    }

    override fun interact(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): PlacementInteractResult {
        if (targetState == null) {
            return PlacementInteractResult(MyActionResult(EnumActionResult.Error, targetPos))
        }
        val item = context.requiredBlockItem
            ?: return PlacementInteractResult(MyActionResult(EnumActionResult.Error, targetPos))
        // The whole target state is passed so that its HALF value reaches the queued placement.
        val result = context.queueTrapdoorPlacement(item, targetPos, targetState)
        return PlacementInteractResult(
            result,
            PlacementAction.PlaceTrapdoor(item, targetPos, targetState)
        )
    }
}
