/*
 * ModeMap is one shared map reached through getInstance: callers take default for the first mode,
 * then move through the list by index with next and previous.
 */
package me.flier268.buildhelper.modes

/**
 * One instance of each mode, in EnumMode order; next and previous wrap around.
 */
class ModeMap private constructor() {
    /**
     * The list order is the cycling order; with these 28 entries, previous on FillMode returns
     * CleanSupportBlocksMode.
     */
    val modes: List<IMode> = listOf(
        FillMode(), BoxMode(), FrameMode(), CoreMode(), CleanMode(), SlabFloorMode(),
        EastWestLadderMode(), SouthWestLadderMode(), PillarMode(), SphericalMode(), SphericalShellMode(),
        HorizontalRingMode(), HorizontalRingShellMode(),
        ConcreteDownStairMode(), ConcreteUpStairMode(),
        ConcreteDownStairEnclosedMode(), ConcreteUpStairEnclosedMode(),
        ConcreteDownStairWalledMode(), ConcreteUpStairWalledMode(),
        ConcreteChannel1W2HMode(), ConcreteChannel1W3HMode(), ConcreteChannel2W2HMode(), ConcreteChannel2W3HMode(),
        ConcreteFishbone2HighMode(), ConcreteFishbone3HighMode(),
        BlueprintSaveMode(), BlueprintBuildMode(),
        CleanSupportBlocksMode()
    )

    val default: IMode?
        get() = modes.firstOrNull()

    fun next(mode: IMode): IMode? = step(mode, 1)

    fun previous(mode: IMode): IMode? = step(mode, -1)

    // A mode that is not in the map has no neighbour.
    private fun step(mode: IMode, by: Int): IMode? {
        // indexOf matches by equals, so a mode passed in has to be one of these instances, not a
        // fresh copy.
        val index = modes.indexOf(mode)
        if (index < 0) return null
        // floorMod keeps a negative step in range: index 0 with a step of -1 over 28 modes gives
        // 27.
        return modes[Math.floorMod(index + by, modes.size)]
    }

    companion object {
        private val instance = ModeMap()

        @JvmStatic
        fun getInstance(): ModeMap = instance
    }
}
