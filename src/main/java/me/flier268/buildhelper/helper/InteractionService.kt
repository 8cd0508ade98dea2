/*
 * Wraps the client's MultiPlayerGameMode, fetched again from Minecraft.getInstance() on every
 * access, so each call acts on the game mode that is current at that moment. Each operation first
 * checks for a missing game mode and then returns a neutral value (false, −1, null or nothing)
 * without calling the game mode. BreakHelper reads blockBreakingProgress before and after
 * updateBlockBreakingProgress to detect destroy progress.
 */
package me.flier268.buildhelper.helper

import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.MultiPlayerGameMode
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.inventory.ClickType
import net.minecraft.world.phys.BlockHitResult

object InteractionService {
    private val client: Minecraft
        get() = Minecraft.getInstance()

    private val manager: MultiPlayerGameMode?
        get() = client.gameMode

    val isBreakingBlock: Boolean
        get() = manager?.isDestroying ?: false

    fun attackBlock(pos: BlockPos, direction: Direction): Boolean {
        val interactionManager = manager ?: return false
        return interactionManager.startDestroyBlock(pos, direction)
    }

    /**
     * −1 stands for no game mode; any other value is the game mode's destroyStage.
     */
    val blockBreakingProgress: Int
        get() {
            val interactionManager = manager ?: return -1
            return interactionManager.destroyStage
        }

    fun updateBlockBreakingProgress(pos: BlockPos, direction: Direction): Boolean {
        val interactionManager = manager ?: return false
        return interactionManager.continueDestroyBlock(pos, direction)
    }

    fun interactBlock(player: Player, hand: InteractionHand, hitResult: BlockHitResult): InteractionResult? {
        val interactionManager = manager ?: return null
        // useItemOn takes a LocalPlayer, so any other Player subtype returns null, the same as a
        // missing game mode.
        val localPlayer = player as? LocalPlayer ?: return null
        return interactionManager.useItemOn(localPlayer, hand, hitResult)
    }

    /**
     * The arguments, including a null player, pass unchanged to handleInventoryMouseClick.
     */
    fun clickSlot(syncId: Int, slotId: Int, button: Int, actionType: ClickType, player: Player?) {
        val interactionManager = manager ?: return
        interactionManager.handleInventoryMouseClick(syncId, slotId, button, actionType, player)
    }
}
