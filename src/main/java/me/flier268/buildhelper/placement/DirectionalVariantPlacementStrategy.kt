/*
 * Placement rule for variant blocks that must face a set direction and need a block behind them.
 * The support position is the neighbour on the side opposite the required facing. If that block is
 * non-air and a redstone conductor, the item is placed facing that way directly. Otherwise the
 * context must resolve a temporary support placement first. canPlace and interact run the same
 * support test, so for an unchanged world both take the same branch.
 */
package me.flier268.buildhelper.placement

import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.model.MyActionResult
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

object DirectionalVariantPlacementStrategy : BlockPlacementStrategy {
    override val id: String = "directional_variant"

    /**
     * Applies only when there is a target state that is a variant block at the blueprint position
     * and has a resolvable facing.
     */
    override fun matches(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): Boolean {
        if (targetState == null) {
            return false
        }
        return context.isVariantBlock(targetState, context.blueprintPos) &&
               context.requiredFacingResolver(targetState) != null
    }

    override fun canPlace(
        targetState: BlockState?,
        targetPos: BlockPos,
        context: PlacementContext
    ): PlacementCheckResult {
        val state = targetState ?: return PlacementCheckResult(false, "target state is null")
        val item = context.requiredBlockItem ?: return PlacementCheckResult(false, "required block item is null")
        val facing = context.requiredFacingResolver(state) ?: return PlacementCheckResult(false, "facing is missing")
        // Example: a required facing of north puts the support position one block south of the
        // target.
        val supportPos = targetPos.relative(facing.opposite)
        val supportState = context.world.getBlockState(supportPos)
        if (!supportState.isAir && supportState.isRedstoneConductor(context.world, supportPos)) {
            val canPlace = context.canPlaceBlockItem(targetPos, item)
            return PlacementCheckResult(canPlace, reason = if (canPlace) null else "no valid interaction face")
        }
        // Only checks that a support placement can be resolved; nothing is queued here.
        val canSupport = context.resolveSupportPlacement(targetPos, state, supportPos) != null
        return PlacementCheckResult(canSupport, reason = if (canSupport) null else "missing directional support")
    }

    override fun interact(
        targetState: BlockState?,
        targetPos: BlockPos,
        context: PlacementContext
    ): PlacementInteractResult {
        val state = targetState ?: return PlacementInteractResult(MyActionResult(EnumActionResult.Error, targetPos))
        val item = context.requiredBlockItem ?: return PlacementInteractResult(MyActionResult(EnumActionResult.Error, targetPos))
        // A missing facing gives Skip rather than the Error used for a missing state or item.
        val facing = context.requiredFacingResolver(state)
            ?: return PlacementInteractResult(MyActionResult(EnumActionResult.Skip, targetPos))
        val supportPos = targetPos.relative(facing.opposite)
        val supportState = context.world.getBlockState(supportPos)

        if (!supportState.isAir && supportState.isRedstoneConductor(context.world, supportPos)) {
            return PlacementInteractResult(
                result = context.queueDirectionalPlacement(
                    item,
                    targetPos,
                    state,
                    facing,
                    PlacementSneakPolicy.DEFAULT
                ),
                action = PlacementAction.PlaceBlock(
                    item = item,
                    pos = targetPos,
                    direction = facing,
                    sneakPolicy = PlacementSneakPolicy.DEFAULT
                )
            )
        }

        // If no support can be resolved, the target is skipped rather than reported as an error.
        val supportPlacement = context.resolveSupportPlacement(targetPos, state, supportPos)
            ?: return PlacementInteractResult(MyActionResult(EnumActionResult.Skip, targetPos))

        // Only the temporary support is queued and no PlaceBlock action is returned, so this call
        // does not place the target block itself.
        return PlacementInteractResult(
            result = context.queueTemporarySupport(supportPlacement, targetPos)
        )
    }
}
