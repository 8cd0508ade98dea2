/*
 * Drives building modes on the client: each tick it finds blocks near the player inside a selected
 * region and acts on the nearest valid one, and each frame it outlines the region. onTick runs
 * preAction first. It then gathers reachable cells that pass isInRange, sorts them nearest first,
 * and hands each one that passes validateBlockPos to action until a result ends the tick.
 * endAction runs only when the scan finishes without an early return. render reads the A/B corners
 * and block box held on BuildHelperCommon.instance, clips the selection to a cube around the
 * player, and asks shouldRender for each cell's color.
 */
package me.flier268.buildhelper.modes

import com.mojang.blaze3d.vertex.PoseStack
import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.config.ConfigureHelper
import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.helper.DistanceHelper
import me.flier268.buildhelper.model.MyActionResult
import me.flier268.buildhelper.render.Color
import me.flier268.buildhelper.render.OutlineRenderService
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.core.BlockPos
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.levelgen.structure.BoundingBox
import net.minecraft.world.phys.AABB
import kotlin.math.abs
import kotlin.math.floor

abstract class AbstractMode : IMode {
    /**
     * Returning null, or a result that is neither success nor skip, lets the scan go ahead; a
     * success or skip result ends the tick without calling endAction.
     */
    open fun preAction(
        world: ClientLevel,
        player: LocalPlayer,
        region: Array<BlockPos?>
    ): MyActionResult? {
        return null
    }

    /**
     * Called only for cells already within reach and inside the region, nearest first; false moves
     * on to the next candidate without calling action.
     */
    abstract fun validateBlockPos(
        world: ClientLevel,
        player: LocalPlayer,
        blockPos: BlockPos
    ): Boolean

    override fun onTick(
        world: ClientLevel,
        region: Array<BlockPos?>,
        player: LocalPlayer
    ) {
        val client = Minecraft.getInstance()
        // x and z come from the eye, so the scanned cube is centred where the eye-based distance
        // filter below measures from.
        val x = floor(player.eyePosition.x).toInt()
        // Lifting the feet by 0.2 before flooring makes feet just below a block boundary count as
        // the upper block: feet y 63.875 become 64.075, giving y = 64.
        val y = floor(player.y + 0.2).toInt()
        val z = floor(player.eyePosition.z).toInt()

        val preActionResult = this.preAction(world, player, region)
        if (preActionResult != null) {
            if (preActionResult.isSuccess) {
                return
            } else if (preActionResult.isSkip) {
                return
            }
        }

        // handLength is the half-width of the cube of offsets scanned; reach is the real limit, so
        // with reach 4.5 the limit is 20.25 and a block centre exactly 4.5 from the eye is dropped
        // by the >= test.
        val handLength = DistanceHelper.getHandLengthBlocks(client)
        val reach = DistanceHelper.getHandLength(client)
        val maxDistanceSq = reach * reach
        val candidates = ArrayList<BlockPos>()

        for (deltaY in -handLength..handLength) {
            for (deltaZ in -handLength..handLength) {
                for (deltaX in -handLength..handLength) {
                    // Never target the cells the player stands in (feet and head).
                    if (deltaX == 0 && (deltaY == 0 || deltaY == 1) && deltaZ == 0) {
                        continue
                    }

                    val pos = BlockPos(x + deltaX, y + deltaY, z + deltaZ)
                    val relDistanceSq = DistanceHelper.squaredDistanceFromEyeToBlockCenter(client, pos)
                    if (relDistanceSq >= maxDistanceSq) {
                        continue
                    }

                    // Checked per cell, so a mode disabled mid-scan stops at once; this return
                    // also skips endAction.
                    if (!this.modeConfig.enable) {
                        return
                    }

                    if (this.isInRange(world, region, pos)) {
                        candidates.add(pos)
                    }
                }
            }
        }

        // Distances are recomputed for the sort, so the closest candidate gets the first chance at
        // action.
        candidates.sortBy { pos -> DistanceHelper.squaredDistanceFromEyeToBlockCenter(client, pos) }
        for (pos in candidates) {
            if (!this.modeConfig.enable) {
                return
            }
            // Results outside the list below, such as failures, let the next candidate be tried.
            if (this.validateBlockPos(world, player, pos)) {
                val result = this.action(world, player, pos)
                if (result.result == EnumActionResult.Success) {
                    return
                } else {
                    // These results end scanning for this tick.
                    when (result.result) {
                        EnumActionResult.Success,
                        EnumActionResult.SetSneaking,
                        EnumActionResult.RotateFacing,
                        EnumActionResult.FillItemInHand,
                        EnumActionResult.NoTool -> return
                        else -> {}
                    }
                }
            }
        }

        // Reached only when no candidate ended the tick, including when no candidates were found.
        this.endAction()
    }

    /**
     * When true, render grows the selection on every side by the Manhattan distance between the
     * two corners.
     */
    open fun isCycleMode(): Boolean {
        return false
    }

    /**
     * Defaults to the shared global config; a subclass may override it, and all settings here are
     * read through it.
     */
    protected open val modeConfig: ConfigureHelper.ConfigObject
        get() = BuildHelperCommon.instance.configure.config

    override fun getConfig(): ConfigureHelper.ConfigObject = modeConfig

