/*
 * Stores a mutable set of build settings, mostly nullable strings plus a few flags and a shell
 * thickness, and copyOf turns it into an independent object field by field.
 */
package me.flier268.buildhelper.model

/**
 * Mutable snapshot of selected build state.
 */
class ModeSwitchHistorySnapshot {
    @JvmField var modeName: String? = null

    /**
     * Both corners are kept as plain strings, so their text form is whatever the code filling the
     * snapshot writes.
     */
    @JvmField var pointA: String? = null
    @JvmField var pointB: String? = null

    @JvmField var concretizeOrigin: String? = null
    @JvmField var concretizeFacing: String? = null

    @JvmField var blockFacing: String? = null
    @JvmField var onlyTheFacing: Boolean = false

    @JvmField var slabMode: String? = null
    @JvmField var stairsMode: String? = null

    @JvmField var whiteListEnable: Boolean = false
    @JvmField var shellThickness: Int = 1
    /**
     * The only flag that starts true; the other booleans start false and shellThickness starts at
     * 1.
     */
    @JvmField var preserveLightingInChannels: Boolean = true
    @JvmField var forceUseHeldMaterial: Boolean = false

    // Blueprint selection & placement.
    @JvmField var blueprintName: String? = null
    @JvmField var blueprintPlacementPosition: String? = null

    /**
     * Copies all fifteen fields; strings are immutable, so sharing them is enough, but any field
     * added to the class must be added here too or copies fall back to its default.
     */
    fun copyOf(): ModeSwitchHistorySnapshot {
        val s = ModeSwitchHistorySnapshot()
        s.modeName = modeName
        s.pointA = pointA
        s.pointB = pointB
        s.concretizeOrigin = concretizeOrigin
        s.concretizeFacing = concretizeFacing
        s.blockFacing = blockFacing
        s.onlyTheFacing = onlyTheFacing
        s.slabMode = slabMode
        s.stairsMode = stairsMode
        s.whiteListEnable = whiteListEnable
        s.shellThickness = shellThickness
        s.preserveLightingInChannels = preserveLightingInChannels
        s.forceUseHeldMaterial = forceUseHeldMaterial
        s.blueprintName = blueprintName
        s.blueprintPlacementPosition = blueprintPlacementPosition
        return s
    }
}
