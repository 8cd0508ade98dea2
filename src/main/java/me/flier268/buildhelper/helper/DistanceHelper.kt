/*
 * Reads the client player's block interaction range and eye distances, with fallbacks for when no
 * player exists.
 */
package me.flier268.buildhelper.helper

import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.world.phys.Vec3
import kotlin.math.ceil

object DistanceHelper {
    fun getHandLength(client: Minecraft): Double {
        // 4.5 is used only when there is no player.
        return client.player?.blockInteractionRange() ?: 4.5
    }

    /**
     * Rounds the block interaction range up to whole blocks, at least one.
     */
    fun getHandLengthBlocks(client: Minecraft): Int {
        return ceil(getHandLength(client)).toInt().coerceAtLeast(1)
    }

    fun squaredDistanceFromEyeToBlockCenter(client: Minecraft, blockPos: BlockPos): Double {
        // With no player the result is Double.MAX_VALUE, so any range comparison fails.
        val eye = client.player?.eyePosition ?: return Double.MAX_VALUE
        return eye.distanceToSqr(Vec3.atCenterOf(blockPos))
    }

    fun canPlayerInteractBlock(client: Minecraft, blockPos: BlockPos): Boolean {
        // A missing player gives null, which the == true check turns into false.
        return client.player?.isWithinBlockInteractionRange(blockPos, 0.0) == true
    }
}
