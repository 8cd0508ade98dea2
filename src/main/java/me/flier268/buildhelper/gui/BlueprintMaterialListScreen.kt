/*
 * Shows a modal list of the materials a blueprint needs and lets the user swap one block type for
 * another across the whole blueprint. The constructor counts the blueprint's blocks by item into
 * materialEntries. Every draw and hit test recomputes its rectangles from the current screen size,
 * so drawing and click handling always agree on layout. A nested replace dialog, opened from the
 * footer button, takes over all key, character, click and scroll input while replaceDialogOpen is
 * set. A confirmed replacement goes through BlueprintManager, then the blueprint is reloaded and
 * the counts are rebuilt.
 */
package me.flier268.buildhelper.gui

import me.flier268.buildhelper.blueprint.Blueprint
import me.flier268.buildhelper.blueprint.BlueprintManager
import me.flier268.buildhelper.gui.widget.BlockIdDialogLayout
import me.flier268.buildhelper.gui.widget.BlockIdDropdownController
import me.flier268.buildhelper.utils.Logger
import net.minecraft.ChatFormatting
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.EditBox
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.input.CharacterEvent
import net.minecraft.client.input.KeyEvent
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.input.MouseButtonInfo
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.state.BlockState

/**
 * The screen opened when this one closes is parent, which may be null. blueprintFilename names the
 * blueprint to BlueprintManager when a replacement is applied and reloaded.
 */
