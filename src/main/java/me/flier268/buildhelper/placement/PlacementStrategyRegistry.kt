/*
 * Picks a placement strategy for a target by testing candidates in fixed priority order, falling
 * back to the default strategy.
 */
package me.flier268.buildhelper.placement

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

object PlacementStrategyRegistry {
    /**
     * Order is priority: support is checked before trapdoors and stairs, so a target that needs
     * support is claimed there first.
     */
    private val orderedStrategies: List<BlockPlacementStrategy> = listOf(
        ScaffoldingPlacementStrategy,
        DirectionalVariantPlacementStrategy,
        SupportPlacementStrategy,
        TrapdoorPlacementStrategy,
        StairsPlacementStrategy,
        DefaultBlockPlacementStrategy
    )

    fun resolve(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): BlockPlacementStrategy {
        return orderedStrategies.firstOrNull { it.matches(targetState, targetPos, context) } ?: DefaultBlockPlacementStrategy
    }
}
