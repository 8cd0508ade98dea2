/*
 * Holds the active blueprint, the world anchor where its local origin sits, and a lock flag, and
 * converts between world and blueprint-local coordinates by subtracting or adding that anchor.
 * Clearing the active blueprint through its setter also drops the anchor and unlocks it. The
 * relative move methods change the anchor only when one exists and is unlocked, and they return
 * whether a move happened.
 */
package me.flier268.buildhelper.blueprint

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Vec3i
import net.minecraft.world.entity.player.Player

/**
 * 管理藍圖的當前放置狀態與座標轉換
 */
class BlueprintPlacementController {
    var activeBlueprint: Blueprint? = null
        set(value) {
            // Only a null assignment resets the anchor and the lock. Assigning another blueprint
            // keeps both.
            field = value
            if (value == null) {
                placementPosition = null
                placementLocked = false
            }
        }

    var placementPosition: BlockPos? = null

    private var placementLocked: Boolean = false

    fun hasActiveBlueprint(): Boolean = activeBlueprint != null

    fun lockPlacement() {
        placementLocked = true
    }

    fun unlockPlacement() {
        placementLocked = false
    }

    fun reset() {
        activeBlueprint = null
        placementPosition = null
        placementLocked = false
    }

    /**
     * This is the shared guard for the three relative moves. Without an anchor there is nothing to
     * offset.
     */
    fun canMovePlacement(): Boolean {
        return placementPosition != null && !placementLocked
    }

    fun movePlacement(direction: Direction, distance: Int): Boolean {
        if (!canMovePlacement()) return false
        // The unit vector is scaled by distance. For example, EAST (1,0,0) with distance 3 gives
        // an offset of (3,0,0); a negative distance moves the other way.
        val offset: Vec3i = direction.unitVec3i.multiply(distance)
        placementPosition = placementPosition!!.offset(offset)
        return true
    }

    fun movePlacementByPlayerView(forward: Boolean, playerYaw: Float, distance: Int): Boolean {
        if (!canMovePlacement()) return false
        // fromYRot picks the horizontal direction nearest the yaw, so the move always follows one
        // axis.
        var direction = Direction.fromYRot(playerYaw.toDouble())
        if (!forward) {
            direction = direction.opposite
        }
        return movePlacement(direction, distance)
    }

    fun movePlacementVertical(distance: Int): Boolean {
        if (!canMovePlacement()) return false
        placementPosition = placementPosition!!.offset(0, distance, 0)
        return true
    }

    fun movePlacementNearPlayer(player: Player?): Boolean {
        if (player == null || activeBlueprint == null) return false
        val facing = player.direction
        // The anchor becomes two blocks ahead of the player's block along their horizontal facing.
        // The lock is not consulted here.
        placementPosition = player.blockPosition().relative(facing, 2)
        return true
    }

    fun worldToBlueprintPos(worldPos: BlockPos?): BlockPos? {
        if (placementPosition == null || activeBlueprint == null || worldPos == null) {
            return null
        }
        // For example, anchor (10,64,10) and world (12,65,10) give local (2,1,0).
        return worldPos.subtract(placementPosition)
    }

    fun blueprintToWorldPos(blueprintPos: BlockPos?): BlockPos? {
        if (placementPosition == null || activeBlueprint == null || blueprintPos == null) {
            return null
        }
        return placementPosition!!.offset(blueprintPos)
    }

    fun isPlacementLocked(): Boolean = placementLocked

    /**
     * worldToBlueprintPos returns non-null only when an active blueprint exists, which makes the
     * !! below hold. Bounds are half-open: with size (5,3,5), local x = 5 lies outside.
     */
    fun isWithinBlueprintBounds(worldPos: BlockPos?): Boolean {
        val blueprintPos = worldToBlueprintPos(worldPos) ?: return false
        val size = activeBlueprint!!.size
        return blueprintPos.x >= 0 && blueprintPos.x < size.x &&
                blueprintPos.y >= 0 && blueprintPos.y < size.y &&
                blueprintPos.z >= 0 && blueprintPos.z < size.z
    }
}
