/*
 * Sorts the blocks around the player into the interior or the surrounding shell of a rectangular
 * channel that runs forward from an origin and facing. It digs out interior blocks and places the
 * wall block into shell positions. action classifies a position, gives it an ActionPriority, and
 * skips it while any reachable channel position ahead of the origin ranks higher; fluid positions
 * are further ordered by source-versus-flowing and by height. Interior fluid is covered with a
 * temporary fill block, tracked with a tick deadline, and broken out after that; preAction drops
 * stale markers before each pass. Placement goes through PlacementStrategyRegistry using a
 * PlacementContext whose callbacks queue tasks and register temporary supports, which are broken
 * once the block they held up is placed.
 */
package me.flier268.buildhelper.modes

import com.mojang.blaze3d.vertex.PoseStack
import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.blueprint.SupportBlockHelper
import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.helper.DistanceHelper
import me.flier268.buildhelper.helper.PlaceHelper
import me.flier268.buildhelper.model.MyActionResult
import me.flier268.buildhelper.placement.PlacementAction
import me.flier268.buildhelper.placement.PlacementContext
import me.flier268.buildhelper.placement.PlacementStrategyRegistry
import me.flier268.buildhelper.render.Color
import me.flier268.buildhelper.render.OutlineRenderService
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.LiquidBlock
import net.minecraft.world.level.block.SlabBlock
import net.minecraft.world.level.block.StairBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import kotlin.math.abs

/**
 * Width and height count interior blocks only; the shell adds one block on each side, below and
 * above, so width 3 and height 2 occupy a cross-section 5 wide and 4 tall.
 */
