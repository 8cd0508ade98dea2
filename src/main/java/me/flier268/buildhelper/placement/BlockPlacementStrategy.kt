/*
 * Contract for a pluggable placement rule. matches says whether it applies to a target state and
 * position, canPlace reports feasibility with an optional reason, and interact queues the
 * placement work.
 */
package me.flier268.buildhelper.placement

import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.state.BlockState

interface BlockPlacementStrategy {
    val id: String

    fun matches(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): Boolean

    fun canPlace(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): PlacementCheckResult

    fun interact(targetState: BlockState?, targetPos: BlockPos, context: PlacementContext): PlacementInteractResult
}
