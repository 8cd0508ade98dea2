/*
 * Holds the mod's shared client state: the selected mode, corner points A and B with their
 * bounding box, a task manager, a timed lava-source-clear window and a capped history of mode
 * switches. setMode is the main path: it may snapshot the state being left into history, resets
 * concretize placement, clears the points when entering a concretize mode, persists, and may open
 * the blueprint screen. persistRuntimeState writes this state into the loaded configuration, and
 * init reads it back through restoreRuntimeState, so init must run first. History entries are
 * addressed by id for pinning, deletion and restore, and readers only receive copies.
 */
package me.flier268.buildhelper

import kotlin.jvm.JvmField
import me.flier268.buildhelper.blueprint.BlueprintManager
import me.flier268.buildhelper.config.ConfigureHelper
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.enums.EnumSlab
import me.flier268.buildhelper.enums.EnumStair
import me.flier268.buildhelper.gui.BlueprintManagementScreen
import me.flier268.buildhelper.helper.PlaceHelper
import me.flier268.buildhelper.model.ModeSwitchHistoryEntry
import me.flier268.buildhelper.model.ModeSwitchHistorySnapshot
import me.flier268.buildhelper.model.StatusSnapshoot
import me.flier268.buildhelper.modes.ConcretizeModeHelper
import me.flier268.buildhelper.modes.ConcretizePlacementManager
import me.flier268.buildhelper.modes.ConcretizeRegionLimitManager
import me.flier268.buildhelper.modes.IMode
import me.flier268.buildhelper.modes.ModeMap
import me.flier268.buildhelper.taskmanager.TaskManager
import me.flier268.buildhelper.utils.StaticString
import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.network.chat.Component
import net.minecraft.world.level.levelgen.structure.BoundingBox
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger

class BuildHelperCommon {
    /**
     * Assigned only by init; persistRuntimeState checks isInitialized and quietly does nothing
     * before then, but captureCurrentModeSwitchSnapshot and applyModeSwitchSnapshot read it
     * directly.
     */
    lateinit var configure: ConfigureHelper
    @JvmField
    var posAB: Array<BlockPos?> = arrayOfNulls<BlockPos>(2)
    @JvmField
    var posABBlockBox: BoundingBox? = null
    @JvmField
    var task = TaskManager()

    @JvmField
    var mode: IMode? = null
    var frequencyEliminator: Int = 0
    @JvmField
    var skipTick: Int = 0
    var overlayRemainingTick: Int = 0
    var statusSnapshootOnStart: StatusSnapshoot? = null
    /**
     * These three are set together only by startTemporaryLavaSourceClear and
     * stopTemporaryLavaSourceClear; nothing in this class advances the elapsed count.
     */
    var temporaryLavaSourceClearActive: Boolean = false
    var temporaryLavaSourceClearElapsedTicks: Int = 0
    var temporaryLavaSourceClearTickLimit: Int = 0
    /**
     * Kept in insertion order and capped at MAX_MODE_SWITCH_HISTORY by trimModeSwitchHistory;
     * ordering for display and saving comes from sortedModeSwitchHistory.
     */
    private val modeSwitchHistory: MutableList<ModeSwitchHistoryEntry> = ArrayList()
    /**
     * Source of entry ids, increased on each new entry and reseeded above the largest id when
     * history is restored.
     */
    private var nextModeSwitchHistoryId = 1L

    /**
     * The limit is clamped to at least one tick, so 0 or -5 become 1, and the elapsed count
     * restarts even if a window was already active.
     */
    fun startTemporaryLavaSourceClear(tickLimit: Int) {
        this.temporaryLavaSourceClearActive = true
        this.temporaryLavaSourceClearElapsedTicks = 0
        this.temporaryLavaSourceClearTickLimit = tickLimit.coerceAtLeast(1)
    }

    fun stopTemporaryLavaSourceClear() {
        this.temporaryLavaSourceClearActive = false
        this.temporaryLavaSourceClearElapsedTicks = 0
        this.temporaryLavaSourceClearTickLimit = 0
    }