abstract class AbstractConcreteChannelMode(
    private val tunnelWidth: Int,
    private val tunnelHeight: Int,
) : AbstractMode() {

    // Interior positions temporarily filled over fluid; the fill is broken again once its delay has passed.
    private val deferredFluidFillBlocks = mutableSetOf<BlockPos>()
    /**
     * Game tick before which a deferred fill may not be broken, keyed by the same immutable
     * positions as the set above; entries leave both collections together in handleInterior and
     * pruneDeferredFluidMarkers.
     */
    private val deferredFluidClearAfterTick = mutableMapOf<BlockPos, Long>()

    /**
     * Registry id of the block held in temporaryFillBlock, compared with the configured id to
     * decide when the cached item must be rebuilt.
     */
    private var cachedFillBlockId = ""
    private var temporaryFillBlock: BlockItem? = null

    /**
     * Uses the configured fill id, or dirt when it is null or blank; an unparseable or
     * unregistered id, or a block whose item is not a BlockItem, also falls back to dirt.
     */
    private fun getTemporaryFillBlock(): BlockItem? {
        val fillId = getConfig().temporaryFillBlock?.takeIf { it.isNotBlank() } ?: "minecraft:dirt"
        if (temporaryFillBlock == null || fillId != cachedFillBlockId) {
            val id = Identifier.tryParse(fillId)
            val block = if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) BuiltInRegistries.BLOCK.getValue(id) else Blocks.DIRT
            temporaryFillBlock = (block.asItem() as? BlockItem) ?: Blocks.DIRT.asItem() as BlockItem
            cachedFillBlockId = BuiltInRegistries.BLOCK.getKey(block).toString()
        }
        return temporaryFillBlock
    }

    /**
     * The channel is defined by origin and facing alone; posAB only narrows it, and only when both
     * corners are set (see isWithinOptionalRegion).
     */
    override fun requiresRegion(): Boolean = false

    /**
     * getOrigin and getFacing, which every classification below reads, come from the manager
     * prepared here; stale deferred-fill markers are pruned before any action runs in the pass.
     */
    override fun preAction(world: ClientLevel, player: LocalPlayer, region: Array<BlockPos?>): MyActionResult? {
        ConcretizePlacementManager.ensureInitialized(player)
        pruneDeferredFluidMarkers(world, player)
        return null
    }

    /**
     * A position counts only if it passes the optional region and is classified as wall or
     * interior; with no local player nothing is in range.
     */
    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        if (!isWithinOptionalRegion(region, toCheck)) return false
        val player = Minecraft.getInstance().player ?: return false
        return resolveTargetType(player, toCheck) != null
    }

    override fun validateBlockPos(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): Boolean =
        resolveTargetType(player, blockPos) != null

    /**
     * A null priority means the handler would skip this position anyway, so the priority scans are
     * avoided for it; fluid positions first yield to any higher-ranked action, then to any
     * better-ranked fluid.
     */
    override fun action(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): MyActionResult {
        val targetType = resolveTargetType(player, blockPos) ?: return MyActionResult.skip()
        val priority = classifyActionPriority(world, player, blockPos, targetType) ?: return MyActionResult.skip()
        val fluidPriority = if (priority == ActionPriority.FLUID) {
            classifyFluidPriority(world, blockPos)
        } else {
            null
        }
        // UNDERFOOT_WALL has ordinal 0, so no candidate can rank above it; the exemption skips a
        // reach-cube scan that could never return true.
        if (priority != ActionPriority.UNDERFOOT_WALL && hasHigherPriorityAction(world, player, priority)) {
            return MyActionResult.skip()
        }
        // Example: the current position is flowing water at y 62, giving (1, 62), and a reachable
        // source at y 65 gives (0, 65); the source ranks first, so this position is skipped.
        if (priority == ActionPriority.FLUID && fluidPriority != null &&
            hasHigherPriorityFluidAction(world, player, blockPos, fluidPriority)
        ) {
            return MyActionResult.skip()
        }

        return when (targetType) {
            ChannelTarget.WALL -> handleWall(world, player, blockPos)
            ChannelTarget.INTERIOR -> handleInterior(world, player, blockPos)
        }
    }

    /**
     * The deferred-fill collections deliberately outlive a single pass, so nothing is released
     * here.
     */
    override fun endAction() {
    }

    /**
     * A deferred fill takes precedence over the interior colour; positions outside the channel
     * return null and get no outline.
     */
    override fun shouldRender(clientWorld: ClientLevel, pos: BlockPos): Color? {
        val player = Minecraft.getInstance().player ?: return null
        val targetType = resolveTargetType(player, pos) ?: return null
        if (targetType == ChannelTarget.INTERIOR &&
            deferredFluidFillBlocks.contains(pos.immutable())
        ) {
            return fluidDeferredColor
        }
        return when (targetType) {
            ChannelTarget.WALL -> wallPreviewColor
            ChannelTarget.INTERIOR -> interiorPreviewColor
        }
    }

    /**
     * Prefers a held block item that is not the named tool, checking main hand before off hand; if
     * every held block matches the tool name, the first is used anyway. Example: a renamed stone
     * tool in main hand and planks in off hand yields planks.
     */
    override fun resolvePreviewBlockState(player: LocalPlayer): BlockState? {
        val toolName = getConfig().toolName
        val mainStack = player.mainHandItem
        val offStack = player.offhandItem
        val blockCandidates = listOf(mainStack, offStack).mapNotNull { stack ->
            asBlockState(stack)?.let { state -> stack to state }
        }
        val preferred = blockCandidates.firstOrNull { (stack, _) ->
            !isToolStack(stack, toolName)
        } ?: blockCandidates.firstOrNull()
        return preferred?.second
    }

    /**
     * Returns true on every path. The cube around the player has side 2 * renderDistance + 1, so a
     * distance of 8 classifies 17^3 = 4913 positions per frame.
     */
    override fun render(matrices: PoseStack?, frustum: Frustum?): Boolean {
        if (matrices == null || frustum == null) return true
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return true
        val world = mc.level ?: return true

        val config = getConfig()
        val toolName = config.toolName

        // A null setting counts as true; only an explicit false together with a non-empty tool
        // name restricts outlines to when the tool, matched by display name, is in either hand.
        val alwaysRenderWithoutTool = config.alwaysRenderRangeWithoutTool ?: true
        if (!alwaysRenderWithoutTool && toolName?.isNotEmpty() == true) {
            val holdingTool = player.mainHandItem.hoverName.string == toolName ||
                player.offhandItem.hoverName.string == toolName
            if (!holdingTool) return true
        }

        val renderDistance = config.renderDistance
        val playerPos = player.blockPosition()
        // One mutable position is reused for every cell; an immutable copy is taken only for cells
        // that pass the checks, for the set lookup.
        val pos = BlockPos.MutableBlockPos()

        for (x in (playerPos.x - renderDistance)..(playerPos.x + renderDistance)) {
            for (y in (playerPos.y - renderDistance)..(playerPos.y + renderDistance)) {
                for (z in (playerPos.z - renderDistance)..(playerPos.z + renderDistance)) {
                    pos.set(x, y, z)
                    if (abs(x - playerPos.x) <= renderDistance &&
                        abs(y - playerPos.y) <= renderDistance &&
                        abs(z - playerPos.z) <= renderDistance &&
                        isWithinOptionalRegion(BuildHelperCommon.instance.posAB, pos) &&
                        frustum.isVisible(AABB(pos))
                    ) {
                        val targetType = resolveTargetType(player, pos) ?: continue
                        val immutable = pos.immutable()
                        val isDeferredFluid = targetType == ChannelTarget.INTERIOR && deferredFluidFillBlocks.contains(immutable)
                        val color = when {
                            isDeferredFluid -> fluidDeferredColor
                            targetType == ChannelTarget.WALL -> wallPreviewColor
                            else -> interiorPreviewColor
                        }
                        OutlineRenderService.INSTANCE.drawBlockOutline(mc, matrices, world, pos, color, null)
                    }
                }
            }
        }

        // Flushed once, after every outline of the frame has been submitted.
        OutlineRenderService.INSTANCE.flush(mc)
        return true
    }

    /**
     * Order matters: an acceptable existing block is kept, an existing wall block is left, a
     * non-replaceable obstacle is only queued for breaking (placement happens on a later pass once
     * the spot is clear), and otherwise the wall block is placed. The finished cases release
     * temporary supports tied to this position.
     */
    private fun handleWall(
        world: ClientLevel,
        player: LocalPlayer,
        pos: BlockPos,
    ): MyActionResult {
        val state = world.getBlockState(pos)
        if (shouldKeepExistingWallBlock(world, pos, state)) {
            cleanupTemporarySupportsAfterPlacement(world, pos)
            return MyActionResult.skip()
        }

        // The wall block comes from the start snapshot, not the current hand; without it the mode
        // reports noTool.
        val wallItem = defaultWallBlockItem() ?: return MyActionResult.noTool()
        if (state.block == wallItem.block) {
            cleanupTemporarySupportsAfterPlacement(world, pos)
            return MyActionResult.skip()
        }

        val canDirectReplace = state.isAir || state.block is LiquidBlock || state.canBeReplaced()
        if (!canDirectReplace) {
            return if (shouldBreakState(world, pos, player, state) && canInteractNow(pos)) {
                BuildHelperCommon.instance.task.addBreakBlockTask(pos)
                MyActionResult(EnumActionResult.Success, pos)
            } else {
                MyActionResult.skip()
            }
        }

        // The wall position is passed as the dependent so supports registered for it are cleaned
        // up once it is placed.
        return placeBlockWithSupport(world, player, wallItem, pos, pos)
    }

    /**
     * Handles three cases in turn: a position with a deferred-fill marker, fluid without a marker,
     * and a plain interior block to dig.
     */
    private fun handleInterior(
        world: ClientLevel,
        player: LocalPlayer,
        pos: BlockPos,
    ): MyActionResult {
        val state = world.getBlockState(pos)
        val immutablePos = pos.immutable()

        // Marker lifecycle: air means the fill was broken, so the marker ends; fluid means the
        // fill is gone or never landed, so it is placed again; anything else is broken once the
        // deadline passes. Example: filled at gameTime 1000, deadline 1008; at 1005 it is skipped,
        // at 1008 a break is queued.
        if (deferredFluidFillBlocks.contains(immutablePos)) {
            if (state.isAir) {
                deferredFluidFillBlocks.remove(immutablePos)
                deferredFluidClearAfterTick.remove(immutablePos)
                return MyActionResult.skip()
            }

            if (!state.fluidState.isEmpty) {
                breakInteriorFluidObstructionIfNeeded(world, player, pos, state)?.let { return it }

                val fillItem = getTemporaryFillBlock() ?: return MyActionResult.noTool()
                val retryPlacement = placeBlockWithSupport(world, player, fillItem, pos, null)
                if (retryPlacement.result == EnumActionResult.Success) {
                    // The position is already in the set, so only the deadline is moved forward.
                    deferredFluidClearAfterTick[immutablePos] = world.gameTime + 8
                }
                return retryPlacement
            }

            if (shouldDelayFluidFillRemoval(world, immutablePos)) {
                return MyActionResult.skip()
            }

            if (!canInteractNow(pos)) {
                return MyActionResult.skip()
            }
            BuildHelperCommon.instance.task.addBreakBlockTask(pos)
            return MyActionResult(EnumActionResult.Success, pos)
        }

        // A non-replaceable block standing in fluid is broken first; liquid or replaceable states
        // get the fill. The marker is recorded only on Success, so failed placements leave nothing
        // to track.
        if (!state.fluidState.isEmpty) {
            breakInteriorFluidObstructionIfNeeded(world, player, pos, state)?.let { return it }

            val fillItem = getTemporaryFillBlock() ?: return MyActionResult.noTool()
            val placement = placeBlockWithSupport(world, player, fillItem, pos, null)
            if (placement.result == EnumActionResult.Success) {
                deferredFluidFillBlocks.add(immutablePos)
                deferredFluidClearAfterTick[immutablePos] = world.gameTime + 8
            }
            return placement
        }

        // Air means this interior position is already dug out.
        if (state.isAir) return MyActionResult.skip()
        if (!shouldBreakState(world, pos, player, state)) return MyActionResult.skip()

        if (!canInteractNow(pos)) return MyActionResult.skip()
        BuildHelperCommon.instance.task.addBreakBlockTask(pos)
        return MyActionResult(EnumActionResult.Success, pos)
    }

    /**
     * Every break and support placement is gated by this reach check from DistanceHelper.
     */
    private fun canInteractNow(pos: BlockPos): Boolean {
        val mc = Minecraft.getInstance()
        return DistanceHelper.canPlayerInteractBlock(mc, pos)
    }

    /**
     * Any solid block whose collision box fills the whole cell counts as a valid wall and is kept
     * unless forceUseHeldMaterial is set; a bottom slab (maxY 0.5) or an empty-collision block is
     * replaced instead.
     */
    private fun shouldKeepExistingWallBlock(
        world: ClientLevel,
        pos: BlockPos,
        state: BlockState,
    ): Boolean {
        if (getConfig().forceUseHeldMaterial) return false
        if (state.isAir || state.block is LiquidBlock || state.canBeReplaced()) return false
        return !isNonFullCollisionShape(world, pos, state)
    }

    /**
     * Returns null when the fill can go straight in (air, liquid or replaceable); otherwise
     * returns the result the caller must return at once, either a skip or a queued break.
     */
    private fun breakInteriorFluidObstructionIfNeeded(
        world: ClientLevel,
        player: LocalPlayer,
        pos: BlockPos,
        state: BlockState,
    ): MyActionResult? {
        if (state.isAir || state.block is LiquidBlock || state.canBeReplaced()) return null
        if (!shouldBreakState(world, pos, player, state)) return MyActionResult.skip()
        if (!canInteractNow(pos)) return MyActionResult.skip()
        BuildHelperCommon.instance.task.addBreakBlockTask(pos)
        return MyActionResult(EnumActionResult.Success, pos)
    }

    /**
     * Mirrors the decisions of handleWall and handleInterior, so a null result means the handler
     * would skip; empty positions also get a canPlaceOrSupport check. It ranks both the current
     * position and every candidate in the priority scans.
     */
    private fun classifyActionPriority(
        world: ClientLevel,
        player: LocalPlayer,
        pos: BlockPos,
        targetType: ChannelTarget,
    ): ActionPriority? {
        val state = world.getBlockState(pos)

        return when (targetType) {
            ChannelTarget.WALL -> {
                if (shouldKeepExistingWallBlock(world, pos, state)) return null
                val wallItem = defaultWallBlockItem() ?: return null
                if (state.block == wallItem.block) return null

                val canDirectReplace = state.isAir || state.block is LiquidBlock || state.canBeReplaced()
                if (!canDirectReplace) {
                    if (!shouldBreakState(world, pos, player, state) || !canInteractNow(pos)) {
                        return null
                    }
                } else {
                    if (!canPlaceOrSupport(world, player, wallItem, pos)) return null
                }

                val origin = ConcretizePlacementManager.getOrigin(player)
                val facing = ConcretizePlacementManager.getFacing(player)
                val local = toLocalPos(origin, facing, pos)
                // The floor row (yRel 0) ranks as UNDERFOOT_WALL; ceiling and side walls rank as
                // WALL.
                if (local.yRel == 0) ActionPriority.UNDERFOOT_WALL else ActionPriority.WALL
            }
            ChannelTarget.INTERIOR -> {
                val immutablePos = pos.immutable()
                // A marked position ranks as FLUID only when it is not air, its deadline has
                // passed and it is in reach, whether it holds the fill or fluid again; otherwise
                // the result is null and action skips it.
                if (deferredFluidFillBlocks.contains(immutablePos)) {
                    return when {
                        !state.isAir -> if (!shouldDelayFluidFillRemoval(world, immutablePos) && canInteractNow(pos)) {
                            ActionPriority.FLUID
                        } else {
                            null
                        }
                        else -> null
                    }
                }

                if (!state.fluidState.isEmpty) {
                    val canDirectFillOverFluid = state.isAir || state.block is LiquidBlock || state.canBeReplaced()
                    if (!canDirectFillOverFluid) {
                        if (shouldBreakState(world, pos, player, state) && canInteractNow(pos)) {
                            return ActionPriority.FLUID
                        }
                        return null
                    }
                    val fillItem = getTemporaryFillBlock() ?: return null
                    return if (canPlaceOrSupport(world, player, fillItem, pos)) ActionPriority.FLUID else null
                }

                if (state.isAir) return null
                if (!shouldBreakState(world, pos, player, state)) return null
                if (!canInteractNow(pos)) return null
                ActionPriority.FORWARD_DIG
            }
        }
    }

    /**
     * Scans a cube of hand-length blocks around the player, trimmed to a sphere of hand length
     * around the eyes, and returns true at the first channel position with a smaller ordinal that
     * lies at or ahead of the origin. Each candidate runs a full classification, so a range of 5
     * checks up to 11^3 = 1331 positions.
     */
    private fun hasHigherPriorityAction(
        world: ClientLevel,
        player: LocalPlayer,
        currentPriority: ActionPriority,
    ): Boolean {
        val mc = Minecraft.getInstance()
        val range = DistanceHelper.getHandLengthBlocks(mc)
        val origin = ConcretizePlacementManager.getOrigin(player)
        val facing = ConcretizePlacementManager.getFacing(player)
        val eyePos = player.eyePosition
        // Squared distances avoid a square root: a hand length of 4.5 gives a limit of 20.25.
        val maxDistanceSq = DistanceHelper.getHandLength(mc).let { it * it }

        for (dx in -range..range) {
            for (dy in -range..range) {
                for (dz in -range..range) {
                    val pos = BlockPos(
                        player.blockPosition().x + dx,
                        player.blockPosition().y + dy,
                        player.blockPosition().z + dz
                    )
                    if (!isWithinOptionalRegion(BuildHelperCommon.instance.posAB, pos)) continue
                    if (eyePos.distanceToSqr(Vec3.atCenterOf(pos)) > maxDistanceSq) continue

                    val targetType = resolveTargetType(player, pos) ?: continue
                    val priority = classifyActionPriority(world, player, pos, targetType) ?: continue
                    if (priority.ordinal < currentPriority.ordinal) {
                        val local = toLocalPos(origin, facing, pos)
                        if (local.forward >= 0) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Uses the same reach scan, restricted to other positions ranked FLUID, and returns true if
     * any of them has a strictly smaller FluidPriority. Equal priorities do not block, so two
     * sources at the same height can both proceed.
     */
    private fun hasHigherPriorityFluidAction(
        world: ClientLevel,
        player: LocalPlayer,
        currentPos: BlockPos,
        currentFluidPriority: FluidPriority,
    ): Boolean {
        val mc = Minecraft.getInstance()
        val range = DistanceHelper.getHandLengthBlocks(mc)
        val eyePos = player.eyePosition
        val maxDistanceSq = DistanceHelper.getHandLength(mc).let { it * it }

        for (dx in -range..range) {
            for (dy in -range..range) {
                for (dz in -range..range) {
                    val pos = BlockPos(
                        player.blockPosition().x + dx,
                        player.blockPosition().y + dy,
                        player.blockPosition().z + dz
                    )
                    if (!isWithinOptionalRegion(BuildHelperCommon.instance.posAB, pos)) continue
                    if (pos == currentPos) continue
                    if (eyePos.distanceToSqr(Vec3.atCenterOf(pos)) > maxDistanceSq) continue

                    val targetType = resolveTargetType(player, pos) ?: continue
                    if (classifyActionPriority(world, player, pos, targetType) != ActionPriority.FLUID) continue

                    val candidateFluidPriority = classifyFluidPriority(world, pos) ?: continue
                    if (candidateFluidPriority < currentFluidPriority) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns null for any state without fluid, including a solid deferred fill, so such a
     * position never competes in the fluid ordering; a waterlogged block does carry fluid.
     */
    private fun classifyFluidPriority(
        world: ClientLevel,
        pos: BlockPos,
    ): FluidPriority? {
        val fluidState = world.getBlockState(pos).fluidState
        if (fluidState.isEmpty) return null

        // A source ranks 0 and flowing fluid 1; this is compared before height.
        val sourceRank = if (fluidState.isSource) 0 else 1
        // Lower blocks rank first: y = 60 sorts before y = 64.
        val heightRank = pos.y
        return FluidPriority(sourceRank = sourceRank, heightRank = heightRank)
    }

    /**
     * Removal goes through the iterator so the set can shrink while it is walked. A marker also
     * ends when a changed origin or facing moves its position out of the interior.
     */
    private fun pruneDeferredFluidMarkers(world: ClientLevel, player: LocalPlayer) {
        val iterator = deferredFluidFillBlocks.iterator()
        while (iterator.hasNext()) {
            val pos = iterator.next()
            val state = world.getBlockState(pos)
            val isInterior = resolveTargetType(player, pos) == ChannelTarget.INTERIOR
            if (!isInterior || state.isAir) {
                iterator.remove()
                deferredFluidClearAfterTick.remove(pos)
            }
        }
    }

    /**
     * Resolves a strategy exactly as placeBlockWithSupport does but only asks canPlace, so no task
     * is queued; there is no dependent because nothing is placed.
     */
    private fun canPlaceOrSupport(
        world: ClientLevel,
        player: LocalPlayer,
        item: BlockItem,
        targetPos: BlockPos,
    ): Boolean {
        val targetState = item.block.defaultBlockState()
        val context = createPlacementContextForChannel(world, player, item, null)
        val strategy = PlacementStrategyRegistry.resolve(targetState, targetPos, context)
        return strategy.canPlace(targetState, targetPos, context).canPlace
    }

    /**
     * A position with no recorded deadline is never delayed.
     */
    private fun shouldDelayFluidFillRemoval(world: ClientLevel, pos: BlockPos): Boolean {
        val waitUntilTick = deferredFluidClearAfterTick[pos.immutable()] ?: return false
        return world.gameTime < waitUntilTick
    }

    /**
     * The interior columns run from -(width / 2) to width / 2 - 1 + width % 2. Example: width 4
     * gives interior side -2..1 with walls at -3 and 2, so an even width sits one block toward
     * negative side. Height 3 gives floor at yRel 0, interior 1..3 and ceiling at 4.
     */
    private fun resolveTargetType(player: LocalPlayer, pos: BlockPos): ChannelTarget? {
        val origin = ConcretizePlacementManager.getOrigin(player)
        val facing = ConcretizePlacementManager.getFacing(player)
        val local = toLocalPos(origin, facing, pos)

        // Positions behind the origin are never part of the channel; there is no limit ahead, so
        // the channel extends as far forward as any scan reaches.
        if (local.forward < 0) return null

        val sideMin = -(tunnelWidth / 2)
        val sideMax = sideMin + tunnelWidth - 1
        val wallMin = sideMin - 1
        val wallMax = sideMax + 1

        if (local.side in sideMin..sideMax && local.yRel in 1..tunnelHeight) {
            return ChannelTarget.INTERIOR
        }

        // Floor, ceiling and both side walls enclose the interior.
        if (local.side in wallMin..wallMax && local.yRel == 0) return ChannelTarget.WALL
        if (local.side in wallMin..wallMax && local.yRel == tunnelHeight + 1) return ChannelTarget.WALL
        if ((local.side == wallMin || local.side == wallMax) && local.yRel in 1..tunnelHeight) return ChannelTarget.WALL

        return null
    }

    // Converts a world position into coordinates relative to the channel origin and facing.
    private fun toLocalPos(origin: BlockPos, facing: Direction, pos: BlockPos): LocalPos {
        val dx = pos.x - origin.x
        val dz = pos.z - origin.z
        val yRel = pos.y - origin.y

        // forward projects the offset onto the facing; for facing east (1, 0) a block 3 east of
        // origin gives forward 3 and side 0.
        val forward = dx * facing.stepX + dz * facing.stepZ
        // Side axis is the facing turned 90 degrees; for facing north (0, -1) an offset of dx = 1
        // gives side = dx * 1 + dz * 0 = 1.
        val side = dx * -facing.stepZ + dz * facing.stepX
        return LocalPos(forward, side, yRel)
    }

    /**
     * A null start snapshot yields null, and the wall handlers then report noTool or rank nothing.
     */
    private fun defaultWallBlockItem(): BlockItem? =
        BuildHelperCommon.instance.statusSnapshootOnStart?.defaultBlockItemOnHand()

    /**
     * Checks run in order: air and liquid are never broken, bedrock only in creative, light
     * sources with a non-full shape are kept when preserveLightingInChannels is set, then the
     * registry id is checked. With the whitelist enabled a missing list blocks everything; with it
     * disabled a missing blacklist allows everything; no block config allows everything.
     */
    private fun shouldBreakState(
        world: ClientLevel,
        pos: BlockPos,
        player: LocalPlayer,
        state: BlockState,
    ): Boolean {
        if (state.isAir || state.block is LiquidBlock) return false
        if (!player.isCreative && state.block == Blocks.BEDROCK) return false
        if (getConfig().preserveLightingInChannels &&
            state.lightEmission > 0 &&
            isNonFullCollisionShape(world, pos, state)
        ) {
            return false
        }

        val id = BuiltInRegistries.BLOCK.getKey(state.block).toString()
        val configAboutBlock = getConfig().configAboutBlock ?: return true
        return if (configAboutBlock.whiteListEnable) {
            configAboutBlock.whiteList?.contains(id) ?: false
        } else {
            configAboutBlock.blackList?.contains(id) != true
        }
    }

    /**
     * Only the bounding box of the collision shape is tested with a small tolerance, so stairs,
     * whose box spans the full cell, count as full, while a bottom slab (maxY 0.5) or a torch
     * (empty shape) count as non-full.
     */
    private fun isNonFullCollisionShape(
        world: ClientLevel,
        pos: BlockPos,
        state: BlockState,
    ): Boolean {
        val shape = state.getCollisionShape(world, pos)
        if (shape.isEmpty) return true
        val box = shape.bounds()
        val eps = 1.0e-4
        return box.minX > eps ||
            box.minY > eps ||
            box.minZ > eps ||
            box.maxX < 1.0 - eps ||
            box.maxY < 1.0 - eps ||
            box.maxZ < 1.0 - eps
    }

    /**
     * Returns skip when the strategy refuses; otherwise the result is whatever the chosen context
     * callback below returns after queueing its task.
     */
    private fun placeBlockWithSupport(
        world: ClientLevel,
        player: LocalPlayer,
        item: BlockItem,
        targetPos: BlockPos,
        dependent: BlockPos?,
    ): MyActionResult {
        val targetState = item.block.defaultBlockState()
        val context = createPlacementContextForChannel(world, player, item, dependent)
        val strategy = PlacementStrategyRegistry.resolve(targetState, targetPos, context)
        val checkResult = strategy.canPlace(targetState, targetPos, context)
        if (!checkResult.canPlace) return MyActionResult.skip()
        return strategy.interact(targetState, targetPos, context).result
    }

    /**
     * Each placement callback queues one PlacementAction, releases the dependent's temporary
     * supports if there is a dependent, and reports Success at the placed position. The support
     * callback queues a PlaceSupport and registers it as temporary, tied to dependentPos when one
     * is given.
     */
    private fun createPlacementContextForChannel(
        world: ClientLevel,
        player: LocalPlayer,
        item: BlockItem,
        dependent: BlockPos?,
    ): PlacementContext = PlacementContext(
        world,
        player,
        null,
        item,
        { _, _ -> false },
        { null },
        { _, _ -> null },
        { targetPos, targetState, force ->
            resolveSupportPositionForChannel(world, player, targetPos, targetState, force)
        },
        { pos, placeItem ->
            PlaceHelper.canPlaceBlockItemAtAnywhere(world, pos, player, placeItem)
        },
        { placeItem, pos, direction, sneakPolicy ->
            BuildHelperCommon.instance.task.addPlacementActionTask(
                PlacementAction.PlaceBlock(placeItem, pos, direction, sneakPolicy)
            )
            // Interior fills pass a null dependent, so their placement never releases supports
            // here.
            if (dependent != null) {
                cleanupTemporarySupportsAfterPlacement(world, dependent)
            }
            MyActionResult(EnumActionResult.Success, pos)
        },
        { placeItem, pos, _, direction, sneakPolicy ->
            BuildHelperCommon.instance.task.addPlacementActionTask(
                PlacementAction.PlaceBlock(placeItem, pos, direction, sneakPolicy)
            )
            if (dependent != null) {
                cleanupTemporarySupportsAfterPlacement(world, dependent)
            }
            MyActionResult(EnumActionResult.Success, pos)
        },
        { placeItem, pos, targetState ->
            BuildHelperCommon.instance.task.addPlacementActionTask(
                PlacementAction.PlaceTrapdoor(placeItem, pos, targetState)
            )
            if (dependent != null) {
                cleanupTemporarySupportsAfterPlacement(world, dependent)
            }
            MyActionResult(EnumActionResult.Success, pos)
        },
        { placeItem, pos, targetState ->
            BuildHelperCommon.instance.task.addPlacementActionTask(
                PlacementAction.PlaceStairs(placeItem, pos, targetState)
            )
            if (dependent != null) {
                cleanupTemporarySupportsAfterPlacement(world, dependent)
            }
            MyActionResult(EnumActionResult.Success, pos)
        },
        { supportPos, dependentPos ->
            val supportItem = resolveSupportBlockItem(player, world, supportPos)
            // A support is placed only with a held block item, within reach and placeable there;
            // otherwise nothing is queued or registered.
            if (supportItem == null || !canInteractNow(supportPos) || !PlaceHelper.canPlaceBlockItemAtAnywhere(world, supportPos, player, supportItem)) {
                MyActionResult.skip()
            } else {
                BuildHelperCommon.instance.task.addPlacementActionTask(
                    PlacementAction.PlaceSupport(supportItem, supportPos)
                )
                if (dependentPos != null) {
                    SupportBlockHelper.addTemporarySupportBlock(supportPos, dependentPos)
                } else {
                    SupportBlockHelper.addTemporarySupportBlock(supportPos)
                }
                MyActionResult(EnumActionResult.Success, supportPos)
            }
        },
        null,
    )

    /**
     * Even a forced support position must pass isValidSupport; with no block item in either hand
     * there is no support.
     */
    private fun resolveSupportPositionForChannel(
        world: ClientLevel,
        player: LocalPlayer,
        targetPos: BlockPos,
        targetState: BlockState,
        forcedSupportPos: BlockPos?,
    ): BlockPos? {
        val supportItem = resolveSupportBlockItem(player, world, targetPos) ?: return null
        val supportPos = forcedSupportPos ?: chooseSupportPosition(world, targetPos, targetState, player) ?: return null
        return supportPos.takeIf { isValidSupport(world, supportItem, player, it) }
    }

    /**
     * Takes the first candidate from SupportBlockHelper, in the order it returns them, that is air
     * or replaceable and has something solid beside it to attach to.
     */
    private fun chooseSupportPosition(
        world: ClientLevel,
        targetPos: BlockPos,
        targetState: BlockState,
        player: LocalPlayer,
    ): BlockPos? {
        val eyePosition = player.eyePosition
        val mc = Minecraft.getInstance()
        val candidates = SupportBlockHelper.calculateSupportPositions(
            world,
            targetPos,
            targetState,
            eyePosition,
            DistanceHelper.getHandLength(mc)
        )
        return candidates.asSequence().filterNotNull().map { it.immutable() }.firstOrNull { pos ->
            val state = world.getBlockState(pos)
            (state.isAir || state.canBeReplaced()) && hasAttachableNeighbor(world, pos)
        }
    }

    /**
     * True when any of the six neighbours is non-air, non-replaceable and has collision, giving a
     * face to place against.
     */
    private fun hasAttachableNeighbor(world: ClientLevel, pos: BlockPos): Boolean {
        return Direction.entries.any { dir ->
            val neighborPos = pos.relative(dir)
            val neighborState = world.getBlockState(neighborPos)
            !neighborState.isAir &&
                !neighborState.canBeReplaced() &&
                !neighborState.getCollisionShape(world, neighborPos).isEmpty
        }
    }

    /**
     * Prefers a held block that is neither stairs nor slab and has collision at the sample
     * position, main hand first; failing that the first held block item is used, and null if
     * neither hand holds one.
     */
    private fun resolveSupportBlockItem(player: LocalPlayer, world: ClientLevel, samplePos: BlockPos): BlockItem? {
        val candidates = listOf(player.mainHandItem, player.offhandItem).mapNotNull { it.item as? BlockItem }
        return candidates.firstOrNull { item ->
            val block = item.block
            block !is StairBlock &&
                block !is SlabBlock &&
                !block.defaultBlockState().getCollisionShape(world, samplePos).isEmpty
        } ?: candidates.firstOrNull()
    }

    /**
     * Each support returned for this dependent is broken only if it is still temporary, no other
     * pending block depends on it and it is not already air; it is removed from the temporary set
     * right after the break is queued.
     */
    private fun cleanupTemporarySupportsAfterPlacement(world: ClientLevel, dependentPos: BlockPos) {
        val supports = SupportBlockHelper.markSupportedBlockPlaced(dependentPos)
        supports.asSequence()
            .filterNotNull()
            .map { it.immutable() }
            .filter { supportPos ->
                SupportBlockHelper.isTemporarySupportBlock(supportPos) &&
                    !SupportBlockHelper.hasPendingDependentBlocks(world, supportPos) &&
                    !world.getBlockState(supportPos).isAir
            }
            .forEach { supportPos ->
                BuildHelperCommon.instance.task.addBreakBlockTask(supportPos)
                SupportBlockHelper.removeTemporarySupportBlock(supportPos)
            }
    }

    /**
     * If either corner is unset the region places no limit; otherwise UsefulFunction.isInRange
     * decides, with 0 as its third argument.
     */
    private fun isWithinOptionalRegion(region: Array<BlockPos?>, pos: BlockPos): Boolean {
        if (region[0] == null || region[1] == null) return true
        return UsefulFunction.isInRange(region, pos, 0)
    }

    /**
     * Matches by display name; an empty stack is never the tool, and a null tool name matches
     * nothing.
     */
    private fun isToolStack(stack: ItemStack, toolName: String?): Boolean =
        !stack.isEmpty && stack.hoverName.string == toolName

    private fun asBlockState(stack: ItemStack): BlockState? =
        (stack.item as? BlockItem)?.block?.defaultBlockState()

    /**
     * The support block itself must have collision at the position, beyond the reach, free-space,
     * neighbour and placeability checks.
     */
    private fun isValidSupport(world: ClientLevel, supportItem: BlockItem, player: LocalPlayer, pos: BlockPos): Boolean {
        val state = world.getBlockState(pos)
        if (!canInteractNow(pos)) return false
        if (!state.isAir && !state.canBeReplaced()) return false
        if (supportItem.block.defaultBlockState().getCollisionShape(world, pos).isEmpty) return false
        if (!hasAttachableNeighbor(world, pos)) return false
        return PlaceHelper.canPlaceBlockItemAtAnywhere(world, pos, player, supportItem)
    }

    /**
     * forward runs along the facing, side across it, yRel vertically from the origin.
     */
    private data class LocalPos(
        val forward: Int,
        val side: Int,
        val yRel: Int,
    )

    /**
     * Smaller compares as more urgent: any source comes before any flowing fluid regardless of
     * height, then lower y comes first.
     */
    private data class FluidPriority(
        val sourceRank: Int,
        val heightRank: Int,
    ) : Comparable<FluidPriority> {
        override fun compareTo(other: FluidPriority): Int {
            val sourceCmp = sourceRank.compareTo(other.sourceRank)
            if (sourceCmp != 0) return sourceCmp
            return heightRank.compareTo(other.heightRank)
        }
    }

    private enum class ChannelTarget {
        WALL,
        INTERIOR,
    }

    /**
     * Declaration order is the ranking; a smaller ordinal blocks work of larger ordinal, so
     * reordering these changes which work waits.
     */
    private enum class ActionPriority {
        UNDERFOOT_WALL,
        WALL,
        FLUID,
        FORWARD_DIG,
    }

    /**
     * Outline colours shared by shouldRender and render so both previews use the same scheme.
     */
    companion object {
        private val wallPreviewColor = Color.ofRGBA(92, 148, 255, 70)
        private val interiorPreviewColor = Color.ofRGBA(255, 96, 96, 62)
        private val fluidDeferredColor = Color.ofRGBA(252, 201, 73, 78)
    }
}
