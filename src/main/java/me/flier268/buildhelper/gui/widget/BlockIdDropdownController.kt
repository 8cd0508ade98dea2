/*
 * Drives an autocomplete dropdown of block ids shown below an EditBox. It filters and ranks a
 * fixed id list against the field's text, tracks a highlighted row, lays out one rectangle per row
 * under the field, and paints them. Each query method recomputes the suggestions from the input it
 * is given and returns nothing while collapsed, so ensureOpen must run before anything appears.
 * Callers should pass the same input and maxRows to moveSelection, currentSelection,
 * suggestionRects and drawSuggestions so that row indexes line up. collapse also resets the
 * highlight to the first row.
 */
package me.flier268.buildhelper.gui.widget

import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.EditBox
import net.minecraft.network.chat.Component

class BlockIdDropdownController(
    private val blockIds: List<String>,
    private val commonBlockIds: Set<String> = defaultCommonBlockIds,
) {
    /**
     * Index into the current suggestion list, not an id. It is not reset when the input changes,
     * so readers clamp it against the list they compute.
     */
    private var selectionIndex: Int = 0
    var expanded: Boolean = false
        private set

    fun ensureOpen() {
        expanded = true
    }

    fun collapse() {
        expanded = false
        selectionIndex = 0
    }

    /**
     * Wraps around through Kotlin's mod, which takes the divisor's sign: with 6 suggestions, 5 + 1
     * gives 0 and 0 - 1 gives 5.
     */
    fun moveSelection(delta: Int, input: String, maxRows: Int? = null) {
        val suggestions = currentSuggestions(input, maxRows)
        if (suggestions.isEmpty()) {
            return
        }
        selectionIndex = if (selectionIndex < 0) {
            if (delta > 0) 0 else suggestions.lastIndex
        } else {
            (selectionIndex + delta).mod(suggestions.size)
        }
    }

    /**
     * Does nothing if either argument is null. Putting the cursor and the highlight both at the
     * end leaves the new text unselected.
     */
    fun applySelection(field: EditBox?, value: String?) {
        val selected = value ?: return
        val targetField = field ?: return
        targetField.value = selected
        targetField.cursorPosition = selected.length
        targetField.setHighlightPos(selected.length)
    }

    fun suggestions(input: String, maxRows: Int? = null): List<String> = currentSuggestions(input, maxRows)

    fun currentSelection(input: String, maxRows: Int? = null): String? {
        val suggestions = currentSuggestions(input, maxRows)
        if (suggestions.isEmpty()) {
            return null
        }
        // A stale index is pulled into range, e.g. index 4 with only 2 suggestions yields the
        // second one.
        return suggestions.getOrNull(selectionIndex.coerceIn(0, suggestions.lastIndex))
    }

    fun suggestionRects(field: EditBox?, input: String, maxRows: Int? = null): List<Rect> {
        val activeField = field ?: return emptyList()
        // Rows stack with no gap between them. Row i's top is the field's bottom + 4 + 18 * i, so
        // for a field at y 20 with height 20, row 0 spans 44 to 62 and row 1 spans 62 to 80.
        return currentSuggestions(input, maxRows).indices.map { index ->
            val top = activeField.y + activeField.height + suggestionTopGap + (index * suggestionRowHeight)
            Rect(
                left = activeField.x,
                top = top,
                right = activeField.x + activeField.width,
                bottom = top + suggestionRowHeight,
            )
        }
    }

    fun panelRect(field: EditBox?, input: String, maxRows: Int? = null): Rect? {
        return dropdownPanelRect(suggestionRects(field, input, maxRows))
    }

    fun drawSuggestions(
        context: GuiGraphics,
        textRenderer: Font,
        field: EditBox?,
        input: String,
        mouseX: Int,
        mouseY: Int,
        maxRows: Int? = null,
    ) {
        val suggestions = currentSuggestions(input, maxRows)
        val rects = suggestionRects(field, input, maxRows)
        val panelRect = dropdownPanelRect(rects)
        if (panelRect != null) {
            // A dark translucent background, then a 1-pixel grey border drawn as four thin fills
            // along the panel edges.
            context.fill(panelRect.left, panelRect.top, panelRect.right, panelRect.bottom, 0xF0111111.toInt())
            context.fill(panelRect.left, panelRect.top, panelRect.right, panelRect.top + 1, 0xFF5A5A5A.toInt())
            context.fill(panelRect.left, panelRect.bottom - 1, panelRect.right, panelRect.bottom, 0xFF5A5A5A.toInt())
            context.fill(panelRect.left, panelRect.top, panelRect.left + 1, panelRect.bottom, 0xFF5A5A5A.toInt())
            context.fill(panelRect.right - 1, panelRect.top, panelRect.right, panelRect.bottom, 0xFF5A5A5A.toInt())
        }
        rects.forEachIndexed { index, rect ->
            val hovered = rect.contains(mouseX.toDouble(), mouseY.toDouble())
            // Clamped as in currentSelection, so the row drawn as selected is the one Enter applies.
            val selected = index == selectionIndex.coerceAtMost(suggestions.lastIndex)
            context.fill(
                rect.left,
                rect.top,
                rect.right,
                rect.bottom,
                if (hovered || selected) 0xCC4F83C6.toInt() else 0xF01A1A1A.toInt(),
            )
            // Text is inset 6 pixels right and 4 down inside the 18-pixel row. Colour -1 is opaque
            // white in ARGB.
            context.drawString(textRenderer, Component.literal(suggestions[index]), rect.left + 6, rect.top + 4, -1, false)
        }
    }

    data class Rect(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int,
    ) {
        /**
         * Right and bottom edges are excluded, so a point on the boundary between two adjacent
         * rows belongs only to the lower row.
         */
        fun contains(x: Double, y: Double): Boolean = x >= left && x < right && y >= top && y < bottom
    }

    /**
     * Spans from the first row's top to the last row's bottom, or null when there are no rows, as
     * when collapsed or when nothing matches.
     */
    private fun dropdownPanelRect(rects: List<Rect>): Rect? {
        val first = rects.firstOrNull() ?: return null
        val last = rects.lastOrNull() ?: return null
        return Rect(
            left = first.left,
            top = first.top,
            right = first.right,
            bottom = last.bottom,
        )
    }

    private fun currentSuggestions(input: String, maxRows: Int?): List<String> {
        if (!expanded) {
            return emptyList()
        }
        val normalizedInput = input.trim().lowercase()
        // Blank input lists up to six ids, common ones first and then alphabetically.
        val suggestions = if (normalizedInput.isBlank()) {
            blockIds.sortedWith(compareBy({ if (commonBlockIds.contains(it)) 0 else 1 }, { it })).take(6)
        } else {
            // Input without a namespace gets "minecraft:" added for the prefix test. For "stone",
            // "minecraft:stone_bricks" is a prefix match and ranks ahead of
            // "minecraft:cobblestone", which only contains the text.
            val prefix = if (normalizedInput.contains(":")) normalizedInput else "minecraft:$normalizedInput"
            // Rank prefix matches first, then common blocks, then earlier match position, then alphabetically
            blockIds.asSequence()
                .filter { it.startsWith(prefix) || it.contains(normalizedInput) }
                .sortedWith(
                    compareBy(
                        { if (it.startsWith(prefix)) 0 else 1 },
                        { if (commonBlockIds.contains(it)) 0 else 1 },
                        { it.indexOf(normalizedInput).coerceAtLeast(0) },
                        { it },
                    )
                )
                .take(6)
                .toList()
        }
        return if (maxRows == null) {
            suggestions
        } else {
            // Applied after the six-item limit, so maxRows can only shrink the list. A negative
            // value gives an empty list.
            suggestions.take(maxRows.coerceAtLeast(0))
        }
    }

    companion object {
        private const val suggestionRowHeight = 18
        private const val suggestionTopGap = 4
        /**
         * Used when no set is passed in. Ids in this set sort ahead of others with equal prefix
         * rank.
         */
        private val defaultCommonBlockIds = setOf(
            "minecraft:stone",
            "minecraft:cobblestone",
            "minecraft:dirt",
            "minecraft:grass_block",
            "minecraft:sand",
            "minecraft:gravel",
            "minecraft:oak_planks",
            "minecraft:spruce_planks",
            "minecraft:glass",
            "minecraft:stone_bricks",
            "minecraft:deepslate",
            "minecraft:cobbled_deepslate",
        )
    }
}
