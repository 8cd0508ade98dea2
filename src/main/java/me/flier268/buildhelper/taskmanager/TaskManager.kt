package me.flier268.buildhelper.taskmanager

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.compat.BotaniaBlackHoleCompat
import me.flier268.buildhelper.helper.BreakHelper
import me.flier268.buildhelper.helper.DirectionHelper
import me.flier268.buildhelper.helper.InteractionService
import me.flier268.buildhelper.helper.PlaceHelper
import me.flier268.buildhelper.placement.PlacementAction
import me.flier268.buildhelper.placement.PlacementSneakPolicy
import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties

/**
 * The queue of client actions that modes and helpers fill; the tick carries out one step per
 * runATask(). A break stays at the head of the queue until the block is gone or breaking stops.
 */
class TaskManager {
    /**
     * Each task is one step of runATask. Only Break can stay for several ticks.
     */
    private sealed class Task {
        data class Place(val action: PlacementAction) : Task()
        data class Break(val pos: BlockPos) : Task()
        data class MoveItem(val fromSlot: Int, val toSlot: Int) : Task()
        data class Sneak(val sneaking: Boolean) : Task()
    }

    /**
     * The head is the next step. Forced breaks go in front, and every other task goes to the back.
     */
    private val tasks = ArrayDeque<Task>()

    // True while the queue holds the sneak key down; it is let go once the queue is empty.
    private var autoSneaking = false

    fun count(): Int = tasks.size

    fun isAutoSneaking(): Boolean = autoSneaking

    fun addPlaceBlockTask(item: BlockItem, pos: BlockPos, direction: Direction?) {
        addPlacementActionTask(PlacementAction.PlaceBlock(item, pos, direction))
    }

    fun addPlacementActionTask(action: PlacementAction) {
        // NoOp is dropped here, so a queued Place never holds it.
        if (action != PlacementAction.NoOp) tasks.addLast(Task.Place(action))
    }

    /**
     * A forced break goes to the head of the queue.
     */
    fun addBreakBlockTask(pos: BlockPos, force: Boolean = false) {
        // Several forced breaks run in reverse order of adding.
        if (force) tasks.addFirst(Task.Break(pos)) else tasks.addLast(Task.Break(pos))
    }

    /**
     * Slots are inventory indexes: 0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand.
     */
    fun addMoveItemTask(fromSlot: Int, toSlot: Int) {
        tasks.addLast(Task.MoveItem(fromSlot, toSlot))
    }

    fun addSneakingTask(sneaking: Boolean) {
        tasks.addLast(Task.Sneak(sneaking))
    }

    fun runATask() {
        val mc = Minecraft.getInstance()
        // Without a player or a level, nothing runs and the queue is kept as it is.
        val player = mc.player ?: return
        val world = mc.level ?: return
        val task = tasks.firstOrNull()
        if (task == null) {
            // On every tick with an empty queue, a sneak the queue started is let go.
            setSneaking(player, false)
            return
        }
        // An unfinished break stays at the head, and every task behind it waits.
        if (task is Task.Break && !breakStep(world, player, task.pos)) return
        // The task leaves the queue before it runs, so tasks the step adds at either end stay
        // queued.
        tasks.removeFirst()
        when (task) {
            is Task.Place -> place(world, player, task)
            is Task.MoveItem -> moveItem(player, task.fromSlot, task.toSlot)
            is Task.Sneak -> {
                // This bypasses setSneaking, so a false Sneak task lets go even a sneak the player
                // started.
                player.isShiftKeyDown = task.sneaking
                autoSneaking = task.sneaking
            }
            is Task.Break -> {}
        }
    }

    // Returns true once the block is gone, or when breaking it has stopped.
    private fun breakStep(world: ClientLevel, player: LocalPlayer, pos: BlockPos): Boolean {
        // The tool check and a break attempt repeat on every tick the break stays at the head.
        val (changeTool, slot) = BreakHelper.requireChangeTool(world, player, pos)
        // -106 marks the offhand, slot 40.
        if (changeTool) moveItem(player, if (slot == -106) Inventory.SLOT_OFFHAND else slot, player.inventory.selectedSlot)
        // The break also ends once no break is in progress, so a break that has stopped does not
        // hold the queue.
        return BreakHelper.breakBlock(world, player, pos) || !InteractionService.isBreakingBlock
    }

