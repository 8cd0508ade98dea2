/*
 * Ascending stair built by the shared enclosed-stair classifier with no ceiling. The floor rises
 * one block per forward step, so forward 4 gives floorY 4. Stair items take the facing
 * ConcretizePlacementManager reports for the player, and other block items return null.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.Direction
import net.minecraft.world.item.BlockItem
import net.minecraft.world.level.block.StairBlock

class ConcreteUpStairWalledMode : AbstractConcretizeExcavationMode() {

    override fun getMode(): EnumMode = EnumMode.ConcreteUpStairWalled

    override fun classifyTarget(localPos: LocalPos): TargetType? {
        val floorY = localPos.forward
        // Same rising floor as the enclosed mode, but includeCeiling is false.
        return classifyEnclosedStraightStair(localPos, floorY, includeCeiling = false)
    }

    override fun resolvePlacementFacing(player: LocalPlayer, placeItem: BlockItem): Direction? {
        if (placeItem.block !is StairBlock) return null
        return ConcretizePlacementManager.getFacing(player)
    }
}
