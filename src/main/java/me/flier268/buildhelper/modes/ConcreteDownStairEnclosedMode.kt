/*
 * Enclosed descending stair; the shared enclosed-stair classifier decides each cell.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode

class ConcreteDownStairEnclosedMode : AbstractConcretizeExcavationMode() {

    override fun getMode(): EnumMode = EnumMode.ConcreteDownStairEnclosed

    override fun classifyTarget(localPos: LocalPos): TargetType? {
        // The floor drops one block per forward step, so forward 3 gives floorY -3.
        val floorY = -localPos.forward
        return classifyEnclosedStraightStair(localPos, floorY)
    }
}
