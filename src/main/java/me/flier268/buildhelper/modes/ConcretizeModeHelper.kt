/*
 * Gathers the concrete stair, channel and fishbone modes into one set so callers can test whether
 * an EnumMode belongs to that family.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.enums.EnumMode

object ConcretizeModeHelper {
    private val concreteModes = setOf(
        EnumMode.ConcreteDownStair,
        EnumMode.ConcreteUpStair,
        EnumMode.ConcreteDownStairEnclosed,
        EnumMode.ConcreteUpStairEnclosed,
        EnumMode.ConcreteDownStairWalled,
        EnumMode.ConcreteUpStairWalled,
        EnumMode.ConcreteChannel1W2H,
        EnumMode.ConcreteChannel1W3H,
        EnumMode.ConcreteChannel2W2H,
        EnumMode.ConcreteChannel2W3H,
        EnumMode.ConcreteFishbone2High,
        EnumMode.ConcreteFishbone3High,
    )

    /**
     * A null mode is never in the set, so it yields false.
     */
    fun isConcretizeMode(mode: EnumMode?): Boolean = mode in concreteModes
}
