/*
 * Provides an in-game settings screen that edits a cloned copy of the mod configuration across
 * three tabs, plus a modal dialog for adding or editing block IDs in the editable lists. Every
 * control is described by a small spec (button, toggle, slider or cycle) rebuilt from the current
 * screen size and scroll offsets on each call, so drawing and hit-testing always share the same
 * geometry. Input goes to the open list dialog first, which blocks most input from reaching the
 * screen behind it; otherwise the global-tab text fields get first chance, then the footer, the
 * tab bar and the controls of the selected tab. All edits land in the cloned config and in the
 * pending mode; only the save path writes them back, persists them and closes, while Escape or
 * cancel returns to the parent screen without writing the clone back. The text boxes are created
 * once and then only repositioned, so typed text survives scrolling and resizing.
 */
package me.flier268.buildhelper.gui

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.config.ConfigureHelper
import me.flier268.buildhelper.enums.EnumSlab
import me.flier268.buildhelper.enums.EnumStair
import me.flier268.buildhelper.gui.widget.BlockIdDialogLayout
import me.flier268.buildhelper.gui.widget.BlockIdDropdownController
import me.flier268.buildhelper.helper.PlaceHelper
import me.flier268.buildhelper.modes.IMode
import me.flier268.buildhelper.modes.ModeMap
import me.flier268.buildhelper.utils.Logger
import me.flier268.buildhelper.utils.StaticString
import net.minecraft.ChatFormatting
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.CharacterEvent
import net.minecraft.client.input.KeyEvent
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import org.lwjgl.glfw.GLFW

/**
 * Opens over `parent`, which defaults to whatever screen was showing when this object was built;
 * `onClose` returns to that screen.
 */