    /**
     * The order matters: settings must be loaded before the sneak-interaction cache and
     * restoreRuntimeState read them.
     */
    fun init(configPath: String) {
        this.configure = ConfigureHelper(configPath)
        this.configure.loadSetting()
        PlaceHelper.reloadSneakInteractionCache(this.configure.config)
        this.restoreRuntimeState()
        LOGGER.info("BuildHelper Common initialized")
    }

    /**
     * A history entry is added only when there was a previous mode and its enum differs from the
     * new one, and it is captured before this.mode changes, so it describes the state being left.
     */
    fun setMode(
        newMode: IMode?,
        persist: Boolean = true,
        recordHistory: Boolean = true,
        promptBlueprintSelection: Boolean = true
    ) {
        if (recordHistory && this.shouldRecordModeSwitchHistory(this.mode, newMode)) {
            this.addModeSwitchHistoryEntry(this.captureCurrentModeSwitchSnapshot())
        }
        // Runs on every call, including reselecting the current mode, so any pending concretize
        // placement is always dropped.
        ConcretizePlacementManager.reset()
        this.mode = newMode
        // Entering a concretize mode discards both points, their box and the region limit state,
        // so the new mode starts with no selection.
        if (ConcretizeModeHelper.isConcretizeMode(newMode?.mode)) {
            ConcretizeRegionLimitManager.resetLimitState()
            this.posAB[0] = null
            this.posAB[1] = null
            this.posABBlockBox = null
        }
        if (persist) {
            this.persistRuntimeState()
        }
        // The prompt comes last, after the new mode is already stored and persisted.
        this.maybePromptBlueprintSelection(newMode, promptBlueprintSelection)
    }

    /**
     * Each entry is passed through copyOf in sorted order; changes to the pinned flag or deletions
     * must go through the id-based methods to reach the stored list.
     */
    val modeSwitchHistoryEntries: List<ModeSwitchHistoryEntry>
        get() {
            val entries: MutableList<ModeSwitchHistoryEntry> = ArrayList<ModeSwitchHistoryEntry>()
            for (entry in this.sortedModeSwitchHistory()) {
                entries.add(entry.copyOf())
            }
            return entries
        }

    /**
     * Returns false when no entry has the id; otherwise flips the pin flag, trims, saves and
     * returns true.
     */
    fun toggleModeSwitchHistoryPin(entryId: Long): Boolean {
        val entry = this.modeSwitchHistory.find { it.id == entryId } ?: return false
        entry.pinned = !entry.pinned
        this.trimModeSwitchHistory()
        this.persistRuntimeState()
        return true
    }

    /**
     * Saves only when an entry was actually removed, so an unknown id causes no write.
     */
    fun deleteModeSwitchHistory(entryId: Long): Boolean {
        val removed = this.modeSwitchHistory.removeIf { it.id == entryId }
        if (removed) {
            this.persistRuntimeState()
        }
        return removed
    }

    /**
     * Returns false when the id is unknown, the snapshot has no mode name, the name is not an
     * EnumMode constant, or ModeMap holds no matching mode.
     */
    fun restoreModeSwitchHistory(entryId: Long): Boolean {
        val entry = this.modeSwitchHistory.find { it.id == entryId } ?: return false
        val snapshot = entry.snapshot!!.copyOf()
        val modeName = snapshot.modeName ?: return false
        val targetModeEnum = runCatching { EnumMode.valueOf(modeName) }.getOrNull() ?: return false
        val targetMode = ModeMap.getInstance()?.modes?.firstOrNull { it?.mode == targetModeEnum } ?: return false
        // This passes persist=false because persistRuntimeState runs once after the snapshot is
        // applied. recordHistory stays true, so the state being left is itself recorded before the
        // restore. The blueprint prompt waits until the snapshot has activated its blueprint.
        this.setMode(targetMode, false, true, false)
        // Applied after setMode because setMode clears the points for concretize modes and resets
        // concretize placement; applying afterwards puts the snapshot's values back.
        this.applyModeSwitchSnapshot(snapshot)
        this.persistRuntimeState()
        this.maybePromptBlueprintSelection(targetMode, true)
        return true
    }

