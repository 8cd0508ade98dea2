/*
 * Enclosed ascending stair: the floor rises one block per forward step and the shared
 * enclosed-stair classifier decides each cell. Stair items take the facing
 * ConcretizePlacementManager reports for the player.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.Direction
import net.minecraft.world.item.BlockItem
import net.minecraft.world.level.block.StairBlock

class ConcreteUpStairEnclosedMode : AbstractConcretizeExcavationMode() {

    override fun getMode(): EnumMode = EnumMode.ConcreteUpStairEnclosed

    override fun classifyTarget(localPos: LocalPos): TargetType? {
        val floorY = localPos.forward
        return classifyEnclosedStraightStair(localPos, floorY)
    }

    override fun resolvePlacementFacing(player: LocalPlayer, placeItem: BlockItem): Direction? {
        // Only stair items get a facing; any other block item returns null.
        if (placeItem.block !is StairBlock) return null
        return ConcretizePlacementManager.getFacing(player)
    }
}