class GUISetting(
    private val parent: Screen? = Minecraft.getInstance().screen
) : Screen(StaticString.modSettingUITitle()) {
    private val mc = Minecraft.getInstance()
    private val common = BuildHelperCommon.instance
    /**
     * Working copy that every toggle, slider, cycle and list edit changes; on save this same
     * object becomes the live config, and on cancel it is simply dropped.
     */
    private val tempConfig: ConfigureHelper.ConfigObject = common.configure.config.clone()
    /**
     * Null entries are removed so the mode cycle only steps through real modes.
     */
    private val modes = ModeMap.getInstance().modes.filterNotNull()
    /**
     * Sorted string IDs of every registered block; used both as the suggestion source and for
     * exact-match validation in `isValidBlockId`.
     */
    private val blockIds = BuiltInRegistries.BLOCK.keySet().map(Identifier::toString).sorted()
    private val commonBlockIds = setOf(
        "minecraft:stone",
        "minecraft:cobblestone",
        "minecraft:dirt",
        "minecraft:grass_block",
        "minecraft:sand",
        "minecraft:gravel",
        "minecraft:oak_planks",
        "minecraft:spruce_planks",
        "minecraft:glass",
        "minecraft:torch",
        "minecraft:ladder",
        "minecraft:water",
        "minecraft:lava"
    )
    /**
     * Holds the suggestion dropdown state (expanded flag and highlighted row) used only while the
     * list dialog is open.
     */
    private val blockIdDropdown = BlockIdDropdownController(blockIds, commonBlockIds)

    /**
     * The mode is edited here rather than in `tempConfig` and is handed to `common.setMode` only
     * when saving.
     */
    private var selectedMode: IMode? = common.mode ?: ModeMap.getInstance().default
    private var selectedTab = Tab.GLOBAL
    private var selectedListType = EditableList.BLACKLIST
    /**
     * Index into the sorted entry list of the selected list type, not into the stored set.
     */
    private var selectedListIndex = 0
    /**
     * Counted in rows of the inner entry list, unlike the other three offsets, which are in
     * pixels.
     */
    private var listScrollOffset = 0
    private var globalScrollOffset = 0
    private var blockScrollOffset = 0
    /**
     * Pixel scroll of the whole lists tab, which moves the type buttons, entry list and detail
     * panel together.
     */
    private var listsScrollOffset = 0
    /**
     * Non-null while the add/edit dialog is open; every input handler checks it first so the
     * dialog behaves as modal.
     */
    private var listDialog: ListDialogState? = null
    private var posAField: EditBox? = null
    private var posBField: EditBox? = null
    private var toolNameField: EditBox? = null
    private var listDialogField: EditBox? = null
    /**
     * Set when a slider is clicked and cleared on mouse release, so drags keep updating that
     * slider even after the pointer leaves its row.
     */
    private var activeSliderId: String? = null

    override fun init() {
        // Creates or repositions the four text boxes for the current size; existing boxes are
        // reused.
        rebuildTextFields()
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        // Runs after the base resize so the text boxes follow the new `width` and `height` used by
        // all the layout helpers.
        rebuildTextFields()
    }

    override fun render(context: GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        // Paint order matters: backdrop, panel, header, tabs, footer, tab content, and the dialog
        // last so it overlays everything else.
        context.fill(0, 0, width, height, 0xAA050505.toInt())
        val panel = panelRect()
        context.fill(panel.left, panel.top, panel.right, panel.bottom, 0xEE111111.toInt())
        context.drawString(font, title, panel.left + 12, panel.top + 10, 0xFFFFFFFF.toInt(), false)
        drawHeaderStatus(context, panel)
        drawTabBar(context, mouseX, mouseY)
        drawFooter(context, mouseX, mouseY)
        when (selectedTab) {
            Tab.GLOBAL -> drawGlobalTab(context, mouseX, mouseY)
            Tab.BLOCK -> drawBlockTab(context, mouseX, mouseY)
            Tab.LISTS -> drawListsTab(context, mouseX, mouseY)
        }
        // Drawn after the tab content so the dimming layer and dialog sit on top of it.
        listDialog?.let { dialog ->
            drawListDialog(context, dialog, mouseX, mouseY)
        }
    }

    override fun onClose() {
        mc.setScreen(parent)
    }

    override fun keyPressed(input: KeyEvent): Boolean {
        if (handleKeyPressed(input.key(), input.scancode(), input.modifiers())) {
            return true
        }

        return super.keyPressed(input)
    }

    /**
     * While the dialog is open, the dialog field sees every key first so normal typing works, but
     * Escape, Enter, Tab and the arrow keys are then handled here and always consumed whatever the
     * field did with them.
     */
    private fun handleKeyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        listDialog?.let { dialog ->
            val fieldHandled = handleDialogFieldKeyPressed(keyCode, scanCode, modifiers)
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> {
                    // The first Escape only closes an open dropdown; a second Escape closes the
                    // dialog.
                    if (blockIdDropdown.expanded) {
                        blockIdDropdown.collapse()
                    } else {
                        closeListDialog()
                    }
                    return true
                }

                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    // Non-blank text that is not a known block ID makes Enter do nothing; blank
                    // text counts as valid and reaches `commitListDialog`, which closes the
                    // dialog.
                    if (!isCurrentListDialogInputValid()) {
                        return true
                    }
                    val currentText = listDialogField?.value?.trim().orEmpty()
                    val selectedSuggestion = currentSelectedAutocomplete()
                    // A highlighted suggestion that differs from the input is applied first; the next Enter commits.
                    if (!selectedSuggestion.isNullOrBlank() && currentText != selectedSuggestion) {
                        blockIdDropdown.applySelection(listDialogField, selectedSuggestion)
                        blockIdDropdown.collapse()
                        return true
                    }
                    commitListDialog(dialog)
                    return true
                }

                // Tab copies the highlighted suggestion into the field without committing or
                // closing the dialog.
                GLFW.GLFW_KEY_TAB -> {
                    blockIdDropdown.applySelection(listDialogField, currentSelectedAutocomplete())
                    return true
                }

                // Opens the dropdown if needed and moves the highlight one row down, limited by
                // how many rows fit under the field.
                GLFW.GLFW_KEY_DOWN -> {
                    blockIdDropdown.ensureOpen()
                    blockIdDropdown.moveSelection(1, currentDialogInput(), listDialogDropdownMaxRows())
                    return true
                }

                GLFW.GLFW_KEY_UP -> {
                    blockIdDropdown.ensureOpen()
                    blockIdDropdown.moveSelection(-1, currentDialogInput(), listDialogDropdownMaxRows())
                    return true
                }
            }
            // Any other key is consumed only if the dialog field took it; tab-level shortcuts
            // never run while the dialog is open.
            return fieldHandled
        }

        // The global text boxes only get keys on the global tab, before Escape and Tab are
        // interpreted as screen shortcuts.
        val textFieldHandled = if (selectedTab == Tab.GLOBAL) {
            handleGlobalTextFieldKeyPressed(keyCode, scanCode, modifiers)
        } else {
            false
        }
        if (textFieldHandled) {
            return true
        }

        when (keyCode) {
            GLFW.GLFW_KEY_ESCAPE -> {
                onClose()
                return true
            }

            GLFW.GLFW_KEY_TAB -> {
                // Wraps through the tabs in declaration order, for example LISTS (ordinal 2) plus
                // 1 modulo 3 gives GLOBAL.
                selectedTab = Tab.entries[(selectedTab.ordinal + 1) % Tab.entries.size]
                updateFieldVisibility()
                return true
            }

            // Arrow keys act only on the lists tab; on other tabs the `if` is skipped and the
            // method falls through to return false.
            GLFW.GLFW_KEY_RIGHT -> if (selectedTab == Tab.LISTS) {
                cycleEditableList(1)
                return true
            }

            GLFW.GLFW_KEY_LEFT -> if (selectedTab == Tab.LISTS) {
                cycleEditableList(-1)
                return true
            }

            GLFW.GLFW_KEY_DOWN -> if (selectedTab == Tab.LISTS) {
                moveListSelection(1)
                return true
            }

            GLFW.GLFW_KEY_UP -> if (selectedTab == Tab.LISTS) {
                moveListSelection(-1)
                return true
            }
        }
        return false
    }

    override fun charTyped(input: CharacterEvent): Boolean {
        // Unlike keys, a character the dialog field does not take still continues to the
        // global-tab check and the base screen.
        listDialog?.let {
            if (listDialogField?.charTyped(input) == true) {
                return true
            }
        }
        if (selectedTab == Tab.GLOBAL && handleGlobalCharTyped(input)) {
            return true
        }
        return super.charTyped(input)
    }

    override fun mouseClicked(click: net.minecraft.client.input.MouseButtonEvent, doubled: Boolean): Boolean {
        if (handleMouseClicked(click.x(), click.y(), click.button())) {
            return true
        }
        return super.mouseClicked(click, doubled)
    }

    /**
     * Only the left button (0) is handled; other buttons go straight to the base screen.
     */
    private fun handleMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) {
            return false
        }

        // While the dialog is open, a click on the field opens the dropdown, a click on a
        // suggestion applies it, a click outside the dialog only collapses the dropdown, and the
        // final return true swallows every remaining click.
        listDialog?.let { dialog ->
            if (handleDialogFieldMouseClicked(mouseX, mouseY, button)) {
                blockIdDropdown.ensureOpen()
                return true
            }
            // Suggestion rectangles and `currentAutocompleteSuggestions` are built from the same
            // input and row limit, so the rectangle index maps to the suggestion at that index.
            autocompleteSuggestionRects().forEachIndexed { index, rect ->
                if (rect.contains(mouseX, mouseY)) {
                    blockIdDropdown.applySelection(listDialogField, currentAutocompleteSuggestions().getOrNull(index))
                    blockIdDropdown.collapse()
                    return true
                }
            }
            if (!listDialogRect().contains(mouseX, mouseY)) {
                blockIdDropdown.collapse()
            }
            // Disabled buttons are skipped; confirm is disabled while the field is blank.
            listDialogButtons(dialog).forEach { spec ->
                if (spec.enabled && spec.bounds.contains(mouseX, mouseY)) {
                    when (spec.id) {
                        "dialog_confirm" -> commitListDialog(dialog)
                        "dialog_cancel" -> closeListDialog()
                    }
                    return true
                }
            }
            return true
        }

        // A click that focuses one of the global text boxes ends handling before any button is
        // tested.
        if (selectedTab == Tab.GLOBAL && handleGlobalFieldMouseClicked(mouseX, mouseY, button)) {
            return true
        }

        footerButtons().forEach { spec ->
            if (spec.enabled && spec.bounds.contains(mouseX, mouseY)) {
                when (spec.id) {
                    "save" -> saveAndClose()
                    "cancel" -> onClose()
                }
                return true
            }
        }

        tabButtons().forEach { spec ->
            if (spec.bounds.contains(mouseX, mouseY)) {
                // Tab button IDs are the enum names, so `valueOf` turns the clicked button back
                // into its tab.
                selectedTab = Tab.valueOf(spec.id)
                updateFieldVisibility()
                return true
            }
        }

        when (selectedTab) {
            Tab.GLOBAL -> {
                globalButtons().forEach { spec ->
                    if (spec.enabled && spec.bounds.contains(mouseX, mouseY)) {
                        when (spec.id) {
                            "use_held_tool" -> applyHeldToolName()
                        }
                        return true
                    }
                }
                globalSliderSpecs().forEach { spec ->
                    if (spec.trackBounds().contains(mouseX, mouseY) || spec.bounds.contains(mouseX, mouseY)) {
                        updateSliderValue(spec.id, mouseX)
                        activeSliderId = spec.id
                        return true
                    }
                }
                globalCycleSpecs().forEach { spec ->
                    when {
                        spec.leftBounds().contains(mouseX, mouseY) -> {
                            cycleValue(spec.id, -1)
                            return true
                        }

                        spec.rightBounds().contains(mouseX, mouseY) -> {
                            cycleValue(spec.id, 1)
                            return true
                        }
                    }
                }
                globalToggleSpecs().forEach { spec ->
                    if (spec.bounds.contains(mouseX, mouseY)) {
                        toggleValue(spec.id)
                        return true
                    }
                }
            }

            Tab.BLOCK -> {
                blockToggleSpecs().forEach { spec ->
                    if (spec.bounds.contains(mouseX, mouseY)) {
                        toggleValue(spec.id)
                        return true
                    }
                }
                blockCycleSpecs().forEach { spec ->
                    when {
                        spec.leftBounds().contains(mouseX, mouseY) -> {
                            cycleValue(spec.id, -1)
                            return true
                        }

                        spec.rightBounds().contains(mouseX, mouseY) -> {
                            cycleValue(spec.id, 1)
                            return true
                        }
                    }
                }
            }

            Tab.LISTS -> {
                listTypeButtons().forEach { spec ->
                    if (spec.bounds.contains(mouseX, mouseY)) {
                        // Switching list type selects the first entry;
                        // `ensureListSelectionVisible` then pulls the row scroll back to 0 because
                        // index 0 lies above any positive offset.
                        selectedListType = EditableList.valueOf(spec.id)
                        selectedListIndex = 0
                        ensureListSelectionVisible()
                        return true
                    }
                }
                listRowRects().forEachIndexed { index, rect ->
                    if (rect.contains(mouseX, mouseY)) {
                        // Row rectangles cover only visible rows, so adding the row scroll turns
                        // the visible row number into an entry index.
                        selectedListIndex = listScrollOffset + index
                        ensureListSelectionVisible()
                        return true
                    }
                }
                listActionButtons().forEach { spec ->
                    if (spec.enabled && spec.bounds.contains(mouseX, mouseY)) {
                        when (spec.id) {
                            "list_add" -> openListDialog(selectedListType, null)
                            "list_edit" -> openListDialog(selectedListType, selectedListIndex)
                            "list_remove" -> removeSelectedListEntry()
                            "list_clear" -> clearSelectedList()
                        }
                        return true
                    }
                }
            }
        }

        // Clicks that hit nothing, including disabled buttons, are passed on to the base screen.
        return false
    }

    override fun mouseReleased(click: net.minecraft.client.input.MouseButtonEvent): Boolean {
        activeSliderId = null
        return super.mouseReleased(click)
    }

    override fun mouseDragged(click: net.minecraft.client.input.MouseButtonEvent, deltaX: Double, deltaY: Double): Boolean {
        // Without an active slider, drags go to the base screen; otherwise only the horizontal
        // position matters.
        val sliderId = activeSliderId ?: return super.mouseDragged(click, deltaX, deltaY)
        updateSliderValue(sliderId, click.x())
        return true
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (handleMouseScrolled(mouseX, mouseY, verticalAmount)) {
            return true
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    private fun handleMouseScrolled(mouseX: Double, mouseY: Double, amount: Double): Boolean {
        listDialog?.let {
            // With the dialog open, the wheel over the suggestions moves the highlight (wheel up,
            // positive amount, moves it up); scrolling elsewhere is not consumed here and goes on
            // to the tab scrolling below.
            if (autocompleteSuggestionRects().any { it.contains(mouseX, mouseY) }) {
                blockIdDropdown.ensureOpen()
                blockIdDropdown.moveSelection(if (amount > 0) -1 else 1, currentDialogInput(), listDialogDropdownMaxRows())
                return true
            }
        }
        // Scrolling outside the content area is left to the base screen.
        val content = contentRect()
        val inside = content.contains(mouseX, mouseY)
        if (!inside) {
            return false
        }
        when (selectedTab) {
            Tab.GLOBAL -> {
                // Each wheel step scrolls 18 pixels; for example offset 30 with amount 1.0 becomes
                // 12, clamped to 0 through `maxGlobalScroll`. The text boxes are rebuilt because
                // their y positions depend on this offset.
                globalScrollOffset = (globalScrollOffset - (amount * 18).toInt()).coerceIn(0, maxGlobalScroll())
                rebuildTextFields()
                return true
            }

            Tab.BLOCK -> {
                blockScrollOffset = (blockScrollOffset - (amount * 18).toInt()).coerceIn(0, maxBlockScroll())
                rebuildTextFields()
                return true
            }

            // Over the inner list the wheel scrolls whole rows (`amount.toInt()`, so fractional
            // steps below 1 move nothing); elsewhere on the tab it scrolls the whole tab by 18
            // pixels per step.
            Tab.LISTS -> {
                val list = listRect()
                if (list.contains(mouseX, mouseY) && maxListScroll() > 0) {
                    listScrollOffset = (listScrollOffset - amount.toInt()).coerceIn(0, maxListScroll())
                    return true
                }
                if (maxListsScroll() > 0) {
                    listsScrollOffset = (listsScrollOffset - (amount * 18).toInt()).coerceIn(0, maxListsScroll())
                    return true
                }
                return false
            }
        }
    }

    private fun drawHeaderStatus(context: GuiGraphics, panel: Rect) {
        // Requires a selected mode to carry a non-null `mode`; with no selected mode a dash is
        // shown.
        val modeName = selectedMode?.let { StaticString.getModeName(it.mode!!).string } ?: "-"
        context.drawString(
            font,
            Component.literal("模式: $modeName"),
            panel.left + 12,
            panel.top + 28,
            0xFFD8D8D8.toInt(),
            false
        )
    }

    private fun drawTabBar(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        tabButtons().forEach { button ->
            val selected = button.id == selectedTab.name
            val hovered = button.bounds.contains(mouseX, mouseY)
            // Selected tabs get the accent colour, hovered ones a lighter grey, the rest a dark
            // grey.
            val bg = if (selected) 0xCC4F83C6.toInt() else if (hovered) 0x66404040 else 0x55242424
            context.fill(button.bounds.left, button.bounds.top, button.bounds.right, button.bounds.bottom, bg)
            drawCenteredText(context, button.text, button.bounds, 0xFFFFFFFF.toInt())
        }
    }

    private fun drawFooter(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        footerButtons().forEach { button ->
            drawButton(context, button, mouseX, mouseY)
        }
    }

    private fun drawGlobalTab(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        val content = contentRect()
        context.fill(content.left, content.top, content.right, content.bottom, 0x55202020)
        drawSectionTitle(context, "全域設定", content.left + 12, content.top + 10)
        // Clipping starts 24 pixels below the content top so scrolled rows never cover the fixed
        // section title drawn just above.
        context.enableScissor(content.left, content.top + 24, content.right, content.bottom)
        posAField?.render(context, mouseX, mouseY, 0f)
        posBField?.render(context, mouseX, mouseY, 0f)
        toolNameField?.render(context, mouseX, mouseY, 0f)
        // Labels sit at `rowY` while the boxes sit 4 pixels higher, so text lines up with the
        // 20-pixel-tall boxes.
        context.drawString(font, Component.literal("A 座標"), content.left + 12, rowY(0, globalScrollOffset), 0xFFBDBDBD.toInt(), false)
        context.drawString(font, Component.literal("B 座標"), content.left + 12, rowY(1, globalScrollOffset), 0xFFBDBDBD.toInt(), false)
        context.drawString(font, Component.literal("工具名稱"), content.left + 12, rowY(2, globalScrollOffset), 0xFFBDBDBD.toInt(), false)
        globalButtons().forEach { button ->
            drawButton(context, button, mouseX, mouseY)
        }
        globalSliderSpecs().forEach { slider ->
            drawSlider(context, slider, mouseX, mouseY)
        }
        globalCycleSpecs().forEach { cycle ->
            drawCycle(context, cycle, mouseX, mouseY)
        }
        globalToggleSpecs().forEach { toggle ->
            drawToggle(context, toggle, mouseX, mouseY)
        }
        context.disableScissor()
    }

    private fun drawBlockTab(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        val content = contentRect()
        context.fill(content.left, content.top, content.right, content.bottom, 0x55202020)
        drawSectionTitle(context, "方塊設定", content.left + 12, content.top + 10)
        context.enableScissor(content.left, content.top + 24, content.right, content.bottom)
        // This note line scrolls with the block tab because its y subtracts `blockScrollOffset`.
        context.drawString(font, Component.literal("黑白名單與已學習清單已移到「清單」分頁編輯"), content.left + 12, content.top + 28 - blockScrollOffset, 0xFFBDBDBD.toInt(), false)
        blockToggleSpecs().forEach { toggle ->
            drawToggle(context, toggle, mouseX, mouseY)
        }
        blockCycleSpecs().forEach { cycle ->
            drawCycle(context, cycle, mouseX, mouseY)
        }
        context.disableScissor()
    }

    private fun drawListsTab(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        val content = contentRect()
        context.fill(content.left, content.top, content.right, content.bottom, 0x55202020)
        drawSectionTitle(context, "清單設定", content.left + 12, content.top + 10)
        context.enableScissor(content.left, content.top + 24, content.right, content.bottom)
        val list = listRect()
        val detail = listDetailRect()
        context.fill(list.left, list.top, list.right, list.bottom, 0x44202020)
        context.fill(detail.left, detail.top, detail.right, detail.bottom, 0x44202020)
        listTypeButtons().forEach { button ->
            val selected = button.id == selectedListType.name
            val hovered = button.bounds.contains(mouseX, mouseY)
            val bg = if (selected) 0xAA457BC2.toInt() else if (hovered) 0x663A3A3A else 0x44242424
            context.fill(button.bounds.left, button.bounds.top, button.bounds.right, button.bounds.bottom, bg)
            drawCenteredText(context, button.text, button.bounds, 0xFFFFFFFF.toInt())
        }
        drawListEntries(context, list, mouseX, mouseY)
        drawListDetail(context, detail)
        listActionButtons().forEach { button ->
            drawButton(context, button, mouseX, mouseY)
        }
        context.disableScissor()
        // The outer scrollbar is drawn after clipping ends so it is never cut off.
        if (maxListsScroll() > 0) {
            drawListsScrollbar(context, content, maxListsScroll(), listsScrollOffset)
        }
    }

    /**
     * Draws only the window of entries from the row scroll up to the visible row count; for
     * example 10 entries, offset 3 and 5 visible rows draw indices 3 to 7.
     */
    private fun drawListEntries(context: GuiGraphics, list: Rect, mouseX: Int, mouseY: Int) {
        val entries = currentEditableEntries()
        if (entries.isEmpty()) {
            context.drawString(font, Component.literal("目前沒有項目"), list.left + 10, list.top + 10, 0xFFBDBDBD.toInt(), false)
            return
        }

        val visibleRows = visibleListRows()
        val endExclusive = (listScrollOffset + visibleRows).coerceAtMost(entries.size)
        for (index in listScrollOffset until endExclusive) {
            val row = listRowRect(list, index - listScrollOffset)
            val hovered = row.contains(mouseX, mouseY)
            val selected = index == selectedListIndex
            // Selection wins over hover, and unselected, unhovered rows alternate two shades by
            // entry index.
            val bg = when {
                selected -> 0xAA457BC2.toInt()
                hovered -> 0x553C3C3C
                index % 2 == 0 -> 0x33242424
                else -> 0x331A1A1A
            }
            context.fill(row.left, row.top, row.right, row.bottom, bg)
            context.drawString(font, Component.literal(entries[index]), row.left + 8, row.top + 5, 0xFFF2F2F2.toInt(), false)
        }

        // The inner scrollbar only appears when entries do not all fit.
        if (entries.size > visibleRows) {
            drawListScrollbar(context, list, entries.size, listScrollOffset, visibleRows)
        }
    }

    private fun drawListDetail(context: GuiGraphics, detail: Rect) {
        val entries = currentEditableEntries()
        // `getOrNull` keeps a stale selection index from failing; the detail then shows a dash.
        val selected = entries.getOrNull(selectedListIndex)
        val detailX = detail.left + 10
        context.drawString(
            font,
            Component.literal("目前清單: ${selectedListType.title}"),
            detailX,
            detail.top + 10,
            0xFFFFFFFF.toInt(),
            false
        )
        context.drawString(
            font,
            Component.literal("項目數量: ${entries.size}"),
            detailX,
            detail.top + 28,
            0xFFCCCCCC.toInt(),
            false
        )
        context.drawString(
            font,
            Component.literal("選取項目:"),
            detailX,
            detail.top + 46,
            0xFFEAEAEA.toInt(),
            false
        )
        val selectedText = selected ?: "-"
        // Text wraps within the panel minus 10 pixels of padding on each side, never narrower than
        // 24 pixels, and to at most 3 lines.
        val maxWidth = (detail.right - detail.left - 20).coerceAtLeast(24)
        wrapTextToWidth(selectedText, maxWidth, 3).forEachIndexed { index, line ->
            context.drawString(
                font,
                Component.literal(line),
                detailX,
                detail.top + 60 + index * 12,
                0xFFEAEAEA.toInt(),
                false
            )
        }
    }

    /**
     * Dims the whole screen, then draws the dialog box, its title bar, hint, input box, validation
     * message, suggestions and buttons in that order so the suggestions cover what lies under
     * them.
     */
    private fun drawListDialog(context: GuiGraphics, dialog: ListDialogState, mouseX: Int, mouseY: Int) {
        val bounds = listDialogRect()
        val dropdownPanel = listDialogDropdownPanelRect()
        context.fill(0, 0, width, height, 0x66000000)
        context.fill(bounds.left, bounds.top, bounds.right, bounds.bottom, 0xEE111111.toInt())
        context.fill(bounds.left, bounds.top, bounds.right, bounds.top + 24, 0xFF202020.toInt())
        context.drawString(font, Component.literal(dialog.title), bounds.left + 10, bounds.top + 8, 0xFFFFFFFF.toInt(), false)
        context.drawString(font, Component.literal("請輸入 minecraft:block_id 格式"), bounds.left + 10, bounds.top + 34, 0xFFCCCCCC.toInt(), false)
        // The input box is skipped when the suggestion panel overlaps it, so the box is not
        // painted over the suggestions.
        if (!isOccludedByDropdown(listDialogInputRect(), dropdownPanel)) {
            listDialogField?.render(context, mouseX, mouseY, 0f)
        }
        drawListDialogValidation(context, bounds)
        blockIdDropdown.drawSuggestions(
            context,
            font,
            listDialogField,
            currentDialogInput(),
            mouseX,
            mouseY,
            listDialogDropdownMaxRows()
        )
        listDialogButtons(dialog).forEach { button ->
            drawButton(context, button, mouseX, mouseY)
        }
    }

    private fun drawSectionTitle(context: GuiGraphics, title: String, x: Int, y: Int) {
        context.drawString(font, Component.literal(title).withStyle(ChatFormatting.WHITE), x, y, 0xFFFFFFFF.toInt(), false)
    }

    private fun drawButton(context: GuiGraphics, button: ButtonSpec, mouseX: Int, mouseY: Int) {
        // A disabled button never shows the hover colour and uses grey text.
        val hovered = button.enabled && button.bounds.contains(mouseX, mouseY)
        val bg = when {
            !button.enabled -> 0x55303030
            hovered -> 0xCC4F83C6.toInt()
            else -> 0xAA2C2C2C.toInt()
        }
        context.fill(button.bounds.left, button.bounds.top, button.bounds.right, button.bounds.bottom, bg)
        drawCenteredText(context, button.text, button.bounds, if (button.enabled) 0xFFFFFFFF.toInt() else 0xFF8A8A8A.toInt())
    }

    private fun drawToggle(context: GuiGraphics, toggle: ToggleSpec, mouseX: Int, mouseY: Int) {
        val hovered = toggle.bounds.contains(mouseX, mouseY)
        context.fill(toggle.bounds.left, toggle.bounds.top, toggle.bounds.right, toggle.bounds.bottom, if (hovered) 0x66404040 else 0x44242424)
        context.drawString(font, toggle.text, toggle.bounds.left + 10, toggle.bounds.top + 6, 0xFFF2F2F2.toInt(), false)
        // The value is right-aligned 10 pixels from the row's right edge and coloured by its
        // state.
        val valueText = if (toggle.value) Component.literal("ON") else Component.literal("OFF")
        val valueWidth = font.width(valueText)
        context.drawString(
            font,
            valueText,
            toggle.bounds.right - valueWidth - 10,
            toggle.bounds.top + 6,
            if (toggle.value) 0xFF7ED37E.toInt() else 0xFFE08A8A.toInt(),
            false
        )
    }

    /**
     * Draws the label on the left, a track starting 170 pixels in, a filled part up to the knob, a
     * 6-pixel-wide knob that extends 4 pixels above and below the track, and the number on the
     * right.
     */
    private fun drawSlider(context: GuiGraphics, spec: SliderSpec, mouseX: Int, mouseY: Int) {
        context.fill(spec.bounds.left, spec.bounds.top, spec.bounds.right, spec.bounds.bottom, 0x44242424)
        context.drawString(font, spec.label, spec.bounds.left + 10, spec.bounds.top + 6, 0xFFF2F2F2.toInt(), false)
        val track = spec.trackBounds()
        val hovered = track.contains(mouseX, mouseY)
        context.fill(track.left, track.top, track.right, track.bottom, if (hovered) 0xFF43617C.toInt() else 0xFF2F3944.toInt())
        val filled = Rect(track.left, track.top, spec.knobCenterX(), track.bottom)
        context.fill(filled.left, filled.top, filled.right, filled.bottom, 0xFF6FA8DC.toInt())
        val knobCenter = spec.knobCenterX()
        context.fill(knobCenter - 3, track.top - 4, knobCenter + 3, track.bottom + 4, 0xFFFFFFFF.toInt())
        val valueText = spec.value.toString().let(Component::literal)
        val valueWidth = font.width(valueText)
        context.drawString(
            font,
            valueText,
            spec.bounds.right - valueWidth - 10,
            spec.bounds.top + 6,
            0xFFFFFFFF.toInt(),
            false
        )
    }

    /**
     * Lays out a left arrow, the current value and a right arrow at fixed offsets from the row's
     * right edge, matching the hit areas in `CycleSpec`.
     */
    private fun drawCycle(context: GuiGraphics, spec: CycleSpec, mouseX: Int, mouseY: Int) {
        context.fill(spec.bounds.left, spec.bounds.top, spec.bounds.right, spec.bounds.bottom, 0x44242424)
        context.drawString(font, spec.label, spec.bounds.left + 10, spec.bounds.top + 6, 0xFFF2F2F2.toInt(), false)
        drawMiniButton(context, spec.leftBounds(), Component.literal("<"), mouseX, mouseY, true)
        context.fill(spec.valueBounds().left, spec.valueBounds().top, spec.valueBounds().right, spec.valueBounds().bottom, 0x661A1A1A)
        drawCenteredText(context, Component.literal(spec.valueText), spec.valueBounds(), 0xFFFFFFFF.toInt())
        drawMiniButton(context, spec.rightBounds(), Component.literal(">"), mouseX, mouseY, true)
    }

    /**
     * Same colour rules as `drawButton`, but for bare bounds and text instead of a `ButtonSpec`.
     */
    private fun drawMiniButton(
        context: GuiGraphics,
        bounds: Rect,
        text: Component,
        mouseX: Int,
        mouseY: Int,
        enabled: Boolean
    ) {
        val hovered = enabled && bounds.contains(mouseX, mouseY)
        val bg = when {
            !enabled -> 0x55303030
            hovered -> 0xCC4F83C6.toInt()
            else -> 0xAA2C2C2C.toInt()
        }
        context.fill(bounds.left, bounds.top, bounds.right, bounds.bottom, bg)
        drawCenteredText(context, text, bounds, if (enabled) 0xFFFFFFFF.toInt() else 0xFF8A8A8A.toInt())
    }

    private fun drawCenteredText(context: GuiGraphics, text: Component, bounds: Rect, color: Int) {
        // Centres horizontally by measured text width and vertically with a text height of 8; for
        // a 20-pixel-tall box y becomes top + 6.
        val x = bounds.left + (bounds.right - bounds.left - font.width(text)) / 2
        val y = bounds.top + (bounds.bottom - bounds.top - 8) / 2
        context.drawString(font, text, x, y, color, false)
    }

    /**
     * Thumb size is the visible share of the list, at least 18 pixels; for a 100-pixel track with
     * 5 of 20 rows visible the thumb is 25 tall, max scroll 15, travel 75, so offset 6 puts it 30
     * pixels down.
     */
    private fun drawListScrollbar(context: GuiGraphics, list: Rect, totalEntries: Int, scrollOffset: Int, visibleRows: Int) {
        val track = Rect(list.right - 5, list.top + 4, list.right - 2, list.bottom - 4)
        context.fill(track.left, track.top, track.right, track.bottom, 0x55333333)

        val viewportHeight = track.bottom - track.top
        val thumbHeight = ((visibleRows.toFloat() / totalEntries.toFloat()) * viewportHeight).toInt().coerceAtLeast(18)
        // Clamping max scroll and travel to at least 1 keeps the divisions below from dividing by
        // zero.
        val maxScroll = (totalEntries - visibleRows).coerceAtLeast(1)
        val thumbTravel = (viewportHeight - thumbHeight).coerceAtLeast(1)
        val thumbTop = track.top + ((scrollOffset.toFloat() / maxScroll.toFloat()) * thumbTravel).toInt()
        context.fill(track.left, thumbTop, track.right, thumbTop + thumbHeight, 0xAA7A7A7A.toInt())
    }

    /**
     * Treats the scrollable content as viewport plus `maxScroll` pixels; for a 200-pixel track and
     * 100 of overflow the thumb is 133 pixels and offset 50 moves it 33 pixels down. Only called
     * when `maxScroll` is above 0, so the division is defined.
     */
    private fun drawListsScrollbar(context: GuiGraphics, content: Rect, maxScroll: Int, scrollOffset: Int) {
        val track = Rect(content.right - 6, content.top + 28, content.right - 3, content.bottom - 8)
        context.fill(track.left, track.top, track.right, track.bottom, 0x55333333)
        val viewportHeight = track.bottom - track.top
        val contentHeight = viewportHeight + maxScroll
        val thumbHeight = ((viewportHeight.toFloat() / contentHeight.toFloat()) * viewportHeight).toInt().coerceAtLeast(18)
        val thumbTravel = (viewportHeight - thumbHeight).coerceAtLeast(1)
        val thumbTop = track.top + ((scrollOffset.toFloat() / maxScroll.toFloat()) * thumbTravel).toInt()
        context.fill(track.left, thumbTop, track.right, thumbTop + thumbHeight, 0xAA7A7A7A.toInt())
    }

    /**
     * Positions the three global boxes on rows 0 to 2 and the dialog box on the dialog input
     * rectangle, then applies visibility for the current tab and dialog state.
     */
    private fun rebuildTextFields() {
        val global = contentRect()
        val labelWidth = 76
        val toolButtonWidth = 108
        val contentWidth = global.right - global.left - 24
        // Content width minus the 76-pixel label column, the 108-pixel tool button and 18 pixels
        // of gaps, at least 120; for 500 pixels of inner width the box is 298 wide.
        // `globalButtons` uses the same formula, so both must change together.
        val fieldWidth = (contentWidth - labelWidth - toolButtonWidth - 18).coerceAtLeast(120)
        val fieldX = global.left + 12 + labelWidth
        posAField = rebuildField(
            posAField,
            fieldX,
            rowY(0, globalScrollOffset) - 4,
            fieldWidth,
            20,
            "A 座標",
            currentPosValue(0)
        )
        posBField = rebuildField(
            posBField,
            fieldX,
            rowY(1, globalScrollOffset) - 4,
            fieldWidth,
            20,
            "B 座標",
            currentPosValue(1)
        )
        toolNameField = rebuildField(
            toolNameField,
            fieldX,
            rowY(2, globalScrollOffset) - 4,
            fieldWidth,
            20,
            "工具名稱",
            tempConfig.toolName ?: tempConfig.getDefaultToolName()
        )
        listDialogField = rebuildField(
            listDialogField,
            listDialogInputRect().left,
            listDialogInputRect().top,
            listDialogInputRect().right - listDialogInputRect().left,
            listDialogInputRect().bottom - listDialogInputRect().top,
            "minecraft:block_id",
            listDialogField?.value ?: ""
        )
        updateFieldVisibility()
    }

    private fun rebuildField(field: EditBox?, x: Int, y: Int, width: Int, height: Int, placeholder: String, value: String): EditBox {
        // A new box is registered with `addWidget` so the screen knows about it as a child
        // element.
        val actual = field ?: EditBox(font, x, y, width, height, Component.literal(placeholder)).also { addWidget(it) }
        actual.x = x
        actual.y = y
        actual.width = width
        actual.setMaxLength(255)
        // The value fills only a new field, so a rebuild keeps what the user typed.
        if (field == null) {
            actual.value = value
        }
        return actual
    }

    /**
     * Global boxes are shown and active only on the global tab with no dialog; the dialog box only
     * while a dialog is open.
     */
    private fun updateFieldVisibility() {
        val showGlobal = selectedTab == Tab.GLOBAL && listDialog == null
        posAField?.isVisible = showGlobal
        posAField?.active = showGlobal
        posBField?.isVisible = showGlobal
        posBField?.active = showGlobal
        toolNameField?.isVisible = showGlobal
        toolNameField?.active = showGlobal

        val showDialog = listDialog != null
        listDialogField?.isVisible = showDialog
        listDialogField?.active = showDialog
    }

    /**
     * Both footer buttons are anchored to the panel's bottom-right corner: save is 72 pixels wide
     * and cancel 64, with an 8-pixel gap.
     */
    private fun footerButtons(): List<ButtonSpec> {
        val panel = panelRect()
        return listOf(
            ButtonSpec("save", Component.literal("儲存"), Rect(panel.right - 154, panel.bottom - 30, panel.right - 82, panel.bottom - 8)),
            ButtonSpec("cancel", Component.literal("取消"), Rect(panel.right - 74, panel.bottom - 30, panel.right - 10, panel.bottom - 8))
        )
    }

    private fun tabButtons(): List<ButtonSpec> {
        val panel = panelRect()
        val top = panel.top + 44
        val left = panel.left + 12
        val width = 88
        val height = 20
        val gap = 6
        // Tabs are laid out left to right in enum order, each 88 by 20 with a 6-pixel gap, and use
        // the enum name as ID.
        return Tab.entries.mapIndexed { index, tab ->
            val x = left + index * (width + gap)
            ButtonSpec(tab.name, Component.literal(tab.title), Rect(x, top, x + width, top + height))
        }
    }

    /**
     * Toggles start 282 pixels below the content top, 24 pixels tall on a 34-pixel pitch, and
     * scroll with the global tab.
     */
    private fun globalToggleSpecs(): List<ToggleSpec> {
        val area = contentRect()
        val top = area.top + 282 - globalScrollOffset
        val width = area.right - area.left - 24
        return listOf(
            ToggleSpec("always_render", StaticString.Setting.Global.alwaysRenderRangeWithoutTool(), tempConfig.alwaysRenderRangeWithoutTool != false, Rect(area.left + 12, top, area.left + 12 + width, top + 24)),
            ToggleSpec("preserve_lighting", StaticString.Setting.Global.preserveLightingInChannels(), tempConfig.preserveLightingInChannels, Rect(area.left + 12, top + 34, area.left + 12 + width, top + 58)),
            ToggleSpec("force_use_held", StaticString.Setting.Global.forceUseHeldMaterial(), tempConfig.forceUseHeldMaterial, Rect(area.left + 12, top + 68, area.left + 12 + width, top + 92))
        )
    }

    /**
     * Three sliders on a 34-pixel pitch starting 132 pixels down; each `SliderSpec` carries its
     * own inclusive range (6–128, 0–10 and 1–128) used both for drawing and for clamping.
     */
    private fun globalSliderSpecs(): List<SliderSpec> {
        val area = contentRect()
        val width = area.right - area.left - 24
        return listOf(
            SliderSpec("render_distance", StaticString.Setting.Global.renderDistance(), tempConfig.renderDistance, Rect(area.left + 12, area.top + 132 - globalScrollOffset, area.left + 12 + width, area.top + 156 - globalScrollOffset), 6, 128),
            SliderSpec("delay", StaticString.Setting.Global.delay(), tempConfig.delay, Rect(area.left + 12, area.top + 166 - globalScrollOffset, area.left + 12 + width, area.top + 190 - globalScrollOffset), 0, 10),
            SliderSpec("shell_thickness", StaticString.Setting.Global.shellThickness(), tempConfig.shellThickness, Rect(area.left + 12, area.top + 200 - globalScrollOffset, area.left + 12 + width, area.top + 224 - globalScrollOffset), 1, 128)
        )
    }

    private fun globalCycleSpecs(): List<CycleSpec> {
        val area = contentRect()
        val width = area.right - area.left - 24
        // Cycle rows show the mode name; the mode itself is only applied on save.
        val modeName = selectedMode?.let { StaticString.getModeName(it.mode!!).string } ?: "-"
        return listOf(
            CycleSpec("mode", StaticString.Setting.Global.mode(), modeName, Rect(area.left + 12, area.top + 240 - globalScrollOffset, area.left + 12 + width, area.top + 264 - globalScrollOffset))
        )
    }

    private fun globalButtons(): List<ButtonSpec> {
        val area = contentRect()
        val labelWidth = 76
        val contentWidth = area.right - area.left - 24
        val toolButtonWidth = 108
        // Must match the box width computed in `rebuildTextFields` so this button sits just right
        // of the tool-name box.
        val fieldWidth = (contentWidth - labelWidth - toolButtonWidth - 18).coerceAtLeast(120)
        val fieldX = area.left + 12 + labelWidth
        return listOf(
            ButtonSpec("use_held_tool", Component.literal("使用手上工具"), Rect(fieldX + fieldWidth + 8, rowY(2, globalScrollOffset) - 4, fieldX + fieldWidth + 8 + toolButtonWidth, rowY(2, globalScrollOffset) + 16), mc.player?.mainHandItem != null && !mc.player!!.mainHandItem.isEmpty)
        )
    }

    /**
     * Block-tab toggles start 58 pixels below the content top, leaving room for the note line, on
     * a 34-pixel pitch.
     */
    private fun blockToggleSpecs(): List<ToggleSpec> {
        val area = contentRect()
        val width = area.right - area.left - 24
        val base = area.top + 58 - blockScrollOffset
        return listOf(
            ToggleSpec("whitelist_enable", StaticString.Setting.BlockBreaking.whitelistEnable(), tempConfig.configAboutBlock!!.whiteListEnable, Rect(area.left + 12, base, area.left + 12 + width, base + 24)),
            ToggleSpec("autosneak_builtin", StaticString.Setting.Block.autoSneakBuiltinAlways(), tempConfig.autoSneakBuiltinAlways, Rect(area.left + 12, base + 34, area.left + 12 + width, base + 58)),
            ToggleSpec("autosneak_clear", StaticString.Setting.Block.autoSneakClearLearnedOnSave(), tempConfig.autoSneakClearLearnedOnSave, Rect(area.left + 12, base + 68, area.left + 12 + width, base + 92)),
            ToggleSpec("autosneak_reload", StaticString.Setting.Block.autoSneakReloadConfigOnSave(), tempConfig.autoSneakReloadConfigOnSave, Rect(area.left + 12, base + 102, area.left + 12 + width, base + 126)),
            ToggleSpec("only_facing", StaticString.Setting.Block.onlyTheFacing(), tempConfig.configAboutBlock!!.onlyTheFacing, Rect(area.left + 12, base + 136, area.left + 12 + width, base + 160))
        )
    }

    private fun blockCycleSpecs(): List<CycleSpec> {
        val area = contentRect()
        val width = area.right - area.left - 24
        // Cycles start 230 pixels down, below the five toggles; a null value shows a dash.
        val base = area.top + 230 - blockScrollOffset
        return listOf(
            CycleSpec("facing", StaticString.Setting.Block.facing(), tempConfig.configAboutBlock!!.blockFacing?.name ?: "-", Rect(area.left + 12, base, area.left + 12 + width, base + 24)),
            CycleSpec("slab_mode", StaticString.Setting.Block.slabMode(), tempConfig.configAboutBlock!!.slabMode?.name ?: "-", Rect(area.left + 12, base + 34, area.left + 12 + width, base + 58)),
            CycleSpec("stair_mode", StaticString.Setting.Block.stairsMode(), tempConfig.configAboutBlock!!.stairsMode?.name ?: "-", Rect(area.left + 12, base + 68, area.left + 12 + width, base + 92))
        )
    }

    /**
     * Places the list-type buttons row by row; with 2 columns the third type lands at row 1,
     * column 0.
     */
    private fun listTypeButtons(): List<ButtonSpec> {
        val layout = listTypeButtonLayout()

        return EditableList.entries.mapIndexed { index, type ->
            val row = index / layout.columns
            val column = index % layout.columns
            val x = layout.left + column * (layout.buttonWidth + layout.gap)
            val y = layout.top + row * (layout.buttonHeight + layout.gap)
            ButtonSpec(type.name, Component.literal(type.title), Rect(x, y, x + layout.buttonWidth, y + layout.buttonHeight))
        }
    }

    /**
     * Add is always enabled; edit and remove need a selected entry, and clear needs a non-empty
     * list.
     */
    private fun listActionButtons(): List<ButtonSpec> {
        val detail = listDetailRect()
        val hasSelection = currentEditableEntries().getOrNull(selectedListIndex) != null
        val layout = listActionButtonLayout(detail)
        return listOf(
            ButtonSpec("list_add", Component.literal("新增"), layout.boundsFor(0)),
            ButtonSpec("list_edit", Component.literal("編輯"), layout.boundsFor(1), hasSelection),
            ButtonSpec("list_remove", Component.literal("刪除"), layout.boundsFor(2), hasSelection),
            ButtonSpec("list_clear", Component.literal("清空"), layout.boundsFor(3), currentEditableEntries().isNotEmpty())
        )
    }

    private fun listDialogButtons(dialog: ListDialogState): List<ButtonSpec> {
        val confirm = listDialogLayout().confirmButtonRect(listDialogInputRect().top)
        val cancel = listDialogLayout().cancelButtonRect(listDialogInputRect().top)
        return listOf(
            ButtonSpec(
                "dialog_confirm",
                Component.literal("確認"),
                Rect(confirm.left, confirm.top, confirm.right, confirm.bottom),
                !listDialogField?.value.isNullOrBlank()
            ),
            ButtonSpec(
                "dialog_cancel",
                Component.literal("取消"),
                Rect(cancel.left, cancel.top, cancel.right, cancel.bottom)
            )
        )
    }

    private fun toggleValue(id: String) {
        // For the nullable setting, `== false` turns false into true and both true and null into
        // false, matching the display where null counts as ON.
        when (id) {
            "always_render" -> tempConfig.alwaysRenderRangeWithoutTool = tempConfig.alwaysRenderRangeWithoutTool == false
            "whitelist_enable" -> tempConfig.configAboutBlock!!.whiteListEnable = !tempConfig.configAboutBlock!!.whiteListEnable
            "autosneak_builtin" -> tempConfig.autoSneakBuiltinAlways = !tempConfig.autoSneakBuiltinAlways
            "autosneak_clear" -> tempConfig.autoSneakClearLearnedOnSave = !tempConfig.autoSneakClearLearnedOnSave
            "autosneak_reload" -> tempConfig.autoSneakReloadConfigOnSave = !tempConfig.autoSneakReloadConfigOnSave
            "preserve_lighting" -> tempConfig.preserveLightingInChannels = !tempConfig.preserveLightingInChannels
            "force_use_held" -> tempConfig.forceUseHeldMaterial = !tempConfig.forceUseHeldMaterial
            "only_facing" -> tempConfig.configAboutBlock!!.onlyTheFacing = !tempConfig.configAboutBlock!!.onlyTheFacing
        }
    }

    /**
     * Maps the pointer x along the track to a value; for a track from 200 to 400, x = 300 and
     * range 6–128 gives 0.5 and 6 + 61 = 67. Pointer positions past either end are clamped, and a
     * zero-width track yields the minimum.
     */
    private fun updateSliderValue(id: String, mouseX: Double) {
        val spec = globalSliderSpecs().firstOrNull { it.id == id } ?: return
        val track = spec.trackBounds()
        val clampedX = mouseX.coerceIn(track.left.toDouble(), track.right.toDouble())
        val percent = if (track.right == track.left) {
            0.0
        } else {
            (clampedX - track.left) / (track.right - track.left)
        }
        val value = spec.minValue + ((spec.maxValue - spec.minValue) * percent).toInt()
        when (id) {
            "render_distance" -> tempConfig.renderDistance = value.coerceIn(spec.minValue, spec.maxValue)
            "delay" -> tempConfig.delay = value.coerceIn(spec.minValue, spec.maxValue)
            "shell_thickness" -> tempConfig.shellThickness = value.coerceIn(spec.minValue, spec.maxValue)
        }
    }

    private fun cycleValue(id: String, delta: Int) {
        // A null current value falls back to EAST or BottomHalf before stepping, so the first
        // click moves to a neighbour of that fallback.
        when (id) {
            "mode" -> selectedMode = cycleInList(modes, selectedMode, delta)
            "facing" -> tempConfig.configAboutBlock!!.blockFacing = cycleInList(Direction.entries.toList(), tempConfig.configAboutBlock!!.blockFacing ?: Direction.EAST, delta)
            "slab_mode" -> tempConfig.configAboutBlock!!.slabMode = cycleInList(EnumSlab.entries.toList(), tempConfig.configAboutBlock!!.slabMode ?: EnumSlab.BottomHalf, delta)
            "stair_mode" -> tempConfig.configAboutBlock!!.stairsMode = cycleInList(EnumStair.entries.toList(), tempConfig.configAboutBlock!!.stairsMode ?: EnumStair.BottomHalf, delta)
        }
    }

    /**
     * Steps through `values` with wrap-around in both directions; a current value not in the list
     * counts as index 0. For example size 3, index 0 and delta -1 give -1 % 3 = -1, corrected to
     * 2.
     */
    private fun <T> cycleInList(values: List<T>, current: T, delta: Int): T {
        if (values.isEmpty()) {
            return current
        }
        val index = values.indexOf(current).coerceAtLeast(0)
        val next = ((index + delta) % values.size).let { if (it < 0) it + values.size else it }
        return values[next]
    }

    /**
     * Same wrap-around as `cycleInList`, over the list types; also resets the selection and row
     * scroll so the new list starts at its top.
     */
    private fun cycleEditableList(delta: Int) {
        val next = ((selectedListType.ordinal + delta) % EditableList.entries.size)
            .let { if (it < 0) it + EditableList.entries.size else it }
        selectedListType = EditableList.entries[next]
        selectedListIndex = 0
        listScrollOffset = 0
    }

    private fun moveListSelection(delta: Int) {
        val entries = currentEditableEntries()
        if (entries.isEmpty()) {
            return
        }
        // Clamped so repeated arrow presses stop at the first and last entry.
        selectedListIndex = (selectedListIndex + delta).coerceIn(0, entries.lastIndex)
        ensureListSelectionVisible()
    }

    /**
     * Scrolls the least needed to bring the selection into view; for example 5 visible rows,
     * offset 0 and selection 7 give offset 3. The final clamp keeps the offset valid after the
     * list shrinks.
     */
    private fun ensureListSelectionVisible() {
        val visibleRows = visibleListRows()
        if (selectedListIndex < listScrollOffset) {
            listScrollOffset = selectedListIndex
        }
        if (selectedListIndex >= listScrollOffset + visibleRows) {
            listScrollOffset = selectedListIndex - visibleRows + 1
        }
        listScrollOffset = listScrollOffset.coerceIn(0, maxListScroll())
    }

    private fun openListDialog(type: EditableList, index: Int?) {
        // Edit mode pre-fills the selected entry; add mode, or a missing entry, starts empty.
        val current = index?.let { currentEditableEntries().getOrNull(it) }.orEmpty()
        // The dialog state is set before rebuilding so visibility switches to the dialog box, and
        // the value is set afterwards because a rebuild keeps an existing box's text.
        listDialog = ListDialogState(type, index, if (index == null) "新增 ${type.title}" else "編輯 ${type.title}")
        rebuildTextFields()
        listDialogField?.value = current
        blockIdDropdown.ensureOpen()
        // Both the box and the screen focus are set so typed characters go to the dialog box.
        listDialogField?.setFocused(true)
        setFocused(listDialogField)
    }

    private fun closeListDialog() {
        listDialog = null
        blockIdDropdown.collapse()
        // Clearing the box means the next add starts empty, because rebuilding keeps existing
        // text.
        listDialogField?.value = ""
        listDialogField?.setFocused(false)
        setFocused(null)
        updateFieldVisibility()
    }

    private fun commitListDialog(dialog: ListDialogState) {
        // Blank input closes without changes; an unknown ID leaves the dialog open with the
        // validation message.
        val value = listDialogField?.value?.trim().orEmpty()
        if (value.isBlank()) {
            closeListDialog()
            return
        }
        if (!isValidBlockId(value)) {
            return
        }
        val entries = currentEditableEntries(dialog.listType).toMutableList()
        // `editingIndex` is an index into the sorted list taken when the dialog opened; if it is
        // no longer in range the value is added instead.
        if (dialog.editingIndex != null && dialog.editingIndex in entries.indices) {
            entries[dialog.editingIndex] = value
        } else if (dialog.editingIndex != null) {
            entries.add(value)
        } else {
            entries.add(value)
        }
        // Stored as a set, so adding an ID that is already present leaves a single copy.
        writeEditableEntries(dialog.listType, entries)
        selectedListType = dialog.listType
        // Entries are re-sorted on read, so the selection is found by value in the sorted list.
        selectedListIndex = currentEditableEntries(dialog.listType).indexOf(value)
        ensureListSelectionVisible()
        closeListDialog()
    }

    /**
     * Removes by index in the sorted view, then keeps the selection on the same position or the
     * new last entry; for 5 entries removing index 4 leaves index 3, and an emptied list leaves 0.
     */
    private fun removeSelectedListEntry() {
        val entries = currentEditableEntries().toMutableList()
        if (selectedListIndex !in entries.indices) {
            return
        }
        entries.removeAt(selectedListIndex)
        writeEditableEntries(selectedListType, entries)
        selectedListIndex = selectedListIndex.coerceAtMost(entries.lastIndex.coerceAtLeast(0))
        ensureListSelectionVisible()
    }

    /**
     * Empties the list and resets selection and row scroll to the top.
     */
    private fun clearSelectedList() {
        writeEditableEntries(selectedListType, emptyList())
        selectedListIndex = 0
        listScrollOffset = 0
    }

    /**
     * Returns a fresh, null-free, sorted copy on every call, giving a stable order for indices
     * even though the stored collections are unordered sets.
     */
    private fun currentEditableEntries(type: EditableList = selectedListType): List<String> {
        return when (type) {
            EditableList.BLACKLIST -> tempConfig.configAboutBlock!!.blackList.orEmpty().filterNotNull().sorted()
            EditableList.WHITELIST -> tempConfig.configAboutBlock!!.whiteList.orEmpty().filterNotNull().sorted()
            EditableList.AUTO_SNEAK -> tempConfig.autoSneakLearnedBlocks.orEmpty().filterNotNull().sorted()
        }
    }

    /**
     * Replaces the stored collection with a new `HashSet` of `values`, dropping duplicates.
     */
    private fun writeEditableEntries(type: EditableList, values: List<String>) {
        when (type) {
            EditableList.BLACKLIST -> tempConfig.configAboutBlock!!.blackList = HashSet(values)
            EditableList.WHITELIST -> tempConfig.configAboutBlock!!.whiteList = HashSet(values)
            EditableList.AUTO_SNEAK -> tempConfig.autoSneakLearnedBlocks = HashSet(values)
        }
    }

    /**
     * Stops, leaving the screen open, if either position box cannot be parsed. Otherwise it
     * installs the working config and mode, handles the one-shot clear and reload flags, saves,
     * optionally reloads from storage, and rebuilds the sneak cache from whatever config is
     * current after that.
     */
    private fun saveAndClose() {
        if (!applyGlobalFields()) {
            return
        }
        common.configure.config = tempConfig
        common.setMode(selectedMode)
        // The clear flag empties the learned blocks and is switched off again before saving, so it
        // acts only once.
        if (tempConfig.autoSneakClearLearnedOnSave) {
            tempConfig.autoSneakLearnedBlocks?.clear()
            tempConfig.autoSneakClearLearnedOnSave = false
        }
        // The reload request is read and then reset before saving, so the stored value is always
        // false while the reload still happens after this save.
        val reloadRequested = tempConfig.autoSneakReloadConfigOnSave
        tempConfig.autoSneakReloadConfigOnSave = false
        common.configure.saveSetting()
        if (reloadRequested) {
            common.configure.loadSetting()
        }
        // Uses `common.configure.config` rather than `tempConfig`, since a reload may have
        // replaced the config object.
        PlaceHelper.reloadSneakInteractionCache(common.configure.config)
        onClose()
    }

    private fun applyGlobalFields(): Boolean {
        // Both positions must parse before anything is written; unlike the other edits, the
        // positions go straight into `common` rather than into the working config.
        val posA = parsePosField(posAField?.value, "A") ?: return false
        val posB = parsePosField(posBField?.value, "B") ?: return false
        common.posAB[0] = posA
        common.posAB[1] = posB
        common.updatePosABBlockBox()

        val toolName = toolNameField?.value?.trim()
        // A blank tool name falls back to the config's default name.
        tempConfig.toolName = if (toolName.isNullOrBlank()) tempConfig.getDefaultToolName() else toolName
        return true
    }

    private fun applyHeldToolName() {
        // Does nothing without a player or when the held item's display name is blank; otherwise
        // updates both the box and the working config at once.
        val heldName = mc.player?.mainHandItem?.hoverName?.string?.takeIf { it.isNotBlank() } ?: return
        toolNameField?.value = heldName
        tempConfig.toolName = heldName
    }

    private fun currentAutocompleteSuggestions(): List<String> {
        // Uses the same input and row limit as `autocompleteSuggestionRects`, keeping suggestion
        // indices aligned with their rectangles.
        return blockIdDropdown.suggestions(currentDialogInput(), listDialogDropdownMaxRows())
    }

    private fun autocompleteSuggestionRects(): List<Rect> {
        return blockIdDropdown.suggestionRects(listDialogField, currentDialogInput(), listDialogDropdownMaxRows())
            .map { Rect(it.left, it.top, it.right, it.bottom) }
    }

    private fun drawListDialogValidation(context: GuiGraphics, bounds: Rect) {
        val input = listDialogField?.value?.trim().orEmpty()
        // No message for blank input, which counts as valid and simply closes the dialog on
        // commit.
        if (input.isBlank() || isValidBlockId(input)) {
            return
        }
        context.drawString(
            font,
            Component.literal("找不到這個方塊 ID").withStyle(ChatFormatting.RED),
            bounds.left + 10,
            bounds.top + 78,
            0xFFFF7A7A.toInt(),
            false
        )
    }

    private fun isCurrentListDialogInputValid(): Boolean {
        val input = listDialogField?.value?.trim().orEmpty()
        return input.isBlank() || isValidBlockId(input)
    }

    /**
     * Exact, case-sensitive match against the registry IDs; callers trim the input first.
     */
    private fun isValidBlockId(input: String): Boolean {
        return input in blockIds
    }

    private fun currentSelectedAutocomplete(): String? {
        return blockIdDropdown.currentSelection(currentDialogInput(), listDialogDropdownMaxRows())
    }

    private fun parsePosField(value: String?, label: String): BlockPos? {
        val raw = value?.trim().orEmpty()
        // Accepts three comma-separated integers with optional spaces and minus signs, for example
        // " 10, -5 ,3" giving (10, -5, 3).
        val match = Regex("\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*").matchEntire(raw)
        // The `toIntOrNull` check also rejects digit strings too large for an Int, such as
        // 99999999999, which the pattern alone would allow.
        if (match == null || match.groupValues.drop(1).any { it.toIntOrNull() == null }) {
            Logger.msg("Pos $label has error.", false)
            return null
        }
        return BlockPos(match.groupValues[1].toInt(), match.groupValues[2].toInt(), match.groupValues[3].toInt())
    }

    /**
     * Prefers the stored position, then the player's coordinates truncated toward zero (x -3.7
     * becomes -3), then "0,0,0" when no player exists.
     */
    private fun currentPosValue(index: Int): String {
        val pos = common.posAB[index]
        if (pos != null) {
            return "${pos.x},${pos.y},${pos.z}"
        }
        val player = mc.player ?: return "0,0,0"
        return "${player.x.toInt()},${player.y.toInt()},${player.z.toInt()}"
    }

    private fun handleGlobalTextFieldKeyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // `any` stops at the first box that consumes the key, so one key press reaches at most one
        // box that takes it.
        return listOfNotNull(posAField, posBField, toolNameField)
            .any { it.keyPressed(KeyEvent(keyCode, scanCode, modifiers)) }
    }

    private fun handleGlobalCharTyped(input: CharacterEvent): Boolean {
        return listOfNotNull(posAField, posBField, toolNameField)
            .any { it.charTyped(input) }
    }

    private fun handleGlobalFieldMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The box that takes the click also becomes the screen's focused element so later
        // characters reach it.
        return listOfNotNull(posAField, posBField, toolNameField).any {
            it.mouseClicked(net.minecraft.client.input.MouseButtonEvent(mouseX, mouseY, net.minecraft.client.input.MouseButtonInfo(button, 0)), false)
                .also { taken -> if (taken) setFocused(it) }
        }
    }

    private fun handleDialogFieldKeyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        return listDialogField?.keyPressed(KeyEvent(keyCode, scanCode, modifiers)) ?: false
    }

    private fun handleDialogFieldMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        return listDialogField?.mouseClicked(
            net.minecraft.client.input.MouseButtonEvent(
                mouseX,
                mouseY,
                net.minecraft.client.input.MouseButtonInfo(button, 0)
            ),
            false
        ) ?: false
    }

    /**
     * The panel leaves 24 pixels on the left and right and 20 at the top and bottom.
     */
    private fun panelRect(): Rect = Rect(24, 20, width - 24, height - 20)

    private fun contentRect(): Rect {
        val panel = panelRect()
        // The 72-pixel top offset leaves room for the title, mode line and tab bar (panel top + 44
        // to 64); the 42-pixel bottom offset leaves room for the footer buttons.
        return Rect(panel.left + 12, panel.top + 72, panel.right - 12, panel.bottom - 42)
    }

    /**
     * Rows start 42 pixels below the content top on a 28-pixel pitch; for example `rowY(1, 10)` is
     * content top + 60.
     */
    private fun rowY(index: Int, scrollOffset: Int): Int = contentRect().top + 42 + index * 28 - scrollOffset

    /**
     * In the compact layout the list spans the full width above the detail panel; otherwise it
     * takes half of the width left after 36 pixels of margins (for 700 pixels, 332 wide) and runs
     * to the content bottom. Both shift up by the lists-tab scroll.
     */
    private fun listRect(): Rect {
        val content = contentRect()
        val top = content.top + listContentTopOffset() - listsScrollOffset
        if (isCompactListsLayout()) {
            return Rect(content.left + 12, top, content.right - 12, top + compactListHeight())
        }
        val availableWidth = (content.right - content.left - 36).coerceAtLeast(120)
        val listWidth = (availableWidth / 2).coerceAtLeast(120)
        return Rect(content.left + 12, top, content.left + 12 + listWidth, content.bottom - 12 - listsScrollOffset)
    }

    /**
     * Compact layout puts the detail 12 pixels below the list at its needed height; otherwise it
     * sits to the right, at least as tall as the list.
     */
    private fun listDetailRect(): Rect {
        val content = contentRect()
        val list = listRect()
        return if (isCompactListsLayout()) {
            val width = content.right - content.left - 24
            Rect(content.left + 12, list.bottom + 12, content.right - 12, list.bottom + 12 + detailContentHeight(width))
        } else {
            val width = content.right - list.right - 24
            Rect(list.right + 12, list.top, content.right - 12, maxOf(list.bottom, list.top + detailContentHeight(width)))
        }
    }

    private fun listRowRect(list: Rect, visibleIndex: Int): Rect {
        // Rows are 20 pixels tall on a 22-pixel pitch, starting 6 pixels inside the list.
        val top = list.top + 6 + visibleIndex * 22
        return Rect(list.left + 4, top, list.right - 8, top + 20)
    }

    private fun listRowRects(): List<Rect> {
        val list = listRect()
        // Number of rows to hit-test: entries left after the scroll, capped by the visible rows
        // and never negative.
        val count = (currentEditableEntries().size - listScrollOffset).coerceAtMost(visibleListRows()).coerceAtLeast(0)
        return (0 until count).map { listRowRect(list, it) }
    }

    /**
     * Rows that fit after 12 pixels of padding, at least 1; for a 200-pixel list that is 188 / 22
     * = 8.
     */
    private fun visibleListRows(): Int = ((listRect().bottom - listRect().top - 12) / 22).coerceAtLeast(1)

    private fun maxListScroll(): Int = (currentEditableEntries().size - visibleListRows()).coerceAtLeast(0)

    /**
     * Adds the scroll back to get the unscrolled bottom of the list and detail, then returns how
     * far it extends past the content bottom minus 12.
     */
    private fun maxListsScroll(): Int {
        val content = contentRect()
        val bottom = maxOf(listRect().bottom, listDetailRect().bottom) + listsScrollOffset
        return (bottom - (content.bottom - 12)).coerceAtLeast(0)
    }

    private fun maxGlobalScroll(): Int {
        val content = contentRect()
        // The global tab's content is treated as 410 pixels tall; with a 300-pixel content area
        // the maximum scroll is 110.
        val overflow = 410 - (content.bottom - content.top)
        return overflow.coerceAtLeast(0)
    }

    private fun maxBlockScroll(): Int {
        val content = contentRect()
        // The block tab's content is treated as 370 pixels tall, measured the same way as the
        // global tab.
        val overflow = 370 - (content.bottom - content.top)
        return overflow.coerceAtLeast(0)
    }

    /**
     * Fixed 340 by 184 dialog centred on the screen.
     */
    private fun listDialogRect(): Rect {
        val w = 340
        val h = 184
        val left = (width - w) / 2
        val top = (height - h) / 2
        return Rect(left, top, left + w, top + h)
    }

    private fun listDialogLayout(): BlockIdDialogLayout {
        val dialog = listDialogRect()
        return BlockIdDialogLayout(dialog.left, dialog.top, dialog.right, dialog.bottom)
    }

    private fun listDialogInputRect(): Rect {
        // The input box is placed 52 pixels below the dialog top, under the title bar and hint
        // line.
        val rect = listDialogLayout().inputRect(listDialogRect().top + 52)
        return Rect(rect.left, rect.top, rect.right, rect.bottom)
    }

    private fun currentDialogInput(): String {
        return listDialogField?.value ?: ""
    }

    private fun listDialogDropdownMaxRows(): Int {
        return listDialogLayout().dropdownMaxRows(listDialogField)
    }

    private fun listDialogDropdownPanelRect(): Rect? {
        val rect = blockIdDropdown.panelRect(listDialogField, currentDialogInput(), listDialogDropdownMaxRows())
        // Null when the controller reports no panel, in which case nothing can hide the input box.
        return rect?.let { panel -> Rect(panel.left, panel.top, panel.right, panel.bottom) }
    }

    private fun isOccludedByDropdown(bounds: Rect, dropdownPanel: Rect?): Boolean {
        return dropdownPanel?.intersects(bounds) == true
    }

    private fun isCompactListsLayout(): Boolean {
        val content = contentRect()
        // Content narrower than 620 pixels switches the lists tab to the stacked layout.
        return content.right - content.left < 620
    }

    private fun listTypeButtonLayout(): GridLayout {
        val content = contentRect()
        val availableWidth = (content.right - content.left - 24).coerceAtLeast(120)
        val gap = 6
        // Three columns need at least 342 pixels and two need 226; for 400 pixels this gives 3
        // columns of (400 - 12) / 3 = 129 pixels. Widths never go below 96.
        val columns = when {
            availableWidth >= 330 + gap * 2 -> 3
            availableWidth >= 220 + gap -> 2
            else -> 1
        }
        val buttonWidth = ((availableWidth - gap * (columns - 1)) / columns).coerceAtLeast(96)
        return GridLayout(content.left + 12, content.top + 34 - listsScrollOffset, buttonWidth, 20, gap, columns)
    }

    private fun listTypeButtonRows(): Int {
        val layout = listTypeButtonLayout()
        // Ceiling division of the list types by the column count; 3 types in 2 columns give 2
        // rows.
        return ((EditableList.entries.size + layout.columns - 1) / layout.columns).coerceAtLeast(1)
    }

    private fun listContentTopOffset(): Int {
        val layout = listTypeButtonLayout()
        // Height above the list: 34 pixels, the button rows, the gaps between them and 10 pixels
        // of spacing; 1 row gives 64 and 2 rows give 90.
        return 34 + listTypeButtonRows() * layout.buttonHeight + (listTypeButtonRows() - 1) * layout.gap + 10
    }

    private fun listActionButtonLayout(detail: Rect): ActionButtonLayout {
        val gap = 8
        val availableWidth = (detail.right - detail.left - 20).coerceAtLeast(80)
        // Four columns need at least 312 pixels, otherwise two; each button is at least 64 wide.
        val columns = if (availableWidth >= 288 + gap * 3) 4 else 2
        val buttonWidth = ((availableWidth - gap * (columns - 1)) / columns).coerceAtLeast(64)
        val buttonTop = detail.top + detailActionTopOffset(availableWidth)
        return ActionButtonLayout(detail.left + 10, buttonTop, buttonWidth, 20, gap, columns)
    }

    /**
     * Matches `drawListDetail`, whose wrapped lines start 60 pixels down on a 12-pixel pitch, then
     * adds 14 pixels before the action buttons.
     */
    private fun detailActionTopOffset(detailWidth: Int): Int {
        val selectedLineCount = wrapTextToWidth(currentEditableEntries().getOrNull(selectedListIndex) ?: "-", detailWidth.coerceAtLeast(24), 3).size
        return 60 + selectedLineCount * 12 + 14
    }

    /**
     * Mirrors `listActionButtonLayout` to predict the detail panel height: 4 columns need one
     * button row (20 pixels), 2 columns need two (48 pixels), plus the text above and 10 pixels
     * below.
     */
    private fun detailContentHeight(detailWidth: Int): Int {
        val availableWidth = detailWidth.coerceAtLeast(80)
        val gap = 8
        val columns = if (availableWidth >= 288 + gap * 3) 4 else 2
        val rows = (4 + columns - 1) / columns
        val buttonsHeight = rows * 20 + (rows - 1) * gap
        return detailActionTopOffset(availableWidth - 20) + buttonsHeight + 10
    }

    private fun compactListHeight(): Int {
        val content = contentRect()
        // Takes 45 percent of the height left below the type buttons, with at least 120 pixels
        // available and a resulting height of at least 96.
        val availableHeight = (content.bottom - content.top - listContentTopOffset() - 24).coerceAtLeast(120)
        return (availableHeight * 0.45f).toInt().coerceAtLeast(96)
    }

    /**
     * Cuts the text into slices that fit `maxWidth` using the font's measurements, up to
     * `maxLines`; blank text becomes a single dash.
     */
    private fun wrapTextToWidth(text: String, maxWidth: Int, maxLines: Int): List<String> {
        if (text.isBlank()) {
            return listOf("-")
        }
        if (maxWidth <= 0) {
            return listOf(text)
        }

        val lines = mutableListOf<String>()
        var remaining = text
        while (remaining.isNotEmpty() && lines.size < maxLines) {
            val slice = font.plainSubstrByWidth(remaining, maxWidth)
            if (slice.isEmpty()) {
                break
            }
            // The last allowed line is shortened and ends with an ellipsis when text remains.
            val safeSlice = if (lines.size == maxLines - 1 && slice.length < remaining.length) {
                val ellipsis = "..."
                val ellipsisWidth = font.width(ellipsis)
                val fallback = font.plainSubstrByWidth(remaining, (maxWidth - ellipsisWidth).coerceAtLeast(0))
                if (fallback.isEmpty()) ellipsis else fallback + ellipsis
            } else {
                slice
            }
            lines.add(safeSlice)
            // Advances by the full slice length, not the shortened one, so the loop ends once the
            // line limit is reached.
            remaining = remaining.substring(slice.length)
        }
        return if (lines.isEmpty()) listOf(text) else lines
    }

    fun show() {
        mc.setScreen(this)
    }

    private data class Rect(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) {
        /**
         * Half-open bounds: the left and top edges are inside, the right and bottom edges are not.
         */
        fun contains(x: Double, y: Double): Boolean = x >= left && x < right && y >= top && y < bottom

        fun contains(x: Int, y: Int): Boolean = contains(x.toDouble(), y.toDouble())

        /**
         * Strict comparisons, so rectangles that only share an edge do not intersect.
         */
        fun intersects(other: Rect): Boolean = left < other.right && right > other.left && top < other.bottom && bottom > other.top
    }

    private data class ActionButtonLayout(
        val left: Int,
        val top: Int,
        val buttonWidth: Int,
        val buttonHeight: Int,
        val gap: Int,
        val columns: Int
    ) {
        /**
         * Row-major placement; with 2 columns index 3 lands at row 1, column 1.
         */
        fun boundsFor(index: Int): Rect {
            val row = index / columns
            val column = index % columns
            val x = left + column * (buttonWidth + gap)
            val y = top + row * (buttonHeight + gap)
            return Rect(x, y, x + buttonWidth, y + buttonHeight)
        }
    }

    /**
     * Buttons are enabled unless a caller passes `false`; disabled ones draw grey and ignore
     * clicks.
     */
    private data class ButtonSpec(
        val id: String,
        val text: Component,
        val bounds: Rect,
        val enabled: Boolean = true
    )

    /**
     * Grid parameters for the list-type buttons; the top already includes the lists-tab scroll.
     */
    private data class GridLayout(
        val left: Int,
        val top: Int,
        val buttonWidth: Int,
        val buttonHeight: Int,
        val gap: Int,
        val columns: Int
    )

    private data class ToggleSpec(
        val id: String,
        val text: Component,
        val value: Boolean,
        val bounds: Rect
    )

    /**
     * `value` is the current setting, while `minValue` and `maxValue` bound both the knob position
     * and values set by dragging.
     */
    private data class SliderSpec(
        val id: String,
        val label: Component,
        val value: Int,
        val bounds: Rect,
        val minValue: Int,
        val maxValue: Int
    ) {
        /**
         * The track is a 6-pixel strip starting 170 pixels into the row and ending 16 pixels
         * before its right edge.
         */
        fun trackBounds(): Rect = Rect(bounds.left + 170, bounds.top + 8, bounds.right - 16, bounds.top + 14)

        /**
         * Converts the value to a position along the track; value 67 in 6–128 on a 200-pixel track
         * sits 100 pixels in. The range is at least 1 so equal bounds do not divide by zero.
         */
        fun knobCenterX(): Int {
            val range = (maxValue - minValue).coerceAtLeast(1)
            val percent = (value - minValue).toFloat() / range.toFloat()
            val track = trackBounds()
            return track.left + (percent * (track.right - track.left)).toInt()
        }
    }

    private data class CycleSpec(
        val id: String,
        val label: Component,
        val valueText: String,
        val bounds: Rect
    ) {
        /**
         * From the right edge: a 22-pixel left arrow, a 40-pixel value box, then a 22-pixel right
         * arrow, each inset 3 pixels vertically.
         */
        fun leftBounds(): Rect = Rect(bounds.right - 92, bounds.top + 3, bounds.right - 70, bounds.bottom - 3)

        fun rightBounds(): Rect = Rect(bounds.right - 26, bounds.top + 3, bounds.right - 4, bounds.bottom - 3)

        fun valueBounds(): Rect = Rect(bounds.right - 68, bounds.top + 3, bounds.right - 28, bounds.bottom - 3)
    }

    /**
     * A null `editingIndex` means the dialog adds an entry; otherwise it edits the entry at that
     * sorted index.
     */
    private data class ListDialogState(val listType: EditableList, val editingIndex: Int?, val title: String)

    /**
     * Declaration order sets both the tab button order and the Tab-key cycling order.
     */
    private enum class Tab(val title: String) {
        GLOBAL("全域"),
        BLOCK("方塊"),
        LISTS("清單")
    }

    /**
     * Declaration order sets the type-button grid order and the left/right arrow cycling order on
     * the lists tab.
     */
    private enum class EditableList(val title: String) {
        BLACKLIST("黑名單"),
        WHITELIST("白名單"),
        AUTO_SNEAK("Auto Sneak 已學習")
    }
}
