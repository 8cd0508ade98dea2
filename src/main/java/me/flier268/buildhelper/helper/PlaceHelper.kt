/*
 * Places the held block item on the client by building click hits against solid neighbours of an
 * empty target cell. Each candidate hit is run through the item's own placement context and the
 * block's placement state, and the interaction is sent only for a hit that lands on the target
 * with an acceptable state. The can… methods run the same preview path without interacting, so
 * callers can test placeability first. The place… methods for trapdoors and stairs add a hit
 * offset toward the wanted half plus a half and facing filter, then read the placed state back.
 * The object also keeps auto-sneak state: a screen opened by an interaction that is neither the
 * inventory nor one of the mod's own screens gets the clicked block learned into the config, the
 * screen closed and a sneaking task queued.
 */
package me.flier268.buildhelper.helper

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.compat.BotaniaBlackHoleCompat
import me.flier268.buildhelper.config.ConfigureHelper
import me.flier268.buildhelper.gui.BlueprintManagementScreen
import me.flier268.buildhelper.gui.BlueprintMaterialListScreen
import me.flier268.buildhelper.gui.GUISetting
import me.flier268.buildhelper.gui.ModeSelectionScreen
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen
import net.minecraft.client.gui.screens.inventory.InventoryScreen
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.ScaffoldingBlockItem
import net.minecraft.world.item.context.BlockPlaceContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.BedBlock
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.ButtonBlock
import net.minecraft.world.level.block.ComparatorBlock
import net.minecraft.world.level.block.DoorBlock
import net.minecraft.world.level.block.FenceGateBlock
import net.minecraft.world.level.block.LeverBlock
import net.minecraft.world.level.block.RepeaterBlock
import net.minecraft.world.level.block.StairBlock
import net.minecraft.world.level.block.TrapDoorBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.Half
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3

object PlaceHelper {
    /**
     * Identifiers of learned blocks that opened a screen, parsed from
     * config.autoSneakLearnedBlocks. reloadSneakInteractionCache replaces the whole set and
     * learnSneakInteractionBlock adds to it.
     */
    private var blockHasScreen: HashSet<Identifier> = hashSetOf()
    /**
     * Per-identifier memo of UsefulFunction.hasCustomOnUse, filled lazily by
     * hasCustomOnUseInteraction and emptied by reloadSneakInteractionCache.
     */
    private val blockHasCustomOnUse = hashMapOf<Identifier, Boolean>()
    /**
     * Block of the most recent interaction attempt, set together with lastInteractTime by
     * markInteractionAttempt. Nothing here resets it to null, so only the tick window in
     * handlePendingInteractionScreen limits how long it counts.
     */
    private var lastInteractBlockIdentifier: Identifier? = null
    /**
     * Game time of that attempt in the world where it was recorded, compared against the current
     * world's gameTime.
     */
    private var lastInteractTime: Long = 0

    /**
     * The hit to send and the block state the item would produce from it; the state is kept only
     * so the filter result travels with the hit.
     */
    private data class PlacementPreview(val hit: BlockHitResult, val state: BlockState)

    /**
     * Performs one real placement attempt from a single side. It returns false without sending
     * anything when the player is not a LocalPlayer or no valid preview exists. It also returns
     * false when InteractionService yields null. Otherwise success is whether the interaction
     * result consumed the action.
     */
    private fun tryPlaceWithInteraction(
        world: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        side: Direction,
        stack: ItemStack,
        item: BlockItem,
        hitFromDirection: Direction? = null,
        placementStateFilter: ((BlockState) -> Boolean)? = null
    ): Boolean {
        val clientPlayer = player as? LocalPlayer ?: return false
        val preview = resolvePlacementStateForInteraction(
            world,
            pos,
            clientPlayer,
            hand,
            side,
            stack,
            item,
            hitFromDirection,
            placementStateFilter
        ) ?: return false
        /**
         * The recorded identifier belongs to the clicked neighbour, not the target cell, because
         * that neighbour's use action is what could open a screen.
         */
        val interactedState = world.getBlockState(preview.hit.blockPos)
        val interactedIdentifier = BuiltInRegistries.BLOCK.getKey(interactedState.block)

        (world as? ClientLevel)?.let {
            markInteractionAttempt(it, interactedIdentifier)
        }

        val result = InteractionService.interactBlock(
            clientPlayer,
            hand,
            preview.hit
        ) ?: return false

        /**
         * Catches a screen that is already open right after the interaction; screens that appear
         * later are left to handlePendingInteractionScreen.
         */
        handlePostInteractionScreen(clientPlayer, BuildHelperCommon.instance.configure.config, interactedIdentifier)
        return result.consumesAction()
    }

