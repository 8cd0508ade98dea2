/*
 * Records a clicked block as the newest of two corner points when a client-side, shift-held
 * right-click is made with the configured tool. The previous newest point moves into the first
 * slot, the shared bounding box is rebuilt and both points are printed. Recording also switches
 * off the enabled flag first. One shared instance is handed out through getInstance().
 */
package me.flier268.buildhelper.event

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.utils.Logger
import me.flier268.buildhelper.utils.StaticString
import net.minecraft.core.BlockPos
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

class MouseEvent {
    fun onProcessRightClickBlock(
        player: Player,
        world: Level,
        blockPos: BlockPos?,
        hand: InteractionHand?,
    ): Boolean {
        if (world.isClientSide() && player.isShiftKeyDown()) {
            val stack = player.mainHandItem
            if (!isConfiguredTool(stack)) {
                return false
            }

            // An off-hand event returns true without recording, so only the main-hand event
            // changes the points.
            if (hand === InteractionHand.OFF_HAND) {
                return true
            }
            if (hand !== InteractionHand.MAIN_HAND) {
                return false
            }
            val heldStack = player.getItemInHand(hand)
            // A held block item returns false and leaves the points unchanged.
            if (heldStack.item is BlockItem) {
                return false
            }
            if (BuildHelperCommon.instance.configure.config.enable) {
                BuildHelperCommon.instance.configure.config.enable = false
                Logger.msg(StaticString.modName() + " " + StaticString.isStop())
            }
            // Works as a two-slot window: after clicks at P then Q, posAB holds [P, Q], and a
            // third click at R gives [Q, R].
            BuildHelperCommon.instance.posAB[0] = BuildHelperCommon.instance.posAB[1]
            BuildHelperCommon.instance.posAB[1] = blockPos
            BuildHelperCommon.instance.updatePosABBlockBox()
            Logger.msg(BuildHelperCommon.instance.posABString)
            return true
        }
        return false
    }

    private fun isConfiguredTool(stack: ItemStack): Boolean {
        val toolName = BuildHelperCommon.instance.configure.config.toolName
        // A null or empty configured name means no stack counts as the tool; otherwise the stack's
        // display name must equal it exactly.
        if (toolName.isNullOrEmpty() || stack.isEmpty) {
            return false
        }
        return stack.hoverName.string == toolName
    }

    companion object {
        private val holder = MouseEvent()

        @JvmStatic
        fun getInstance(): MouseEvent {
            return holder
        }
    }
}
