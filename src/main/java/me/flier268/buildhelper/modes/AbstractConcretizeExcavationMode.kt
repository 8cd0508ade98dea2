/*
 * Reshapes the area in front of a recorded origin into a cut whose cross-section a subclass
 * defines, made of cleared air, stair blocks and structural blocks. Each world position is turned
 * into a forward/side/height frame from the origin and facing that ConcretizePlacementManager
 * holds for the player, and the subclass's classifyTarget maps that frame to a target type.
 * Preview colors, range checks, validation, actions and rendering all go through this one lookup,
 * so they agree on the shape. A single action call queues at most one break or placement task.
 * Placements go through PlacementStrategyRegistry with a context whose callbacks add tasks to the
 * shared task manager.
 */
package me.flier268.buildhelper.modes

import com.mojang.blaze3d.vertex.PoseStack
import me.flier268.buildhelper.BuildHelperCommon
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
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.LiquidBlock
import net.minecraft.world.level.block.StairBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.AABB
import kotlin.math.abs

/**
 * Subclasses must supply classifyTarget and may override defaultStructureItem and
 * resolvePlacementFacing; the other behavior here is shared.
 */
abstract class AbstractConcretizeExcavationMode : AbstractMode() {

    companion object {
        /**
         * The alpha values of 62 to 70 out of 255 keep the outlines translucent: red marks blocks
         * to clear, green marks stair spots and blue marks structure spots.
         */
        private val clearPreviewColor = Color.ofRGBA(255, 96, 96, 62)
        private val stairPreviewColor = Color.ofRGBA(84, 196, 116, 70)
        private val structurePreviewColor = Color.ofRGBA(92, 148, 255, 70)
    }

    /**
     * A null classification means the position lies outside the shape, so it gets no preview,
     * counts as out of range and is never acted on.
     */
    protected enum class TargetType {
        CLEAR_TO_AIR,
        PLACE_STAIR,
        PLACE_STRUCTURE
    }

    /**
     * Forward runs along the recorded facing and side runs across it; yRel is the plain height
     * difference from the origin and is not rotated.
     */
    protected data class LocalPos(
        val forward: Int,
        val side: Int,
        val yRel: Int
    )

    /**
     * 基于子类定义的局部形状判定目标类型。
     */
    protected abstract fun classifyTarget(localPos: LocalPos): TargetType?

    override fun requiresRegion(): Boolean = false

    /**
     * Sets up the per-player origin and facing that resolveTargetType reads on every later query.
     */
    override fun preAction(world: ClientLevel, player: LocalPlayer, region: Array<BlockPos?>): MyActionResult? {
        ConcretizePlacementManager.ensureInitialized(player)
        return null
    }

    override fun shouldRender(clientWorld: ClientLevel, pos: BlockPos): Color? {
        val player = Minecraft.getInstance().player ?: return null
        return when (resolveTargetType(player, pos)) {
            TargetType.CLEAR_TO_AIR -> clearPreviewColor
            TargetType.PLACE_STAIR -> stairPreviewColor
            TargetType.PLACE_STRUCTURE -> structurePreviewColor
            null -> null
        }
    }

