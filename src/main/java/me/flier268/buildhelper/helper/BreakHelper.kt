/*
 * Handles client-side block breaking at one position per call. requireChangeTool compares the
 * hotbar slot that UsefulFunction.findUsefulSlot picks for the block with the slot now selected.
 * breakBlock swings the main hand and sends start or continue destroy requests through
 * InteractionService. A position counts as cleared once its state is air or a LiquidBlock, so a
 * caller can call breakBlock again each tick until it returns true.
 */
package me.flier268.buildhelper.helper

import me.flier268.buildhelper.utils.UsefulFunction
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionHand
import net.minecraft.world.level.block.LiquidBlock

object BreakHelper {
    /**
     * Returns (true, better slot) when the picked slot differs from the selected one, and (false,
     * selected slot) otherwise; it never switches the slot itself.
     */
    @JvmStatic
    fun requireChangeTool(world: ClientLevel, player: LocalPlayer, pos: BlockPos?): Pair<Boolean, Int> {
        val currentBlock = world.getBlockState(pos)
        val selectedSlot = UsefulFunction.findUsefulSlot(player.inventory, currentBlock).toInt()
        val originalSlot = player.inventory.selectedSlot.toInt()
        if (selectedSlot != originalSlot) {
            return Pair(true, selectedSlot)
        }
        return Pair(false, originalSlot)
    }

    /**
     * Returns false for a null position and for a target that is already air or liquid on entry.
     * Otherwise it returns true only if the block is cleared after this call's requests.
     */
    @JvmStatic
    fun breakBlock(world: ClientLevel, player: LocalPlayer, pos: BlockPos?): Boolean {
        if (pos == null) return false
        if (world.getBlockState(pos).isAir || world.getBlockState(pos).block is LiquidBlock) {
            return false
        }
        // Every request names the top face, whatever the player is looking at.
        val side = Direction.UP
        player.swing(InteractionHand.MAIN_HAND)
        var finished: Boolean
        if (!isDone(world, pos)) {
            if (player.isCreative) {
                // In creative mode only the start request is sent, with no progress check.
                InteractionService.attackBlock(pos, side)
            } else {
                // The stage reads -1 when there is no game mode, so both reads match and the call
                // returns false.
                val beforeBreakingProgress: Int = InteractionService.blockBreakingProgress
                InteractionService.updateBlockBreakingProgress(pos, side)
                InteractionService.updateBlockBreakingProgress(pos, side)
                val afterBreakingProgress: Int = InteractionService.blockBreakingProgress
                // Two continue calls with an unchanged destroy stage means no progress was made
                // this tick, so the caller is told the block is not broken, unless it broke at once.
                if (beforeBreakingProgress == afterBreakingProgress && !isDone(world, pos)) {
                    return false
                }
            }
            finished = isDone(world, pos)
        } else {
            finished = true
        }
        return finished
    }

    /**
     * Uses the same test as the guard at the top of breakBlock.
     */
    private fun isDone(world: ClientLevel, pos: BlockPos): Boolean {
        return world.getBlockState(pos).isAir || world.getBlockState(pos).block is LiquidBlock
    }
}
