/*
 * Open ascending stair on the centre line: each forward step marks two stair cells and four cells
 * above them for clearing. Stair items take the facing ConcretizePlacementManager reports for the
 * player.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.Direction
import net.minecraft.world.item.BlockItem
import net.minecraft.world.level.block.StairBlock

class ConcreteUpStairMode : AbstractConcretizeExcavationMode() {

    override fun getMode(): EnumMode = EnumMode.ConcreteUpStair

    override fun classifyTarget(localPos: LocalPos): TargetType? {
        // Cells off the centre line or behind the start are ignored.
        if (localPos.side != 0 || localPos.forward < 0) {
            return null
        }

        val floorY = localPos.forward
        return when {
            // Unlike the descending mode, the stair band sits one below the floor and there is no
            // overlap. For forward 2, yRel 1 and 2 get stairs and 3..6 are cleared.
            localPos.yRel in (floorY - 1)..floorY -> TargetType.PLACE_STAIR
            localPos.yRel in (floorY + 1)..(floorY + 4) -> TargetType.CLEAR_TO_AIR
            else -> null
        }
    }

    override fun resolvePlacementFacing(player: LocalPlayer, placeItem: BlockItem): Direction? {
        if (placeItem.block !is StairBlock) return null
        return ConcretizePlacementManager.getFacing(player)
    }
}