    /**
     * A selected region only narrows the shape further: with no region corners set, every position
     * the subclass classifies counts as in range.
     */
    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        if (!isWithinOptionalRegion(region, toCheck)) return false
        val player = Minecraft.getInstance().player ?: return false
        return resolveTargetType(player, toCheck) != null
    }

    override fun validateBlockPos(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): Boolean {
        // Air and liquid are valid for placement targets because they will be filled; any other
        // occupant is valid only if the break rules let it be removed first.
        val type = resolveTargetType(player, blockPos) ?: return false
        val state = world.getBlockState(blockPos)
        return when (type) {
            TargetType.CLEAR_TO_AIR -> shouldBreakState(world, blockPos, player, state)
            TargetType.PLACE_STAIR, TargetType.PLACE_STRUCTURE -> {
                if (state.isAir || state.block is LiquidBlock) {
                    true
                } else {
                    shouldBreakState(world, blockPos, player, state)
                }
            }
        }
    }

    /**
     * A placement into an occupied spot takes two calls: the first queues a break and returns, and
     * a later call places the block once the spot reads as air or liquid.
     */
    override fun action(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): MyActionResult {
        val type = resolveTargetType(player, blockPos) ?: return MyActionResult.skip()
        val state = world.getBlockState(blockPos)

        when (type) {
            TargetType.CLEAR_TO_AIR -> {
                if (!shouldBreakState(world, blockPos, player, state)) return MyActionResult.skip()
                if (!canInteractNow(blockPos)) return MyActionResult.skip()
                BuildHelperCommon.instance.task.addBreakBlockTask(blockPos)
                return MyActionResult(EnumActionResult.Success, blockPos)
            }

            TargetType.PLACE_STAIR -> {
                // A missing snapshot or a hand with no block item ends the attempt as noTool
                // before the world state is looked at.
                val placeItem = defaultStairItem() ?: return MyActionResult.noTool()
                // Unless forceUseHeldMaterial is set, an existing non-replaceable block with a
                // partial collision box, such as a slab or a stair, is left in place as the step.
                if (shouldKeepExistingPlacementTarget(world, blockPos, state)) return MyActionResult.skip()
                if (state.block == placeItem.block) return MyActionResult.skip()
                // In this branch any occupant other than air or liquid is broken first,
                // replaceable blocks included.
                if (!state.isAir && state.block !is LiquidBlock) {
                    if (!shouldBreakState(world, blockPos, player, state)) return MyActionResult.skip()
                    if (!canInteractNow(blockPos)) return MyActionResult.skip()
                    BuildHelperCommon.instance.task.addBreakBlockTask(blockPos)
                    return MyActionResult(EnumActionResult.Success, blockPos)
                }

                // This resolves to a direction only for stair items; the context passes it on as
                // the fallback when the strategy supplies no direction of its own.
                val facing = resolvePlacementFacing(player, placeItem)
                val ctx = createPlacementContext(world, player, placeItem, facing)
                val strategy = PlacementStrategyRegistry.resolve(null, blockPos, ctx)
                val preflight = strategy.canPlace(null, blockPos, ctx)
                if (!preflight.canPlace) return MyActionResult.skip()
                return strategy.interact(null, blockPos, ctx).result
            }

            TargetType.PLACE_STRUCTURE -> {
                val placeItem = defaultStructureItem() ?: return MyActionResult.noTool()
                if (shouldKeepExistingStructureTarget(world, blockPos, state)) return MyActionResult.skip()
                if (state.block == placeItem.block) return MyActionResult.skip()
                // Replaceable blocks are placed over directly here, where the stair branch would
                // break them first.
                if (!state.isAir && state.block !is LiquidBlock && !state.canBeReplaced()) {
                    if (!shouldBreakState(world, blockPos, player, state)) return MyActionResult.skip()
                    if (!canInteractNow(blockPos)) return MyActionResult.skip()
                    BuildHelperCommon.instance.task.addBreakBlockTask(blockPos)
                    return MyActionResult(EnumActionResult.Success, blockPos)
                }

                // Structure blocks get no fallback direction, so the placement direction comes
                // only from the chosen strategy.
                val ctx = createPlacementContext(world, player, placeItem, null)
                val strategy = PlacementStrategyRegistry.resolve(null, blockPos, ctx)
                val preflight = strategy.canPlace(null, blockPos, ctx)
                if (!preflight.canPlace) return MyActionResult.skip()
                return strategy.interact(null, blockPos, ctx).result
            }
        }
    }

    override fun endAction() {
        // no-op
    }

    /**
     * Every query reads the manager's current origin and facing, so any change to either moves the
     * whole shape at once.
     */
    private fun resolveTargetType(player: LocalPlayer, blockPos: BlockPos): TargetType? {
        val origin = ConcretizePlacementManager.getOrigin(player)
        val facing = ConcretizePlacementManager.getFacing(player)
        val localPos = toLocalPos(origin, facing, blockPos)
        return classifyTarget(localPos)
    }

    /**
     * Example: facing NORTH (stepX 0, stepZ -1), a block 1 east and 3 north of the origin has dx 1
     * and dz -3, which gives forward 3 and side 1.
     */
    protected fun toLocalPos(origin: BlockPos, facing: Direction, pos: BlockPos): LocalPos {
        val dx = pos.x - origin.x
        val dz = pos.z - origin.z
        val yRel = pos.y - origin.y
        val forward = dx * facing.stepX + dz * facing.stepZ
        val side = dx * (-facing.stepZ) + dz * facing.stepX
        return LocalPos(forward, side, yRel)
    }

    /**
     * Air, liquid, bedrock outside creative and light sources with partial collision are kept when
     * lighting preservation is on. After that, a block ID must be on the whitelist when the
     * whitelist is enabled, otherwise off the blacklist. Missing block settings allow the break.
     */
    private fun shouldBreakState(world: ClientLevel, pos: BlockPos, player: LocalPlayer, state: BlockState): Boolean {
        if (state.isAir || state.block is LiquidBlock) return false
        if (!player.isCreative && state.block == Blocks.BEDROCK) return false
        if (config.preserveLightingInChannels && state.lightEmission > 0 && isNonFullCollisionShape(world, pos, state)) {
            return false
        }
        val id = BuiltInRegistries.BLOCK.getKey(state.block).toString()
        val about = config.configAboutBlock ?: return true
        return if (about.whiteListEnable) {
            about.whiteList?.contains(id) == true
        } else {
            about.blackList?.contains(id) != true
        }
    }

    /**
     * Works on the bounding box of the whole collision shape. A bottom slab (maxY 0.5) counts as
     * non-full, and so does a torch with an empty shape. A stair's combined box fills the whole
     * cube, so it counts as full.
     */
    private fun isNonFullCollisionShape(world: ClientLevel, pos: BlockPos, state: BlockState): Boolean {
        val shape = state.getCollisionShape(world, pos)
        if (shape.isEmpty) return true
        val box = shape.bounds()
        val eps = 1e-4
        // The 1e-4 tolerance absorbs floating-point error, so shapes that span the cube edge to
        // edge count as full.
        return box.minX > eps || box.minY > eps || box.minZ > eps || box.maxX < 1.0 - eps || box.maxY < 1.0 - eps || box.maxZ < 1.0 - eps
    }

    private fun defaultStairItem(): BlockItem? {
        // This reads the hand snapshot taken when the action started, not what the player holds
        // now; a held stair item wins over the default block item.
        val snap = BuildHelperCommon.instance.statusSnapshootOnStart ?: return null
        return snap.stairBlockItemOnHand() ?: snap.defaultBlockItemOnHand()
    }

    protected open fun defaultStructureItem(): BlockItem? {
        return BuildHelperCommon.instance.statusSnapshootOnStart?.offHandBlockItem()
    }

    /**
     * Takes the main hand before the offhand and prefers a block item that is not the named tool;
     * if only the tool is a block, it still serves as the preview.
     */
    override fun resolvePreviewBlockState(player: LocalPlayer): BlockState? {
        val toolName = config.toolName
        val mainStack = player.mainHandItem
        val offStack = player.offhandItem

        val candidates = listOf(mainStack, offStack)
            .mapNotNull { stack -> asBlockState(stack)?.let { state -> stack to state } }

        return candidates.firstOrNull { (stack, _) -> !isToolStack(stack, toolName) }?.second
            ?: candidates.firstOrNull()?.second
    }

    /**
     * Every path returns true, including the early exits taken when the pose stack, frustum,
     * player or level is missing.
     */
    override fun render(matrices: PoseStack?, frustum: Frustum?): Boolean {
        matrices ?: return true
        frustum ?: return true
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return true
        val world = mc.level ?: return true

        val config = this.config
        val toolName = config.toolName
        val alwaysRenderWithoutTool = config.alwaysRenderRangeWithoutTool ?: true
        // Outlines show only while the named tool is in either hand, and only when
        // alwaysRenderRangeWithoutTool is false and a tool name is set; a null setting counts as
        // true.
        if (!alwaysRenderWithoutTool && !toolName.isNullOrEmpty()) {
            val holdingTool =
                player.mainHandItem.hoverName.string == toolName || player.offhandItem.hoverName.string == toolName
            if (!holdingTool) return true
        }

        val r = config.renderDistance
        val playerPos = player.blockPosition()
        val pos = BlockPos.MutableBlockPos()
        // Scans a cube of (2r+1)³ positions around the player, so render cost grows with the cube
        // of renderDistance; r = 8 gives 4913 positions per frame.
        for (x in (playerPos.x - r)..(playerPos.x + r)) {
            for (y in (playerPos.y - r)..(playerPos.y + r)) {
                for (z in (playerPos.z - r)..(playerPos.z + r)) {
                    pos.set(x, y, z)
                    if (abs(x - playerPos.x) > r || abs(y - playerPos.y) > r || abs(z - playerPos.z) > r) continue
                    // Positions outside the shared posAB selection or outside the view frustum are
                    // skipped before the shape lookup.
                    if (!isWithinOptionalRegion(BuildHelperCommon.instance.posAB, pos)) continue
                    if (!frustum.isVisible(AABB(pos))) continue

                    val type = resolveTargetType(player, pos) ?: continue
                    val color = when (type) {
                        TargetType.CLEAR_TO_AIR -> clearPreviewColor
                        TargetType.PLACE_STAIR -> stairPreviewColor
                        TargetType.PLACE_STRUCTURE -> structurePreviewColor
                    }
                    OutlineRenderService.INSTANCE.drawBlockOutline(mc, matrices, world, pos, color, null)
                }
            }
        }
        // Outlines are batched while drawing and sent once per frame here, after the loop.
        OutlineRenderService.INSTANCE.flush(mc)
        return true
    }

    private fun isWithinOptionalRegion(region: Array<BlockPos?>, pos: BlockPos): Boolean {
        // If either corner is null, nothing is filtered out, so one corner alone never limits the
        // area.
        return if (region[0] == null || region[1] == null) true else UsefulFunction.isInRange(
            region,
            pos,
            0
        )
    }

    private fun createPlacementContext(
        world: ClientLevel,
        player: LocalPlayer,
        placeItem: BlockItem,
        fallbackDirection: Direction?
    ): PlacementContext {
        // The blueprint hooks report no variants, facings or supports, so strategies depend only
        // on the item. Each queue callback adds a task and reports Success at once, before the
        // block is placed. Temporary supports are never queued. Basic placement uses
        // fallbackDirection when the strategy supplies none.
        return PlacementContext(
            world = world,
            player = player,
            blueprintPos = null,
            requiredBlockItem = placeItem,
            isVariantBlock = { _, _ -> false },
            requiredFacingResolver = { _ -> null },
            placementFacingResolver = { _, _ -> null },
            resolveSupportPlacement = { _, _, _ -> null },
            canPlaceBlockItem = { pos, item -> PlaceHelper.canPlaceBlockItemAtAnywhere(world, pos, player, item) },
            queueBasicPlacement = { item, pos, direction, sneakPolicy ->
                val dir = direction ?: fallbackDirection
                BuildHelperCommon.instance.task.addPlacementActionTask(
                    PlacementAction.PlaceBlock(item, pos, dir, sneakPolicy)
                )
                MyActionResult(EnumActionResult.Success, pos)
            },
            queueDirectionalPlacement = { item, pos, _, direction, sneakPolicy ->
                BuildHelperCommon.instance.task.addPlacementActionTask(
                    PlacementAction.PlaceBlock(item, pos, direction, sneakPolicy)
                )
                MyActionResult(EnumActionResult.Success, pos)
            },
            queueTrapdoorPlacement = { item, pos, place ->
                BuildHelperCommon.instance.task.addPlacementActionTask(
                    PlacementAction.PlaceTrapdoor(item, pos, place)
                )
                MyActionResult(EnumActionResult.Success, pos)
            },
            queueStairsPlacement = { item, pos, place ->
                BuildHelperCommon.instance.task.addPlacementActionTask(
                    PlacementAction.PlaceStairs(item, pos, place)
                )
                MyActionResult(EnumActionResult.Success, pos)
            },
            queueTemporarySupport = { _, _ -> MyActionResult.skip() },
            defaultDirectionWhenNoState = fallbackDirection
        )
    }

    /**
     * Returns true only for a solid-but-partial occupant, which the stair branch then keeps as the
     * step in place of a new stair.
     */
    private fun shouldKeepExistingPlacementTarget(world: ClientLevel, pos: BlockPos, state: BlockState): Boolean {
        if (config.forceUseHeldMaterial) return false
        if (state.isAir || state.block is LiquidBlock || state.canBeReplaced()) return false
        return isNonFullCollisionShape(world, pos, state)
    }

    /**
     * This is the reverse of the stair check: a full-collision occupant already serves as a wall
     * or ceiling, so it is left in place unless forceUseHeldMaterial is set.
     */
    private fun shouldKeepExistingStructureTarget(world: ClientLevel, pos: BlockPos, state: BlockState): Boolean {
        if (config.forceUseHeldMaterial) return false
        if (state.isAir || state.block is LiquidBlock || state.canBeReplaced()) return false
        return !isNonFullCollisionShape(world, pos, state)
    }

    protected fun classifyEnclosedStraightStair(
        localPos: LocalPos,
        floorY: Int,
        includeCeiling: Boolean = true
    ): TargetType? {
        // Builds a one-wide passage: a center column with walls one block to each side, starting
        // at the origin's forward 0 and extending forward only.
        if (localPos.forward < 0 || abs(localPos.side) > 1) return null
        return if (localPos.side == 0) {
            // Branches are checked in order, so yRel floorY + 1 matches the stair case. Example
            // with floorY -1: stairs at yRel -1 and 0, air at 1 and 2, and the ceiling at 3.
            when (localPos.yRel) {
                floorY, floorY + 1 -> TargetType.PLACE_STAIR
                in floorY + 1..floorY + 3 -> TargetType.CLEAR_TO_AIR
                floorY + 4 -> if (includeCeiling) TargetType.PLACE_STRUCTURE else null
                else -> null
            }
        } else {
            // Each side column is solid from floorY up to floorY + 4, whatever includeCeiling is
            // set to.
            when (localPos.yRel) {
                in floorY..floorY + 4 -> TargetType.PLACE_STRUCTURE
                else -> null
            }
        }
    }

    /**
     * 楼梯放置方向：玩家记录朝向的反方向；非楼梯物品返回 null。
     */
    protected open fun resolvePlacementFacing(player: LocalPlayer, placeItem: BlockItem): Direction? {
        // Returns null for any item that is not a stair block, so only stairs get a fixed
        // placement direction.
        if (placeItem.block !is StairBlock) return null
        return ConcretizePlacementManager.getFacing(player).opposite
    }

    private fun canInteractNow(pos: BlockPos): Boolean {
        return DistanceHelper.canPlayerInteractBlock(Minecraft.getInstance(), pos)
    }

    /**
     * A tool is matched only by its display name, so any non-empty stack renamed to the tool name
     * counts as the tool.
     */
    private fun isToolStack(stack: ItemStack, toolName: String?): Boolean {
        return !stack.isEmpty && stack.hoverName.string == toolName
    }

    private fun asBlockState(stack: ItemStack): BlockState? {
        val blockItem = stack.item as? BlockItem ?: return null
        return blockItem.block.defaultBlockState()
    }
}