    /**
     * Builds the hit a player would make to place at pos from one side. The clicked block is the
     * neighbour opposite to side, clicked on its side face. For example, side UP clicks the block
     * below on its top face, so the placement falls on pos above it.
     */
    private fun resolvePlacementStateForInteraction(
        world: Level,
        pos: BlockPos,
        player: LocalPlayer,
        hand: InteractionHand,
        side: Direction,
        stack: ItemStack,
        item: BlockItem,
        hitFromDirection: Direction? = null,
        placementStateFilter: ((BlockState) -> Boolean)? = null
    ): PlacementPreview? {
        // Scaffolding ignores side and searches all neighbours and faces, since its placement
        // context can move the placed position away from the plain adjacent cell.
        if (item is ScaffoldingBlockItem) {
            return resolveScaffoldingPlacementStateForInteraction(
                world,
                pos,
                player,
                hand,
                stack,
                item,
                hitFromDirection,
                placementStateFilter
            )
        }

        val clickedPos = pos.relative(side.opposite)
        val clickedState = world.getBlockState(clickedPos)
        // An air or replaceable neighbour cannot serve as the clicked support, so this side gives
        // no preview.
        if (clickedState.isAir || clickedState.canBeReplaced()) {
            return null
        }

        // The hit point is the centre of the clicked block, shifted 0.49 toward hitFromDirection
        // so it stays just inside the block. For example, with DOWN and a clicked block at y=10,
        // the hit y is 10.5−0.49=10.01, in its lower part.
        val hitVec = Vec3.atCenterOf(clickedPos).add(
            hitFromDirection?.let { Vec3.atLowerCornerOf(it.unitVec3i).scale(0.49) } ?: Vec3.ZERO
        )
        // The inside flag is false here; only the scaffolding search also tries true.
        val hit = BlockHitResult(hitVec, side, clickedPos, false)
        return buildPlacementPreviewFromHit(
            world,
            pos,
            player,
            hand,
            stack,
            item,
            hit,
            placementStateFilter
        )
    }

    /**
     * Tries every solid neighbour in Direction order. For each one it tries inside=false before
     * true and every hit face, which is up to 6×2×6=72 previews. The first preview that passes is
     * returned, so the order decides which hit gets sent.
     */
    private fun resolveScaffoldingPlacementStateForInteraction(
        world: Level,
        pos: BlockPos,
        player: LocalPlayer,
        hand: InteractionHand,
        stack: ItemStack,
        item: BlockItem,
        hitFromDirection: Direction? = null,
        placementStateFilter: ((BlockState) -> Boolean)? = null
    ): PlacementPreview? {
        // Same hint offset as the regular path, applied to every neighbour's centre.
        val hitOffset = hitFromDirection?.let { Vec3.atLowerCornerOf(it.unitVec3i).scale(0.49) } ?: Vec3.ZERO
        for (neighbor in Direction.entries) {
            val clickedPos = pos.relative(neighbor)
            val clickedState = world.getBlockState(clickedPos)
            if (clickedState.isAir || clickedState.canBeReplaced()) {
                continue
            }

            val source = Vec3.atCenterOf(clickedPos).add(hitOffset)
            for (inside in listOf(false, true)) {
                for (hitFacing in Direction.entries) {
                    val hit = BlockHitResult(source, hitFacing, clickedPos, inside)
                    buildPlacementPreviewFromHit(
                        world,
                        pos,
                        player,
                        hand,
                        stack,
                        item,
                        hit,
                        placementStateFilter
                    )?.let {
                        return it
                    }
                }
            }
        }

        return null
    }

