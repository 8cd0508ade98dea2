/*
 * Computes rectangles for a dialog's text field, its two side buttons and a dropdown row limit
 * from the dialog's outer bounds. Content is inset 10px from each side.
 */
package me.flier268.buildhelper.gui.widget

import net.minecraft.client.gui.components.EditBox

class BlockIdDialogLayout(
    private val dialogLeft: Int,
    private val dialogTop: Int,
    private val dialogRight: Int,
    private val dialogBottom: Int
) {
    data class Rect(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    )

    private val contentLeft = dialogLeft + 10
    private val contentRight = dialogRight - 10
    private val sideButtonWidth = 64
    private val sideGap = 8
    private val fieldHeight = 24

    fun inputRect(top: Int): Rect {
        // Example: dialog 0..300 gives contentRight 290 and an input right edge of 290-64-8=218,
        // with the buttons at 226..290.
        val inputRight = contentRight - sideButtonWidth - sideGap
        return Rect(
            left = contentLeft,
            top = top,
            right = inputRight,
            bottom = top + fieldHeight
        )
    }

    fun confirmButtonRect(top: Int): Rect {
        return Rect(
            left = contentRight - sideButtonWidth,
            top = top,
            right = contentRight,
            bottom = top + 22
        )
    }

    /**
     * Stacked below confirm: confirm spans top..top+22 and cancel spans top+26..top+48, leaving a
     * 4px gap.
     */
    fun cancelButtonRect(top: Int): Rect {
        return Rect(
            left = contentRight - sideButtonWidth,
            top = top + 26,
            right = contentRight,
            bottom = top + 48
        )
    }

    // Number of 18px rows that fit between the field and the dialog's bottom edge
    fun dropdownMaxRows(field: EditBox?): Int {
        if (field == null) return 0
        // Example: dialogBottom 200 with a field at y 100, height 24 gives (190-128)/18 = 3 rows;
        // negative space clamps to 0.
        return ((dialogBottom - 10 - (field.y + field.height + 4)) / 18).coerceAtLeast(0)
    }
}