    val posABString: Component
        get() {
            return if (this.posAB[0] != null && this.posAB[1] != null) {
                StaticString.pointAPointB(
                    this.posAB[0]!!.x, this.posAB[0]!!.y, this.posAB[0]!!.z,
                    this.posAB[1]!!.x, this.posAB[1]!!.y, this.posAB[1]!!.z
                )
            } else if (this.posAB[0] != null) {
                StaticString.pointA(this.posAB[0]!!.x, this.posAB[0]!!.y, this.posAB[0]!!.z)
            } else {
                StaticString.empty()
            }
        }

    /**
     * Callers set posAB first and then call this; it also saves, so every point change is written
     * to the configuration.
     */
    fun updatePosABBlockBox() {
        this.posABBlockBox =
            if (this.posAB[0] != null && this.posAB[1] != null) BoundingBox.fromCorners(this.posAB[0]!!, this.posAB[1]!!) else null
        this.persistRuntimeState()
    }

    /**
     * Reads the last saved mode, points, concretize placement, blueprint and history back from the
     * loaded configuration.
     */
    private fun restoreRuntimeState() {
        val config = this.configure.config
        // A missing name, a name that is not an EnumMode constant, or no matching mode in ModeMap
        // all fall back to the ModeMap default.
        val restoredMode = config.lastMode
            ?.let { raw -> runCatching { EnumMode.valueOf(raw) }.getOrNull() }
            ?.let { targetMode ->
                ModeMap.getInstance()?.modes?.firstOrNull { it?.mode == targetMode }
            }
            ?: ModeMap.getInstance()?.default

        // Persist and history are off so restoring neither overwrites the configuration being read
        // nor records the startup switch, and no blueprint screen opens.
        setMode(restoredMode, false, false, false)
        // The points are read after setMode, which clears them for a concretize mode.
        this.posAB[0] = decodeBlockPos(config.lastPointA)
        this.posAB[1] = decodeBlockPos(config.lastPointB)
        this.posABBlockBox = if (this.posAB[0] != null && this.posAB[1] != null)
            BoundingBox.fromCorners(this.posAB[0]!!, this.posAB[1]!!)
        else
            null
        // A missing or unknown facing name makes valueOf fail inside runCatching, so the facing
        // falls back to NORTH.
        ConcretizePlacementManager.restore(
            ConcretizePlacementManager.PlacementState(
                decodeBlockPos(
                    config.lastConcretizeOrigin
                ), runCatching { Direction.valueOf(config.lastConcretizeFacing!!) }.getOrNull() ?: Direction.NORTH
            )
        )

        this.restorePersistedBlueprintState(
            config.lastBlueprintName,
            decodeBlockPos(config.lastBlueprintPlacementPosition)
        )

        // The full history is preferred; the pinned-only list is used only when the full list is
        // null or empty.
        val persisted = config.modeSwitchHistory?.takeIf { it.isNotEmpty() } ?: config.pinnedModeSwitchHistory
            ?: emptyList<ModeSwitchHistoryEntry?>()
        this.restoreModeSwitchHistoryEntries(persisted)
    }

    /**
     * Overwrites every runtime field of the configuration, then saves once.
     */
    fun persistRuntimeState() {
        if (!this::configure.isInitialized) {
            return
        }

        val config = this.configure.config
        val blueprintManager: BlueprintManager? = BlueprintManager.getInstance()
        config.lastMode = this.mode?.mode?.name
        config.lastPointA = encodeBlockPos(this.posAB[0])
        config.lastPointB = encodeBlockPos(this.posAB[1])
        val concretizeState = ConcretizePlacementManager.snapshot()
        config.lastConcretizeOrigin = encodeBlockPos(concretizeState.origin)
        config.lastConcretizeFacing = concretizeState.facing.name
        config.lastBlueprintName = blueprintManager?.getActiveBlueprint()?.name
        config.lastBlueprintPlacementPosition = encodeBlockPos(blueprintManager?.getPlacementPosition())
        config.modeSwitchHistory = this.sortedModeSwitchHistory().map { entry -> entry.copyOf() }.toMutableList()
        // Pinned entries are also stored in a second list, which restoreRuntimeState reads when
        // the full history list is empty.
        config.pinnedModeSwitchHistory =
            this.sortedModeSwitchHistory().filter { it.pinned }.map { entry -> entry.copyOf().also { it.pinned = true } }
                .toMutableList()
        this.configure.saveSetting()
    }

