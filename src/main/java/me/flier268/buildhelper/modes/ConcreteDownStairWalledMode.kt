package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode

class ConcreteDownStairWalledMode : AbstractConcretizeExcavationMode() {

    override fun getMode(): EnumMode = EnumMode.ConcreteDownStairWalled

    override fun classifyTarget(localPos: LocalPos): TargetType? {
        val floorY = -localPos.forward
        // Same falling floor as the enclosed mode, but includeCeiling is false.
        return classifyEnclosedStraightStair(localPos, floorY, includeCeiling = false)
    }
}