class BlueprintMaterialListScreen(
    private val parent: Screen?,
    private val blueprintFilename: String,
    blueprint: Blueprint
) : Screen(Component.literal("$blueprintFilename 建材清單")) {

    /**
     * Half-open rectangle: left and top are inside, right and bottom are not. A point on the right
     * or bottom edge therefore misses the rectangle.
     */
    private data class Rect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
        fun contains(x: Double, y: Double): Boolean {
            return x >= left && x < right && y >= top && y < bottom
        }

        /**
         * Uses strict comparisons, so two rectangles that only share an edge do not count as
         * overlapping.
         */
        fun intersects(other: Rect): Boolean {
            return left < other.right && right > other.left && top < other.bottom && bottom > other.top
        }
    }

    /**
     * One row of the list: an item and how many blueprint positions resolve to it.
     */
    private data class MaterialEntry(
        val item: Item,
        val count: Int
    )

    /**
     * The id is matched by the click handlers to pick an action. A disabled button is drawn greyed
     * out and is skipped by hit tests.
     */
    private data class ButtonSpec(
        val id: String,
        val text: Component,
        val bounds: Rect,
        val enabled: Boolean = true
    )

    /**
     * All scrolling is measured in pixels, and every row takes exactly this many pixels.
     */
    private val rowHeight = 18
    private val blueprintManager = BlueprintManager.getInstance()
    /**
     * Every registered block key as a sorted string with its namespace. It feeds the dropdown and
     * is also the list that isValidBlockId checks against.
     */
    private val blockIds = BuiltInRegistries.BLOCK.keySet().map { it.toString() }.sorted()
    private val blockIdDropdown = BlockIdDropdownController(blockIds)

    /**
     * Replaced with a freshly loaded copy after each successful replacement.
     */
    private var blueprint = blueprint
    private var materialEntries: List<MaterialEntry> = buildMaterialEntries(this.blueprint)
    /**
     * Pixel offset of the list content. Every writer clamps it to 0..maxScroll(), so 0 means the
     * top row is fully shown.
     */
    private var scrollOffset: Int = 0

    /**
     * Index into materialEntries. It can be 0 while the list is empty, in which case
     * selectedMaterial() returns null.
     */
    private var selectedMaterialIndex: Int = 0
    private var replaceDialogOpen: Boolean = false

    /**
     * Created once by rebuildReplacementField and reused after that. Later calls only move it and
     * toggle whether it is visible and active.
     */
    private var replacementField: EditBox? = null

    /**
     * Runs on each open and each resize. The field must be repositioned for the new size, and the
     * scroll must be re-clamped because the viewport height has changed.
     */
    override fun init() {
        rebuildReplacementField()
        ensureSelectionVisible()
    }

    /**
     * Paints back to front: dimming, dialog, header, list, scrollbar, footer, then the replace
     * dialog over everything. The replacement field is drawn inside drawReplaceDialog, not by
     * super.render.
     */
    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        graphics.fill(0, 0, width, height, 0x88000000.toInt())

        val dialog = dialogRect()
        val header = headerRect(dialog)
        val list = listRect(dialog)
        val footer = footerRect(dialog)
        val close = closeButtonRect(dialog)

        graphics.fill(dialog.left, dialog.top, dialog.right, dialog.bottom, 0xEE121212.toInt())
        graphics.fill(header.left, header.top, header.right, header.bottom, 0xFF202020.toInt())
        graphics.drawString(font, title, header.left + 10, header.top + 8, 0xFFFFFFFF.toInt(), false)
        // The first number is the total block count (the sum of all entries). The second is the
        // number of distinct items.
        graphics.drawString(
            font,
            Component.literal("共 ${materialEntries.sumOf { it.count }} 個方塊，${materialEntries.size} 種建材"),
            header.left + 10,
            header.top + 22,
            0xFFBDBDBD.toInt(),
            false
        )

        val closeHover = close.contains(mouseX.toDouble(), mouseY.toDouble())
        graphics.fill(close.left, close.top, close.right, close.bottom, if (closeHover) 0xCC7A3030.toInt() else 0xAA5A2020.toInt())
        drawCenteredText(graphics, Component.literal("×"), close, 0xFFFFFFFF.toInt())

        graphics.fill(list.left, list.top, list.right, list.bottom, 0x99202020.toInt())
        drawMaterialList(graphics, list, mouseX, mouseY)
        drawScrollbar(graphics, list)
        drawFooter(graphics, footer, mouseX, mouseY)

        if (replaceDialogOpen) {
            drawReplaceDialog(graphics, mouseX, mouseY)
        }

        super.render(graphics, mouseX, mouseY, delta)
    }

    override fun onClose() {
        Minecraft.getInstance().setScreen(parent)
    }

    override fun keyPressed(input: KeyEvent): Boolean {
        if (handleKeyPressed(input.key(), input.scancode(), input.modifiers())) {
            return true
        }
        return super.keyPressed(input)
    }

    /**
     * While the replace dialog is open, the field sees every key first, and the cases below then
     * override the result for navigation keys. With the dialog open, Escape closes only the
     * dialog, not the whole screen.
     */
    private fun handleKeyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (replaceDialogOpen) {
            val handled = handleReplacementFieldKeyPressed(keyCode, scanCode, modifiers)
            return when (keyCode) {
                org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE -> {
                    closeReplaceDialog()
                    true
                }

                // Enter works in two stages. If the highlighted suggestion differs from the
                // trimmed input, the first press copies it into the field. A press with no
                // differing suggestion applies the replacement.
                org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER, org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER -> {
                    val selectedSuggestion = blockIdDropdown.currentSelection(replacementInput(), replaceDropdownMaxRows())
                    val currentInput = replacementField?.value?.trim().orEmpty()
                    if (!selectedSuggestion.isNullOrBlank() && currentInput != selectedSuggestion) {
                        blockIdDropdown.applySelection(replacementField, selectedSuggestion)
                        blockIdDropdown.collapse()
                        true
                    } else {
                        applySelectedReplacement()
                        true
                    }
                }

                org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN -> {
                    blockIdDropdown.ensureOpen()
                    blockIdDropdown.moveSelection(1, replacementInput(), replaceDropdownMaxRows())
                    true
                }

                org.lwjgl.glfw.GLFW.GLFW_KEY_UP -> {
                    blockIdDropdown.ensureOpen()
                    blockIdDropdown.moveSelection(-1, replacementInput(), replaceDropdownMaxRows())
                    true
                }

                // Consumed so the key only opens the dropdown and does nothing else.
                org.lwjgl.glfw.GLFW.GLFW_KEY_TAB -> {
                    blockIdDropdown.ensureOpen()
                    true
                }

                else -> handled
            }
        }

        // List navigation, used only when no dialog is open.
        return when (keyCode) {
            org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE -> {
                onClose()
                true
            }

            org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN -> {
                moveSelection(1)
                true
            }

            org.lwjgl.glfw.GLFW.GLFW_KEY_UP -> {
                moveSelection(-1)
                true
            }

            // Scrolls by one viewport of whole rows. On an 854×480 screen the list is 252 px tall,
            // which gives 14 rows, so a page is 252 px.
            org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP -> {
                scrollBy(-(visibleRowCount() * rowHeight))
                true
            }

            org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN -> {
                scrollBy(visibleRowCount() * rowHeight)
                true
            }

            else -> false
        }
    }

    /**
     * The dropdown reopens only when the field actually consumed the character. Otherwise the
     * character falls through to the default handling.
     */
    override fun charTyped(event: CharacterEvent): Boolean {
        if (replaceDialogOpen) {
            if (replacementField?.charTyped(event) == true) {
                blockIdDropdown.ensureOpen()
                return true
            }
        }
        return super.charTyped(event)
    }

    override fun mouseClicked(click: MouseButtonEvent, doubled: Boolean): Boolean {
        if (handleMouseClicked(click.x(), click.y(), click.button())) {
            return true
        }
        return super.mouseClicked(click, doubled)
    }

    /**
     * Handles left clicks only. While the replace dialog is open, every left click is consumed, so
     * nothing behind the dialog can be clicked. Dropdown entries are tested first because they can
     * overlap the input and the buttons.
     */
    private fun handleMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button != 0) {
            return false
        }

        if (replaceDialogOpen) {
            for ((index, rect) in replaceDropdownRects().withIndex()) {
                if (rect.contains(mouseX, mouseY)) {
                    // Relies on the rect list and the suggestion list having the same order and
                    // length for the same input and row limit. getOrNull turns a mismatch into
                    // null instead of an exception.
                    val suggestion = replaceDropdownSuggestions().getOrNull(index)
                    blockIdDropdown.applySelection(replacementField, suggestion)
                    blockIdDropdown.collapse()
                    return true
                }
            }
            if (replaceInputRect().contains(mouseX, mouseY)) {
                handleReplacementFieldMouseClicked(mouseX, mouseY, button)
                blockIdDropdown.ensureOpen()
                return true
            }
            for (button in replaceDialogButtons()) {
                if (!button.enabled || !button.bounds.contains(mouseX, mouseY)) {
                    continue
                }
                when (button.id) {
                    "confirm" -> applySelectedReplacement()
                    "cancel" -> closeReplaceDialog()
                }
                return true
            }
            // A click on empty space inside or outside the dialog only collapses the dropdown.
            blockIdDropdown.collapse()
            return true
        }

        val dialog = dialogRect()
        if (closeButtonRect(dialog).contains(mouseX, mouseY)) {
            onClose()
            return true
        }

        val rows = materialRowRects(listRect(dialog))
        for ((index, rect) in rows.withIndex()) {
            if (rect.contains(mouseX, mouseY)) {
                // Row rects are numbered from the first visible row, so the scroll start is added
                // back. Clicking the partly shown bottom row selects index start+14 on the screen
                // above, and ensureSelectionVisible then scrolls it fully into view.
                selectedMaterialIndex = visibleStartIndex() + index
                ensureSelectionVisible()
                return true
            }
        }

        for (button in footerButtons()) {
            if (!button.enabled || !button.bounds.contains(mouseX, mouseY)) {
                continue
            }
            when (button.id) {
                "replace" -> openReplaceDialog()
            }
            return true
        }

        return false
    }

    override fun mouseScrolled(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        if (handleMouseScrolled(mouseX, mouseY, verticalAmount)) {
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    /**
     * Over the dropdown the wheel moves the highlight instead of scrolling. A positive amount
     * (wheel up) moves it up by one.
     */
    private fun handleMouseScrolled(mouseX: Double, mouseY: Double, amount: Double): Boolean {
        if (replaceDialogOpen) {
            val dropdownRects = replaceDropdownRects()
            if (dropdownRects.any { it.contains(mouseX, mouseY) }) {
                blockIdDropdown.ensureOpen()
                val delta = if (amount > 0.0) -1 else 1
                blockIdDropdown.moveSelection(delta, replacementInput(), replaceDropdownMaxRows())
                return true
            }
        }

        val list = listRect(dialogRect())
        if (!list.contains(mouseX, mouseY)) {
            return false
        }

        // One wheel notch up (1.0) gives -18 px, exactly one row. A fractional amount such as 0.5
        // scrolls by part of a row (-9 px).
        val delta = (-amount * rowHeight).toInt()
        scrollBy(delta)
        return true
    }

    /**
     * Draws one row more than fits, so the row cut off at the bottom still shows while pixelOffset
     * shifts every row up.
     */
    private fun drawMaterialList(graphics: GuiGraphics, list: Rect, mouseX: Int, mouseY: Int) {
        if (materialEntries.isEmpty()) {
            graphics.drawCenteredString(font, Component.literal("此藍圖沒有可統計的建材"), (list.left + list.right) / 2, list.top + 12, 0xFFE0E0E0.toInt())
            return
        }

        val startIndex = visibleStartIndex()
        val pixelOffset = scrollOffset % rowHeight
        val visibleRows = visibleRowCount() + 1
        val endIndex = (startIndex + visibleRows).coerceAtMost(materialEntries.size)

        // Clips the partly shown first and last rows to the list area.
        graphics.enableScissor(list.left, list.top, list.right, list.bottom)

        for (index in startIndex until endIndex) {
            val entry = materialEntries[index]
            val rowTop = list.top + ((index - startIndex) * rowHeight) - pixelOffset
            val rowBottom = rowTop + rowHeight
            val hovered = mouseX >= list.left && mouseX < list.right && mouseY >= rowTop && mouseY < rowBottom
            val selected = index == selectedMaterialIndex
            // Selection wins over hover, and hover wins over the alternating stripe.
            val background = when {
                selected -> 0xAA457BC2.toInt()
                hovered -> 0x55333E49
                index % 2 == 0 -> 0x33262626
                else -> 0x331B1B1B
            }
            graphics.fill(list.left + 4, rowTop, list.right - 10, rowBottom - 1, background)

            val itemName = entry.item.name
            // Shows the item's registry id, which can differ from the block id that the
            // replacement uses.
            val itemId = BuiltInRegistries.ITEM.getKey(entry.item).toString()
            graphics.drawString(font, itemName, list.left + 10, rowTop + 5, 0xFFF2F2F2.toInt(), false)
            val countText = Component.literal(entry.count.toString())
            val countWidth = font.width(countText)
            graphics.drawString(font, countText, list.right - 18 - countWidth, rowTop + 5, 0xFFF4D56A.toInt(), false)
            graphics.drawString(font, Component.literal(itemId), list.left + 140, rowTop + 5, 0xFF9C9C9C.toInt(), false)
        }

        graphics.disableScissor()
    }

    /**
     * Shows the selected material, or "-" when nothing is selected, plus the replace button. The
     * button is enabled only for block items.
     */
    private fun drawFooter(graphics: GuiGraphics, footer: Rect, mouseX: Int, mouseY: Int) {
        graphics.fill(footer.left, footer.top, footer.right, footer.bottom, 0xAA181818.toInt())

        val selected = selectedMaterial()
        val selectedItemName = selected?.item?.name?.string ?: "-"
        val selectedItemId = selected?.let { BuiltInRegistries.ITEM.getKey(it.item).toString() } ?: "-"
        graphics.drawString(font, Component.literal("選取建材: $selectedItemName"), footer.left + 10, footer.top + 8, 0xFFFFFFFF.toInt(), false)
        graphics.drawString(font, Component.literal(selectedItemId), footer.left + 10, footer.top + 22, 0xFFBDBDBD.toInt(), false)

        for (button in footerButtons()) {
            drawButton(graphics, button, mouseX, mouseY)
        }
    }

    /**
     * Dims the whole screen again, then draws the dialog body, its title bar (the top 24 px) and
     * its labels at fixed offsets from the dialog top.
     */
    private fun drawReplaceDialog(graphics: GuiGraphics, mouseX: Int, mouseY: Int) {
        val bounds = replaceDialogRect()
        val selected = selectedMaterial()
        val selectedItemId = selected?.let { BuiltInRegistries.ITEM.getKey(it.item).toString() } ?: "-"
        val dropdownPanel = replaceDropdownPanelRect()

        graphics.fill(0, 0, width, height, 0x66000000)
        graphics.fill(bounds.left, bounds.top, bounds.right, bounds.bottom, 0xEE111111.toInt())
        graphics.fill(bounds.left, bounds.top, bounds.right, bounds.top + 24, 0xFF202020.toInt())

        graphics.drawString(font, Component.literal("替換建材"), bounds.left + 10, bounds.top + 8, 0xFFFFFFFF.toInt(), false)

        graphics.drawString(font, Component.literal("目前建材"), bounds.left + 10, bounds.top + 34, 0xFFCCCCCC.toInt(), false)
        graphics.drawString(font, Component.literal(selectedItemId), bounds.left + 10, bounds.top + 48, 0xFFEAEAEA.toInt(), false)

        graphics.drawString(font, Component.literal("替換成"), bounds.left + 10, bounds.top + 78, 0xFFCCCCCC.toInt(), false)
        // The input box is hidden while the dropdown panel overlaps it
        if (!isOccludedByDropdown(replaceInputRect(), dropdownPanel)) {
            replacementField?.render(graphics, mouseX, mouseY, 0f)
        }
        drawValidation(graphics, bounds)

        // Suggestions are drawn after the input and the validation text so they cover both.
        // Buttons are drawn last.
        blockIdDropdown.drawSuggestions(graphics, font, replacementField, replacementInput(), mouseX, mouseY, replaceDropdownMaxRows())
        for (button in replaceDialogButtons()) {
            drawButton(graphics, button, mouseX, mouseY)
        }
    }

    /**
     * Worked example with 30 entries on a 252 px list: content is 540 px, maxScroll is 288 and the
     * track is 248 px. The thumb is 113 px with 135 px of travel, so scrollOffset 144 puts it 67
     * px down. The thumb is never shorter than 18 px.
     */
    private fun drawScrollbar(graphics: GuiGraphics, list: Rect) {
        val maxScroll = maxScroll()
        if (maxScroll <= 0) {
            return
        }

        val track = Rect(list.right - 6, list.top + 2, list.right - 3, list.bottom - 2)
        graphics.fill(track.left, track.top, track.right, track.bottom, 0x55333333)

        val viewport = track.bottom - track.top
        val contentHeight = (materialEntries.size * rowHeight).coerceAtLeast(1)
        val thumbHeight = (viewport.toFloat() / contentHeight * viewport).toInt().coerceAtLeast(18)
        val thumbTravel = (viewport - thumbHeight).coerceAtLeast(1)
        val thumbTop = track.top + ((scrollOffset.toFloat() / maxScroll) * thumbTravel).toInt()
        graphics.fill(track.left, thumbTop, track.right, thumbTop + thumbHeight, 0xAA7A7A7A.toInt())
    }

    /**
     * A disabled button never shows a hover state.
     */
    private fun drawButton(graphics: GuiGraphics, button: ButtonSpec, mouseX: Int, mouseY: Int) {
        val hover = button.enabled && button.bounds.contains(mouseX.toDouble(), mouseY.toDouble())
        val background = when {
            !button.enabled -> 0x55303030
            hover -> 0xCC4F83C6.toInt()
            else -> 0xAA2C2C2C.toInt()
        }
        graphics.fill(button.bounds.left, button.bounds.top, button.bounds.right, button.bounds.bottom, background)
        drawCenteredText(graphics, button.text, button.bounds, if (button.enabled) 0xFFFFFFFF.toInt() else 0xFF8A8A8A.toInt())
    }

    /**
     * Integer centring, so any odd leftover pixel goes to the right or bottom. Vertical centring
     * subtracts a fixed 8 px for the text.
     */
    private fun drawCenteredText(graphics: GuiGraphics, text: Component, rect: Rect, color: Int) {
        val textWidth = font.width(text)
        val textX = rect.left + ((rect.right - rect.left - textWidth) / 2)
        val textY = rect.top + ((rect.bottom - rect.top - 8) / 2)
        graphics.drawString(font, text, textX, textY, color, false)
    }

    /**
     * About two thirds of the width and three quarters of the height, clamped to 320–560 by
     * 250–460. On 854×480 this gives 560×364 at (147, 58).
     */
    private fun dialogRect(): Rect {
        val dialogWidth = (width * 0.66).toInt().coerceIn(320, 560)
        val dialogHeight = (height * 0.76).toInt().coerceIn(250, 460)
        val left = (width - dialogWidth) / 2
        val top = (height - dialogHeight) / 2
        return Rect(left, top, left + dialogWidth, top + dialogHeight)
    }

    private fun headerRect(dialog: Rect): Rect {
        return Rect(dialog.left, dialog.top, dialog.right, dialog.top + 42)
    }

    /**
     * Fills the gap between the 42 px header and the footer. It is inset 8 px and leaves 62 px at
     * the bottom for the footer.
     */
    private fun listRect(dialog: Rect): Rect {
        val margin = 8
        return Rect(dialog.left + margin, dialog.top + 50, dialog.right - margin, dialog.bottom - 62)
    }

    private fun footerRect(dialog: Rect): Rect {
        val margin = 8
        return Rect(dialog.left + margin, dialog.bottom - 56, dialog.right - margin, dialog.bottom - 10)
    }

    /**
     * The top is 54 px and the bottom 300 px below the outer dialog's top, whatever the outer
     * dialog's height.
     */
    private fun replaceDialogRect(): Rect {
        val dialog = dialogRect()
        val margin = 32
        return Rect(dialog.left + margin, dialog.top + 54, dialog.right - margin, dialog.top + 300)
    }

    private fun replaceDialogLayout(): BlockIdDialogLayout {
        val bounds = replaceDialogRect()
        return BlockIdDialogLayout(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    /**
     * BlockIdDialogLayout places the input 96 px below the replace dialog's top. The result is
     * copied into this file's own Rect type.
     */
    private fun replaceInputRect(): Rect {
        val rect = replaceDialogLayout().inputRect(replaceDialogRect().top + 96)
        return Rect(rect.left, rect.top, rect.right, rect.bottom)
    }

    private fun closeButtonRect(dialog: Rect): Rect {
        val size = 16
        return Rect(dialog.right - size - 8, dialog.top + 6, dialog.right - 8, dialog.top + 6 + size)
    }

    /**
     * Counts only fully fitting rows, at least 1, so a 252 px list holds 14 rows.
     */
    private fun visibleRowCount(): Int {
        val list = listRect(dialogRect())
        return ((list.bottom - list.top) / rowHeight).coerceAtLeast(1)
    }

    /**
     * Zero when all rows fit. For example, 10 entries need 180 px, which is less than 252, so the
     * list cannot scroll.
     */
    private fun maxScroll(): Int {
        val list = listRect(dialogRect())
        val contentHeight = materialEntries.size * rowHeight
        val viewport = list.bottom - list.top
        return (contentHeight - viewport).coerceAtLeast(0)
    }

    /**
     * scrollOffset 40 starts at index 2, with the rest (40 % 18 = 4 px) applied as pixelOffset.
     */
    private fun visibleStartIndex(): Int {
        return scrollOffset / rowHeight
    }

    /**
     * Uses the same start, row count and offset as drawMaterialList, so clicks land on the row
     * drawn under the pointer. The count is capped by the entries left and floored at 0, which
     * gives an empty list when there are no entries.
     */
    private fun materialRowRects(list: Rect): List<Rect> {
        val startIndex = visibleStartIndex()
        val visibleRows = (visibleRowCount() + 1).coerceAtMost(materialEntries.size - startIndex).coerceAtLeast(0)
        val pixelOffset = scrollOffset % rowHeight

        return (0 until visibleRows).map { row ->
            val rowTop = list.top + (row * rowHeight) - pixelOffset
            // Cut to the list, as the scissor cuts the drawn rows.
            Rect(list.left + 4, rowTop.coerceAtLeast(list.top), list.right - 10, (rowTop + rowHeight - 1).coerceAtMost(list.bottom))
        }
    }

    /**
     * Rebuilt on every call, so the enabled state always follows the current selection. Only a
     * BlockItem can be replaced.
     */
    private fun footerButtons(): List<ButtonSpec> {
        val footer = footerRect(dialogRect())
        val replaceText = Component.literal("替換這個建材")
        val replaceWidth = 108

        val replaceRect = Rect(
            footer.right - replaceWidth - 10,
            footer.top + 10,
            footer.right - 10,
            footer.top + 32
        )

        val selected = selectedMaterial()
        return listOf(
            ButtonSpec("replace", replaceText, replaceRect, selected?.item is BlockItem)
        )
    }

    /**
     * Both buttons are placed relative to the input's top. Confirm is enabled only when the
     * trimmed input is a known block id.
     */
    private fun replaceDialogButtons(): List<ButtonSpec> {
        val layout = replaceDialogLayout()
        val buttonTop = replaceInputRect().top
        val confirm = layout.confirmButtonRect(buttonTop)
        val cancel = layout.cancelButtonRect(buttonTop)
        return listOf(
            ButtonSpec("confirm", Component.literal("確認"), Rect(confirm.left, confirm.top, confirm.right, confirm.bottom), isReplacementInputValid()),
            ButtonSpec("cancel", Component.literal("取消"), Rect(cancel.left, cancel.top, cancel.right, cancel.bottom))
        )
    }

    private fun selectedMaterial(): MaterialEntry? {
        return materialEntries.getOrNull(selectedMaterialIndex)
    }

    /**
     * Clamps at both ends, so Up on the first row or Down on the last does nothing. An empty list
     * is ignored.
     */
    private fun moveSelection(delta: Int) {
        if (materialEntries.isEmpty()) {
            return
        }

        selectedMaterialIndex = (selectedMaterialIndex + delta).coerceIn(0, materialEntries.lastIndex)
        ensureSelectionVisible()
    }

    /**
     * Scrolls the least amount needed. With 14 rows, start 0 and selection 14, the offset becomes
     * (14-14+1)*18 = 18, which puts the selection on the last full row. A selection above the view
     * is aligned to the top.
     */
    private fun ensureSelectionVisible() {
        val visibleRows = visibleRowCount().coerceAtLeast(1)
        val startIndex = visibleStartIndex()
        when {
            selectedMaterialIndex < startIndex -> {
                scrollOffset = selectedMaterialIndex * rowHeight
                return
            }

            selectedMaterialIndex >= startIndex + visibleRows -> {
                scrollOffset = (selectedMaterialIndex - visibleRows + 1) * rowHeight
            }
        }
        scrollOffset = scrollOffset.coerceIn(0, maxScroll())
    }

    /**
     * Used by the keys and the wheel, so they can never scroll outside 0..maxScroll().
     */
    private fun scrollBy(delta: Int) {
        scrollOffset = (scrollOffset + delta).coerceIn(0, maxScroll())
    }

    /**
     * The flag is set before rebuildReplacementField so the field comes back visible and active,
     * and the field is then cleared and focused. A non-block item only logs a message, and the
     * dialog stays closed.
     */
    private fun openReplaceDialog() {
        val selected = selectedMaterial()
        if (selected?.item !is BlockItem) {
            Logger.msg("只能替換可放置的方塊建材")
            return
        }

        replaceDialogOpen = true
        blockIdDropdown.ensureOpen()
        rebuildReplacementField()
        replacementField?.value = ""
        replacementField?.isFocused = true
        setFocused(replacementField)
    }

    /**
     * The value is cleared before the rebuild, so the rebuild keeps it empty. The flag is cleared
     * first, so the field ends up hidden and inactive.
     */
    private fun closeReplaceDialog() {
        replaceDialogOpen = false
        blockIdDropdown.collapse()
        replacementField?.value = ""
        replacementField?.isFocused = false
        setFocused(null)
        rebuildReplacementField()
    }

    /**
     * Keeps the current text across rebuilds, so a resize does not lose what was typed. Only the
     * position and width follow the new layout.
     */
    private fun rebuildReplacementField() {
        val input = replaceInputRect()
        val currentValue = replacementField?.value.orEmpty()

        val field = replacementField ?: EditBox(
            font,
            input.left,
            input.top,
            input.right - input.left,
            input.bottom - input.top,
            Component.literal("minecraft:block_id")
        ).also { created ->
            addWidget(created)
        }

        field.x = input.left
        field.y = input.top
        field.width = input.right - input.left
        field.setMaxLength(255)
        if (field.value != currentValue) {
            field.value = currentValue
        }
        field.visible = replaceDialogOpen
        field.active = replaceDialogOpen

        replacementField = field
    }

    /**
     * Packs the separate key parts back into a KeyEvent so the field can handle them.
     */
    private fun handleReplacementFieldKeyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        val field = replacementField ?: return false
        return field.keyPressed(KeyEvent(keyCode, scanCode, modifiers))
    }

    /**
     * Builds a left-click event with no modifiers at the given position and passes it to the
     * field.
     */
    private fun handleReplacementFieldMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val field = replacementField ?: return false
        return field.mouseClicked(MouseButtonEvent(mouseX, mouseY, MouseButtonInfo(button, 0)), false)
    }

    /**
     * Blank input shows nothing. Only non-blank text missing from blockIds shows the red message.
     */
    private fun drawValidation(graphics: GuiGraphics, bounds: Rect) {
        val raw = replacementField?.value?.trim().orEmpty()
        if (raw.isNotBlank() && !isValidBlockId(raw)) {
            graphics.drawString(font, Component.literal("找不到替換方塊 ID").withStyle(ChatFormatting.RED), bounds.left + 10, bounds.top + 128, 0xFFFF7A7A.toInt(), false)
            return
        }
    }

    /**
     * Needs an exact, trimmed match that includes the namespace. For example, "minecraft:stone"
     * passes and "stone" alone does not.
     */
    private fun isReplacementInputValid(): Boolean {
        val raw = replacementField?.value?.trim().orEmpty()
        return raw.isNotBlank() && isValidBlockId(raw)
    }

    /**
     * Each guard returns quietly and leaves the dialog open. Enter can reach this with invalid
     * input, and resolveBlockState then stops it. The source is named by its block's registry id,
     * not the item id.
     */
    private fun applySelectedReplacement() {
        val selected = selectedMaterial() ?: return
        val sourceItem = selected.item as? BlockItem ?: return
        val replacementBlockId = replacementField?.value?.trim().orEmpty()
        val replacementState = resolveBlockState(replacementBlockId) ?: return
        val sourceBlock = sourceItem.block
        val sourceBlockId = BuiltInRegistries.BLOCK.getKey(sourceBlock).toString()
        if (!blueprintManager.replaceBlocksInBlueprint(blueprintFilename, sourceBlockId, replacementState)) {
            return
        }

        // Falls back to the current blueprint if the reload returns null.
        blueprint = blueprintManager.previewBlueprint(blueprintFilename) ?: blueprint
        materialEntries = buildMaterialEntries(blueprint)
        // The replaced material may vanish or merge into another entry, which shortens the list,
        // so the index is clamped back into range (0 when empty).
        selectedMaterialIndex = selectedMaterialIndex.coerceIn(0, (materialEntries.size - 1).coerceAtLeast(0))
        ensureSelectionVisible()
        closeReplaceDialog()
    }

    /**
     * Returns null for text that cannot be parsed or is not registered. Otherwise it returns the
     * block's default state, so no properties of the old block are carried over.
     */
    private fun resolveBlockState(blockId: String): BlockState? {
        val resourceLocation = Identifier.tryParse(blockId) ?: return null
        if (!BuiltInRegistries.BLOCK.containsKey(resourceLocation)) {
            return null
        }

        return BuiltInRegistries.BLOCK.getValue(resourceLocation).defaultBlockState()
    }

    /**
     * These helpers all pass the same input and row limit to the dropdown, which keeps its
     * suggestions, rects and panel consistent with each other.
     */
    private fun replaceDropdownMaxRows(): Int {
        return replaceDialogLayout().dropdownMaxRows(replacementField)
    }

    private fun replacementInput(): String {
        return replacementField?.value.orEmpty()
    }

    private fun replaceDropdownRects(): List<BlockIdDropdownController.Rect> {
        return blockIdDropdown.suggestionRects(replacementField, replacementInput(), replaceDropdownMaxRows())
    }

    private fun replaceDropdownSuggestions(): List<String> {
        return blockIdDropdown.suggestions(replacementInput(), replaceDropdownMaxRows())
    }

    private fun replaceDropdownPanelRect(): Rect? {
        val panel = blockIdDropdown.panelRect(replacementField, replacementInput(), replaceDropdownMaxRows()) ?: return null
        return Rect(panel.left, panel.top, panel.right, panel.bottom)
    }

    /**
     * No panel means nothing can cover the input.
     */
    private fun isOccludedByDropdown(bounds: Rect, dropdownPanel: Rect?): Boolean {
        return dropdownPanel != null && bounds.intersects(dropdownPanel)
    }

    /**
     * A linear search of the sorted list.
     */
    private fun isValidBlockId(value: String): Boolean {
        return value in blockIds
    }

    /**
     * A blueprint's stored item for a position wins over the block's own item. Positions that
     * resolve to air are skipped. The order is count descending, then display name. For example,
     * 40 dirt, 40 stone and 5 glass sort as dirt, stone, glass when sorted by name.
     */
    private fun buildMaterialEntries(blueprint: Blueprint): List<MaterialEntry> {
        val counts = LinkedHashMap<Item, Int>()
        for ((position, state) in blueprint.getAllBlocks()) {
            // Entries with a null position or state are skipped and not counted.
            if (position == null || state == null) {
                continue
            }
            val item = blueprint.getBlockItem(position) ?: state.block.asItem()
            if (item == Items.AIR) {
                continue
            }

            counts[item] = counts.getOrDefault(item, 0) + 1
        }

        return counts.entries
            .sortedWith(compareByDescending<Map.Entry<Item, Int>> { it.value }.thenBy { it.key.name.string })
            .map { MaterialEntry(it.key, it.value) }
    }
}