    /**
     * Every path returns true, whether or not anything was drawn.
     */
    override fun render(
        matrices: PoseStack?,
        frustum: Frustum?
    ): Boolean {
        if (matrices == null) return true;
        if (frustum == null) return true;
        val mc = Minecraft.getInstance();
        val player = mc.player ?: return true;
        // A null setting counts as enabled, since only an explicit false fails the test; when
        // disabled, outlines show only while a hand holds an item whose display name equals
        // toolName.
        val alwaysRenderWithoutTool = modeConfig.alwaysRenderRangeWithoutTool != false
        if (!alwaysRenderWithoutTool) {
            if (player.mainHandItem.hoverName.string != modeConfig.toolName
                && player.offhandItem.hoverName.string != modeConfig.toolName
            ) {
                return true
            }
        }

        if (BuildHelperCommon.instance.posAB[0] == null || BuildHelperCommon.instance.posAB[1] == null || BuildHelperCommon.instance.posABBlockBox == null) {
            return true
        }

        val world = mc.level!!
        val renderDistance = modeConfig.renderDistance;
        // A cube reaching renderDistance blocks from the player's cell on each axis.
        val renderBlockBox = BoundingBox.fromCorners(
            player.blockPosition().immutable().offset(-renderDistance, -renderDistance, -renderDistance),
            player.blockPosition().immutable().offset(renderDistance, renderDistance, renderDistance)
        )

        var selectedBlockBox: BoundingBox = BuildHelperCommon.instance.posABBlockBox!!;
        if (this.isCycleMode()) {
            val manhattanDistance = BuildHelperCommon.instance.posAB[0]!!.distManhattan(BuildHelperCommon.instance.posAB[1])
            // Corners (0,0,0) and (3,1,0) give a distance of 4, so the box grows by 4 on every
            // side.
            selectedBlockBox = selectedBlockBox.inflatedBy(manhattanDistance)
        }

        // Block box maxima are inclusive cells, so 1 is added to reach the far faces: min 0 and
        // max 2 give an AABB from 0 to 3 spanning three blocks.
        val selectionBox = AABB(
            selectedBlockBox.minX().toDouble(),
            selectedBlockBox.minY().toDouble(),
            selectedBlockBox.minZ().toDouble(),
            (selectedBlockBox.maxX() + 1).toDouble(),
            (selectedBlockBox.maxY() + 1).toDouble(),
            (selectedBlockBox.maxZ() + 1).toDouble()
        )
        if (!frustum.isVisible(selectionBox)) {
            return true
        }

        // 只遍历选区中位于渲染距离内的部分。
        var intersectBlockBox = selectedBlockBox
        // When the boxes do not meet, the whole selection is kept, but the per-axis distance test
        // in the loop then rejects every cell, so nothing is drawn.
        if (selectedBlockBox.intersects(renderBlockBox)) {
            intersectBlockBox = UsefulFunction.intersectBlockBox(renderBlockBox, selectedBlockBox)
        }
        val pos = BlockPos.MutableBlockPos();
        val playerPos = player.blockPosition();
        val previewState = resolvePreviewBlockState(player)

        for (x in intersectBlockBox.minX()..intersectBlockBox.maxX()) {
            for (y in intersectBlockBox.minY()..intersectBlockBox.maxY()) {
                for (z in intersectBlockBox.minZ()..intersectBlockBox.maxZ()) {
                    pos.set(x, y, z);
                    // Same cube as renderBlockBox, plus a frustum test on the single block.
                    if (abs(pos.x - playerPos.x) <= renderDistance &&
                        abs(pos.y - playerPos.y) <= renderDistance &&
                        abs(pos.z - playerPos.z) <= renderDistance &&
                        frustum.isVisible(AABB(pos))
                    ) {
                        val color = shouldRender(world, pos);
                        if (color != null) {
                            OutlineRenderService.INSTANCE.drawBlockOutline(mc, matrices, world, pos, color, previewState)
                        }
                    }
                }
            }
        }
        OutlineRenderService.INSTANCE.flush(mc)

        return true
    }

    abstract fun shouldRender(
        clientWorld: ClientLevel,
        pos: BlockPos
    ): Color?

    protected open fun resolvePreviewBlockState(player: LocalPlayer): BlockState? {
        // Only hand stacks holding a BlockItem count, main hand before off hand; with no block in
        // either hand the preview is null.
        val toolName = this.modeConfig.toolName
        val mainStack = player.mainHandItem
        val offStack = player.offhandItem
        val stacks = arrayOf(mainStack, offStack)

        // 优先使用非工具的方块物品作为预览。
        val blockCandidates = stacks.mapNotNull { stack ->
            val state = asBlockState(stack)
            if (state == null) null else stack to state
        }
        // A block item named like the tool is used only when it is the sole block in hand.
        val preferred = blockCandidates.firstOrNull { (stack, _) -> !isToolStack(stack, toolName) }
            ?: blockCandidates.firstOrNull()

        return preferred?.second
    }

    private fun isToolStack(stack: ItemStack, toolName: String?): Boolean {
        // An empty stack is never the tool, and a null toolName matches nothing because the name
        // string is never null.
        return !stack.isEmpty && stack.hoverName.string == toolName
    }

    private fun asBlockState(stack: ItemStack): BlockState? {
        val item = stack.item
        val blockItem = item as? BlockItem ?: return null
        // The preview shows the block's default state, not an orientation it would take when
        // placed.
        return blockItem.block.defaultBlockState()
    }

    abstract override fun action(
        world: ClientLevel,
        player: LocalPlayer,
        blockPos: BlockPos
    ): MyActionResult

    abstract override fun isInRange(
        clientWorld: ClientLevel,
        region: Array<BlockPos?>,
        toCheck: BlockPos
    ): Boolean;

    abstract override fun endAction();
    /**
     * Every mode on this base needs a selected region unless it overrides this.
     */
    override fun requiresRegion(): Boolean = true
}