    private fun place(world: ClientLevel, player: LocalPlayer, task: Task.Place) {
        val action = task.action
        val (item, pos) = when (action) {
            is PlacementAction.PlaceBlock -> action.item to action.pos
            is PlacementAction.PlaceTrapdoor -> action.item to action.pos
            is PlacementAction.PlaceStairs -> action.item to action.pos
            is PlacementAction.PlaceSupport -> action.item to action.pos
            PlacementAction.NoOp -> return
        }
        val hand = handHolding(player, item)
        if (hand == null) {
            // The item is fetched into the hand first, then the placement is tried again.
            if (UsefulFunction.restockNewStackToHand(player, ItemStack(item), player.inventory.selectedSlot)) {
                // The retry goes behind the tasks already waiting. If the restock fails, the
                // placement is dropped.
                tasks.addLast(task)
            }
            return
        }
        val config = BuildHelperCommon.instance.configure.config
        // Only PlaceBlock carries a sneak policy. Trapdoors, stairs and supports use DEFAULT.
        val policy = (action as? PlacementAction.PlaceBlock)?.sneakPolicy ?: PlacementSneakPolicy.DEFAULT
        // FORCE always sneaks, and DEFAULT sneaks only when the target's surroundings need it. Any
        // other policy starts by letting go of a queue-started sneak.
        setSneaking(player, policy == PlacementSneakPolicy.FORCE || (policy == PlacementSneakPolicy.DEFAULT &&
            PlaceHelper.needsSneakingAroundTarget(world, pos, config)))
        // The second try happens only for TRY_WITHOUT_SNEAK_THEN_FORCE after the first failed, and
        // its result is ignored.
        if (!placeOnce(world, player, hand, action) && policy == PlacementSneakPolicy.TRY_WITHOUT_SNEAK_THEN_FORCE) {
            setSneaking(player, true)
            placeOnce(world, player, hand, action)
        }
    }

    private fun placeOnce(world: ClientLevel, player: LocalPlayer, hand: InteractionHand, action: PlacementAction): Boolean =
        when (action) {
            is PlacementAction.PlaceBlock -> if (action.direction == null) {
                PlaceHelper.placeBlockAnywhere(world, action.pos, player, hand)
            } else {
                // The player is turned before the click because the placed block's facing follows
                // the player.
                DirectionHelper.enforceFacing(player, action.direction)
                PlaceHelper.placeBlockWithDirections(world, action.pos, player, hand, listOf(action.direction))
            }
            is PlacementAction.PlaceTrapdoor -> {
                // A trapdoor takes the opposite of the player's facing and a stair takes the same
                // one, so the player is turned to match.
                horizontalFacing(action.targetState)?.let { DirectionHelper.enforceFacing(player, it.opposite) }
                PlaceHelper.placeTrapdoorWithCorrectHalf(world, action.pos, player, hand, action.targetState)
            }
            is PlacementAction.PlaceStairs -> {
                horizontalFacing(action.targetState)?.let { DirectionHelper.enforceFacing(player, it) }
                PlaceHelper.placeStairsWithCorrectHalf(world, action.pos, player, hand, action.targetState)
            }
            is PlacementAction.PlaceSupport -> PlaceHelper.placeBlockAnywhere(world, action.pos, player, hand)
            PlacementAction.NoOp -> false
        }

    /**
     * A block without a horizontal facing leaves the player's facing alone.
     */
    private fun horizontalFacing(state: BlockState): Direction? =
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) state.getValue(BlockStateProperties.HORIZONTAL_FACING) else null

    // A black hole talisman in the main hand holding the item's block counts as holding the item.
    private fun handHolding(player: LocalPlayer, item: BlockItem): InteractionHand? = when (item) {
        // The main hand is checked first, so the same item in both hands places from the main
        // hand.
        player.mainHandItem.item -> InteractionHand.MAIN_HAND
        player.offhandItem.item -> InteractionHand.OFF_HAND
        else -> if (BotaniaBlackHoleCompat.isMatchingStack(player.mainHandItem, BuiltInRegistries.BLOCK.getKey(item.block))) InteractionHand.MAIN_HAND else null
    }

    // A sneak the queue did not start is never let go by it.
    private fun setSneaking(player: LocalPlayer, sneaking: Boolean) {
        // autoSneaking is set only when the key was up, so a sneak the player started stays
        // theirs.
        if (sneaking && !player.isShiftKeyDown) {
            player.isShiftKeyDown = true
            autoSneaking = true
        } else if (!sneaking && autoSneaking) {
            player.isShiftKeyDown = false
            autoSneaking = false
        }
    }

    // A hotbar target is swapped with the source slot through the inventory menu.
    private fun moveItem(player: LocalPlayer, fromSlot: Int, toSlot: Int) {
        // A negative source slot, or a move onto itself, does nothing.
        if (fromSlot == toSlot || fromSlot < 0) return
        // Container 0 is the player's own inventory menu. The swap button is the target index,
        // e.g. index 12 to hotbar 0 clicks menu slot 12 with button 0.
        InteractionService.clickSlot(0, menuSlot(fromSlot), toSlot, ClickType.SWAP, player)
    }

    // Inventory index to the inventory menu's slot number.
    private fun menuSlot(index: Int): Int = when (index) {
        in 0..8 -> 36 + index
        in 36..39 -> 44 - index
        // Examples: hotbar 3 is menu slot 39, armour 36 is 8 and 39 is 5, and main slots 9-35 keep
        // their number.
        Inventory.SLOT_OFFHAND -> 45
        else -> index
    }
}