    /**
     * Runs the same steps a real click would: the item's updatePlacementContext, then the block's
     * getStateForPlacement. It reads the world but changes nothing. It gives null whenever any
     * step rejects the hit.
     */
    private fun buildPlacementPreviewFromHit(
        world: Level,
        targetPos: BlockPos,
        player: LocalPlayer,
        hand: InteractionHand,
        stack: ItemStack,
        item: BlockItem,
        hit: BlockHitResult,
        placementStateFilter: ((BlockState) -> Boolean)? = null
    ): PlacementPreview? {
        val baseContext = BlockPlaceContext(player, hand, stack, hit)
        val placementContext = item.updatePlacementContext(baseContext) ?: return null
        // updatePlacementContext may redirect the position, for example onto a replaceable clicked
        // block. Only a context that still ends at the target counts, so a preview never approves
        // a placement elsewhere.
        if (placementContext.clickedPos != targetPos)
            return null

        val state = item.block.getStateForPlacement(placementContext) ?: return null
        // The optional filter sees the exact state the block would take, which lets callers demand
        // a half or facing before anything is sent.
        if (placementStateFilter != null && !placementStateFilter(state)) {
            return null
        }
        // Checked at clickedPos, which equals targetPos here, so unsupported states are rejected
        // during preview.
        if (!state.canSurvive(world, placementContext.clickedPos)) {
            return null
        }

        return PlacementPreview(hit, state)
    }

    /**
     * Returns a centre hit on the first neighbour in Direction order that is solid, not
     * replaceable and holds no fluid. The face is the one pointing toward pos. Unlike the
     * placement path it runs no item or state checks, and it gives null when all six neighbours
     * fail.
     */
    fun findInteractionHitForAdjacentTarget(world: Level, pos: BlockPos): BlockHitResult? {
        for (side in Direction.entries) {
            val clickedPos = pos.relative(side.opposite)
            val clickedState = world.getBlockState(clickedPos)
            if (clickedState.isAir || clickedState.canBeReplaced() || !clickedState.fluidState.isEmpty) {
                continue
            }
            return BlockHitResult(Vec3.atCenterOf(clickedPos), side, clickedPos, false)
        }

        return null
    }

    /**
     * Only a held BlockItem can be checked; any other held item gives false.
     */
    fun canPlaceAtAnywhere(world: Level, pos: BlockPos, player: Player, hand: InteractionHand): Boolean {
        val stack = player.getItemInHand(hand)
        val item = stack.item as? BlockItem ?: return false

        return canPlaceBlockItemAtAnywhere(world, pos, player, item, hand)
    }

    /**
     * Preview-only check that the target is free and some side yields a valid placement. It uses a
     * fresh one-item stack of the given item, so the held stack's contents do not affect the
     * result.
     */
    fun canPlaceBlockItemAtAnywhere(
        world: Level,
        pos: BlockPos,
        player: Player,
        item: BlockItem,
        hand: InteractionHand = InteractionHand.MAIN_HAND
    ): Boolean {
        val currentState = world.getBlockState(pos)
        if (!currentState.isAir && !currentState.canBeReplaced()) {
            return false
        }

        val clientPlayer = player as? LocalPlayer ?: return false
        val stack = ItemStack(item)

        // Scaffolding is checked first with the current shift-key state and then again with shift
        // forced on. The preview reads the player through BlockPlaceContext, so the second pass
        // can succeed where the first failed.
        if (item is ScaffoldingBlockItem) {
            if (canPlaceBlockItemAtAnywhereWithCurrentState(world, pos, clientPlayer, item, hand, stack)) {
                return true
            }
            return withTemporarySneakState(clientPlayer, true) {
                canPlaceBlockItemAtAnywhereWithCurrentState(world, pos, clientPlayer, item, hand, stack)
            }
        }

        return canPlaceBlockItemAtAnywhereWithCurrentState(world, pos, clientPlayer, item, hand, stack)
    }

