/*
 * Enumerates the selectable modes and lets a caller step through them in a cycle.
 */
package me.flier268.buildhelper.enums

enum class EnumMode {
    Fill,
    Box,
    Frame, Core, Clean, SlabFloor, EastWestLadder, SouthNorthLadder, Pillar, Spherical, SphericalShell, HorizontalRing, HorizontalRingShell,
    ConcreteDownStair, ConcreteUpStair,
    ConcreteDownStairEnclosed, ConcreteUpStairEnclosed,
    ConcreteDownStairWalled, ConcreteUpStairWalled,
    ConcreteChannel1W2H, ConcreteChannel1W3H, ConcreteChannel2W2H, ConcreteChannel2W3H,
    ConcreteFishbone2High, ConcreteFishbone3High,
    BlueprintSave, BlueprintBuild,
    CleanSupportBlocks;

    // Cycles to the following mode, wrapping around after the last one
    operator fun next(): EnumMode? {
        // Indexes by ordinal plus one modulo the count, so CleanSupportBlocks, the last entry,
        // returns Fill.
        return vals[(this.ordinal + 1) % vals.size]
    }

    companion object {
        /**
         * Cached once so next() does not build a new array on every call.
         */
        private val vals: Array<EnumMode> = entries.toTypedArray()
    }
}