    /**
     * False when there was no previous mode, as at the first call during startup, or when both
     * enums match; switching from a mode to null does record.
     */
    private fun shouldRecordModeSwitchHistory(previousMode: IMode?, newMode: IMode?): Boolean {
        val previousModeEnum = previousMode?.mode ?: return false
        return previousModeEnum != newMode?.mode
    }

    /**
     * Captures the mode, points, concretize placement, block settings, shell options and active
     * blueprint; a missing block configuration yields null names and false flags.
     */
    private fun captureCurrentModeSwitchSnapshot(): ModeSwitchHistorySnapshot {
        val config = this.configure.config
        val snapshot = ModeSwitchHistorySnapshot()
        snapshot.modeName = this.mode?.mode?.name
        snapshot.pointA = encodeBlockPos(this.posAB[0])
        snapshot.pointB = encodeBlockPos(this.posAB[1])
        val concretizeState = ConcretizePlacementManager.snapshot()
        snapshot.concretizeOrigin = encodeBlockPos(concretizeState.origin)
        snapshot.concretizeFacing = concretizeState.facing.name
        val blockConfig = config.configAboutBlock
        snapshot.blockFacing = blockConfig?.blockFacing?.name
        snapshot.onlyTheFacing = blockConfig?.onlyTheFacing ?: false
        snapshot.slabMode = blockConfig?.slabMode?.name
        snapshot.stairsMode = blockConfig?.stairsMode?.name
        snapshot.whiteListEnable = blockConfig?.whiteListEnable ?: false
        snapshot.shellThickness = config.shellThickness
        snapshot.preserveLightingInChannels = config.preserveLightingInChannels
        snapshot.forceUseHeldMaterial = config.forceUseHeldMaterial
        val blueprintManager: BlueprintManager? = BlueprintManager.getInstance()
        snapshot.blueprintName = blueprintManager?.getActiveBlueprint()?.name
        snapshot.blueprintPlacementPosition = encodeBlockPos(blueprintManager?.getPlacementPosition())
        return snapshot
    }

    /**
     * Reverses captureCurrentModeSwitchSnapshot without saving, so callers must call
     * persistRuntimeState afterwards.
     */
    private fun applyModeSwitchSnapshot(snapshot: ModeSwitchHistorySnapshot) {
        this.posAB[0] = decodeBlockPos(snapshot.pointA)
        this.posAB[1] = decodeBlockPos(snapshot.pointB)
        this.posABBlockBox = if (this.posAB[0] != null && this.posAB[1] != null)
            BoundingBox.fromCorners(this.posAB[0]!!, this.posAB[1]!!)
        else
            null

        val config = this.configure.config
        // A missing block configuration is created and attached to the configuration so the
        // assignments below have a target.
        val blockConfig: ConfigureHelper.ConfigAboutBlock =
            config.configAboutBlock ?: ConfigureHelper.ConfigAboutBlock().also { config.configAboutBlock = it }
        // Missing or unknown names fall back to EAST, BottomHalf for slabs and BottomHalf for
        // stairs.
        blockConfig.blockFacing =
            runCatching { Direction.valueOf(snapshot.blockFacing!!) }.getOrNull() ?: Direction.EAST
        blockConfig.onlyTheFacing = snapshot.onlyTheFacing
        blockConfig.slabMode =
            runCatching { EnumSlab.valueOf(snapshot.slabMode!!) }.getOrNull() ?: EnumSlab.BottomHalf
        blockConfig.stairsMode =
            runCatching { EnumStair.valueOf(snapshot.stairsMode!!) }.getOrNull() ?: EnumStair.BottomHalf
        blockConfig.whiteListEnable = snapshot.whiteListEnable
        config.shellThickness = snapshot.shellThickness
        config.preserveLightingInChannels = snapshot.preserveLightingInChannels
        config.forceUseHeldMaterial = snapshot.forceUseHeldMaterial
        ConcretizePlacementManager.restore(
            ConcretizePlacementManager.PlacementState(
                decodeBlockPos(snapshot.concretizeOrigin), runCatching { Direction.valueOf(snapshot.concretizeFacing!!) }.getOrNull() ?: Direction.NORTH
            )
        )
        this.restoreBlueprintSnapshot(snapshot)
    }

