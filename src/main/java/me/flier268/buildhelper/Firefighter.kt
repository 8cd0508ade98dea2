/*
 * Scans a cube centred on the player's block position and attacks the first fire block that the
 * player can interact with, hitting its top face. It returns true as soon as one fire is attacked,
 * so each call handles at most one fire, and false when none qualifies.
 */
package me.flier268.buildhelper

import me.flier268.buildhelper.helper.DistanceHelper
import me.flier268.buildhelper.helper.InteractionService

import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.FireBlock

/**
 * Firefighter 只負責「快速滅火」管線：
 * 玩家摸得到的範圍內，有沒有可直接滅掉的火。
 */
object Firefighter {

    /**
     * 掃描到可處理的火點就攻擊它並立刻回傳成功，否則回傳 false。
     */
    fun onTick(world: ClientLevel, player: LocalPlayer): Boolean {
        val client: Minecraft = Minecraft.getInstance()

        // 這裡掃的是玩家附近的可達方格，不是整張世界圖。
        val handLength = DistanceHelper.getHandLengthBlocks(client)
        val playerBlockPos = player.blockPosition()

        // 每個軸的邊界都被玩家的手長範圍限住了。
        for (x in -handLength..handLength) {
            for (y in -handLength..handLength) {
                for (z in -handLength..handLength) {
                    // With a hand length of 4, each offset runs from -4 to 4, so 9 × 9 × 9 = 729
                    // positions are checked, with x in the outer loop, then y, then z.
                    val pos = BlockPos(playerBlockPos.offset(x, y, z))
                    val blockState = world.getBlockState(pos)
                    // The cube is only a bound, so each fire must also pass canPlayerInteractBlock
                    // before it is attacked.
                    if (blockState.block is FireBlock &&
                        DistanceHelper.canPlayerInteractBlock(client, pos)
                    ) {
                        // 找到一個就先處理，不再繼續往下掃。
                        InteractionService.attackBlock(pos, Direction.UP)
                        return true
                    }
                }
            }
        }
        return false
    }
}