    /**
     * Tries the six sides in Direction order with no hit offset and no filter, stopping at the
     * first valid preview.
     */
    private fun canPlaceBlockItemAtAnywhereWithCurrentState(
        world: Level,
        pos: BlockPos,
        player: LocalPlayer,
        item: BlockItem,
        hand: InteractionHand,
        stack: ItemStack
    ): Boolean {
        for (side in Direction.entries) {
            if (resolvePlacementStateForInteraction(world, pos, player, hand, side, stack, item) != null) {
                return true
            }
        }

        return false
    }

    // Runs the block with the given sneak state and restores the previous one afterwards.
    private fun <T> withTemporarySneakState(player: LocalPlayer, sneaking: Boolean, block: () -> T): T {
        val previous = player.isShiftKeyDown
        // When the state already matches, nothing is toggled and nothing needs restoring.
        if (previous == sneaking) {
            return block()
        }

        player.isShiftKeyDown = sneaking
        try {
            return block()
        } finally {
            player.isShiftKeyDown = previous
        }
    }

    /**
     * Preview-only counterpart of placeTrapdoorWithCorrectHalf. It uses the same half default, hit
     * offset, filter and side priority, but sends no interaction. It gives false for a
     * non-LocalPlayer, a non-trapdoor item or an occupied target.
     */
    fun canPlaceTrapdoorWithCorrectHalf(
        world: Level,
        pos: BlockPos,
        player: Player,
        targetState: BlockState,
        item: BlockItem,
        hand: InteractionHand = InteractionHand.MAIN_HAND
    ): Boolean {
        val clientPlayer = player as? LocalPlayer ?: return false
        if (item.block !is TrapDoorBlock) {
            return false
        }

        val currentState = world.getBlockState(pos)
        if (!currentState.isAir && !currentState.canBeReplaced()) {
            return false
        }

        // A target state without HALF is treated as BOTTOM; one without HORIZONTAL_FACING leaves
        // facing null, which the filter treats as any facing.
        val targetHalf = if (targetState.hasProperty(BlockStateProperties.HALF)) {
            targetState.getValue(BlockStateProperties.HALF)
        } else {
            Half.BOTTOM
        }
        val targetFacing = if (targetState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            targetState.getValue(BlockStateProperties.HORIZONTAL_FACING)
        } else {
            null
        }
        // The hit is pushed toward the wanted half: down for a bottom trapdoor, up for a top one.
        val hitFromDirection = when (targetHalf) {
            Half.BOTTOM -> Direction.DOWN
            Half.TOP -> Direction.UP
        }
        // A property missing from the produced state counts as a match, so the filter only rejects
        // states that carry a differing half or facing.
        val placementFilter: (BlockState) -> Boolean = { state ->
            val halfMatches = !state.hasProperty(BlockStateProperties.HALF) ||
                state.getValue(BlockStateProperties.HALF) == targetHalf
            val facingMatches = targetFacing == null ||
                !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) ||
                state.getValue(BlockStateProperties.HORIZONTAL_FACING) == targetFacing
            halfMatches && facingMatches
        }

        // The priority starts with the target facing, then UP for a bottom trapdoor (the top face
        // of the block below) or DOWN for a top one, then the remaining sides in Direction order
        // without repeats. For example, NORTH and BOTTOM give NORTH, UP, DOWN, SOUTH, WEST, EAST.
        val sidePriority = mutableListOf<Direction>()
        if (targetFacing != null) {
            sidePriority.add(targetFacing)
        }

        sidePriority.add(if (targetHalf == Half.BOTTOM) Direction.UP else Direction.DOWN)

        for (side in Direction.entries) {
            if (side !in sidePriority) {
                sidePriority.add(side)
            }
        }

        val stack = ItemStack(item)