    /**
     * Uses an already loaded blueprint of that name, otherwise loads the name with ".schem" added;
     * when neither yields one, the active blueprint stays as it was.
     */
    private fun restoreBlueprintSnapshot(snapshot: ModeSwitchHistorySnapshot) {
        val manager: BlueprintManager? = BlueprintManager.getInstance()
        val blueprintName = snapshot.blueprintName
        if (!blueprintName.isNullOrBlank()) {
            var blueprint = manager?.getLoadedBlueprint(blueprintName)
            if (blueprint == null) {
                blueprint = manager?.loadBlueprint("$blueprintName.schem")
            }
            if (blueprint != null) {
                manager!!.setActiveBlueprint(blueprint)
            }
        }
        // Runs even when the snapshot names no blueprint, so the placement position is always
        // replaced, possibly with null.
        manager!!.setPlacementPosition(decodeBlockPos(snapshot.blueprintPlacementPosition))
    }

    /**
     * Unlike restoreBlueprintSnapshot, a blank name returns early and the placement position is
     * set only when a blueprint was found.
     */
    private fun restorePersistedBlueprintState(blueprintName: String?, placementPosition: BlockPos?) {
        if (blueprintName.isNullOrBlank()) {
            return
        }
        val manager: BlueprintManager? = BlueprintManager.getInstance()
        var blueprint = manager?.getLoadedBlueprint(blueprintName)
        if (blueprint == null) {
            blueprint = manager?.loadBlueprint("$blueprintName.schem")
        }
        if (blueprint != null) {
            manager!!.setActiveBlueprint(blueprint)
            manager.setPlacementPosition(placementPosition)
        }
    }

    /**
     * New entries start unpinned and stamped with the current time; trimming right after keeps the
     * list within the cap.
     */
    private fun addModeSwitchHistoryEntry(snapshot: ModeSwitchHistorySnapshot) {
        val entry = ModeSwitchHistoryEntry()
        entry.id = this.nextModeSwitchHistoryId++
        entry.createdAtEpochMs = System.currentTimeMillis()
        entry.pinned = false
        entry.snapshot = snapshot
        this.modeSwitchHistory.add(entry)
        this.trimModeSwitchHistory()
    }

    // Drops the oldest unpinned entries first; pinned ones only go when nothing else is left
    private fun trimModeSwitchHistory() {
        // With 16 entries, 3 of them pinned, the oldest of the 13 unpinned ones is removed and the
        // loop ends at 15.
        while (this.modeSwitchHistory.size > MAX_MODE_SWITCH_HISTORY) {
            val oldestUnpinned = this.modeSwitchHistory
                .filter { !it.pinned }
                .minByOrNull { it.createdAtEpochMs }

            if (oldestUnpinned != null) {
                this.modeSwitchHistory.remove(oldestUnpinned)
                continue
            }

            val oldestPinned = this.modeSwitchHistory.minByOrNull { it.createdAtEpochMs } ?: break
            this.modeSwitchHistory.remove(oldestPinned)
        }
    }

