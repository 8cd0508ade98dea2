/*
 * Base for modes that place one block from the held item at each target position. action builds a
 * PlacementContext with no blueprint, lets PlacementStrategyRegistry pick a strategy, and returns
 * that strategy's interact result. The context's queue callbacks do not place blocks directly:
 * they add PlacementAction entries to the shared task queue and report success at the queued
 * position. Subclasses such as BoxMode supply isInRange, which shouldRender also uses.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.helper.PlaceHelper
import me.flier268.buildhelper.model.MyActionResult
import me.flier268.buildhelper.placement.PlacementAction
import me.flier268.buildhelper.placement.PlacementContext
import me.flier268.buildhelper.placement.PlacementStrategyRegistry
import me.flier268.buildhelper.render.Color

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.item.BlockItem
import net.minecraft.world.level.block.AirBlock
import net.minecraft.world.level.block.LiquidBlock
import net.minecraft.world.level.block.SlabBlock

/**
 * 用來繼承放置方塊的模式類
 */
abstract class AbstractPlaceBlockMode : AbstractMode() {
    /**
     * A position is a valid target only if it holds air, a liquid or a slab. Any other block
     * returns false.
     */
    override fun validateBlockPos(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): Boolean {
        val block = world.getBlockState(blockPos).block
        return block is AirBlock || block is LiquidBlock || block is SlabBlock
    }

    override fun action(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): MyActionResult {
        // checkNotNull throws IllegalStateException when no start snapshot exists, so this only
        // works after the snapshot has been taken.
        val statusSnapshootOnStart = checkNotNull(BuildHelperCommon.instance.statusSnapshootOnStart)
        val defaultBlockItem = statusSnapshootOnStart.defaultBlockItemOnHand()
            ?: return MyActionResult.error() // 無物品

        // 獲取方向約束配置
        val configAboutBlock = BuildHelperCommon.instance.configure.config.configAboutBlock
        // The facing lock applies only when onlyTheFacing is exactly true. A null config section
        // or false leaves lockFacing null.
        val lockFacing = if (configAboutBlock?.onlyTheFacing == true) {
            BuildHelperCommon.instance.configure.config.configAboutBlock?.blockFacing
        } else {
            null
        }

        val context = createPlacementContext(world, player, lockFacing, defaultBlockItem)
        // The target state is null because no blueprint describes this position, so the strategy
        // works from the context alone.
        val strategy = PlacementStrategyRegistry.resolve(
            targetState = null,
            targetPos = blockPos,
            context = context
        )
        val canPlaceResult = strategy.canPlace(null, blockPos, context)

        // A refused placement is reported as skip rather than error.
        if (!canPlaceResult.canPlace) {
            return MyActionResult.skip()
        }

        val placeResult = strategy.interact(null, blockPos, context)
        return placeResult.result
    }

    /**
     * Every blueprint-driven hook is stubbed: variant checks return false, facing and support
     * resolvers return null, and temporary supports are skipped. Strategies therefore see only the
     * held item and the optional facing lock.
     */
    private fun createPlacementContext(
        world: ClientLevel,
        player: LocalPlayer,
        lockFacing: Direction?,
        defaultItem: BlockItem
    ): PlacementContext = PlacementContext(
        world = world,
        player = player,
        blueprintPos = null,
        requiredBlockItem = defaultItem, // 明確指定 defaultBlockItem
        isVariantBlock = { _, _ -> false },
        placementFacingResolver = { _, _ -> null },
        requiredFacingResolver = { _ -> null },
        resolveSupportPlacement = { _, _, _ -> null },
        canPlaceBlockItem = { pos, item ->
            PlaceHelper.canPlaceBlockItemAtAnywhere(world, pos, player, item)
        },
        queueBasicPlacement = placeBlock@{ item, neighbor, dir, sneak ->
            val lockedFacing = dir ?: lockFacing // 優先使用傳入的方向，否則使用鎖定方向
            // An explicit direction wins over the lock. For example, dir NORTH with lock UP queues
            // NORTH, while dir null queues UP.
            BuildHelperCommon.instance.task.addPlacementActionTask(PlacementAction.PlaceBlock(item, neighbor, lockedFacing, sneak))
            MyActionResult.success(neighbor)
        },
        queueDirectionalPlacement = placePrepareBlock@{ item, prepare, _, dir, sneak ->
            BuildHelperCommon.instance.task.addPlacementActionTask(PlacementAction.PlaceBlock(item, prepare, dir, sneak))
            // Unlike the basic path, this one uses dir as given with no fallback to lockFacing,
            // and it ignores the third argument.
            MyActionResult.success(prepare)
        },
        queueTrapdoorPlacement = placeTrapdoor@{ item, place, state ->
            BuildHelperCommon.instance.task.addPlacementActionTask(PlacementAction.PlaceTrapdoor(item, place, state))
            MyActionResult.success(place)
        },
        queueStairsPlacement = placeStairs@{ item, place, state ->
            BuildHelperCommon.instance.task.addPlacementActionTask(PlacementAction.PlaceStairs(item, place, state))
            MyActionResult.success(place)
        },
        queueTemporarySupport = { _, _ -> MyActionResult.skip() },
        defaultDirectionWhenNoState = lockFacing
    )

    override fun endAction() {
        // NOOP
    }

    override fun shouldRender(clientWorld: ClientLevel, pos: BlockPos): Color? {
        // Positions passing the subclass's isInRange test get translucent white, and all others
        // get null.
        return if (isInRange(clientWorld, BuildHelperCommon.instance.posAB, pos)) workspaceColor else null
    }

    private val workspaceColor = Color.ofRGBA(1.0f, 1.0f, 1.0f, 0.4f)
}
