/*
 * Queues a temporary support block for targets that SupportBlockHelper reports as needing support,
 * and it never uses the required block item. canPlace and interact both look up the support
 * position through the context. interact then queues the support at that position for the target
 * instead of placing the target itself.
 */
package me.flier268.buildhelper.placement

import me.flier268.buildhelper.blueprint.SupportBlockHelper
import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.model.MyActionResult
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

object SupportPlacementStrategy : BlockPlacementStrategy {
    override val id: String = "support"

    override fun matches(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): Boolean {
        if (targetState == null) {
            return false
        }
        return SupportBlockHelper.needsSupport(targetState, context.world, targetPos)
    }

    override fun canPlace(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): PlacementCheckResult {
        if (targetState == null) {
            return PlacementCheckResult(false, "target state is null")
        }
        // The third argument is null in both lookups, so canPlace and interact resolve the
        // position the same way.
        val supportPos = context.resolveSupportPlacement(targetPos, targetState, null)
        val allowed = supportPos != null
        return PlacementCheckResult(allowed, if (allowed) null else "no valid support position")
    }

    override fun interact(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): PlacementInteractResult {
        if (targetState == null) {
            return PlacementInteractResult(MyActionResult(EnumActionResult.Error, targetPos))
        }
        val supportPos = context.resolveSupportPlacement(targetPos, targetState, null)
            ?: return PlacementInteractResult(MyActionResult(EnumActionResult.Skip, targetPos))
        val result = context.queueTemporarySupport(supportPos, targetPos)
        // No PlacementAction is attached here, unlike the other strategies.
        return PlacementInteractResult(result)
    }
}