    private fun sortedModeSwitchHistory(): List<ModeSwitchHistoryEntry> {
        // Pinned entries come first, then newer before older, with the larger id first when
        // timestamps tie; for example, a pinned entry from t=5 precedes an unpinned one from t=9.
        return this.modeSwitchHistory
            .sortedWith(
                compareByDescending<ModeSwitchHistoryEntry> { it.pinned }
                    .thenByDescending { it.createdAtEpochMs }
                    .thenByDescending { it.id }
            )
            .toMutableList()
    }

    private fun restoreModeSwitchHistoryEntries(persisted: Collection<ModeSwitchHistoryEntry?>) {
        this.modeSwitchHistory.clear()
        // Fresh ids start above the largest persisted one, so they cannot take a later entry's id.
        this.nextModeSwitchHistoryId = (persisted.maxOfOrNull { it!!.id } ?: 0L).coerceAtLeast(0L) + 1L
        // Each entry is copied; an id of zero or below gets a fresh id from the counter, and a
        // timestamp of zero or below becomes the current time.
        for (raw in persisted) {
            val copy = raw!!.copyOf()
            if (copy.id <= 0) {
                copy.id = this.nextModeSwitchHistoryId++
            }
            if (copy.createdAtEpochMs <= 0) {
                copy.createdAtEpochMs = System.currentTimeMillis()
            }
            this.modeSwitchHistory.add(copy)
        }

        // The counter is reseeded above the largest id, persisted or newly assigned. New entries
        // then cannot collide with restored ones, e.g. ids 3, 7 and 9 give next id 10.
        this.nextModeSwitchHistoryId = (this.modeSwitchHistory.maxOfOrNull { it.id } ?: 0L) + 1L
        // Enforces the cap when the configuration holds more than 15 entries.
        this.trimModeSwitchHistory()
    }

    // Stored as "x,y,z"
    private fun encodeBlockPos(pos: BlockPos?): String? {
        // A null position encodes as null, which decodeBlockPos turns back into null.
        if (pos == null) {
            return null
        }
        return pos.x.toString() + "," + pos.y + "," + pos.z
    }

    /**
     * Returns null for null or blank text, a count other than three parts, or any part that is not
     * an Int.
     */
    private fun decodeBlockPos(raw: String?): BlockPos? {
        if (raw.isNullOrBlank()) {
            return null
        }

        // Parts are trimmed and empty ones dropped, so " 4, -60 ,12" gives (4, -60, 12), "1,,2,3"
        // gives (1, 2, 3), and "1,2" gives null.
        val values = raw.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        if (values.size != 3) {
            return null
        }

        val x = values[0].toIntOrNull() ?: return null
        val y = values[1].toIntOrNull() ?: return null
        val z = values[2].toIntOrNull() ?: return null
        return BlockPos(x, y, z)
    }

    /**
     * Opens the management screen only when prompting is allowed, the mode is BlueprintBuild, no
     * blueprint is active and that screen is not already showing.
     */
    private fun maybePromptBlueprintSelection(newMode: IMode?, promptBlueprintSelection: Boolean) {
        if (!promptBlueprintSelection) {
            return
        }

        if (newMode?.mode != EnumMode.BlueprintBuild) {
            return
        }

        val blueprintManager: BlueprintManager? = BlueprintManager.getInstance()
        if (blueprintManager?.hasActiveBlueprint()!!) {
            return
        }

        val minecraft = Minecraft.getInstance()
        val currentScreen = minecraft.screen
        if (BlueprintManagementScreen.isBlueprintManagementScreen(currentScreen)) {
            return
        }

        // The currently open screen is passed to the new screen's constructor.
        BlueprintManagementScreen(currentScreen).show()
    }

    companion object {
        const val MOD_ID = "buildhelper"
        val LOGGER: Logger = LogManager.getLogger(MOD_ID)
        /**
         * Upper bound on history size, counting pinned and unpinned entries together.
         */
        private const val MAX_MODE_SWITCH_HISTORY = 15

        /**
         * A single shared instance whose setter is private, so other code reads it but cannot
         * replace it.
         */
        @JvmStatic
        var instance: BuildHelperCommon = BuildHelperCommon()
            private set
    }
}
