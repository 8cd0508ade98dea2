/*
 * Fallback placement rule that accepts every target and places the required block item directly.
 * canPlace only checks that an item exists and that the context finds a usable face. interact
 * chooses one of three placements: the context's default direction when no target state is known,
 * a directional placement for a variant block with a resolvable facing, and otherwise a basic
 * placement in the direction the context's facing resolver gives. Each successful path returns the
 * queued result together with a matching PlaceBlock action that uses the default sneak policy.
 */
package me.flier268.buildhelper.placement

import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.model.MyActionResult
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

object DefaultBlockPlacementStrategy : BlockPlacementStrategy {
    override val id: String = "default"

    /**
     * Always true, so this rule fits any target, including one with a null state.
     */
    override fun matches(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): Boolean = true

    override fun canPlace(
        targetState: BlockState?,
        targetPos: BlockPos,
        context: PlacementContext
    ): PlacementCheckResult {
        // Without an item there is nothing to test, so a failure with a reason is returned
        // instead.
        val item = context.requiredBlockItem ?: return PlacementCheckResult(false, "required block item is null")
        val canPlace = context.canPlaceBlockItem(targetPos, item)
        return PlacementCheckResult(canPlace, reason = if (canPlace) null else "no valid interaction face")
    }

    override fun interact(
        targetState: BlockState?,
        targetPos: BlockPos,
        context: PlacementContext
    ): PlacementInteractResult {
        // A missing item yields an Error result and no action.
        val item = context.requiredBlockItem
            ?: return PlacementInteractResult(MyActionResult(EnumActionResult.Error, targetPos))

        // With no target state there is nothing to resolve a facing from, so the context's default
        // direction is used.
        if (targetState == null) {
            val direction = context.defaultDirectionWhenNoState
            return PlacementInteractResult(
                result = context.queueBasicPlacement(item, targetPos, direction, PlacementSneakPolicy.DEFAULT),
                action = PlacementAction.PlaceBlock(
                    item = item,
                    pos = targetPos,
                    direction = direction,
                    sneakPolicy = PlacementSneakPolicy.DEFAULT
                )
            )
        }

        val requiredFacing = context.requiredFacingResolver(targetState)
        // Both conditions are required: a variant block whose facing cannot be resolved falls
        // through to the basic placement below.
        if (requiredFacing != null && context.isVariantBlock(targetState, context.blueprintPos)) {
            return PlacementInteractResult(
                result = context.queueDirectionalPlacement(
                    item,
                    targetPos,
                    targetState,
                    requiredFacing,
                    PlacementSneakPolicy.DEFAULT
                ),
                action = PlacementAction.PlaceBlock(
                    item = item,
                    pos = targetPos,
                    direction = requiredFacing,
                    sneakPolicy = PlacementSneakPolicy.DEFAULT
                )
            )
        }

        // The possibly null required facing is passed to the resolver together with the state.
        val placementFacing = context.placementFacingResolver(targetState, requiredFacing)
        return PlacementInteractResult(
            result = context.queueBasicPlacement(
                item,
                targetPos,
                placementFacing,
                PlacementSneakPolicy.DEFAULT
            ),
            action = PlacementAction.PlaceBlock(
                item = item,
                pos = targetPos,
                direction = placementFacing,
                sneakPolicy = PlacementSneakPolicy.DEFAULT
            )
        )
    }
}
