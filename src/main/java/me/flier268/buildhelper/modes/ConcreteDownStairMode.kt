/*
 * Open descending stair on the centre line: each forward step marks two cells for stairs and the
 * four above them for clearing.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode

class ConcreteDownStairMode : AbstractConcretizeExcavationMode() {

    override fun getMode(): EnumMode = EnumMode.ConcreteDownStair

    override fun classifyTarget(localPos: LocalPos): TargetType? {
        if (localPos.side != 0 || localPos.forward < 0) {
            return null
        }

        val floorY = -localPos.forward
        return when {
            // The ranges overlap at floorY+1 and when takes the first match, so that cell gets a
            // stair. For forward 2, yRel -2 and -1 get stairs and 0..2 are cleared.
            localPos.yRel in floorY..(floorY + 1) -> TargetType.PLACE_STAIR
            localPos.yRel in (floorY + 1)..(floorY + 4) -> TargetType.CLEAR_TO_AIR
            else -> null
        }
    }
}
