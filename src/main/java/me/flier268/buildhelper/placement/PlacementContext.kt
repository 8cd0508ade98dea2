/*
 * Bundles the client world, the player, an optional blueprint target and a set of function-typed
 * callbacks into one value of read-only properties. Placement logic can then check block-state
 * rules and queue basic, directional, trapdoor, stairs or temporary-support placements without
 * holding those dependencies itself.
 */
package me.flier268.buildhelper.placement

import me.flier268.buildhelper.model.MyActionResult
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.BlockItem
import net.minecraft.world.level.block.state.BlockState

/**
 * blueprintPos and requiredBlockItem may be null, and defaultDirectionWhenNoState stays null
 * unless a caller passes one; each queue callback returns a MyActionResult.
 */
data class PlacementContext(
    val world: ClientLevel,
    val player: LocalPlayer,
    val blueprintPos: BlockPos?,
    val requiredBlockItem: BlockItem?,
    val isVariantBlock: (BlockState, BlockPos?) -> Boolean,
    val requiredFacingResolver: (BlockState) -> Direction?,
    val placementFacingResolver: (BlockState, Direction?) -> Direction?,
    val resolveSupportPlacement: (BlockPos, BlockState, BlockPos?) -> BlockPos?,
    val canPlaceBlockItem: (BlockPos, BlockItem) -> Boolean,
    val queueBasicPlacement: (BlockItem, BlockPos, Direction?, PlacementSneakPolicy) -> MyActionResult,
    val queueDirectionalPlacement: (BlockItem, BlockPos, BlockState, Direction, PlacementSneakPolicy) -> MyActionResult,
    val queueTrapdoorPlacement: (BlockItem, BlockPos, BlockState) -> MyActionResult,
    val queueStairsPlacement: (BlockItem, BlockPos, BlockState) -> MyActionResult,
    val queueTemporarySupport: (BlockPos, BlockPos) -> MyActionResult,
    val defaultDirectionWhenNoState: Direction? = null,
)
