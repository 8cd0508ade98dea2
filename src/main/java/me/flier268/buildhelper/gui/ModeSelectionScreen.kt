/*
 * Implements a full-screen mode picker: modes are grouped into category tabs, narrowed by typed
 * search text, tuned through parameter chips for concretize modes, and applied through
 * BuildHelperCommon.setMode. Each frame and each click rebuilds one Layout from the screen size,
 * the drawer state and the selected tab, so drawing and hit testing share the same geometry. A
 * collapsible drawer on the left shows the current settings, the latest history snapshot and a
 * scrollable history list whose rows can be restored, pinned or deleted, with a modal dialog for
 * one entry. Mutable fields hold the tab, the selection, scroll offsets, search text and parameter
 * choices, and every change to them is followed by ensureSelectedInFilter so the selection stays a
 * visible row of the filter.
 */
package me.flier268.buildhelper.gui

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.max

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.KeyListener
import me.flier268.buildhelper.enums.EnumKeyBinding
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.model.ModeSwitchHistoryEntry
import me.flier268.buildhelper.modes.ConcretizePlacementManager
import me.flier268.buildhelper.modes.IMode
import me.flier268.buildhelper.modes.ModeMap
import me.flier268.buildhelper.utils.Logger
import me.flier268.buildhelper.utils.StaticString

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component

import org.lwjgl.glfw.GLFW

/**
 * parent is the screen handed back to Minecraft.setScreen by onClose. It is also the screen shown
 * again after a mode is applied, because applySelection closes this screen first.
 */
class ModeSelectionScreen(private val parent: Screen?) : Screen(Component.translatable("gui.buildhelper.mode_selector.title")) {
    /**
     * Decides how a row becomes a mode. SIMPLE_MODE uses the row's fixedMode, and the three
     * concretize kinds build the mode from the parameter fields chosen in the details pane (see
     * resolvedMode).
     */
    private enum class EntryKind {
        SIMPLE_MODE,
        CONCRETIZE_STAIR,
        CONCRETIZE_CHANNEL,
        CONCRETIZE_FISHBONE
    }

    /**
     * These are the top tabs, in declaration order. cycleCategory steps through this order with
     * wrap-around, and computeCategoryChipBounds lays the chips out in the same order. key is the
     * translation key for the chip label.
     */
    private enum class ModeCategory(val key: String) {
        BASIC("gui.buildhelper.mode_selector.category.basic"),
        SHAPE("gui.buildhelper.mode_selector.category.shape"),
        LADDER("gui.buildhelper.mode_selector.category.ladder"),
        CONCRETIZE("gui.buildhelper.mode_selector.category.concretize"),
        BLUEPRINT("gui.buildhelper.mode_selector.category.blueprint"),
        CLEANUP("gui.buildhelper.mode_selector.category.cleanup")
    }

    /**
     * Second row of tabs, shown only while CONCRETIZE is selected. filteredEntries applies it only
     * in that tab. Leaving CONCRETIZE through the chips, the arrow keys or selectSimpleMode resets
     * it to STAIR.
     */
    private enum class ConcretizeSubCategory(val key: String) {
        STAIR("gui.buildhelper.mode_selector.subcategory.concretize.stair"),
        FISHBONE("gui.buildhelper.mode_selector.subcategory.concretize.fishbone"),
        CHANNEL("gui.buildhelper.mode_selector.subcategory.concretize.channel")
    }

    /**
     * Shell choice for the two stair rows. Combined with the row's stairAscending,
     * resolveStairMode turns it into one of six stair modes.
     */
    private enum class StairShell(val key: String) {
        OPEN("gui.buildhelper.mode_selector.param.stair_shell.open"),
        WALLED("gui.buildhelper.mode_selector.param.stair_shell.walled"),
        ENCLOSED("gui.buildhelper.mode_selector.param.stair_shell.enclosed")
    }

    /**
     * One row in the mode list. id is the stable handle used for selection and by
     * syncStateFromCurrentMode. Simple rows carry fixedMode. Concretize rows carry labelKey, a
     * sub-category and aliases, which are the modes the row stands for and are used to mark it
     * current and to match search text. stairAscending is set only on the two stair rows.
     */
    private data class SelectorEntry(
        val id: String,
        val kind: EntryKind,
        val category: ModeCategory,
        val labelKey: String? = null,
        val fixedMode: EnumMode? = null,
        val concretizeSubCategory: ConcretizeSubCategory? = null,
        val stairAscending: Boolean? = null,
        val aliases: List<EnumMode> = emptyList()
    )

    /**
     * Square button in the lower-left column. label is a literal glyph, tooltipKey is a
     * translation key shown on hover, and actionKey is the binding that handleShortcut runs on
     * click.
     */
    private data class ShortcutButton(
        val id: String,
        val actionKey: EnumKeyBinding,
        val label: String,
        val tooltipKey: String
    )

    /**
     * Half-open rectangle in screen pixels: left and top are inside, right and bottom are not. Two
     * rects sharing an edge therefore never both claim the same point.
     */
    private data class Rect(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        fun contains(x: Double, y: Double): Boolean {
            return x >= left && x < right && y >= top && y < bottom
        }

        /**
         * Integer overload for hover checks at render time. It widens to Double so that render and
         * click use exactly the same edge rule.
         */
        fun contains(x: Int, y: Int): Boolean {
            return contains(x.toDouble(), y.toDouble())
        }
    }

    /**
     * Pairs a clickable value with the place it is drawn. Draw code and click code both map over
     * the same computed list, so the hover highlight and the hit area agree.
     */
    private data class ChipBounds<T>(val value: T, val bounds: Rect)

    /**
     * All screen regions for one frame, produced by createLayout. It is rebuilt on demand rather
     * than cached, because it depends on width, height, statusCollapsed and selectedCategory.
     */
    private data class Layout(
        val panel: Rect,
        val statusButton: Rect,
        val status: Rect,
        val topBar: Rect,
        val contentLeft: Int,
        val shortcutsTop: Int,
        val shortcutsRight: Int,
        val categoryTop: Int,
        val subCategoryTop: Int,
        val searchTop: Int,
        val list: Rect,
        val details: Rect,
        val applyButton: Rect
    )

    /**
     * A translation key for the label plus an already built value; callers draw them as two
     * stacked lines.
     */
    private data class StatusLine(val key: String, val value: Component)

    /**
     * Hit areas for one history row and its three buttons. The dialog reuses this type with
     * entryId -1 and the dialog bounds in place of the row.
     */
    private data class HistoryActionBounds(
        val entryId: Long,
        val row: Rect,
        val restore: Rect,
        val pin: Rect,
        val delete: Rect
    )

    /**
     * Mode instances from the registry with nulls removed. This order also gives the 1-based index
     * shown in the message that applySelection posts.
     */
    private val modes: List<IMode> = ModeMap.getInstance().modes.filterNotNull()
    /**
     * Lookup from enum to instance. Instances whose mode is null are left out, and if two
     * instances share an enum, toMap keeps the later one.
     */
    private val modeByEnum: Map<EnumMode, IMode> = modes.mapNotNull { mode -> mode.mode?.let { it to mode } }.toMap()
    /**
     * Runs the key bindings of shortcut buttons that do not open a screen of their own.
     */
    private val keyListener = KeyListener()
    /**
     * Built once per screen. Its order sets the row order within every tab and supplies the
     * fallback first selection.
     */
    private val entries = buildEntries()
    private val shortcutButtons = buildShortcutButtons()

    /**
     * The current tab. init may replace it to match the active mode.
     */
    private var selectedCategory = ModeCategory.BASIC
    private var selectedConcretizeSubCategory = ConcretizeSubCategory.STAIR
    /**
     * Id of the highlighted row, starting at the first entry's id. It can point outside the
     * current filter until ensureSelectedInFilter runs.
     */
    private var selectedEntryId = entries.firstOrNull()?.id.orEmpty()
    /**
     * Index, within the filtered list, of the top visible row. ensureSelectedVisible keeps it in
     * the range 0..size minus visibleRowCount.
     */
    private var firstVisibleIndex = 0
    private var historyFirstVisibleIndex = 0

    /**
     * Text typed into the search bar. There is no text field widget, so handleKeyPressed edits
     * this string one key at a time.
     */
    private var searchQuery = ""
    /**
     * true hides the drawer. init reads it back from the config, and each toggle saves it through
     * persistStatusDrawerState.
     */
    private var statusCollapsed = true
    /**
     * Pixel scroll of the drawer content. It is clamped to 0..statusMaxScroll on every wheel step
     * and again on every draw.
     */
    private var statusScrollOffset = 0

    /**
     * Id of the history entry whose dialog is open, or null when no dialog is open. While it is
     * set, clicks go to the dialog first, and Escape clears it instead of closing the screen.
     */
    private var selectedHistoryEntryId: Long? = null

    /**
     * Current concretize parameters, which are read by resolvedMode. The defaults are open, 1
     * wide, 2 high and 2 high. syncStateFromCurrentMode overwrites them when the active mode is a
     * concretize mode, and they keep their values when a different row is selected.
     */
    private var stairShell = StairShell.OPEN
    private var channelWidth = 1
    private var channelHeight = 2
    private var fishboneHeight = 2

    /**
     * Restores the drawer state from the config, points the tab, row and parameters at the active
     * mode, and then makes sure that row is a visible member of the resulting filter.
     */
    override fun init() {
        statusCollapsed = BuildHelperCommon.instance.configure.config.lastStatusDrawerCollapsed
        syncStateFromCurrentMode()
        ensureSelectedInFilter(filteredEntries())
    }

    /**
     * Draws back to front each frame: dimmed backdrop, panel, drawer, shortcuts, tabs, search,
     * list and details, then the tooltips, and the history dialog last so it covers everything
     * else. The layout is rebuilt every frame, so a drawer toggle or a tab change shows at once.
     */
    override fun render(context: GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        context.fill(0, 0, width, height, 0x96000000.toInt())
        val layout = createLayout()
        context.fill(layout.panel.left, layout.panel.top, layout.panel.right, layout.panel.bottom, 0xE0101010.toInt())

        drawStatusPanel(context, layout, mouseX, mouseY)

        drawShortcutButtons(context, layout, mouseX, mouseY)
        drawCategoryChips(context, layout, mouseX, mouseY)
        // The second tab row exists only under CONCRETIZE. This matches the extra 24 px that
        // createLayout adds to the content top for that tab.
        if (selectedCategory == ModeCategory.CONCRETIZE) {
            drawConcretizeSubCategoryChips(context, layout, mouseX, mouseY)
        }
        drawSearchBar(context, layout)
        drawList(context, layout, mouseX, mouseY)
        drawDetails(context, layout, mouseX, mouseY)
        drawShortcutTooltip(context, layout, mouseX, mouseY)
        drawHistoryActionTooltip(context, layout, mouseX, mouseY)
        drawHistoryDialog(context, mouseX, mouseY)

        super.render(context, mouseX, mouseY, delta)
    }

    /**
     * Keys that handleKeyPressed does not claim fall through to the base Screen handling.
     */
    override fun keyPressed(input: KeyEvent): Boolean {
        if (handleKeyPressed(input.key(), input.scancode(), input.modifiers())) {
            return true
        }
        return super.keyPressed(input)
    }