        for (side in sidePriority) {
            if (resolvePlacementStateForInteraction(
                    world,
                    pos,
                    clientPlayer,
                    hand,
                    side,
                    stack,
                    item,
                    hitFromDirection,
                    placementFilter
                ) != null
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Preview-only check for stairs with the same half default, hit offset and filter as
     * placeStairsWithCorrectHalf. It tries sides in plain Direction order with no priority list.
     */
    fun canPlaceStairsWithCorrectHalf(
        world: Level,
        pos: BlockPos,
        player: Player,
        targetState: BlockState,
        item: BlockItem,
        hand: InteractionHand = InteractionHand.MAIN_HAND
    ): Boolean {
        val clientPlayer = player as? LocalPlayer ?: return false
        if (item.block !is StairBlock) {
            return false
        }

        val currentState = world.getBlockState(pos)
        if (!currentState.isAir && !currentState.canBeReplaced()) {
            return false
        }

        val targetHalf = if (targetState.hasProperty(BlockStateProperties.HALF)) {
            targetState.getValue(BlockStateProperties.HALF)
        } else {
            Half.BOTTOM
        }
        val targetFacing = if (targetState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            targetState.getValue(BlockStateProperties.HORIZONTAL_FACING)
        } else {
            null
        }
        val hitFromDirection = when (targetHalf) {
            Half.BOTTOM -> Direction.DOWN
            Half.TOP -> Direction.UP
        }
        val placementFilter: (BlockState) -> Boolean = { state ->
            val halfMatches = !state.hasProperty(BlockStateProperties.HALF) ||
                state.getValue(BlockStateProperties.HALF) == targetHalf
            val facingMatches = targetFacing == null ||
                !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) ||
                state.getValue(BlockStateProperties.HORIZONTAL_FACING) == targetFacing
            halfMatches && facingMatches
        }
        // A fresh one-item stack, so the preview does not depend on the held stack.
        val stack = ItemStack(item)

        // The placement turns the player to the target facing first, so the preview does too.
        targetFacing?.let { DirectionHelper.enforceFacing(clientPlayer, it) }
        // The first side whose preview passes the filter and survival check makes this true.
        for (side in Direction.entries) {
            if (resolvePlacementStateForInteraction(
                    world,
                    pos,
                    clientPlayer,
                    hand,
                    side,
                    stack,
                    item,
                    hitFromDirection,
                    placementFilter
                ) != null
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Attempt to place a block at the target position.
     * Tries each side until one succeeds.
     */
    fun placeBlockAnywhere(world: Level, pos: BlockPos, player: Player, hand: InteractionHand): Boolean {
        // The held stack itself is what gets passed to the interaction, even when item comes from
        // a black hole talisman's stored block.
        val stack = player.getItemInHand(hand)
        // A black hole talisman places the block it holds.
        val item = (stack.item as? BlockItem ?: BotaniaBlackHoleCompat.getStoredBlock(stack)?.asItem() as? BlockItem) ?: return false

        // Check if the target position is air or replaceable
        val currentState = world.getBlockState(pos)
        if (!currentState.isAir && !currentState.canBeReplaced()) {
            return false
        }

        // Sides follow Direction order, so side DOWN comes first: it clicks the block above pos on
        // its bottom face. Side UP, clicking the block below, comes next. The first consumed
        // interaction wins.
        for (side in Direction.entries) {
            if (tryPlaceWithInteraction(world, pos, player, hand, side, stack, item)) {
                return true
            }
        }

        return false
    }

    /**
     * Attempt to place a block at the target position.
     * The first of the given directions is used as the hit position hint.
     */
    fun placeBlockWithDirections(
        world: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        directions: List<Direction>
    ): Boolean {
        // Only a held BlockItem is placed here; the black hole fallback of placeBlockAnywhere is
        // not applied.
        val stack = player.getItemInHand(hand)
        val item = stack.item as? BlockItem ?: return false

        // Check if the target position is air or replaceable
        val currentState = world.getBlockState(pos)
        if (!currentState.isAir && !currentState.canBeReplaced()) {
            return false
        }

        // Only the first direction is used, as the hit offset; the rest of the list is ignored. An
        // empty list means the hit stays at the block centre. All six sides are still tried.
        val hitHint = directions.firstOrNull()
        for (actualSide in Direction.entries) {
            if (tryPlaceWithInteraction(world, pos, player, hand, actualSide, stack, item, hitHint)) {
                return true
            }
        }

        return false
    }

    /**
     * Place a trapdoor with the correct HALF property.
     * Tries different sides until the HALF property matches the target.
     */
    fun placeTrapdoorWithCorrectHalf(
        world: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        targetState: BlockState
    ): Boolean {
        // Shares its setup with canPlaceTrapdoorWithCorrectHalf, but it does not check that the
        // item's block is a trapdoor.
        val stack = player.getItemInHand(hand)
        val item = stack.item as? BlockItem ?: return false

        // Check if the target position is air or replaceable
        val currentState = world.getBlockState(pos)
        if (!currentState.isAir && !currentState.canBeReplaced()) {
            return false
        }

        val targetHalf = if (targetState.hasProperty(BlockStateProperties.HALF)) {
            targetState.getValue(BlockStateProperties.HALF)
        } else {
            Half.BOTTOM
        }
        val targetFacing = if (targetState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            targetState.getValue(BlockStateProperties.HORIZONTAL_FACING)
        } else {
            null
        }
        val hitFromDirection = when (targetHalf) {
            Half.BOTTOM -> Direction.DOWN
            Half.TOP -> Direction.UP
        }
        val placementFilter: (BlockState) -> Boolean = { state ->
            val halfMatches = !state.hasProperty(BlockStateProperties.HALF) ||
                state.getValue(BlockStateProperties.HALF) == targetHalf
            val facingMatches = targetFacing == null ||
                !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) ||
                state.getValue(BlockStateProperties.HORIZONTAL_FACING) == targetFacing
            halfMatches && facingMatches
        }

        val sidePriority = mutableListOf<Direction>()
        if (targetFacing != null) {
            sidePriority.add(targetFacing)
        }

        sidePriority.add(if (targetHalf == Half.BOTTOM) Direction.UP else Direction.DOWN)

        for (side in Direction.entries) {
            if (side !in sidePriority) {
                sidePriority.add(side)
            }
        }

        // A side counts only if the interaction is consumed and the block read back at pos matches
        // the wanted half and facing. Otherwise the loop moves on to the next side.
        for (side in sidePriority) {
            if (tryPlaceWithInteraction(world, pos, player, hand, side, stack, item, hitFromDirection, placementFilter)) {
                // Read right after the interaction, so it reflects the client world's state at
                // that moment.
                val placedState = world.getBlockState(pos)
                if (verifyTrapdoorState(placedState, targetHalf, targetFacing)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Place a stairs block with the correct HALF and facing properties.
     * Tries different sides until a placement succeeds, then verifies the placed state.
     */
    fun placeStairsWithCorrectHalf(
        world: Level,
        pos: BlockPos,
        player: Player,
        hand: InteractionHand,
        targetState: BlockState
    ): Boolean {
        // Real stairs placement with the same setup as canPlaceStairsWithCorrectHalf, minus the
        // facing call made before previewing.
        val stack = player.getItemInHand(hand)
        val item = stack.item as? BlockItem ?: return false

        // Check if this is actually a stairs block
        if (item.block !is StairBlock) {
            return false
        }

        val currentState = world.getBlockState(pos)
        if (!currentState.isAir && !currentState.canBeReplaced()) {
            return false
        }

        val targetHalf = if (targetState.hasProperty(BlockStateProperties.HALF)) {
            targetState.getValue(BlockStateProperties.HALF)
        } else {
            Half.BOTTOM
        }
        val targetFacing = if (targetState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            targetState.getValue(BlockStateProperties.HORIZONTAL_FACING)
        } else {
            null
        }
        val hitFromDirection = when (targetHalf) {
            Half.BOTTOM -> Direction.DOWN
            Half.TOP -> Direction.UP
        }
        val placementFilter: (BlockState) -> Boolean = { state ->
            val halfMatches = !state.hasProperty(BlockStateProperties.HALF) ||
                state.getValue(BlockStateProperties.HALF) == targetHalf
            val facingMatches = targetFacing == null ||
                !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) ||
                state.getValue(BlockStateProperties.HORIZONTAL_FACING) == targetFacing
            halfMatches && facingMatches
        }

        // Try each side until a placement succeeds, then verify the result
        for (side in Direction.entries) {
            // The loop stops at the first consumed interaction, and the verified state decides the
            // result. A mismatch returns false rather than trying further sides.
            if (tryPlaceWithInteraction(world, pos, player, hand, side, stack, item, hitFromDirection, placementFilter)) {
                val placedState = world.getBlockState(pos)
                return verifyStairState(placedState, targetHalf, targetFacing)
            }
        }

        return false
    }

    /**
     * Verify that the placed trapdoor has the correct half and facing properties.
     */
    private fun verifyTrapdoorState(placedState: BlockState, targetHalf: Half, targetFacing: Direction?): Boolean {
        // Missing properties pass, and a null target facing accepts any facing; only a present,
        // differing value fails.
        if (placedState.hasProperty(BlockStateProperties.HALF)) {
            val placedHalf = placedState.getValue(BlockStateProperties.HALF)
            if (placedHalf != targetHalf) {
                return false
            }
        }

        if (targetFacing != null && placedState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            val placedFacing = placedState.getValue(BlockStateProperties.HORIZONTAL_FACING)
            if (placedFacing != targetFacing) {
                return false
            }
        }

        return true
    }

    /**
     * Same rules as verifyTrapdoorState, but the placed block must also be a StairBlock.
     */
    private fun verifyStairState(placedState: BlockState, targetHalf: Half, targetFacing: Direction?): Boolean {
        if (placedState.block !is StairBlock) {
            return false
        }

        if (placedState.hasProperty(BlockStateProperties.HALF)) {
            val placedHalf = placedState.getValue(BlockStateProperties.HALF)
            if (placedHalf != targetHalf) {
                return false
            }
        }

        if (targetFacing != null && placedState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            val placedFacing = placedState.getValue(BlockStateProperties.HORIZONTAL_FACING)
            if (placedFacing != targetFacing) {
                return false
            }
        }

        return true
    }

    /**
     * Rebuilds the learned set from config, dropping null entries and strings that
     * Identifier.tryParse rejects. It also empties the onUse memo, so those results are recomputed
     * after a reload.
     */
    @JvmStatic
    fun reloadSneakInteractionCache(config: ConfigureHelper.ConfigObject) {
        blockHasScreen = (config.autoSneakLearnedBlocks ?: emptySet())
            .mapNotNull { value -> value?.let(Identifier::tryParse) }
            .toHashSet()
        blockHasCustomOnUse.clear()
    }

    /**
     * Returns true only when it queued a sneaking task. When the player is already sneaking, it
     * still learns the block and closes the screen, but returns false.
     */
    fun handlePendingInteractionScreen(
        world: ClientLevel,
        player: LocalPlayer,
        config: ConfigureHelper.ConfigObject
    ): Boolean {
        val client = Minecraft.getInstance()
        val rememberedIdentifier = lastInteractBlockIdentifier ?: return false
        // The remembered block only counts for 0 to 5 game ticks after the attempt. An older
        // attempt, one from another world, or no open screen, leaves the state as it is.
        if (client.screen == null || world.gameTime - lastInteractTime !in 0..5) {
            return false
        }

        // Screens that do not count as interaction screens, such as the inventory or the mod's own
        // screens, leave everything untouched.
        if (!shouldTrackScreenAsInteraction(client.screen)) {
            return false
        }

        learnSneakInteractionBlock(config, rememberedIdentifier)
        // The screen is closed first; the sneaking task then lets a later attempt avoid opening
        // the screen again.
        client.setScreen(null)
        if (!player.isShiftKeyDown) {
            BuildHelperCommon.instance.task.addSneakingTask(true)
            return true
        }

        return false
    }

    /**
     * Overwrites any earlier attempt, so only the most recent click can be tied to a screen.
     */
    fun markInteractionAttempt(world: ClientLevel, identifier: Identifier) {
        lastInteractBlockIdentifier = identifier
        lastInteractTime = world.gameTime
    }

    /**
     * Same handling as handlePendingInteractionScreen, but with no tick window: the caller
     * supplies the identifier directly, right after interacting.
     */
    fun handlePostInteractionScreen(
        player: LocalPlayer,
        config: ConfigureHelper.ConfigObject,
        identifier: Identifier
    ): Boolean {
        val client = Minecraft.getInstance()
        if (!shouldTrackScreenAsInteraction(client.screen)) {
            return false
        }

        learnSneakInteractionBlock(config, identifier)
        client.setScreen(null)
        if (!player.isShiftKeyDown) {
            BuildHelperCommon.instance.task.addSneakingTask(true)
            return true
        }

        return false
    }

    /**
     * Sneaking is needed when any source marks the block. The sources are the built-in interactive
     * types, a block class with its own use action, the in-memory learned set, the config's
     * learned list, or the config's custom list. The first match ends the checks.
     */
    fun shouldSneakForInteractionBlock(config: ConfigureHelper.ConfigObject, block: Block, identifier: Identifier): Boolean {
        if (isBuiltinAlwaysSneakBlock(config, block)) {
            return true
        }
        if (hasCustomOnUseInteraction(identifier, block)) {
            return true
        }
        if (blockHasScreen.contains(identifier)) {
            return true
        }
        // The config list is checked as well as blockHasScreen, since the two can differ until
        // reloadSneakInteractionCache runs.
        if (config.autoSneakLearnedBlocks?.contains(identifier.toString()) == true) {
            return true
        }
        return config.customSneakBlocks?.contains(identifier.toString()) == true
    }

    /**
     * Gated by config.autoSneakBuiltinAlways. When that flag is off, none of these block types
     * force sneaking by type alone.
     */
    private fun isBuiltinAlwaysSneakBlock(config: ConfigureHelper.ConfigObject, block: Block): Boolean {
        if (!config.autoSneakBuiltinAlways) {
            return false
        }
        return block is RepeaterBlock || block is ComparatorBlock ||
            block is LeverBlock || block is ButtonBlock ||
            block is TrapDoorBlock || block is FenceGateBlock ||
            block is DoorBlock || block is BedBlock
    }

    /**
     * Computed at most once per identifier until the next reload; later calls return the memoized
     * answer.
     */
    private fun hasCustomOnUseInteraction(identifier: Identifier, block: Block): Boolean {
        return blockHasCustomOnUse.getOrPut(identifier) {
            UsefulFunction.hasCustomOnUse(block.javaClass)
        }
    }

    private fun shouldTrackScreenAsInteraction(screen: Screen?): Boolean {
        // Only screens other than the player's own inventory and the mod's own screens count as
        // interaction screens. Those can be open for unrelated reasons.
        return when (screen) {
            null -> false
            is InventoryScreen, is CreativeModeInventoryScreen -> false
            is ModeSelectionScreen, is GUISetting, is BlueprintManagementScreen, is BlueprintMaterialListScreen -> false
            else -> true
        }
    }

    /**
     * changed is true when the identifier was new to the config set, or when no set existed and a
     * one-entry set was created.
     */
    private fun learnSneakInteractionBlock(config: ConfigureHelper.ConfigObject, identifier: Identifier) {
        val changed = config.autoSneakLearnedBlocks
            ?.add(identifier.toString())
            ?: run {
                val learned = hashSetOf(identifier.toString())
                config.autoSneakLearnedBlocks = learned
                true
            }

        // Config is saved only when the in-memory set or the config set actually grew, so learning
        // the same block again does not rewrite the settings.
        if (blockHasScreen.add(identifier) || changed) {
            BuildHelperCommon.instance.configure.saveSetting()
        }
    }

    /**
     * Check if we need to sneak while building around a target position.
     */
    fun needsSneakingAroundTarget(world: ClientLevel, targetPos: BlockPos, config: ConfigureHelper.ConfigObject): Boolean {
        for (direction in Direction.entries) {
            val neighborPos = targetPos.relative(direction)
            val neighborState = world.getBlockState(neighborPos)
            // Air neighbours are skipped before the registry lookup; other blocks go through the
            // full check, including the lazy onUse memo.
            if (!neighborState.isAir) {
                val neighborBlock = neighborState.block
                val neighborId = BuiltInRegistries.BLOCK.getKey(neighborBlock)
                if (shouldSneakForInteractionBlock(config, neighborBlock, neighborId)) {
                    return true
                }
            }
        }
        return false
    }
}