    /**
     * Serves both as navigation and as text input. Named keys navigate, while letters, digits,
     * minus and space are appended to searchQuery. Each handled key returns true so the base
     * screen does not act on it as well; keys that keyCodeToChar cannot map return false.
     */
    private fun handleKeyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Taken before any change, so Up and Down move within the list as it was before this key
        // press.
        val filtered = filteredEntries()
        when (keyCode) {
            // Escape closes an open history dialog first; only a second press leaves the screen.
            GLFW.GLFW_KEY_ESCAPE -> {
                if (selectedHistoryEntryId != null) {
                    selectedHistoryEntryId = null
                    return true
                }
                onClose()
                return true
            }

            // Applies the highlighted row. Nothing happens if the row is filtered out or its mode
            // has no instance.
            GLFW.GLFW_KEY_ENTER,
            GLFW.GLFW_KEY_KP_ENTER -> {
                applySelection()
                return true
            }

            GLFW.GLFW_KEY_UP -> {
                moveSelection(-1, filtered)
                return true
            }

            GLFW.GLFW_KEY_DOWN -> {
                moveSelection(1, filtered)
                return true
            }

            // Left, Right and Tab switch tabs with wrap-around. Tab always moves forward, because
            // modifiers are not checked here.
            GLFW.GLFW_KEY_LEFT -> {
                cycleCategory(-1)
                return true
            }

            GLFW.GLFW_KEY_RIGHT,
            GLFW.GLFW_KEY_TAB -> {
                cycleCategory(1)
                return true
            }

            // The backtick key toggles the drawer and saves the state, so the next time this
            // screen opens it restores the same state.
            GLFW.GLFW_KEY_GRAVE_ACCENT -> {
                statusCollapsed = !statusCollapsed
                persistStatusDrawerState()
                return true
            }

            // Backspace is consumed even when the query is empty, and it only re-filters when a
            // character was actually removed.
            GLFW.GLFW_KEY_BACKSPACE -> {
                if (searchQuery.isNotEmpty()) {
                    searchQuery = searchQuery.dropLast(1)
                    ensureSelectedInFilter(filteredEntries())
                }
                return true
            }

            // Space is handled here because keyCodeToChar does not map it. filteredEntries trims
            // the query, so a trailing space does not change the matches until more text follows.
            GLFW.GLFW_KEY_SPACE -> {
                searchQuery += " "
                ensureSelectedInFilter(filteredEntries())
                return true
            }

            else -> {
                // Keys without a mapping return false, so the base screen still receives them.
                val typedChar = keyCodeToChar(keyCode, modifiers)
                if (typedChar != null) {
                    searchQuery += typedChar
                    ensureSelectedInFilter(filteredEntries())
                    return true
                }
                return false
            }
        }
    }

    override fun mouseClicked(click: MouseButtonEvent, doubled: Boolean): Boolean {
        if (handleMouseClicked(click.x(), click.y(), click.button())) {
            return true
        }
        return super.mouseClicked(click, doubled)
    }

    /**
     * Hit tests run in a fixed priority order: open dialog, drawer toggle, history rows, shortcut
     * buttons, category tabs, sub-category tabs, list rows, parameter chips and finally Apply. The
     * first region containing the point wins and returns true. Only button 0, the left button, is
     * handled.
     */
    private fun handleMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) {
            return false
        }

        // Built before this click changes any state, so every hit test below uses the geometry
        // that was on screen when the user clicked.
        val layout = createLayout()

        // While a dialog is open it is modal. Every left click ends inside this block with true,
        // whatever it hits, so nothing underneath reacts.
        selectedHistoryEntryId?.let { activeEntryId ->
            val dialog = historyDialogLayout() ?: return@let
            if (dialog.closeButton.contains(mouseX, mouseY)) {
                selectedHistoryEntryId = null
                return true
            }
            // A click outside the dialog only dismisses it and does not act on anything behind it.
            if (!dialog.bounds.contains(mouseX, mouseY)) {
                selectedHistoryEntryId = null
                return true
            }

            // If the entry has disappeared, the click is still swallowed. drawHistoryDialog clears
            // the id on the next frame.
            val entry = BuildHelperCommon.instance.modeSwitchHistoryEntries.firstOrNull { it.id == activeEntryId } ?: return true
            val actions = computeDialogActionBounds(dialog)

            // On success, the tab, row and parameters are re-synced to the restored mode and the
            // dialog closes. On failure the dialog stays open and a failure message is posted.
            if (actions.restore.contains(mouseX, mouseY)) {
                if (BuildHelperCommon.instance.restoreModeSwitchHistory(entry.id)) {
                    Logger.msg(Component.translatable("gui.buildhelper.mode_selector.history.restored"))
                    syncStateFromCurrentMode()
                    ensureSelectedInFilter(filteredEntries())
                    selectedHistoryEntryId = null
                } else {
                    Logger.msg(Component.translatable("gui.buildhelper.mode_selector.history.restore_failed"))
                }
                return true
            }
            if (actions.pin.contains(mouseX, mouseY)) {
                BuildHelperCommon.instance.toggleModeSwitchHistoryPin(entry.id)
                return true
            }
            // Delete also closes the dialog, because the entry it showed no longer exists.
            if (actions.delete.contains(mouseX, mouseY)) {
                BuildHelperCommon.instance.deleteModeSwitchHistory(entry.id)
                selectedHistoryEntryId = null
                return true
            }
            return true
        }

        // Checked before the history rows, so the toggle works whether the drawer is open or
        // collapsed.
        if (layout.statusButton.contains(mouseX, mouseY)) {
            statusCollapsed = !statusCollapsed
            persistStatusDrawerState()
            return true
        }

        // History rows only take clicks while the drawer is open, since they are drawn only then.
        if (!statusCollapsed) {
            val historyActions = computeHistoryActionBounds(layout).firstOrNull {
                it.row.contains(mouseX, mouseY) ||
                    it.restore.contains(mouseX, mouseY) ||
                    it.pin.contains(mouseX, mouseY) ||
                    it.delete.contains(mouseX, mouseY)
            }
            if (historyActions != null) {
                // The buttons are tested before the row, because they lie inside the row rect. A
                // click on R, the star or the cross acts directly, while a click elsewhere on the
                // row opens the dialog.
                if (historyActions.restore.contains(mouseX, mouseY)) {
                    if (BuildHelperCommon.instance.restoreModeSwitchHistory(historyActions.entryId)) {
                        Logger.msg(Component.translatable("gui.buildhelper.mode_selector.history.restored"))
                        syncStateFromCurrentMode()
                        ensureSelectedInFilter(filteredEntries())
                    } else {
                        Logger.msg(Component.translatable("gui.buildhelper.mode_selector.history.restore_failed"))
                    }
                } else if (historyActions.pin.contains(mouseX, mouseY)) {
                    BuildHelperCommon.instance.toggleModeSwitchHistoryPin(historyActions.entryId)
                } else if (historyActions.delete.contains(mouseX, mouseY)) {
                    BuildHelperCommon.instance.deleteModeSwitchHistory(historyActions.entryId)
                } else if (historyActions.row.contains(mouseX, mouseY)) {
                    selectedHistoryEntryId = historyActions.entryId
                }
                return true
            }
        }

        // The shortcut column sits at the lower left, stacked upward from shortcutsTop.
        val shortcut = computeShortcutButtonBounds(layout).firstOrNull { it.bounds.contains(mouseX, mouseY) }
        if (shortcut != null) {
            // Of the five buttons, only TemporaryLavaSourceClear closes the selector before its
            // action runs. GUI and BlueprintManagement open their screens with this one as parent,
            // and the two toggles leave it open.
            if (shouldCloseForShortcut(shortcut.value.actionKey)) {
                onClose()
            }
            handleShortcut(shortcut.value.actionKey)
            return true
        }

        // Choosing a tab resets the sub-category to STAIR unless the tab is CONCRETIZE. The
        // selection is then moved into the new filter.
        val category = computeCategoryChipBounds(layout).firstOrNull { it.bounds.contains(mouseX, mouseY) }
        if (category != null) {
            selectedCategory = category.value
            if (selectedCategory != ModeCategory.CONCRETIZE) {
                selectedConcretizeSubCategory = ConcretizeSubCategory.STAIR
            }
            ensureSelectedInFilter(filteredEntries())
            return true
        }

        // Sub-category chips exist only under CONCRETIZE, so they are hit tested only then.
        if (selectedCategory == ModeCategory.CONCRETIZE) {
            val subCategory = computeConcretizeSubCategoryChipBounds(layout).firstOrNull { it.bounds.contains(mouseX, mouseY) }
            if (subCategory != null) {
                selectedConcretizeSubCategory = subCategory.value
                ensureSelectedInFilter(filteredEntries())
                return true
            }
        }

        val filtered = filteredEntries()
        // The row is found from y alone inside the list rect. For example, with list.top 80 and
        // firstVisibleIndex 2, a click at y 120 falls in 116..134, which is the third visible row,
        // filtered[4].
        if (filtered.isNotEmpty() && layout.list.contains(mouseX, mouseY)) {
            val rowHeight = 18
            val visibleCount = visibleRowCount()
            val lastVisibleExclusive = (firstVisibleIndex + visibleCount).coerceAtMost(filtered.size)
            for (visibleIndex in firstVisibleIndex until lastVisibleExclusive) {
                val rowTop = layout.list.top + ((visibleIndex - firstVisibleIndex) * rowHeight)
                val rowBottom = rowTop + rowHeight
                if (mouseY >= rowTop && mouseY < rowBottom) {
                    selectedEntryId = filtered[visibleIndex].id
                    // A click only selects the row; applying it needs Enter or the Apply button.
                    ensureSelectedInFilter(filtered)
                    return true
                }
            }
        }

        // Chip bounds are rebuilt at the same tops that drawDetails uses: details.top + 18 for the
        // first row and details.top + 46 (18 + 28) for the second channel row.
        val selectedEntry = selectedEntry()
        when (selectedEntry?.kind) {
            EntryKind.CONCRETIZE_STAIR -> {
                val shell = computeStairShellChipBounds(layout, layout.details.top + 18).firstOrNull { it.bounds.contains(mouseX, mouseY) }
                if (shell != null) {
                    stairShell = shell.value
                    return true
                }
            }

            EntryKind.CONCRETIZE_CHANNEL -> {
                val width = computeChannelWidthChipBounds(layout, layout.details.top + 18).firstOrNull { it.bounds.contains(mouseX, mouseY) }
                if (width != null) {
                    channelWidth = width.value
                    return true
                }
                // The height chips sit one 28 px row below the width chips, exactly as they are
                // drawn.
                val height = computeChannelHeightChipBounds(layout, layout.details.top + 46).firstOrNull { it.bounds.contains(mouseX, mouseY) }
                if (height != null) {
                    channelHeight = height.value
                    return true
                }
            }

            EntryKind.CONCRETIZE_FISHBONE -> {
                val height = computeFishboneHeightChipBounds(layout, layout.details.top + 18).firstOrNull { it.bounds.contains(mouseX, mouseY) }
                if (height != null) {
                    fishboneHeight = height.value
                    return true
                }
            }

            else -> Unit
        }

        // Apply is tested last. It lies at the bottom of the details pane, below every chip row.
        if (layout.applyButton.contains(mouseX, mouseY)) {
            applySelection()
            return true
        }
        // Unclaimed clicks return to mouseClicked, which passes them to the base Screen.
        return false
    }

    /**
     * Returns to the parent screen. Escape, the closing shortcut and applySelection all leave the
     * screen through this method.
     */
    override fun onClose() {
        Minecraft.getInstance().setScreen(parent)
    }

    /**
     * Writes the drawer state into the config and saves it immediately, so every toggle costs one
     * save.
     */
    private fun persistStatusDrawerState() {
        val common = BuildHelperCommon.instance
        common.configure.config.lastStatusDrawerCollapsed = statusCollapsed
        common.configure.saveSetting()
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (handleMouseScrolled(mouseX, mouseY, verticalAmount)) {
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * Only the open drawer scrolls. The mode list has no wheel scrolling and moves only when the
     * selection changes. Wheel events outside the drawer return false and go to the base screen.
     */
    private fun handleMouseScrolled(mouseX: Double, mouseY: Double, verticalAmount: Double): Boolean {
        if (statusCollapsed || verticalAmount == 0.0) {
            return false
        }

        val layout = createLayout()
        // The test uses the whole drawer rect, including its padding and scrollbar strip, not just
        // the viewport.
        if (!layout.status.contains(mouseX, mouseY)) {
            return false
        }

        val step = 18
        // A positive wheel amount scrolls up, so it is subtracted. One notch moves one 18 px
        // history row, and a fractional amount moves that fraction of it.
        statusScrollOffset = (statusScrollOffset - (verticalAmount * step).toInt())
            .coerceIn(0, statusMaxScroll(layout))
        return true
    }

    /**
     * Always draws the toggle button; the drawer body is drawn only when open. Content starts at
     * status.top + 10 - statusScrollOffset inside a scissor, so lines scrolled out are clipped
     * rather than skipped. The vertical steps used here have to match historyHeaderTop and
     * statusContentHeight.
     */
    private fun drawStatusPanel(context: GuiGraphics, layout: Layout, mouseX: Int, mouseY: Int) {
        val buttonHovered = layout.statusButton.contains(mouseX, mouseY)
        context.fill(
            layout.statusButton.left,
            layout.statusButton.top,
            layout.statusButton.right,
            layout.statusButton.bottom,
            if (buttonHovered) 0xCC4F83C6.toInt() else 0xAA242424.toInt()
        )
        drawCenteredText(
            context,
            Component.literal(if (statusCollapsed) ">" else "<"),
            layout.statusButton,
            0xFFFFFFFF.toInt()
        )

        if (statusCollapsed) {
            return
        }

        context.fill(layout.status.left, layout.status.top, layout.status.right, layout.status.bottom, 0xCC141414.toInt())

        val common = BuildHelperCommon.instance
        val left = layout.status.left + 8
        // Clamped again on each draw, because the content height can shrink between wheel events,
        // for example after a history entry is deleted or the mode changes to one with fewer
        // status lines.
        statusScrollOffset = statusScrollOffset.coerceIn(0, statusMaxScroll(layout))
        val viewport = statusViewportRect(layout)
        var y = layout.status.top + 10 - statusScrollOffset

        // Paired with disableScissor further down. The scrollbar is drawn after that call because
        // its track lies right of the viewport and would otherwise be clipped.
        context.enableScissor(viewport.left, viewport.top, viewport.right, viewport.bottom)
        context.drawString(font, Component.translatable("gui.buildhelper.mode_selector.status.title"), left, y, 0xFFFFFFFF.toInt(), false)
        y += 16
        for (line in buildCurrentStatusLines(common)) {
            y = drawStatusLine(context, left, y, line.key, line.value)
        }

        val historyEntries = common.modeSwitchHistoryEntries
        // Without history, the drawer ends after the current lines. statusContentHeight and
        // historyHeaderTop make the same split.
        if (historyEntries.isNotEmpty()) {
            y += 2
            context.fill(layout.status.left + 8, y, layout.status.right - 8, y + 1, 0x55FFFFFF)
            y += 6
            context.drawString(
                font,
                Component.translatable("gui.buildhelper.mode_selector.status.previous.title"),
                left,
                y,
                0xFFFFFFFF.toInt(),
                false
            )
            y += 16
            // The first history entry is treated as the latest snapshot, so the order of
            // modeSwitchHistoryEntries decides what the previous block shows.
            for (line in buildPreviousStatusLines(historyEntries.first())) {
                y = drawStatusLine(context, left, y, line.key, line.value)
            }
            y += 8
            drawHistoryList(context, layout, left, y, mouseX, mouseY, historyEntries)
        }
        context.disableScissor()

        drawStatusScrollbar(context, layout)
    }

    /**
     * Uses the same bounds as the click path, so the hover highlight and the hit area agree.
     */
    private fun drawShortcutButtons(context: GuiGraphics, layout: Layout, mouseX: Int, mouseY: Int) {
        computeShortcutButtonBounds(layout).forEach { chip ->
            val hovered = chip.bounds.contains(mouseX, mouseY)
            context.fill(
                chip.bounds.left,
                chip.bounds.top,
                chip.bounds.right,
                chip.bounds.bottom,
                if (hovered) 0xCC4F83C6.toInt() else 0xAA242424.toInt()
            )
            // Adds a one-pixel highlight line across the top edge of each button.
            context.fill(chip.bounds.left, chip.bounds.top, chip.bounds.right, chip.bounds.top + 1, 0x66FFFFFF)
            drawCenteredText(context, Component.literal(chip.value.label), chip.bounds, 0xFFFFFFFF.toInt())
        }
    }

    /**
     * The tooltip for the hovered shortcut button is placed 12 px below and right of the cursor.
     * It is pulled back only at the right and bottom edges of the panel.
     */
    private fun drawShortcutTooltip(context: GuiGraphics, layout: Layout, mouseX: Int, mouseY: Int) {
        val hovered = computeShortcutButtonBounds(layout).firstOrNull { it.bounds.contains(mouseX, mouseY) } ?: return
        val tooltip = Component.translatable(hovered.value.tooltipKey)
        val width = font.width(tooltip) + 10
        // For example, with panel.right 854 and a tooltip 90 px wide, left is capped at 854 - 90 -
        // 4 = 760.
        val left = (mouseX + 12).coerceAtMost(layout.panel.right - width - 4)
        val top = (mouseY + 12).coerceAtMost(layout.panel.bottom - 18)
        context.fill(left, top, left + width, top + 16, 0xDD101010.toInt())
        context.drawString(font, tooltip, left + 5, top + 4, 0xFFF2F2F2.toInt(), false)
    }

    /**
     * Stacks the buttons upward so the last one ends exactly at shortcutsTop. With five buttons
     * the total height is 5 × 22 + 4 × 8 = 142, so the first top is shortcutsTop - 142 and each
     * next button is 30 px lower. Each button is a 22 px square flush with shortcutsRight.
     */
    private fun computeShortcutButtonBounds(layout: Layout): List<ChipBounds<ShortcutButton>> {
        val size = 22
        val gap = 8
        val totalHeight = (shortcutButtons.size * size) + ((shortcutButtons.size - 1) * gap)
        val topStart = layout.shortcutsTop - totalHeight

        return shortcutButtons.mapIndexed { index, button ->
            val top = topStart + (index * (size + gap))
            val right = layout.shortcutsRight
            val left = right - size
            ChipBounds(button, Rect(left, top, right, top + size))
        }
    }

    /**
     * Draws the label and the value 9 px apart and returns the y for the next line, 22 px lower.
     * Callers thread y through it, and the same 22 px step is repeated in historyHeaderTop and
     * statusContentHeight.
     */
    private fun drawStatusLine(context: GuiGraphics, x: Int, y: Int, key: String, value: Component): Int {
        context.drawString(font, Component.translatable(key), x, y, 0xFFBDBDBD.toInt(), false)
        context.drawString(font, value, x, y + 9, 0xFFF2F2F2.toInt(), false)
        return y + 22
    }

    private fun boolText(value: Boolean): Component {
        return if (value) Component.translatable("gui.buildhelper.mode_selector.status.on") else Component.translatable("gui.buildhelper.mode_selector.status.off")
    }

    /**
     * Both posText overloads, facingText and enumValueText show the translated none text for null,
     * so missing data appears as a word rather than a blank.
     */
    private fun posText(pos: BlockPos?): Component {
        return if (pos != null) Component.literal("${pos.x}, ${pos.y}, ${pos.z}") else Component.translatable("gui.buildhelper.mode_selector.status.none")
    }

    private fun posText(encodedPos: String?): Component {
        return if (encodedPos != null) Component.literal(encodedPos) else Component.translatable("gui.buildhelper.mode_selector.status.none")
    }

    private fun modeText(mode: EnumMode?): Component {
        // The key is built from the enum's string form, the same form that entryLabel and
        // historySummaryText use.
        return if (mode != null) Component.translatable("mode.$mode") else Component.translatable("gui.buildhelper.mode_selector.status.none")
    }

    private fun facingText(value: String?): Component {
        return if (value != null) Component.literal(value) else Component.translatable("gui.buildhelper.mode_selector.status.none")
    }

    /**
     * Returns six lines, or eight when the active mode is a concretize mode. The count drives the
     * layout: computeStatusPanelWidth, historyHeaderTop and statusContentHeight each call this
     * again, and the last two multiply its size by 22.
     */
    private fun buildCurrentStatusLines(common: BuildHelperCommon): List<StatusLine> {
        val config = common.configure.config
        val lines = mutableListOf(
            StatusLine("gui.buildhelper.mode_selector.status.enabled", boolText(config.enable)),
            StatusLine("gui.buildhelper.mode_selector.status.mode", modeText(common.mode?.mode)),
            StatusLine("gui.buildhelper.mode_selector.status.point_a", posText(common.posAB[0])),
            StatusLine("gui.buildhelper.mode_selector.status.point_b", posText(common.posAB[1]))
        )
        if (isConcretizeMode(common.mode?.mode)) {
            // Origin and facing come from the placement manager's snapshot, not from the mode
            // instance.
            val state = ConcretizePlacementManager.snapshot()
            lines += StatusLine("gui.buildhelper.mode_selector.status.concretize_origin", posText(state.origin))
            lines += StatusLine(
                "gui.buildhelper.mode_selector.status.concretize_facing",
                Component.literal(state.facing.name)
            )
        }
        lines += StatusLine("gui.buildhelper.mode_selector.status.firefighter", boolText(config.firefighterEnable))
        lines += StatusLine("gui.buildhelper.mode_selector.status.lava_hater", boolText(config.lavaHaterEnable))
        return lines
    }

    /**
     * Rebuilds the enum from the stored name. A name that no longer matches an EnumMode gives null
     * and shows none instead of throwing. Returns three lines, or five for concretize modes.
     */
    private fun buildPreviousStatusLines(entry: ModeSwitchHistoryEntry): List<StatusLine> {
        val snapshot = entry.snapshot
        val modeEnum = snapshot.modeName?.let { runCatching { EnumMode.valueOf(it) }.getOrNull() }
        val lines = mutableListOf(
            StatusLine("gui.buildhelper.mode_selector.status.mode", modeText(modeEnum)),
            StatusLine("gui.buildhelper.mode_selector.status.point_a", posText(snapshot.pointA)),
            StatusLine("gui.buildhelper.mode_selector.status.point_b", posText(snapshot.pointB))
        )
        if (isConcretizeMode(modeEnum)) {
            lines += StatusLine(
                "gui.buildhelper.mode_selector.status.concretize_origin",
                posText(snapshot.concretizeOrigin)
            )
            lines += StatusLine(
                "gui.buildhelper.mode_selector.status.concretize_facing",
                facingText(snapshot.concretizeFacing)
            )
        }
        return lines
    }

    /**
     * Draws the title and then one row per entry, 18 px apart from top + 16. Rows are not culled;
     * the drawer scissor clips those outside the viewport. Button positions come from
     * computeHistoryActionBounds, which lines up with these rows only while historyHeaderTop gives
     * the top passed in here.
     */
    private fun drawHistoryList(
        context: GuiGraphics,
        layout: Layout,
        left: Int,
        top: Int,
        mouseX: Int,
        mouseY: Int,
        entries: List<ModeSwitchHistoryEntry>
    ) {
        context.drawString(
            font,
            Component.translatable("gui.buildhelper.mode_selector.history.list_title"),
            left,
            top,
            0xFFFFFFFF.toInt(),
            false
        )
        // associateBy keeps the last bounds for an id if the same id occurs twice.
        val actionBounds = computeHistoryActionBounds(layout).associateBy { it.entryId }
        val rowHeight = 18
        val rowTopStart = top + 16
        // Each row is 17 px tall on an 18 px step, which leaves a 1 px gap between neighbouring
        // rows.
        entries.forEachIndexed { index, entry ->
            val rowTop = rowTopStart + (index * rowHeight)
            val rowRect = Rect(layout.status.left + 8, rowTop, layout.status.right - 8, rowTop + rowHeight - 1)
            val hovered = rowRect.contains(mouseX, mouseY)
            context.fill(
                rowRect.left,
                rowRect.top,
                rowRect.right,
                rowRect.bottom,
                if (hovered) 0x55333E49 else 0x33202020
            )
            // Pinned entries get a different text colour, and the star button shows the same
            // state.
            context.drawString(
                font,
                historySummaryText(entry),
                rowRect.left + 2,
                rowRect.top + 5,
                if (entry.pinned) 0xFFF4D56A.toInt() else 0xFFF2F2F2.toInt(),
                false
            )

            actionBounds[entry.id]?.let {
                drawHistoryActionButton(context, it.restore, Component.literal("R"), mouseX, mouseY, 0xAA466A31.toInt())
                drawHistoryActionButton(
                    context,
                    it.pin,
                    Component.literal(if (entry.pinned) "★" else "☆"),
                    mouseX,
                    mouseY,
                    0xAA7A6230.toInt()
                )
                drawHistoryActionButton(context, it.delete, Component.literal("×"), mouseX, mouseY, 0xAA7A3030.toInt())
            }
        }
    }

    /**
     * Shared by the row buttons and the dialog buttons. On hover, 0x00111111 is added to the base
     * colour.
     */
    private fun drawHistoryActionButton(
        context: GuiGraphics,
        bounds: Rect,
        text: Component,
        mouseX: Int,
        mouseY: Int,
        baseColor: Int
    ) {
        val hovered = bounds.contains(mouseX, mouseY)
        context.fill(
            bounds.left,
            bounds.top,
            bounds.right,
            bounds.bottom,
            if (hovered) baseColor + 0x00111111 else baseColor
        )
        drawCenteredText(context, text, bounds, 0xFFFFFFFF.toInt())
    }

    /**
     * Shows a tooltip only when a button is hovered, not the row itself, and only while the drawer
     * is open. It is placed with the same clamping as drawShortcutTooltip.
     */
    private fun drawHistoryActionTooltip(context: GuiGraphics, layout: Layout, mouseX: Int, mouseY: Int) {
        if (statusCollapsed) {
            return
        }
        val hovered = computeHistoryActionBounds(layout).firstOrNull {
            it.restore.contains(mouseX, mouseY) ||
                it.pin.contains(mouseX, mouseY) ||
                it.delete.contains(mouseX, mouseY)
        } ?: return

        // The else branch means delete, because the filter above guarantees that one of the three
        // buttons holds the point.
        val tooltip = when {
            hovered.restore.contains(mouseX, mouseY) -> Component.translatable("gui.buildhelper.mode_selector.history.tooltip.restore")
            hovered.pin.contains(mouseX, mouseY) -> Component.translatable("gui.buildhelper.mode_selector.history.tooltip.pin")
            else -> Component.translatable("gui.buildhelper.mode_selector.history.tooltip.delete")
        }
        val width = font.width(tooltip) + 10
        val left = (mouseX + 12).coerceAtMost(layout.panel.right - width - 4)
        val top = (mouseY + 12).coerceAtMost(layout.panel.bottom - 18)
        context.fill(left, top, left + width, top + 16, 0xDD101010.toInt())
        context.drawString(font, tooltip, left + 5, top + 4, 0xFFF2F2F2.toInt(), false)
    }

    /**
     * Builds one line per row: the mode's translated name, or - when the stored name is missing or
     * unknown, then two spaces and the time. computeStatusPanelWidth measures this text plus 60 px
     * for the buttons.
     */
    private fun historySummaryText(entry: ModeSwitchHistoryEntry): Component {
        val modeEnum = entry.snapshot.modeName?.let { runCatching { EnumMode.valueOf(it) }.getOrNull() }
        val modeLabel = if (modeEnum != null) {
            Component.translatable("mode.$modeEnum").string
        } else {
            "-"
        }
        return Component.literal("$modeLabel  ${formatHistoryTime(entry.createdAtEpochMs)}")
    }

    /**
     * Formats the time as month-day hour:minute in the system zone. If formatting throws, the line
     * shows -- instead.
     */
    private fun formatHistoryTime(epochMs: Long): String {
        return runCatching {
            HISTORY_TIME_FORMATTER.format(Instant.ofEpochMilli(epochMs))
        }.getOrDefault("--")
    }

    /**
     * Drawn last in render, with a second full-screen dim under it. If the selected entry is no
     * longer in the history, the id is cleared here and nothing is drawn, which also ends the
     * modal click handling.
     */
    private fun drawHistoryDialog(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        val entryId = selectedHistoryEntryId ?: return
        val entry = BuildHelperCommon.instance.modeSwitchHistoryEntries.firstOrNull { it.id == entryId }
        if (entry == null) {
            selectedHistoryEntryId = null
            return
        }
        val dialog = historyDialogLayout() ?: return
        val actions = computeDialogActionBounds(dialog)

        context.fill(0, 0, width, height, 0x88000000.toInt())
        context.fill(dialog.bounds.left, dialog.bounds.top, dialog.bounds.right, dialog.bounds.bottom, 0xEE121212.toInt())
        context.fill(
            dialog.bounds.left,
            dialog.bounds.top,
            dialog.bounds.right,
            dialog.bounds.top + 22,
            0xFF202020.toInt()
        )
        context.drawString(
            font,
            Component.translatable("gui.buildhelper.mode_selector.history.dialog.title"),
            dialog.bounds.left + 10,
            dialog.bounds.top + 7,
            0xFFFFFFFF.toInt(),
            false
        )
        drawHistoryActionButton(context, dialog.closeButton, Component.literal("×"), mouseX, mouseY, 0xAA7A3030.toInt())

        // Each detail line takes 24 px, with the label first and the value 10 px below it. Lines
        // start 30 px below the dialog top, under the 22 px title bar.
        val lines = buildHistoryDetailLines(entry)
        var y = dialog.bounds.top + 30
        for (line in lines) {
            context.drawString(
                font,
                Component.translatable(line.key),
                dialog.bounds.left + 10,
                y,
                0xFFBDBDBD.toInt(),
                false
            )
            context.drawString(font, line.value, dialog.bounds.left + 10, y + 10, 0xFFF2F2F2.toInt(), false)
            y += 24
        }

        drawHistoryActionButton(
            context,
            actions.restore,
            Component.translatable("gui.buildhelper.mode_selector.history.dialog.restore"),
            mouseX,
            mouseY,
            0xAA466A31.toInt()
        )
        // The pin button's label switches between pin and unpin to match the entry's state.
        drawHistoryActionButton(
            context,
            actions.pin,
            Component.translatable(
                if (entry.pinned) {
                    "gui.buildhelper.mode_selector.history.dialog.unpin"
                } else {
                    "gui.buildhelper.mode_selector.history.dialog.pin"
                }
            ),
            mouseX,
            mouseY,
            0xAA7A6230.toInt()
        )
        drawHistoryActionButton(
            context,
            actions.delete,
            Component.translatable("gui.buildhelper.mode_selector.history.dialog.delete"),
            mouseX,
            mouseY,
            0xAA7A3030.toInt()
        )
    }

    /**
     * Returns thirteen fixed lines. Origin and facing are added for concretize modes, and
     * blueprint name and position are added when a name was stored.
     */
    private fun buildHistoryDetailLines(entry: ModeSwitchHistoryEntry): List<StatusLine> {
        val snapshot = entry.snapshot
        val modeEnum = snapshot.modeName?.let { runCatching { EnumMode.valueOf(it) }.getOrNull() }
        val lines = mutableListOf(
            StatusLine("gui.buildhelper.mode_selector.status.mode", modeText(modeEnum)),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.time", Component.literal(formatHistoryTime(entry.createdAtEpochMs))),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.pinned", boolText(entry.pinned)),
            StatusLine("gui.buildhelper.mode_selector.status.point_a", posText(snapshot.pointA)),
            StatusLine("gui.buildhelper.mode_selector.status.point_b", posText(snapshot.pointB)),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.block_facing", facingText(snapshot.blockFacing)),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.only_facing", boolText(snapshot.onlyTheFacing)),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.slab_mode", enumValueText(snapshot.slabMode)),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.stairs_mode", enumValueText(snapshot.stairsMode)),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.whitelist", boolText(snapshot.whiteListEnable)),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.shell_thickness", Component.literal(snapshot.shellThickness.toString())),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.force_held_material", boolText(snapshot.forceUseHeldMaterial)),
            StatusLine("gui.buildhelper.mode_selector.history.dialog.preserve_lighting", boolText(snapshot.preserveLightingInChannels))
        )

        if (isConcretizeMode(modeEnum)) {
            lines += StatusLine(
                "gui.buildhelper.mode_selector.status.concretize_origin",
                posText(snapshot.concretizeOrigin)
            )
            lines += StatusLine(
                "gui.buildhelper.mode_selector.status.concretize_facing",
                facingText(snapshot.concretizeFacing)
            )
        }

        // Blank names count as absent, so a name of only whitespace adds no lines.
        val blueprintName = snapshot.blueprintName
        if (!blueprintName.isNullOrBlank()) {
            lines += StatusLine(
                "gui.buildhelper.mode_selector.history.blueprint_name",
                Component.literal(blueprintName)
            )
            lines += StatusLine(
                "gui.buildhelper.mode_selector.history.blueprint_pos",
                posText(snapshot.blueprintPlacementPosition)
            )
        }

        return lines
    }

    /**
     * Stored enum values are shown as raw strings and are not translated.
     */
    private fun enumValueText(value: String?): Component {
        return if (value != null) Component.literal(value) else Component.translatable("gui.buildhelper.mode_selector.status.none")
    }

    /**
     * Lists the twelve concrete modes that the concretize rows cover through aliases and that
     * syncStateFromCurrentMode handles; null gives false. A new concretize enum needs adding here
     * too, or its origin and facing lines will not appear.
     */
    private fun isConcretizeMode(mode: EnumMode?): Boolean {
        return mode in setOf(
            EnumMode.ConcreteDownStair,
            EnumMode.ConcreteDownStairWalled,
            EnumMode.ConcreteDownStairEnclosed,
            EnumMode.ConcreteUpStair,
            EnumMode.ConcreteUpStairWalled,
            EnumMode.ConcreteUpStairEnclosed,
            EnumMode.ConcreteChannel1W2H,
            EnumMode.ConcreteChannel1W3H,
            EnumMode.ConcreteChannel2W2H,
            EnumMode.ConcreteChannel2W3H,
            EnumMode.ConcreteFishbone2High,
            EnumMode.ConcreteFishbone3High
        )
    }

    /**
     * Selected takes precedence over hovered, so the active tab keeps its colour under the cursor.
     */
    private fun drawCategoryChips(context: GuiGraphics, layout: Layout, mouseX: Int, mouseY: Int) {
        val chipBounds = computeCategoryChipBounds(layout)
        for (chip in chipBounds) {
            val selected = chip.value == selectedCategory
            val hovered = chip.bounds.contains(mouseX, mouseY)
            val bgColor = when {
                selected -> 0xB34F83C6.toInt()
                hovered -> 0x663C3C3C
                else -> 0x55212121
            }
            context.fill(chip.bounds.left, chip.bounds.top, chip.bounds.right, chip.bounds.bottom, bgColor)
            drawCenteredText(context, Component.translatable(chip.value.key), chip.bounds, 0xFFF2F2F2.toInt())
        }
    }

    /**
     * Uses the same colour rules as the category chips, with its own colour for the selected chip.
     */
    private fun drawConcretizeSubCategoryChips(context: GuiGraphics, layout: Layout, mouseX: Int, mouseY: Int) {
        val chipBounds = computeConcretizeSubCategoryChipBounds(layout)
        for (chip in chipBounds) {
            val selected = chip.value == selectedConcretizeSubCategory
            val hovered = chip.bounds.contains(mouseX, mouseY)
            val bgColor = when {
                selected -> 0xAA3F8F7A.toInt()
                hovered -> 0x663C3C3C
                else -> 0x55212121
            }
            context.fill(chip.bounds.left, chip.bounds.top, chip.bounds.right, chip.bounds.bottom, bgColor)
            drawCenteredText(context, Component.translatable(chip.value.key), chip.bounds, 0xFFF2F2F2.toInt())
        }
    }

    /**
     * This is not a focusable field. It shows searchQuery, or a grey hint when the query is blank,
     * and sits 22 px above the list to match listTop = searchTop + 22.
     */
    private fun drawSearchBar(context: GuiGraphics, layout: Layout) {
        val searchRect = Rect(layout.list.left, layout.searchTop, layout.list.right, layout.searchTop + 18)
        context.fill(searchRect.left, searchRect.top, searchRect.right, searchRect.bottom, 0xAA1A1A1A.toInt())

        val searchText = if (searchQuery.isBlank()) {
            Component.translatable("gui.buildhelper.mode_selector.search_hint")
        } else {
            Component.literal(searchQuery)
        }
        val searchColor = if (searchQuery.isBlank()) 0xFF8C8C8C.toInt() else 0xFFF2F2F2.toInt()
        context.drawString(font, searchText, searchRect.left + 6, searchRect.top + 4, searchColor, false)
    }

    /**
     * Renders at most visibleRowCount rows, starting at firstVisibleIndex. When the filter is
     * empty it shows a no-results line instead.
     */
    private fun drawList(context: GuiGraphics, layout: Layout, mouseX: Int, mouseY: Int) {
        context.fill(layout.list.left, layout.list.top, layout.list.right, layout.list.bottom, 0x44202020)
        val filtered = filteredEntries()
        if (filtered.isEmpty()) {
            context.drawCenteredString(
                font,
                Component.translatable("gui.buildhelper.mode_selector.no_results"),
                (layout.list.left + layout.list.right) / 2,
                layout.list.top + 10,
                0xFFE48A8A.toInt()
            )
            return
        }
        // Repairs the selection and scroll while drawing, so a change made outside the key and
        // click paths, such as a resize that alters visibleRowCount, is corrected before any row
        // is drawn.
        ensureSelectedInFilter(filtered)

        val rowHeight = 18
        val visibleCount = visibleRowCount()
        val lastVisibleExclusive = (firstVisibleIndex + visibleCount).coerceAtMost(filtered.size)
        val currentMode = BuildHelperCommon.instance.mode?.mode
        for (visibleIndex in firstVisibleIndex until lastVisibleExclusive) {
            val entry = filtered[visibleIndex]
            val rowTop = layout.list.top + ((visibleIndex - firstVisibleIndex) * rowHeight)
            val rowBottom = rowTop + rowHeight
            val rowRect = Rect(layout.list.left + 4, rowTop, layout.list.right - 4, rowBottom)
            val hovered = rowRect.contains(mouseX, mouseY)
            val selected = entry.id == selectedEntryId
            // Marks every row that stands for the active mode. A concretize row therefore shows
            // current for any of its aliases, whatever parameters are selected.
            val active = entryRepresentsMode(entry, currentMode)

            val bgColor = when {
                selected -> 0xA0457BC2.toInt()
                hovered -> 0x663C3C3C
                else -> 0x00000000
            }
            // Zero means no fill, so plain rows get no background.
            if (bgColor != 0) {
                context.fill(rowRect.left, rowRect.top, rowRect.right, rowRect.bottom, bgColor)
            }

            context.drawString(font, entryLabel(entry), rowRect.left + 6, rowRect.top + 5, 0xFFF2F2F2.toInt(), false)
            if (active) {
                val currentText = Component.translatable("gui.buildhelper.mode_selector.current")
                val currentWidth = font.width(currentText)
                context.drawString(font, currentText, rowRect.right - currentWidth - 6, rowRect.top + 5, 0xFF7CFC7C.toInt(), false)
            }
        }
    }

    /**
     * Only the concretize kinds draw parameter rows, each 28 px tall, starting at details.top +
     * 18. handleMouseClicked rebuilds the chip bounds at the same tops. Apply is drawn for every
     * kind of row.
     */
    private fun drawDetails(context: GuiGraphics, layout: Layout, mouseX: Int, mouseY: Int) {
        context.fill(layout.details.left, layout.details.top, layout.details.right, layout.details.bottom, 0x44202020)
        val entry = selectedEntry() ?: return

        var y = layout.details.top + 18

        when (entry.kind) {
            EntryKind.CONCRETIZE_STAIR -> {
                drawDetailOptionRow(
                    context,
                    layout,
                    y,
                    Component.translatable("gui.buildhelper.mode_selector.param.stair_shell"),
                    computeStairShellChipBounds(layout, y),
                    stairShell,
                    mouseX,
                    mouseY
                )
                y += 28
            }

            EntryKind.CONCRETIZE_CHANNEL -> {
                drawDetailOptionRow(
                    context,
                    layout,
                    y,
                    Component.translatable("gui.buildhelper.mode_selector.param.channel_width"),
                    computeChannelWidthChipBounds(layout, y),
                    channelWidth,
                    mouseX,
                    mouseY
                )
                y += 28
                drawDetailOptionRow(
                    context,
                    layout,
                    y,
                    Component.translatable("gui.buildhelper.mode_selector.param.channel_height"),
                    computeChannelHeightChipBounds(layout, y),
                    channelHeight,
                    mouseX,
                    mouseY
                )
                y += 28
            }

            EntryKind.CONCRETIZE_FISHBONE -> {
                drawDetailOptionRow(
                    context,
                    layout,
                    y,
                    Component.translatable("gui.buildhelper.mode_selector.param.fishbone_height"),
                    computeFishboneHeightChipBounds(layout, y),
                    fishboneHeight,
                    mouseX,
                    mouseY
                )
                y += 28
            }

            EntryKind.SIMPLE_MODE -> Unit
        }

        val applyHovered = layout.applyButton.contains(mouseX, mouseY)
        val applyColor = if (applyHovered) 0xCC5D8B40.toInt() else 0xAA466A31.toInt()
        context.fill(layout.applyButton.left, layout.applyButton.top, layout.applyButton.right, layout.applyButton.bottom, applyColor)
        drawCenteredText(context, Component.translatable("gui.buildhelper.mode_selector.apply"), layout.applyButton, 0xFFFFFFFF.toInt())
    }

    /**
     * Puts the label at the left of the details pane; the chips take the span set by
     * computeDetailOptionChipBounds, from 45 % across to 8 px from the right edge.
     */
    private fun <T> drawDetailOptionRow(
        context: GuiGraphics,
        layout: Layout,
        top: Int,
        label: Component,
        chips: List<ChipBounds<T>>,
        selectedValue: T,
        mouseX: Int,
        mouseY: Int
    ) {
        val labelY = top + 4
        context.drawString(font, label, layout.details.left + 8, labelY, 0xFFD0D0D0.toInt(), false)
        drawOptionChips(context, chips, selectedValue, mouseX, mouseY)
    }

    /**
     * The highlight is chosen by equality with selectedValue, so Int chips compare by value and
     * StairShell chips by enum constant.
     */
    private fun <T> drawOptionChips(
        context: GuiGraphics,
        chips: List<ChipBounds<T>>,
        selectedValue: T,
        mouseX: Int,
        mouseY: Int
    ) {
        for (chip in chips) {
            val selected = chip.value == selectedValue
            val hovered = chip.bounds.contains(mouseX, mouseY)
            val bgColor = when {
                selected -> 0xAA3F8F7A.toInt()
                hovered -> 0x663C3C3C
                else -> 0x55212121
            }
            context.fill(chip.bounds.left, chip.bounds.top, chip.bounds.right, chip.bounds.bottom, bgColor)
            // StairShell chips show translated names; numbers and any other type use toString.
            val label = when (chip.value) {
                is StairShell -> Component.translatable(chip.value.key)
                is Int -> Component.literal(chip.value.toString())
                else -> Component.literal(chip.value.toString())
            }
            drawCenteredText(context, label, chip.bounds, 0xFFF2F2F2.toInt())
        }
    }

    /**
     * Centres with integer division and assumes a glyph height of 8 px. For example, text 40 px
     * wide in a rect 100 px wide and 18 px tall starts 30 px in and 5 px down.
     */
    private fun drawCenteredText(context: GuiGraphics, text: Component, bounds: Rect, color: Int) {
        val x = bounds.left + (bounds.right - bounds.left - font.width(text)) / 2
        val y = bounds.top + (bounds.bottom - bounds.top - 8) / 2
        context.drawString(font, text, x, y, color, false)
    }

    /**
     * First keeps rows of the selected tab, and of the selected sub-tab under CONCRETIZE. Then, if
     * the trimmed lowercase query is not empty, it keeps rows whose translated label, alias names
     * or fixed mode name contain the query. For example, w3 matches the channel row through the
     * alias concretechannel1w3h. Search never crosses tabs.
     */
    private fun filteredEntries(): List<SelectorEntry> {
        val query = searchQuery.trim().lowercase()
        return entries.filter { entry ->
            if (entry.category != selectedCategory) {
                return@filter false
            }
            if (selectedCategory == ModeCategory.CONCRETIZE && entry.concretizeSubCategory != selectedConcretizeSubCategory) {
                return@filter false
            }
            if (query.isEmpty()) {
                return@filter true
            }

            // The label is in the game's current language while the enum names are identifiers, so
            // typing either the shown name or the enum name finds the row.
            val labelText = entryLabel(entry).string.lowercase()
            val searchNames = mutableListOf<String>()
            searchNames += labelText
            searchNames += entry.aliases.map { it.name.lowercase() }
            entry.fixedMode?.let { searchNames += it.name.lowercase() }
            searchNames.any { it.contains(query) }
        }
    }

    /**
     * Clamps at both ends instead of wrapping, and an id that is not in the list counts as index
     * 0. For example, with 5 rows and index 4 selected, Down stays at 4.
     */
    private fun moveSelection(delta: Int, filtered: List<SelectorEntry>) {
        if (filtered.isEmpty()) {
            return
        }

        val currentIndex = filtered.indexOfFirst { it.id == selectedEntryId }.let { if (it < 0) 0 else it }
        val nextIndex = (currentIndex + delta).coerceIn(0, filtered.lastIndex)
        selectedEntryId = filtered[nextIndex].id
        ensureSelectedVisible(filtered)
    }

    /**
     * Adding categories.size before the remainder keeps the index non-negative. From BASIC (0)
     * with delta -1, (0 - 1 + 6) % 6 = 5, which is CLEANUP.
     */
    private fun cycleCategory(delta: Int) {
        val categories = ModeCategory.entries
        val currentIndex = categories.indexOf(selectedCategory).coerceAtLeast(0)
        val nextIndex = (currentIndex + delta + categories.size) % categories.size
        selectedCategory = categories[nextIndex]
        if (selectedCategory != ModeCategory.CONCRETIZE) {
            selectedConcretizeSubCategory = ConcretizeSubCategory.STAIR
        }
        ensureSelectedInFilter(filteredEntries())
    }

    /**
     * Keeps the selection valid after every change to the tab, sub-tab, query or mode. If the
     * selected id is filtered out, the first match replaces it, and the list then scrolls to show
     * it. An empty filter keeps the old id and only resets the scroll, so that id can come back
     * once the filter widens.
     */
    private fun ensureSelectedInFilter(filtered: List<SelectorEntry>) {
        if (filtered.isEmpty()) {
            firstVisibleIndex = 0
            return
        }
        if (filtered.none { it.id == selectedEntryId }) {
            selectedEntryId = filtered.first().id
        }
        ensureSelectedVisible(filtered)
    }

    /**
     * Scrolls only as far as needed to show the selection. For example, with 10 rows visible, the
     * selection at index 14 and first at 0, first becomes 14 - 10 + 1 = 5, which shows rows 5..14.
     */
    private fun ensureSelectedVisible(filtered: List<SelectorEntry>) {
        if (filtered.isEmpty()) {
            firstVisibleIndex = 0
            return
        }

        val visibleCount = visibleRowCount()
        // coerceAtLeast(0) treats an id that is not in the list as the first row.
        val indexOfSelected = filtered.indexOfFirst { it.id == selectedEntryId }.coerceAtLeast(0)
        if (indexOfSelected < firstVisibleIndex) {
            firstVisibleIndex = indexOfSelected
        }
        if (indexOfSelected >= firstVisibleIndex + visibleCount) {
            firstVisibleIndex = indexOfSelected - visibleCount + 1
        }
        // Keeps the last page full. For example, 25 rows with 23 visible allow a first index of at
        // most 2.
        val maxFirst = (filtered.size - visibleCount).coerceAtLeast(0)
        firstVisibleIndex = firstVisibleIndex.coerceIn(0, maxFirst)
    }

    /**
     * Resolves the selected row to a mode instance and activates it, then posts a message with the
     * instance's 1-based position in modes and the total count.
     */
    private fun applySelection() {
        // Nothing happens when the filter hides the selection, as with no matching mode.
        val entry = selectedEntry()?.takeIf { it in filteredEntries() } ?: return
        val selectedMode = resolvedMode(entry) ?: return
        // Closed first, so the blueprint prompt setMode may open is not replaced by the parent.
        onClose()
        BuildHelperCommon.instance.setMode(selectedMode)
        // The position follows the registry order of modes, so the third instance there is
        // reported as 3.
        selectedMode.mode?.let { mode ->
            val index = modes.indexOf(selectedMode) + 1
            Logger.msg(StaticString.changeModeWithIndex(mode, index, modes.size))
        }
    }

    /**
     * Searches all entries, not just the filter, so it can return a row hidden by search.
     * applySelection checks the filter itself.
     */
    private fun selectedEntry(): SelectorEntry? {
        return entries.firstOrNull { it.id == selectedEntryId }
    }

    /**
     * Maps a row plus the current parameter fields to an EnumMode and then to an instance. Returns
     * null when a simple row lacks fixedMode or when no instance exists for the enum. Concretize
     * rows always produce an enum.
     */
    private fun resolvedMode(entry: SelectorEntry): IMode? {
        val targetMode = when (entry.kind) {
            EntryKind.SIMPLE_MODE -> entry.fixedMode
            // stairAscending == true treats a null value as descending.
            EntryKind.CONCRETIZE_STAIR -> resolveStairMode(entry.stairAscending == true, stairShell)
            EntryKind.CONCRETIZE_CHANNEL -> resolveChannelMode(channelWidth, channelHeight)
            // Any height other than 3 gives the 2-high mode.
            EntryKind.CONCRETIZE_FISHBONE -> when (fishboneHeight) {
                3 -> EnumMode.ConcreteFishbone3High
                else -> EnumMode.ConcreteFishbone2High
            }
        } ?: return null
        return modeByEnum[targetMode]
    }

    /**
     * Covers all six pairs of direction and shell; ENCLOSED is reached through the fallback
     * branches. For example, ascending false with WALLED gives ConcreteDownStairWalled.
     */
    private fun resolveStairMode(ascending: Boolean, shell: StairShell): EnumMode {
        return when {
            ascending && shell == StairShell.OPEN -> EnumMode.ConcreteUpStair
            ascending && shell == StairShell.WALLED -> EnumMode.ConcreteUpStairWalled
            ascending -> EnumMode.ConcreteUpStairEnclosed
            !ascending && shell == StairShell.OPEN -> EnumMode.ConcreteDownStair
            !ascending && shell == StairShell.WALLED -> EnumMode.ConcreteDownStairWalled
            else -> EnumMode.ConcreteDownStairEnclosed
        }
    }

    /**
     * Clicks only ever set width to 1 or 2 and height to 2 or 3, so the else branch is the 2-wide,
     * 3-high case.
     */
    private fun resolveChannelMode(width: Int, height: Int): EnumMode {
        return when {
            width == 1 && height == 2 -> EnumMode.ConcreteChannel1W2H
            width == 1 && height == 3 -> EnumMode.ConcreteChannel1W3H
            width == 2 && height == 2 -> EnumMode.ConcreteChannel2W2H
            else -> EnumMode.ConcreteChannel2W3H
        }
    }

    /**
     * Concretize rows match any of their aliases; simple rows match only their fixed mode. A null
     * mode matches no row.
     */
    private fun entryRepresentsMode(entry: SelectorEntry, currentMode: EnumMode?): Boolean {
        if (currentMode == null) {
            return false
        }
        return when (entry.kind) {
            EntryKind.CONCRETIZE_STAIR,
            EntryKind.CONCRETIZE_CHANNEL,
            EntryKind.CONCRETIZE_FISHBONE -> entry.aliases.contains(currentMode)

            EntryKind.SIMPLE_MODE -> entry.fixedMode == currentMode
        }
    }

    /**
     * Works as the reverse of resolvedMode: it sets the tab, sub-tab, row id and parameter fields
     * so the screen opens on the active mode's choices. The ids written here must match those in
     * buildEntries. Any other mode, or no mode, falls back to BASIC and the first entry.
     */
    private fun syncStateFromCurrentMode() {
        when (BuildHelperCommon.instance.mode?.mode) {
            EnumMode.ConcreteDownStair,
            EnumMode.ConcreteDownStairWalled,
            EnumMode.ConcreteDownStairEnclosed -> {
                selectedCategory = ModeCategory.CONCRETIZE
                selectedConcretizeSubCategory = ConcretizeSubCategory.STAIR
                selectedEntryId = "concrete_down_stair"
                // Reads the mode again to choose the shell; for example, ConcreteDownStairEnclosed
                // gives ENCLOSED.
                stairShell = when (BuildHelperCommon.instance.mode?.mode) {
                    EnumMode.ConcreteDownStairWalled -> StairShell.WALLED
                    EnumMode.ConcreteDownStairEnclosed -> StairShell.ENCLOSED
                    else -> StairShell.OPEN
                }
            }

            EnumMode.ConcreteUpStair,
            EnumMode.ConcreteUpStairWalled,
            EnumMode.ConcreteUpStairEnclosed -> {
                selectedCategory = ModeCategory.CONCRETIZE
                selectedConcretizeSubCategory = ConcretizeSubCategory.STAIR
                selectedEntryId = "concrete_up_stair"
                stairShell = when (BuildHelperCommon.instance.mode?.mode) {
                    EnumMode.ConcreteUpStairWalled -> StairShell.WALLED
                    EnumMode.ConcreteUpStairEnclosed -> StairShell.ENCLOSED
                    else -> StairShell.OPEN
                }
            }

            EnumMode.ConcreteChannel1W2H,
            EnumMode.ConcreteChannel1W3H,
            EnumMode.ConcreteChannel2W2H,
            EnumMode.ConcreteChannel2W3H -> {
                selectedCategory = ModeCategory.CONCRETIZE
                selectedConcretizeSubCategory = ConcretizeSubCategory.CHANNEL
                selectedEntryId = "concrete_channel"
                // For example, ConcreteChannel2W3H sets width 2 and height 3.
                channelWidth = when (BuildHelperCommon.instance.mode?.mode) {
                    EnumMode.ConcreteChannel2W2H,
                    EnumMode.ConcreteChannel2W3H -> 2
                    else -> 1
                }
                channelHeight = when (BuildHelperCommon.instance.mode?.mode) {
                    EnumMode.ConcreteChannel1W3H,
                    EnumMode.ConcreteChannel2W3H -> 3
                    else -> 2
                }
            }

            EnumMode.ConcreteFishbone2High,
            EnumMode.ConcreteFishbone3High -> {
                selectedCategory = ModeCategory.CONCRETIZE
                selectedConcretizeSubCategory = ConcretizeSubCategory.FISHBONE
                selectedEntryId = "concrete_fishbone"
                fishboneHeight = if (BuildHelperCommon.instance.mode?.mode == EnumMode.ConcreteFishbone3High) 3 else 2
            }

            EnumMode.Fill -> selectSimpleMode(ModeCategory.BASIC, "fill")
            EnumMode.Box -> selectSimpleMode(ModeCategory.BASIC, "box")
            EnumMode.Frame -> selectSimpleMode(ModeCategory.BASIC, "frame")
            EnumMode.Core -> selectSimpleMode(ModeCategory.BASIC, "core")
            EnumMode.Pillar -> selectSimpleMode(ModeCategory.BASIC, "pillar")
            EnumMode.SlabFloor -> selectSimpleMode(ModeCategory.BASIC, "slab_floor")
            EnumMode.Spherical -> selectSimpleMode(ModeCategory.SHAPE, "spherical")
            EnumMode.SphericalShell -> selectSimpleMode(ModeCategory.SHAPE, "spherical_shell")
            EnumMode.HorizontalRing -> selectSimpleMode(ModeCategory.SHAPE, "horizontal_ring")
            EnumMode.HorizontalRingShell -> selectSimpleMode(ModeCategory.SHAPE, "horizontal_ring_shell")
            EnumMode.EastWestLadder -> selectSimpleMode(ModeCategory.LADDER, "east_west_ladder")
            EnumMode.SouthNorthLadder -> selectSimpleMode(ModeCategory.LADDER, "south_north_ladder")
            EnumMode.BlueprintSave -> selectSimpleMode(ModeCategory.BLUEPRINT, "blueprint_save")
            EnumMode.BlueprintBuild -> selectSimpleMode(ModeCategory.BLUEPRINT, "blueprint_build")
            EnumMode.Clean -> selectSimpleMode(ModeCategory.CLEANUP, "clean")
            EnumMode.CleanSupportBlocks -> selectSimpleMode(ModeCategory.CLEANUP, "clean_support_blocks")
            else -> {
                selectedCategory = ModeCategory.BASIC
                selectedEntryId = entries.firstOrNull()?.id.orEmpty()
            }
        }
    }

    /**
     * The tab is set before the id, and the sub-category is reset to STAIR, so the id belongs to
     * the filter that init checks next.
     */
    private fun selectSimpleMode(category: ModeCategory, id: String) {
        selectedCategory = category
        if (category != ModeCategory.CONCRETIZE) {
            selectedConcretizeSubCategory = ConcretizeSubCategory.STAIR
        }
        selectedEntryId = id
    }

    /**
     * labelKey takes precedence over fixedMode. A row with neither gets an empty label and can be
     * found by search only through its enum names.
     */
    private fun entryLabel(entry: SelectorEntry): Component {
        return when {
            entry.labelKey != null -> Component.translatable(entry.labelKey)
            entry.fixedMode != null -> Component.translatable("mode.${entry.fixedMode}")
            else -> Component.empty()
        }
    }

    /**
     * Computes everything in absolute screen pixels from width and height. For example, at 854x480
     * with the drawer collapsed and BASIC selected: contentLeft 40, contentTop 30, search at y 38,
     * list from 40 to 311 starting at y 60, details from 325 to 854 starting at y 30, and Apply at
     * 335..844, y 448..472. Under CONCRETIZE all content moves 24 px down to make room for the
     * sub-tab row.
     */
    private fun createLayout(): Layout {
        val panel = Rect(0, 0, width, height)
        val statusButton = Rect(panel.left, panel.top, panel.left + 32, panel.top + 32)
        // The drawer width is computed even when the drawer is collapsed, because the status rect
        // is built either way.
        val statusWidth = computeStatusPanelWidth(panel)
        val statusLeft = panel.left + 42
        val status = Rect(statusLeft, panel.top + 40, statusLeft + statusWidth, panel.bottom)
        // With the drawer open, content starts 10 px to the right of it, so a wide drawer narrows
        // both the list and the details.
        val contentLeft = if (statusCollapsed) panel.left + 40 else status.right + 10
        val shortcutsTop = panel.bottom - 8
        val shortcutsRight = panel.left + 32
        val topBar = Rect(contentLeft, panel.top, panel.right, panel.top + 32)
        val categoryTop = panel.top + 4
        val subCategoryTop = categoryTop + 24
        val contentTop = if (selectedCategory == ModeCategory.CONCRETIZE) subCategoryTop + 26 else categoryTop + 26
        val searchTop = contentTop + 8
        val listTop = searchTop + 22
        val contentRight = panel.right
        val contentWidth = contentRight - contentLeft
        // The list takes a third of the content width, but never less than 160 px.
        val listWidth = (contentWidth / 3).coerceAtLeast(160)
        val list = Rect(contentLeft, listTop, contentLeft + listWidth, panel.bottom)
        val details = Rect(list.right + 14, contentTop, contentRight, panel.bottom)

        val applyButton = Rect(details.left + 10, details.bottom - 32, details.right - 10, details.bottom - 8)
        return Layout(
            panel,
            statusButton,
            status,
            topBar,
            contentLeft,
            shortcutsTop,
            shortcutsRight,
            categoryTop,
            subCategoryTop,
            searchTop,
            list,
            details,
            applyButton
        )
    }

    /**
     * Fits the widest title, label, value and history summary (the summary plus 60 px for the row
     * buttons), adds 20 px of padding, then clamps the result to at least 160 and at most half the
     * screen width or 180, whichever is larger. For example, an 854 px screen caps the width at
     * 427.
     */
    private fun computeStatusPanelWidth(panel: Rect): Int {
        val maxAllowedWidth = ((panel.right - panel.left) / 2).coerceAtLeast(180)
        val minWidth = 160
        var width = font.width(Component.translatable("gui.buildhelper.mode_selector.status.title"))
        width = max(width, font.width(Component.translatable("gui.buildhelper.mode_selector.status.previous.title")))
        width = max(width, font.width(Component.translatable("gui.buildhelper.mode_selector.history.list_title")))
        for (line in buildCurrentStatusLines(BuildHelperCommon.instance)) {
            width = max(width, font.width(Component.translatable(line.key)))
            width = max(width, font.width(line.value))
        }
        val historyEntries = BuildHelperCommon.instance.modeSwitchHistoryEntries
        historyEntries.firstOrNull()?.let { latest ->
            for (line in buildPreviousStatusLines(latest)) {
                width = max(width, font.width(Component.translatable(line.key)))
                width = max(width, font.width(line.value))
            }
        }
        for (entry in historyEntries) {
            width = max(width, font.width(historySummaryText(entry)) + 60)
        }
        return (width + 20).coerceIn(minWidth, maxAllowedWidth)
    }

    /**
     * Returns null when there is no history, which makes computeHistoryActionBounds return no
     * rows.
     */
    private fun historyHeaderTop(layout: Layout): Int? {
        val firstEntry = BuildHelperCommon.instance.modeSwitchHistoryEntries.firstOrNull() ?: return null
        // This must add up the same vertical steps drawStatusPanel takes: 10 top pad, 16 for the
        // title, 22 per current line, 2+6 for the divider, 16 for the previous title, 22 per
        // previous line and 8 spacing, giving the top of drawHistoryList's title. If either side
        // changes, the click rects drift off the drawn rows.
        return layout.status.top + 10 + 16 + (buildCurrentStatusLines(BuildHelperCommon.instance).size * 22) + 8 + 16 +
            (buildPreviousStatusLines(firstEntry).size * 22) + 8
    }

    private fun historyListRect(layout: Layout): Rect? {
        val headerTop = historyHeaderTop(layout) ?: return null
        val listTop = headerTop + 14 - statusScrollOffset
        val listBottom = listTop + 16 + (BuildHelperCommon.instance.modeSwitchHistoryEntries.size * 18)
        if (listBottom <= listTop) {
            return null
        }
        return Rect(layout.status.left + 8, listTop, layout.status.right - 8, listBottom)
    }

    private fun historyVisibleCount(layout: Layout, totalEntries: Int): Int {
        val rect = statusViewportRect(layout)
        return ((rect.bottom - rect.top) / 18).coerceAtLeast(1).coerceAtMost(totalEntries)
    }

    /**
     * Places rows 18 px apart from headerTop + 16, shifted by the drawer scroll just like the
     * drawn rows, each 17 px tall. Bounds are produced for every entry, including rows scrolled
     * out of view.
     */
    private fun computeHistoryActionBounds(layout: Layout): List<HistoryActionBounds> {
        val entries = BuildHelperCommon.instance.modeSwitchHistoryEntries
        val rowHeight = 18
        val headerTop = historyHeaderTop(layout) ?: return emptyList()
        val rowTopStart = headerTop + 16 - statusScrollOffset

        return entries.mapIndexed { index, entry ->
            val rowTop = rowTopStart + (index * rowHeight)
            val row = Rect(layout.status.left + 8, rowTop, layout.status.right - 8, rowTop + rowHeight - 1)
            val buttonWidth = 14
            val buttonHeight = 14
            val top = rowTop + 2

            // Buttons sit right-aligned inside the row: delete, then pin, then restore to its left.
            val delete = Rect(row.right - buttonWidth, top, row.right, top + buttonHeight)
            // Each button is 14 px wide with a 1 px gap between buttons. For example, with
            // row.right 300, delete spans 286..300, pin 271..285 and restore 256..270, each 14 px
            // tall starting at rowTop + 2.
            val pin = Rect(delete.left - 15, top, delete.left - 1, top + buttonHeight)
            val restore = Rect(pin.left - 15, top, pin.left - 1, top + buttonHeight)
            HistoryActionBounds(entry.id, row, restore, pin, delete)
        }
    }

    /**
     * Insets 4 px on three sides and 6 px on the right, leaving room for the scrollbar track at
     * status.right - 4 to - 2. The same rect is used as the scissor area.
     */
    private fun statusViewportRect(layout: Layout): Rect {
        return Rect(
            layout.status.left + 4,
            layout.status.top + 4,
            layout.status.right - 6,
            layout.status.bottom - 4
        )
    }

    /**
     * Gives the total scrollable height. For example, six current lines and no history give 10 +
     * (16 + 132) + 6 = 164 px. With history, the previous block (25 + 22 per line + 8) and the
     * list (16 + 18 per entry) are added.
     */
    private fun statusContentHeight(layout: Layout): Int {
        val currentHeight = 16 + (buildCurrentStatusLines(BuildHelperCommon.instance).size * 22)
        val historyEntries = BuildHelperCommon.instance.modeSwitchHistoryEntries
        if (historyEntries.isEmpty()) {
            return 10 + currentHeight + 6
        }
        val previousHeight = 25 + (buildPreviousStatusLines(historyEntries.first()).size * 22) + 8
        val historyHeight = 16 + (historyEntries.size * 18)
        return 10 + currentHeight + previousHeight + historyHeight + 6
    }

    /**
     * Content height minus viewport height, never less than 0. For example, 400 px of content in a
     * 300 px viewport allows 100 px of scroll.
     */
    private fun statusMaxScroll(layout: Layout): Int {
        return (statusContentHeight(layout) - (statusViewportRect(layout).bottom - statusViewportRect(layout).top)).coerceAtLeast(0)
    }

    /**
     * The thumb height is the visible fraction of the track, but at least 18 px, and its top moves
     * linearly with the offset. For example, with a 300 px viewport and 400 px of content the
     * thumb is 225 px with 75 px of travel, and an offset of 50 out of 100 puts it 37 px down.
     */
    private fun drawStatusScrollbar(context: GuiGraphics, layout: Layout) {
        val maxScroll = statusMaxScroll(layout)
        if (maxScroll <= 0) {
            return
        }
        val viewport = statusViewportRect(layout)
        val track = Rect(layout.status.right - 4, viewport.top, layout.status.right - 2, viewport.bottom)
        context.fill(track.left, track.top, track.right, track.bottom, 0x55333333)
        val viewportHeight = viewport.bottom - viewport.top
        val contentHeight = statusContentHeight(layout)
        val thumbHeight = ((viewportHeight.toFloat() / contentHeight) * viewportHeight).toInt().coerceAtLeast(18)
        val thumbTravel = (viewportHeight - thumbHeight).coerceAtLeast(1)
        val thumbTop = viewport.top + ((statusScrollOffset.toFloat() / maxScroll.toFloat()) * thumbTravel).toInt()
        context.fill(track.left, thumbTop, track.right, thumbTop + thumbHeight, 0xAA7A7A7A.toInt())
    }

    /**
     * Geometry of the modal dialog; it depends only on the screen size.
     */
    private data class HistoryDialogLayout(
        val bounds: Rect,
        val closeButton: Rect
    )

    /**
     * The dialog is 40 % of the width clamped to 220..340 and 70 % of the height clamped to
     * 220..420. It is centred but kept at least 24 px from the top and left edges. For example, at
     * 854x480 it is 340x336 at (257, 72). The close button is a 14 px square near the top-right
     * corner.
     */
    private fun historyDialogLayout(): HistoryDialogLayout? {
        val dialogWidth = (width * 0.4).toInt().coerceIn(220, 340)
        val dialogHeight = (height * 0.7).toInt().coerceIn(220, 420)
        val left = ((width - dialogWidth) / 2).coerceAtLeast(24)
        val top = ((height - dialogHeight) / 2).coerceAtLeast(24)
        val bounds = Rect(left, top, left + dialogWidth, top + dialogHeight)
        val closeButton = Rect(bounds.right - 20, bounds.top + 4, bounds.right - 6, bounds.top + 18)
        return HistoryDialogLayout(bounds, closeButton)
    }

    /**
     * Places a bottom-right row of three buttons, 18 px tall and 12 px above the dialog's bottom
     * edge: delete is 46 px wide and 10 px from the right, while pin and restore are 56 px wide
     * each, with 6 px gaps. entryId is -1 because callers act on selectedHistoryEntryId instead.
     */
    private fun computeDialogActionBounds(layout: HistoryDialogLayout): HistoryActionBounds {
        val bottom = layout.bounds.bottom - 12
        val buttonHeight = 18
        val gap = 6

        val delete = Rect(layout.bounds.right - 10 - 46, bottom - buttonHeight, layout.bounds.right - 10, bottom)
        val pin = Rect(delete.left - gap - 56, bottom - buttonHeight, delete.left - gap, bottom)
        val restore = Rect(pin.left - gap - 56, bottom - buttonHeight, pin.left - gap, bottom)
        return HistoryActionBounds(entryId = -1, row = layout.bounds, restore = restore, pin = pin, delete = delete)
    }

    /**
     * Rebuilds the layout on each call, so the result reflects the current drawer and tab state;
     * it is at least 1 even for a tiny list. For example, a list from y 60 to 480 holds 420 / 18 =
     * 23 rows.
     */
    private fun visibleRowCount(): Int {
        val layout = createLayout()
        return ((layout.list.bottom - layout.list.top) / 18).coerceAtLeast(1)
    }

    /**
     * Splits the top bar evenly across six tabs with 4 px gaps, using at least 320 px in total and
     * at least 54 px per chip. For example, a top bar 814 px wide gives (814 - 20) / 6 = 132 px
     * chips on a 136 px step.
     */
    private fun computeCategoryChipBounds(layout: Layout): List<ChipBounds<ModeCategory>> {
        val gap = 4
        val chipHeight = 18
        val categories = ModeCategory.entries
        val totalWidth = (layout.topBar.right - layout.topBar.left).coerceAtLeast(320)
        val chipWidth = ((totalWidth - ((categories.size - 1) * gap)) / categories.size).coerceAtLeast(54)

        return categories.mapIndexed { index, category ->
            val left = layout.topBar.left + (index * (chipWidth + gap))
            ChipBounds(category, Rect(left, layout.categoryTop, left + chipWidth, layout.categoryTop + chipHeight))
        }
    }

    /**
     * Lays three chips from contentLeft to details.right with 4 px gaps, each 16 px tall at
     * subCategoryTop. There is no minimum chip width here.
     */
    private fun computeConcretizeSubCategoryChipBounds(layout: Layout): List<ChipBounds<ConcretizeSubCategory>> {
        val gap = 4
        val chipHeight = 16
        val categories = ConcretizeSubCategory.entries
        val totalWidth = layout.details.right - layout.contentLeft
        val chipWidth = (totalWidth - ((categories.size - 1) * gap)) / categories.size

        return categories.mapIndexed { index, category ->
            val left = layout.contentLeft + (index * (chipWidth + gap))
            ChipBounds(category, Rect(left, layout.subCategoryTop, left + chipWidth, layout.subCategoryTop + chipHeight))
        }
    }

    private fun computeStairShellChipBounds(layout: Layout, top: Int): List<ChipBounds<StairShell>> {
        return computeDetailOptionChipBounds(layout, top, StairShell.entries)
    }

    /**
     * These option lists are the only values that clicks can give channelWidth, channelHeight and
     * fishboneHeight, and resolveChannelMode and resolvedMode depend on that.
     */
    private fun computeChannelWidthChipBounds(layout: Layout, top: Int): List<ChipBounds<Int>> {
        return computeDetailOptionChipBounds(layout, top, listOf(1, 2))
    }

    private fun computeChannelHeightChipBounds(layout: Layout, top: Int): List<ChipBounds<Int>> {
        return computeDetailOptionChipBounds(layout, top, listOf(2, 3))
    }

    private fun computeFishboneHeightChipBounds(layout: Layout, top: Int): List<ChipBounds<Int>> {
        return computeDetailOptionChipBounds(layout, top, listOf(2, 3))
    }

    /**
     * Chips fill the span from 45 % across the details pane to 8 px short of its right edge. For
     * example, details 325..854 (529 px wide) place the chips from 325 + 238 = 563 to 846.
     */
    private fun <T> computeDetailOptionChipBounds(layout: Layout, top: Int, values: List<T>): List<ChipBounds<T>> {
        val detailsWidth = layout.details.right - layout.details.left
        val chipsLeft = layout.details.left + ((detailsWidth * 45) / 100)
        val chipsRight = layout.details.right - 8
        return computeOptionChipBounds(chipsLeft, chipsRight, top, values)
    }

    /**
     * Splits the span evenly with 6 px gaps; pixels left over from integer division go unused at
     * the right. For example, 283 px for three chips gives (283 - 12) / 3 = 90 px chips on a 96 px
     * step. values must not be empty, because its size is a divisor; every caller here passes two
     * or three values.
     */
    private fun <T> computeOptionChipBounds(left: Int, right: Int, top: Int, values: List<T>): List<ChipBounds<T>> {
        val gap = 6
        val chipHeight = 16
        val chipWidth = (right - left - ((values.size - 1) * gap)) / values.size

        return values.mapIndexed { index, value ->
            val chipLeft = left + (index * (chipWidth + gap))
            ChipBounds(value, Rect(chipLeft, top, chipLeft + chipWidth, top + chipHeight))
        }
    }

    /**
     * Maps GLFW key codes directly to characters. Letters are uppercased with Shift, digits ignore
     * Shift, and minus becomes underscore with Shift. Case does not affect matching, because
     * filteredEntries lowercases the query. Any other key returns null and is not consumed.
     */
    private fun keyCodeToChar(keyCode: Int, modifiers: Int): String? {
        val shiftPressed = (modifiers and GLFW.GLFW_MOD_SHIFT) != 0
        return when (keyCode) {
            in GLFW.GLFW_KEY_A..GLFW.GLFW_KEY_Z -> {
                val base = ('a' + (keyCode - GLFW.GLFW_KEY_A))
                if (shiftPressed) base.uppercaseChar().toString() else base.toString()
            }

            in GLFW.GLFW_KEY_0..GLFW.GLFW_KEY_9 -> {
                ('0' + (keyCode - GLFW.GLFW_KEY_0)).toString()
            }

            GLFW.GLFW_KEY_MINUS -> if (shiftPressed) "_" else "-"
            else -> null
        }
    }

    /**
     * The two screen openers and the two toggles keep the selector open; every other binding
     * closes it before its action runs.
     */
    private fun shouldCloseForShortcut(actionKey: EnumKeyBinding): Boolean {
        return when (actionKey) {
            EnumKeyBinding.GUI,
            EnumKeyBinding.BlueprintManagement,
            EnumKeyBinding.FirefighterSwitch,
            EnumKeyBinding.LavaHaterSwitch -> false

            else -> true
        }
    }

    /**
     * GUI and BlueprintManagement open screens with this one as parent. Every other binding is run
     * through keyListener.onProcessKey.
     */
    private fun handleShortcut(actionKey: EnumKeyBinding) {
        when (actionKey) {
            EnumKeyBinding.GUI -> GUISetting(this).show()
            EnumKeyBinding.BlueprintManagement -> BlueprintManagementScreen(this).show()
            else -> keyListener.onProcessKey(actionKey)
        }
    }

    /**
     * Builds a fixed catalogue of 20 rows: 16 simple rows, each tied to one mode, plus four
     * concretize rows (down stair, up stair, channel and fishbone) that cover twelve modes through
     * their aliases. syncStateFromCurrentMode refers to the ids defined here.
     */
    private fun buildEntries(): List<SelectorEntry> {
        // Simple rows have no labelKey, so entryLabel falls back to mode.<enum>.
        fun simple(id: String, category: ModeCategory, mode: EnumMode): SelectorEntry {
            return SelectorEntry(id = id, kind = EntryKind.SIMPLE_MODE, category = category, fixedMode = mode)
        }

        // These rows use their base mode's key as the label but carry no fixedMode, so their mode
        // always comes from the parameter fields.
        fun dynamic(
            id: String,
            mode: EnumMode,
            subCategory: ConcretizeSubCategory,
            kind: EntryKind,
            aliases: List<EnumMode>,
            ascending: Boolean? = null
        ): SelectorEntry {
            return SelectorEntry(
                id = id,
                kind = kind,
                category = ModeCategory.CONCRETIZE,
                labelKey = "mode.$mode",
                concretizeSubCategory = subCategory,
                stairAscending = ascending,
                aliases = aliases
            )
        }

        return listOf(
            simple("fill", ModeCategory.BASIC, EnumMode.Fill),
            simple("box", ModeCategory.BASIC, EnumMode.Box),
            simple("frame", ModeCategory.BASIC, EnumMode.Frame),
            simple("core", ModeCategory.BASIC, EnumMode.Core),
            simple("pillar", ModeCategory.BASIC, EnumMode.Pillar),
            simple("slab_floor", ModeCategory.BASIC, EnumMode.SlabFloor),
            simple("spherical", ModeCategory.SHAPE, EnumMode.Spherical),
            simple("spherical_shell", ModeCategory.SHAPE, EnumMode.SphericalShell),
            simple("horizontal_ring", ModeCategory.SHAPE, EnumMode.HorizontalRing),
            simple("horizontal_ring_shell", ModeCategory.SHAPE, EnumMode.HorizontalRingShell),
            simple("east_west_ladder", ModeCategory.LADDER, EnumMode.EastWestLadder),
            simple("south_north_ladder", ModeCategory.LADDER, EnumMode.SouthNorthLadder),
            dynamic(
                id = "concrete_down_stair",
                mode = EnumMode.ConcreteDownStair,
                subCategory = ConcretizeSubCategory.STAIR,
                kind = EntryKind.CONCRETIZE_STAIR,
                aliases = listOf(
                    EnumMode.ConcreteDownStair,
                    EnumMode.ConcreteDownStairWalled,
                    EnumMode.ConcreteDownStairEnclosed
                ),
                ascending = false
            ),
            dynamic(
                id = "concrete_up_stair",
                mode = EnumMode.ConcreteUpStair,
                subCategory = ConcretizeSubCategory.STAIR,
                kind = EntryKind.CONCRETIZE_STAIR,
                aliases = listOf(
                    EnumMode.ConcreteUpStair,
                    EnumMode.ConcreteUpStairWalled,
                    EnumMode.ConcreteUpStairEnclosed
                ),
                ascending = true
            ),
            SelectorEntry(
                id = "concrete_channel",
                kind = EntryKind.CONCRETIZE_CHANNEL,
                category = ModeCategory.CONCRETIZE,
                labelKey = "gui.buildhelper.mode_selector.group.concrete_channel",
                concretizeSubCategory = ConcretizeSubCategory.CHANNEL,
                aliases = listOf(
                    EnumMode.ConcreteChannel1W2H,
                    EnumMode.ConcreteChannel1W3H,
                    EnumMode.ConcreteChannel2W2H,
                    EnumMode.ConcreteChannel2W3H
                )
            ),
            SelectorEntry(
                id = "concrete_fishbone",
                kind = EntryKind.CONCRETIZE_FISHBONE,
                category = ModeCategory.CONCRETIZE,
                labelKey = "gui.buildhelper.mode_selector.group.concrete_fishbone",
                concretizeSubCategory = ConcretizeSubCategory.FISHBONE,
                aliases = listOf(
                    EnumMode.ConcreteFishbone2High,
                    EnumMode.ConcreteFishbone3High
                )
            ),
            simple("blueprint_save", ModeCategory.BLUEPRINT, EnumMode.BlueprintSave),
            simple("blueprint_build", ModeCategory.BLUEPRINT, EnumMode.BlueprintBuild),
            simple("clean", ModeCategory.CLEANUP, EnumMode.Clean),
            simple("clean_support_blocks", ModeCategory.CLEANUP, EnumMode.CleanSupportBlocks)
        )
    }

    /**
     * Defines five buttons in top-to-bottom order; computeShortcutButtonBounds stacks them in this
     * list order.
     */
    private fun buildShortcutButtons(): List<ShortcutButton> {
        return listOf(
            ShortcutButton("settings", EnumKeyBinding.GUI, "G", "key.buildhelper.GUI"),
            ShortcutButton("firefighter", EnumKeyBinding.FirefighterSwitch, "F", "key.buildhelper.FirefighterSwitch"),
            ShortcutButton(
                "temporary_lava_clear",
                EnumKeyBinding.TemporaryLavaSourceClear,
                "L",
                "key.buildhelper.TemporaryLavaSourceClear"
            ),
            ShortcutButton("lava_hater", EnumKeyBinding.LavaHaterSwitch, "?", "key.buildhelper.LavaHaterSwitch"),
            ShortcutButton("blueprint", EnumKeyBinding.BlueprintManagement, "B", "key.buildhelper.BlueprintManagement")
        )
    }

    companion object {
        /**
         * One formatter is shared by all instances. The zone is read once, when the class
         * initialises.
         */
        private val HISTORY_TIME_FORMATTER = DateTimeFormatter.ofPattern("MM-dd HH:mm")
            .withZone(ZoneId.systemDefault())
    }
}
