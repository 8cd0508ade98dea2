/*
 * Runs a management screen for saved blueprints with three tabs: a blueprint list with details and
 * actions, a trash list for restoring or permanently deleting files, and a settings page that
 * toggles build options and edits block substitution rules. Input from keyPressed, mouseClicked,
 * mouseScrolled and charTyped goes first to an open replacement dialog, then to an open rename
 * dialog, and only then to the active tab. No layout is stored: every rectangle is recomputed from
 * the current width and height, so drawing and hit testing use the same numbers each frame.
 * Blueprint and trash lists are cached by refreshData and must be reloaded after any change made
 * through BlueprintManager. Substitution rules and toggles are read from the shared config on
 * every call.
 */
package me.flier268.buildhelper.gui

import java.nio.file.Files
import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.blueprint.Blueprint
import me.flier268.buildhelper.blueprint.BlueprintManager
import me.flier268.buildhelper.config.ConfigureHelper
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.gui.widget.BlockIdDialogLayout
import me.flier268.buildhelper.gui.widget.BlockIdDropdownController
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
import net.minecraft.client.input.MouseButtonEvent
import net.minecraft.client.input.MouseButtonInfo
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.world.level.block.state.BlockState
import org.lwjgl.glfw.GLFW

/**
 * parent is the screen that was showing when this instance was constructed, because the default
 * argument is evaluated at construction time; onClose returns to it.
 */
class BlueprintManagementScreen(private val parent: Screen? = Minecraft.getInstance().screen) :
    Screen(StaticString.BlueprintManagement.title()) {
    /**
     * Every file operation on this screen, such as load, rename, trash, restore, delete and block
     * replacement, goes through this manager, and its results are mirrored into the cached lists
     * by refreshData.
     */
    private val blueprintManager = BlueprintManager.getInstance()
    /**
     * Every registered block key is turned into its namespaced string and sorted once. The list
     * feeds the dropdown and also serves as the validation set, so the match is exact:
     * "minecraft:stone" is accepted, while "stone" is rejected.
     */
    private val blockIds = ArrayList(BuiltInRegistries.BLOCK.keySet()).map(Identifier::toString)
        .sorted()
    /**
     * A single dropdown serves both block id fields. Which field it follows is decided by
     * replacementAutocompleteTarget, through activeReplacementField.
     */
    private val blockIdDropdown = BlockIdDropdownController(blockIds)

    /**
     * The order of the entries sets the left-to-right order of the tab buttons and the order of
     * Tab-key cycling. Each entry's name is reused as its button id, so Tab.valueOf can map a
     * click back to the tab.
     */
    private enum class Tab(val title: String) {
        BLUEPRINTS("藍圖"),
        TRASH("垃圾桶"),
        SETTINGS("設定"),
    }

    /**
     * Screen-space rectangle that includes its left and top edges and excludes its right and
     * bottom edges. For example, Rect(0, 0, 10, 10) contains (9.5, 0) but not (10, 0).
     */
    private data class Rect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
        fun contains(x: Double, y: Double): Boolean {
            return x >= left && x < right && y >= top && y < bottom
        }

        fun contains(x: Int, y: Int): Boolean = contains(x.toDouble(), y.toDouble())

        /**
         * The comparisons are strict, so rectangles that only share an edge do not intersect.
         * Rect(0,0,10,10) and Rect(10,0,20,10) give false.
         */
        fun intersects(other: Rect): Boolean {
            return left < other.right && right > other.left && top < other.bottom && bottom > other.top
        }
    }

    /**
     * Describes one clickable button for a single frame. id is matched as a string by the action
     * handlers. A button with enabled false is drawn greyed out, and the click loops skip it.
     */
    private data class ButtonSpec(
        val id: String,
        val text: Component,
        val bounds: Rect,
        val enabled: Boolean = true,
    )

    /**
     * value is a copy of the config flag taken when the spec is built. Specs are rebuilt on every
     * draw and click, so they follow the config without any explicit refresh.
     */
    private data class ToggleSpec(
        val id: String,
        val text: Component,
        val value: Boolean,
        val bounds: Rect,
    )

    /**
     * isActive is computed inside refreshData. It keeps its value until the next refresh, even if
     * the manager's active blueprint changes in the meantime.
     */
    private data class BlueprintEntryData(
        val filename: String,
        val blueprint: Blueprint,
        val isActive: Boolean,
    )

    /**
     * A null editingIndex means a new rule is being added. blueprintFilename is set only for
     * BLUEPRINT_REPLACE, where it names the file that gets edited and is shown inside the dialog.
     */
    private data class ReplacementDialogState(
        val mode: ReplacementDialogMode,
        val editingIndex: Int? = null,
        val blueprintFilename: String? = null,
    )

    /**
     * originalFilename is the dialog's starting text, the name passed to renameBlueprint as the
     * source, and the value that an unchanged commit is compared with.
     */
    private data class RenameDialogState(
        val originalFilename: String,
    )

    private enum class ReplacementDialogMode {
        SUBSTITUTION_RULE,
        BLUEPRINT_REPLACE,
    }

    /**
     * Chooses which of the two dialog fields the dropdown reads from and writes to, and which
     * field Tab moves focus away from.
     */
    private enum class ReplacementFieldTarget {
        TARGET,
        REPLACEMENT,
    }

    private var selectedTab = Tab.BLUEPRINTS
    private var blueprints: List<BlueprintEntryData> = emptyList()
    private var trashedBlueprints: List<String> = emptyList()

    /**
     * Selection indices are absolute positions in their lists, not visible row numbers;
     * refreshData and the move helpers keep them in range.
     */
    private var selectedBlueprintIndex = 0
    private var selectedTrashIndex = 0

    private var selectedReplacementIndex = 0
    /**
     * Each scroll offset is the list index of the first visible row and is kept between 0 and the
     * matching max*Scroll value.
     */
    private var blueprintScrollOffset = 0
    private var trashScrollOffset = 0
    private var replacementScrollOffset = 0
    /**
     * A non-null renameDialog means the dialog is open. renameTextField is created once and reused
     * each time the dialog opens.
     */
    private var renameDialog: RenameDialogState? = null
    private var renameTextField: EditBox? = null

    /**
     * A non-null replacementDialog means the block id dialog is open. It takes input before the
     * rename dialog and before the tabs.
     */
    private var replacementDialog: ReplacementDialogState? = null
    private var replacementSourceField: EditBox? = null
    private var replacementValueField: EditBox? = null
    private var replacementAutocompleteTarget = ReplacementFieldTarget.TARGET

    /**
     * refreshData runs first so the lists and offsets exist. The rebuild calls that follow read
     * the dialog state to decide whether the fields are visible. Registering this instance lets
     * isBlueprintManagementScreen recognize it.
     */
    override fun init() {
        refreshData()
        rebuildRenameTextField()
        rebuildReplacementFields()
        lastBuiltScreen = this
    }

    /**
     * The event is unpacked into raw codes so the same handler can build fresh KeyEvents for the
     * EditBox widgets.
     */
    override fun keyPressed(input: KeyEvent): Boolean {
        if (handleKeyPressed(input.key, input.scancode, input.modifiers)) {
            return true
        }
        return super.keyPressed(input)
    }

    /**
     * The checks run in priority order: the replacement dialog, then the rename dialog, then the
     * tab keys. Each open dialog returns from inside its block, so keys never reach the tab list
     * behind it.
     */
    private fun handleKeyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Both fields receive the key before the switch. Their results matter only for keys the
        // switch does not handle itself.
        replacementDialog?.let { dialog ->
            val sourceHandled = handleReplacementFieldKeyPressed(replacementSourceField, keyCode, scanCode, modifiers)
            val valueHandled = handleReplacementFieldKeyPressed(replacementValueField, keyCode, scanCode, modifiers)
            when (keyCode) {
                // Escape closes only the dialog, not the whole screen.
                GLFW.GLFW_KEY_ESCAPE -> {
                    closeReplacementDialog()
                    return true
                }

                // The first Enter press accepts a highlighted
                // dropdown suggestion that differs from the typed text; only a press with nothing
                // new to accept commits the dialog.
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    val suggestion = blockIdDropdown.currentSelection(activeReplacementInput())
                    val field = activeReplacementField()
                    val input = field?.value?.trim().orEmpty()
                    // For example, with "minecraft:oak_pl" typed and "minecraft:oak_planks"
                    // highlighted, the first Enter fills the field and the second Enter commits
                    // the dialog.
                    if (!suggestion.isNullOrBlank() && input != suggestion) {
                        blockIdDropdown.applySelection(field, suggestion)
                        blockIdDropdown.collapse()
                        return true
                    }
                    commitReplacementDialog(dialog)
                    return true
                }

                // The Down and Up arrows reopen the dropdown and move its
                // highlight rather than the list selection behind the dialog.
                GLFW.GLFW_KEY_DOWN -> {
                    blockIdDropdown.ensureOpen()
                    blockIdDropdown.moveSelection(1, activeReplacementInput())
                    return true
                }

                GLFW.GLFW_KEY_UP -> {
                    blockIdDropdown.ensureOpen()
                    blockIdDropdown.moveSelection(-1, activeReplacementInput())
                    return true
                }

                // Inside the dialog Tab toggles focus between the two block id fields
                // instead of cycling tabs.
                GLFW.GLFW_KEY_TAB -> {
                    focusReplacementField(
                        if (replacementAutocompleteTarget == ReplacementFieldTarget.TARGET) {
                            ReplacementFieldTarget.REPLACEMENT
                        } else {
                            ReplacementFieldTarget.TARGET
                        },
                    )
                    return true
                }

                else -> return sourceHandled || valueHandled
            }
        }

        // Enter commits even while the confirm button is disabled; commitRename treats blank text
        // by closing the dialog without renaming.
        renameDialog?.let { dialog ->
            val handled = handleRenameTextFieldKeyPressed(keyCode, scanCode, modifiers)
            when (keyCode) {
                GLFW.GLFW_KEY_ESCAPE -> {
                    closeRenameDialog()
                    return true
                }

                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    commitRename(dialog)
                    return true
                }

                else -> return handled
            }
        }

        // Reached only when no dialog is open.
        when (keyCode) {
            GLFW.GLFW_KEY_ESCAPE -> {
                onClose()
                return true
            }

            GLFW.GLFW_KEY_TAB -> {
                // Wraps around: from SETTINGS (ordinal 2), (2 + 1) % 3 = 0 selects BLUEPRINTS.
                selectedTab = Tab.entries[(selectedTab.ordinal + 1) % Tab.entries.size]
                return true
            }

            // Arrow keys move whichever list the current tab shows, and the move helpers scroll it
            // to keep the selection visible.
            GLFW.GLFW_KEY_DOWN -> {
                when (selectedTab) {
                    Tab.BLUEPRINTS -> moveSelection(1, true)
                    Tab.TRASH -> moveSelection(1, false)
                    Tab.SETTINGS -> moveReplacementSelection(1)
                }
                return true
            }

            GLFW.GLFW_KEY_UP -> {
                when (selectedTab) {
                    Tab.BLUEPRINTS -> moveSelection(-1, true)
                    Tab.TRASH -> moveSelection(-1, false)
                    Tab.SETTINGS -> moveReplacementSelection(-1)
                }
                return true
            }
        }

        return false
    }

    /**
     * Draws back to front: dimmed backdrop, panel, title, tab bar, status line, tab content, then
     * any dialogs so they cover the tab underneath.
     */
    override fun render(context: GuiGraphics, mouseX: Int, mouseY: Int, delta: Float) {
        context.fill(0, 0, width, height, -0x55FAFAFB)
        val panel = panelRect()
        context.fill(panel.left, panel.top, panel.right, panel.bottom, -0x11EEEEEF)
        context.drawString(font, title, panel.left + 12, panel.top + 10, -1, false)

        drawTabBar(context, mouseX, mouseY)
        drawStatusSummary(context, panel)

        when (selectedTab) {
            Tab.BLUEPRINTS -> drawBlueprintTab(context, mouseX, mouseY)
            Tab.TRASH -> drawTrashTab(context, mouseX, mouseY)
            Tab.SETTINGS -> drawSettingsTab(context, mouseX, mouseY)
        }

        renameDialog?.let { dialog ->
            drawRenameDialog(context, dialog, mouseX, mouseY)
        }

        // Drawn after the rename dialog, so the replacement dialog appears on top if both are
        // somehow open.
        replacementDialog?.let { dialog ->
            drawReplacementDialog(context, dialog, mouseX, mouseY)
        }
    }

    override fun mouseClicked(click: MouseButtonEvent, doubled: Boolean): Boolean {
        if (handleMouseClicked(click.x, click.y, click.button())) {
            return true
        }
        return super.mouseClicked(click, doubled)
    }

    private fun handleMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button is handled here. Any other button goes straight to super, even
        // while a dialog is open.
        if (button != 0) {
            return false
        }

        // Suggestion rows are tested first because the dropdown panel can overlap the input fields
        // and the dialog buttons.
        replacementDialog?.let { dialog ->
            replacementAutocompleteRects().forEachIndexed { index, rect ->
                if (rect.contains(mouseX, mouseY)) {
                    // getOrNull covers a mismatch between the number of row rectangles and the
                    // number of suggestions, in which case a null selection is passed.
                    blockIdDropdown.applySelection(activeReplacementField(), replacementAutocompleteSuggestions().getOrNull(index))
                    blockIdDropdown.collapse()
                    return true
                }
            }

            if (replacementSourceInputRect().contains(mouseX, mouseY)) {
                // The click goes to the field widgets so the caret can be placed, and focus is
                // then set explicitly, which also retargets the dropdown.
                handleReplacementFieldMouseClicked(mouseX, mouseY, button)
                focusReplacementField(ReplacementFieldTarget.TARGET)
                return true
            }

            if (replacementValueInputRect().contains(mouseX, mouseY)) {
                handleReplacementFieldMouseClicked(mouseX, mouseY, button)
                focusReplacementField(ReplacementFieldTarget.REPLACEMENT)
                return true
            }

            for (action in replacementDialogButtons()) {
                if (action.bounds.contains(mouseX, mouseY) && action.enabled) {
                    when (action.id) {
                        "replacement_confirm" -> commitReplacementDialog(dialog)
                        "replacement_cancel" -> closeReplacementDialog()
                    }
                    return true
                }
            }

            // A click anywhere else inside or outside the dialog closes the suggestions and is
            // consumed, which makes the dialog modal.
            blockIdDropdown.collapse()
            return true
        }

        // The rename dialog is modal in the same way: a click on its field or buttons acts, and
        // every other left click is consumed at the end.
        renameDialog?.let { dialog ->
            if (handleRenameTextFieldMouseClicked(mouseX, mouseY, button)) {
                return true
            }

            for (action in renameDialogButtons(dialog)) {
                if (action.bounds.contains(mouseX, mouseY) && action.enabled) {
                    when (action.id) {
                        "rename_confirm" -> commitRename(dialog)
                        "rename_cancel" -> closeRenameDialog()
                    }
                    return true
                }
            }

            return true
        }

        // Tab buttons are checked before tab content, so they always switch tabs when no dialog is
        // open.
        for (tab in tabButtons()) {
            if (tab.bounds.contains(mouseX, mouseY)) {
                selectedTab = Tab.valueOf(tab.id)
                return true
            }
        }

        when (selectedTab) {
            Tab.BLUEPRINTS -> {
                listRowRects().forEachIndexed { index, row ->
                    if (row.contains(mouseX, mouseY)) {
                        // Row rectangles are only built for rows that have entries, so offset +
                        // index never goes past the last item. With offset 3, five blueprints and
                        // eight possible rows, only two rows exist.
                        selectedBlueprintIndex = blueprintScrollOffset + index
                        ensureBlueprintSelectionVisible()
                        return true
                    }
                }

                for (action in blueprintActionButtons()) {
                    if (action.enabled && action.bounds.contains(mouseX, mouseY)) {
                        handleBlueprintAction(action.id)
                        return true
                    }
                }
            }

            Tab.TRASH -> {
                trashListRowRects().forEachIndexed { index, row ->
                    if (row.contains(mouseX, mouseY)) {
                        selectedTrashIndex = trashScrollOffset + index
                        ensureTrashSelectionVisible()
                        return true
                    }
                }

                for (action in trashActionButtons()) {
                    if (action.enabled && action.bounds.contains(mouseX, mouseY)) {
                        handleTrashAction(action.id)
                        return true
                    }
                }
            }

            Tab.SETTINGS -> {
                // On the settings tab, rule rows are tested first, then the add, edit and remove
                // buttons, then the toggle rows.
                replacementListRowRects().forEachIndexed { index, row ->
                    val ruleIndex = replacementScrollOffset + index
                    if (row.contains(mouseX, mouseY)) {
                        selectedReplacementIndex = ruleIndex
                        ensureReplacementSelectionVisible()
                        return true
                    }
                }

                for (action in replacementActionButtons()) {
                    if (action.enabled && action.bounds.contains(mouseX, mouseY)) {
                        handleReplacementAction(action.id)
                        return true
                    }
                }

                for (toggle in settingsToggleSpecs()) {
                    if (toggle.bounds.contains(mouseX, mouseY)) {
                        handleSettingToggle(toggle.id)
                        return true
                    }
                }
            }
        }

        return false
    }

    override fun mouseScrolled(
        mouseX: Double,
        mouseY: Double,
        horizontalAmount: Double,
        verticalAmount: Double,
    ): Boolean {
        if (handleMouseScrolled(mouseX, mouseY, verticalAmount)) {
            return true
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount)
    }

    private fun handleMouseScrolled(mouseX: Double, mouseY: Double, amount: Double): Boolean {
        // Scrolling over the suggestion rows moves the dropdown highlight instead of a list: a
        // positive amount (wheel up) moves up one entry, and any other amount moves down one.
        if (replacementDialog != null && replacementAutocompleteRects().any { it.contains(mouseX, mouseY) }) {
            blockIdDropdown.ensureOpen()
            blockIdDropdown.moveSelection(if (amount > 0) -1 else 1, activeReplacementInput())
            return true
        }

        when (selectedTab) {
            Tab.BLUEPRINTS -> {
                if (!listRect().contains(mouseX, mouseY)) {
                    return false
                }
                // amount.toInt() truncates, so a delta of 1.0 moves one row and 0.5 moves none.
                // Subtracting it makes wheel-up show earlier rows, and the clamp stops at either
                // end.
                blueprintScrollOffset = (blueprintScrollOffset - amount.toInt()).coerceIn(0, maxBlueprintScroll())
                return true
            }

            Tab.TRASH -> {
                if (!listRect().contains(mouseX, mouseY)) {
                    return false
                }
                trashScrollOffset = (trashScrollOffset - amount.toInt()).coerceIn(0, maxTrashScroll())
                return true
            }

            Tab.SETTINGS -> {
                if (!replacementListRect().contains(mouseX, mouseY)) {
                    return false
                }
                replacementScrollOffset =
                    (replacementScrollOffset - amount.toInt()).coerceIn(0, maxReplacementScroll())
                return true
            }
        }
    }

    override fun onClose() {
        Minecraft.getInstance().setScreen(parent)
    }

    /**
     * Dialog rectangles depend on width and height, so the rename field is moved to the recomputed
     * position.
     */
    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        rebuildRenameTextField()
    }

    private fun drawTabBar(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        for (button in tabButtons()) {
            val selected = button.id == selectedTab.name
            val hovered = button.bounds.contains(mouseX, mouseY)
            // A selected tab keeps its highlight colour even while the mouse is over it, because
            // the selected case is checked first.
            val fill = when {
                selected -> -0x33B07C3A
                hovered -> 0x66404040
                else -> 0x55242424
            }
            context.fill(button.bounds.left, button.bounds.top, button.bounds.right, button.bounds.bottom, fill)
            drawCenteredText(context, button.text, button.bounds, -1)
        }
    }

    private fun drawStatusSummary(context: GuiGraphics, panel: Rect) {
        // Read live from the manager on every frame instead of from the cached list, so the status
        // line is current even before a refresh.
        val active = blueprintManager.getActiveBlueprint()
        val message = if (active == null) {
            Component.literal("目前未啟用藍圖").withStyle(ChatFormatting.GRAY)
        } else {
            val pos = blueprintManager.getPlacementPosition()
            val lock = if (blueprintManager.isPlacementLocked()) "已固定" else "可移動"
            Component.literal("目前啟用: ${active.name ?: "-"}  位置: ${formatPos(pos)}  $lock")
                .withStyle(ChatFormatting.GREEN)
        }
        context.drawString(font, message, panel.left + 12, panel.top + 28, -0x1F1F20, false)
    }

    private fun drawBlueprintTab(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        drawListPanel(
            context,
            mouseX,
            mouseY,
            blueprints.map(BlueprintEntryData::filename),
            selectedBlueprintIndex,
            blueprintScrollOffset,
        )

        val detail = detailRect()
        context.fill(detail.left, detail.top, detail.right, detail.bottom, 0x55202020)
        if (blueprints.isEmpty()) {
            context.drawString(
                font,
                StaticString.BlueprintManagement.noBlueprintsFound(),
                detail.left + 12,
                detail.top + 12,
                -0x1F1F20,
                false,
            )
            return
        }

        // The null case is reached only if the index is out of range; refreshData and the move
        // helpers keep it within the list.
        val selected = selectedBlueprint() ?: return
        var y = detail.top + 12
        val lines = listOf(
            "檔名: ${selected.filename}",
            "名稱: ${selected.blueprint.name ?: "-"}",
            "尺寸: ${selected.blueprint.size.x} x ${selected.blueprint.size.y} x ${selected.blueprint.size.z}",
            "方塊數量: ${selected.blueprint.blockCount}",
            "旋轉: ${selected.blueprint.getTransformSummary()}",
            "鏡像: X=${selected.blueprint.isMirrorX}, Y=${selected.blueprint.isMirrorY}, Z=${selected.blueprint.isMirrorZ}",
            if (selected.isActive) "狀態: 已啟用" else "狀態: 尚未啟用",
        )
        for (line in lines) {
            context.drawString(font, Component.literal(line), detail.left + 12, y, -0x151516, false)
            y += 14
        }

        context.drawString(
            font,
            Component.literal("操作"),
            detail.left + 12,
            y + 4,
            -1,
            false,
        )

        for (button in blueprintActionButtons()) {
            drawButton(context, button, mouseX, mouseY)
        }
    }

    /**
     * Same layout as the blueprint tab: the shared list panel on the left and the details of the
     * selected file with two buttons on the right.
     */
    private fun drawTrashTab(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        drawListPanel(
            context,
            mouseX,
            mouseY,
            trashedBlueprints,
            selectedTrashIndex,
            trashScrollOffset,
        )

        val detail = detailRect()
        context.fill(detail.left, detail.top, detail.right, detail.bottom, 0x55202020)
        if (trashedBlueprints.isEmpty()) {
            context.drawString(
                font,
                StaticString.BlueprintManagement.trashEmpty(),
                detail.left + 12,
                detail.top + 12,
                -0x1F1F20,
                false,
            )
            return
        }

        val selected = selectedTrash() ?: return
        context.drawString(
            font,
            Component.literal("檔案: $selected"),
            detail.left + 12,
            detail.top + 12,
            -0x151516,
            false,
        )
        context.drawString(
            font,
            Component.literal("可還原或永久刪除"),
            detail.left + 12,
            detail.top + 28,
            -0x424243,
            false,
        )

        for (button in trashActionButtons()) {
            drawButton(context, button, mouseX, mouseY)
        }
    }

    private fun drawSettingsTab(context: GuiGraphics, mouseX: Int, mouseY: Int) {
        // This rectangle is also computed in settingsToggleSpecs and replacementListRect; all
        // three copies must match or hit testing drifts away from what is drawn.
        val list = Rect(contentLeft(), panelRect().top + 64, panelRect().right - 24, panelRect().bottom - 18)
        context.fill(list.left, list.top, list.right, list.bottom, 0x55202020)
        context.drawString(
            font,
            Component.literal("藍圖建築設定"),
            list.left + 12,
            list.top + 12,
            -1,
            false,
        )

        for (toggle in settingsToggleSpecs()) {
            val hovered = toggle.bounds.contains(mouseX, mouseY)
            context.fill(
                toggle.bounds.left,
                toggle.bounds.top,
                toggle.bounds.right,
                toggle.bounds.bottom,
                if (hovered) 0x66404040 else 0x44242424,
            )
            context.drawString(font, toggle.text, toggle.bounds.left + 10, toggle.bounds.top + 6, -0x0D0D0E, false)

            // The ON/OFF text is right-aligned by measuring it: x = right - textWidth - 10.
            val value = if (toggle.value) Component.literal("ON") else Component.literal("OFF")
            val valueWidth = font.width(value)
            context.drawString(
                font,
                value,
                toggle.bounds.right - valueWidth - 10,
                toggle.bounds.top + 6,
                if (toggle.value) -0x812C82 else -0x1F7576,
                false,
            )
        }

        val replacementHeaderY = (settingsToggleSpecs().maxOfOrNull { it.bounds.bottom } ?: list.top) + 22
        context.drawString(
            font,
            Component.literal("替代方塊規則"),
            list.left + 12,
            replacementHeaderY,
            -1,
            false,
        )
        context.drawString(
            font,
            Component.literal("例如 stone -> cobblestone，建造時會接受替代方塊並優先使用它"),
            list.left + 12,
            replacementHeaderY + 12,
            -0x424243,
            false,
        )
        val replacementList = replacementListRect()
        context.fill(replacementList.left, replacementList.top, replacementList.right, replacementList.bottom, 0x44202020)
        drawReplacementRules(context, replacementList, mouseX, mouseY)
        for (button in replacementActionButtons()) {
            drawButton(context, button, mouseX, mouseY)
        }
    }

    private fun drawReplacementRules(context: GuiGraphics, list: Rect, mouseX: Int, mouseY: Int) {
        val rules = currentReplacementRules()
        if (rules.isEmpty()) {
            context.drawString(
                font,
                Component.literal("尚未設定替代規則"),
                list.left + 10,
                list.top + 10,
                -0x424243,
                false,
            )
            return
        }

        // Only rows from the scroll offset onward are drawn, up to visibleRows or the end of the
        // rules. With 6 rules, 4 visible rows and offset 2, indices 2 to 5 fill rows 0 to 3.
        val visibleRows = replacementVisibleRowCount(list)
        val endIndex = (replacementScrollOffset + visibleRows).coerceAtMost(rules.size)
        for (index in replacementScrollOffset until endIndex) {
            val row = replacementListRowRect(list, index - replacementScrollOffset)
            val hovered = row.contains(mouseX, mouseY)
            val selectedRow = index == selectedReplacementIndex
            val fill = when {
                selectedRow -> -0x55BA843E
                hovered -> 0x553C3C3C
                index % 2 == 0 -> 0x33242424
                else -> 0x331A1A1A
            }
            context.fill(row.left, row.top, row.right, row.bottom, fill)

            val rule = rules[index]
            val label = "${rule.targetBlockId} -> ${rule.replacementBlockId}"
            context.drawString(font, Component.literal(label), row.left + 8, row.top + 5, -0x0D0D0E, false)
        }

        // The scrollbar appears only when there are more rules than rows.
        if (rules.size > visibleRows) {
            drawListScrollbar(context, list, rules.size, replacementScrollOffset, visibleRows)
        }
    }

    /**
     * The buttons are 68 pixels wide with 8-pixel gaps, placed 8 pixels under the rule list. Edit
     * and remove are enabled only while the selected index points at an existing rule.
     */
    private fun replacementActionButtons(): List<ButtonSpec> {
        val list = replacementListRect()
        val selected = currentReplacementRules().getOrNull(selectedReplacementIndex)
        val top = list.bottom + 8
        return listOf(
            ButtonSpec("replacement_add", Component.literal("新增"), Rect(list.left, top, list.left + 68, top + 20)),
            ButtonSpec(
                "replacement_edit",
                Component.literal("編輯"),
                Rect(list.left + 76, top, list.left + 144, top + 20),
                selected != null,
            ),
            ButtonSpec(
                "replacement_remove",
                Component.literal("刪除"),
                Rect(list.left + 152, top, list.left + 220, top + 20),
                selected != null,
            ),
        )
    }

    /**
     * The full-screen translucent fill covers the tab underneath, and the dialog box and its title
     * bar are drawn over it.
     */
    private fun drawRenameDialog(context: GuiGraphics, dialog: RenameDialogState, mouseX: Int, mouseY: Int) {
        val bounds = renameDialogRect()
        context.fill(0, 0, width, height, 0x66000000)
        context.fill(bounds.left, bounds.top, bounds.right, bounds.bottom, -0x11EEEEEF)
        context.fill(bounds.left, bounds.top, bounds.right, bounds.top + 24, -0xDFDFE0)
        context.drawString(
            font,
            Component.literal("重新命名藍圖"),
            bounds.left + 10,
            bounds.top + 8,
            -1,
            false,
        )
        context.drawString(
            font,
            Component.literal("原檔名: ${dialog.originalFilename}"),
            bounds.left + 10,
            bounds.top + 34,
            -0x333334,
            false,
        )

        // The text field is drawn here by hand because it is registered with addWidget only, not
        // as a renderable.
        renameTextField?.render(context, mouseX, mouseY, 0f)

        for (button in renameDialogButtons(dialog)) {
            drawButton(context, button, mouseX, mouseY)
        }
    }

    private fun drawReplacementDialog(
        context: GuiGraphics,
        dialog: ReplacementDialogState,
        mouseX: Int,
        mouseY: Int,
    ) {
        // The dropdown panel is measured before drawing so that fields lying under it can be
        // skipped.
        val bounds = replacementDialogRect()
        val valueInput = replacementValueInputRect()
        val dropdownPanel = activeReplacementDropdownPanelRect()
        context.fill(0, 0, width, height, 0x66000000)
        context.fill(bounds.left, bounds.top, bounds.right, bounds.bottom, -0x11EEEEEF)
        context.fill(bounds.left, bounds.top, bounds.right, bounds.top + 24, -0xDFDFE0)
        context.drawString(
            font,
            Component.literal(
                when (dialog.mode) {
                    ReplacementDialogMode.SUBSTITUTION_RULE -> if (dialog.editingIndex == null) "新增替代方塊規則" else "編輯替代方塊規則"
                    ReplacementDialogMode.BLUEPRINT_REPLACE -> "修改藍圖方塊"
                },
            ),
            bounds.left + 10,
            bounds.top + 8,
            -1,
            false,
        )
        context.drawString(
            font,
            Component.literal("藍圖要求"),
            bounds.left + 10,
            bounds.top + 34,
            -0x333334,
            false,
        )
        context.drawString(
            font,
            Component.literal(
                when (dialog.mode) {
                    ReplacementDialogMode.SUBSTITUTION_RULE -> "改用方塊"
                    ReplacementDialogMode.BLUEPRINT_REPLACE -> "改成方塊"
                },
            ),
            bounds.left + 10,
            valueInput.top - 14,
            -0x333334,
            false,
        )

        dialog.blueprintFilename?.let {
            context.drawString(
                font,
                Component.literal("藍圖: $it"),
                bounds.left + 10,
                bounds.top + 128,
                -0x424243,
                false,
            )
        }

        // A field whose rectangle intersects the open dropdown panel is not drawn, so the
        // suggestions drawn later are not mixed with field text. With no panel, both fields are
        // drawn.
        if (!isOccludedByDropdown(replacementSourceInputRect(), dropdownPanel)) {
            replacementSourceField?.render(context, mouseX, mouseY, 0f)
        }
        if (!isOccludedByDropdown(replacementValueInputRect(), dropdownPanel)) {
            replacementValueField?.render(context, mouseX, mouseY, 0f)
        }

        drawReplacementDialogValidation(context, bounds)
        // Suggestions are drawn after the fields and the validation line and before the buttons,
        // using the same field, text and row limit as the click and scroll hit tests.
        blockIdDropdown.drawSuggestions(
            context,
            font,
            activeReplacementField(),
            activeReplacementInput(),
            mouseX,
            mouseY,
            replacementDropdownMaxRows(),
        )

        for (button in replacementDialogButtons()) {
            drawButton(context, button, mouseX, mouseY)
        }
    }

    /**
     * Shared by the blueprint and trash tabs. It takes plain strings, the selected index and the
     * scroll offset, so both lists draw and scroll the same way.
     */
    private fun drawListPanel(
        context: GuiGraphics,
        mouseX: Int,
        mouseY: Int,
        entries: List<String>,
        selectedIndex: Int,
        scrollOffset: Int,
    ) {
        val list = listRect()
        context.fill(list.left, list.top, list.right, list.bottom, 0x55202020)
        if (entries.isEmpty()) {
            return
        }

        val rows = visibleRowCount(list)
        val start = scrollOffset
        // end is capped by the list size. With 10 entries, offset 6 and 8 rows, indices 6 to 9 are
        // drawn.
        val end = (start + rows).coerceAtMost(entries.size)
        for (index in start until end) {
            val row = listRowRect(list, index - start)
            val hovered = row.contains(mouseX, mouseY)
            val selected = index == selectedIndex
            val fill = when {
                selected -> -0x55BA843E
                hovered -> 0x663C3C3C
                index % 2 == 0 -> 0x33242424
                else -> 0x331A1A1A
            }
            context.fill(row.left, row.top, row.right, row.bottom, fill)
            context.drawString(font, Component.literal(entries[index]), row.left + 8, row.top + 5, -0x0D0D0E, false)
        }

        if (entries.size > rows) {
            drawListScrollbar(context, list, entries.size, scrollOffset, rows)
        }
    }

    /**
     * Does nothing when no blueprint is selected, even for actions whose buttons are enabled
     * without a selection.
     */
    private fun handleBlueprintAction(actionId: String) {
        val selected = selectedBlueprint() ?: return
        when (actionId) {
            "rename" -> openRenameDialog(selected.filename)

            "unlock" -> {
                blueprintManager.unlockPlacement()
                refreshData()
            }

            "load" -> {
                // A failed load returns null and nothing else happens, with no message.
                val loaded = blueprintManager.loadBlueprint(selected.filename)
                if (loaded != null) {
                    blueprintManager.setActiveBlueprint(loaded)
                    // The placement moves only when a player exists. The screen then switches to
                    // blueprint build mode and refreshes so that isActive flags and the load
                    // button label follow the new active blueprint.
                    Minecraft.getInstance().player?.let(blueprintManager::movePlacementNearPlayer)
                    switchToBlueprintBuildMode()
                    Logger.msg("已加載並啟用藍圖: ${selected.filename}")
                    refreshData()
                }
            }

            "trash" -> {
                // On success the file has left the list, and refreshData reselects by name,
                // falling back to index 0.
                if (blueprintManager.moveBlueprintToTrash(selected.filename)) {
                    refreshData()
                } else {
                    Logger.msg("無法將藍圖移至垃圾桶: ${selected.filename}")
                }
            }

            "materials" -> {
                // The material list screen gets this screen as its parent, so leaving it returns
                // here.
                openMaterialListScreen(selected.filename, selected.blueprint)
            }

            "move_near" -> {
                Minecraft.getInstance().player?.let(blueprintManager::movePlacementNearPlayer)
                refreshData()
            }
        }
    }

    /**
     * The list is refreshed after restore or delete whether or not the call worked, so it matches
     * what the manager reports.
     */
    private fun handleTrashAction(actionId: String) {
        val selected = selectedTrash() ?: return
        when (actionId) {
            "restore" -> {
                if (!blueprintManager.restoreBlueprintFromTrash(selected)) {
                    Logger.msg("還原藍圖失敗: $selected")
                }
                refreshData()
            }

            "delete" -> {
                if (!blueprintManager.deleteBlueprintFromTrash(selected)) {
                    Logger.msg("永久刪除藍圖失敗: $selected")
                }
                refreshData()
            }
        }
    }

    /**
     * Flips one config flag and saves at once. An unknown id changes nothing but still triggers a
     * save.
     */
    private fun handleSettingToggle(toggleId: String) {
        val configure = BuildHelperCommon.instance.configure
        val config = configure.config
        when (toggleId) {
            "auto_clean" -> config.autoCleanBlueprintMismatches = !config.autoCleanBlueprintMismatches
            "configure_during_build" -> config.configureDuringBuild = !config.configureDuringBuild
            "auto_clear_surplus" -> config.autoClearBlueprintSurplusBlocks = !config.autoClearBlueprintSurplusBlocks
            "cleanup_supports" -> config.cleanupSupportsWhenIdle = !config.cleanupSupportsWhenIdle
        }
        configure.saveSetting()
    }

    private fun handleReplacementAction(actionId: String) {
        when (actionId) {
            "replacement_add" -> openReplacementDialog(null)
            "replacement_edit" -> openReplacementDialog(selectedReplacementIndex)
            "replacement_remove" -> removeSelectedReplacementRule()
        }
    }

    /**
     * Blank text or a name with illegal characters closes the dialog without renaming. An
     * unchanged name closes it without calling the manager. A failed rename is logged, and the
     * dialog closes either way before the lists reload.
     */
    private fun commitRename(dialog: RenameDialogState) {
        val normalized = normalizeFilenameInput(renameTextField?.value) ?: run {
            closeRenameDialog()
            return
        }
        if (normalized == dialog.originalFilename) {
            closeRenameDialog()
            return
        }
        if (!blueprintManager.renameBlueprint(dialog.originalFilename, normalized)) {
            Logger.msg("重新命名藍圖失敗: ${dialog.originalFilename} -> $normalized")
        }
        closeRenameDialog()
        refreshData()
    }

    /**
     * The selected names are captured before the lists are replaced, so the same files stay
     * selected after reordering. Files whose preview cannot be loaded are left out of the list.
     */
    private fun refreshData() {
        ensureBlueprintDirectory()

        val currentBlueprint = selectedBlueprint()?.filename
        val currentTrash = selectedTrash()

        blueprints = blueprintManager.listAvailableBlueprintNames()
            .filterNotNull()
            .mapNotNull { filename ->
                blueprintManager.previewBlueprint(filename)?.let { blueprint ->
                    BlueprintEntryData(filename, blueprint, isBlueprintActive(filename, blueprint))
                }
            }
        trashedBlueprints = blueprintManager.listTrashedBlueprintNames().filterNotNull()

        val blueprintIndex = blueprints.indexOfFirst { it.filename == currentBlueprint }
        // If the previously selected file is gone, the selection falls back to the first entry.
        selectedBlueprintIndex = if (blueprintIndex >= 0) blueprintIndex else 0
        val trashIndex = trashedBlueprints.indexOf(currentTrash)
        selectedTrashIndex = if (trashIndex >= 0) trashIndex else 0
        // Offsets are clamped to the new sizes first and then adjusted so each selection is on
        // screen.
        blueprintScrollOffset = blueprintScrollOffset.coerceIn(0, maxBlueprintScroll())
        trashScrollOffset = trashScrollOffset.coerceIn(0, maxTrashScroll())
        replacementScrollOffset = replacementScrollOffset.coerceIn(0, maxReplacementScroll())
        // With no rules the range is 0..0, so the index becomes 0 while pointing at nothing.
        selectedReplacementIndex = selectedReplacementIndex.coerceIn(0, (currentReplacementRules().size - 1).coerceAtLeast(0))
        ensureBlueprintSelectionVisible()
        ensureTrashSelectionVisible()
        ensureReplacementSelectionVisible()
    }

    /**
     * Does nothing when the manager reports no directory. Failures to create it are logged, not
     * thrown.
     */
    private fun ensureBlueprintDirectory() {
        val dir = blueprintManager.blueprintDirectory ?: return
        try {
            if (!Files.exists(dir)) {
                Files.createDirectories(dir)
            }
        } catch (ex: Exception) {
            Logger.msg("無法創建藍圖目錄: ${ex.message}")
        }
    }

    /**
     * An empty list is left alone, because coerceIn(0, -1) would throw. Otherwise the index is
     * clamped to the ends with no wrap-around.
     */
    private fun moveSelection(delta: Int, blueprint: Boolean) {
        if (blueprint) {
            if (blueprints.isEmpty()) return
            selectedBlueprintIndex = (selectedBlueprintIndex + delta).coerceIn(0, blueprints.lastIndex)
            ensureBlueprintSelectionVisible()
        } else {
            if (trashedBlueprints.isEmpty()) return
            selectedTrashIndex = (selectedTrashIndex + delta).coerceIn(0, trashedBlueprints.lastIndex)
            ensureTrashSelectionVisible()
        }
    }

    private fun moveReplacementSelection(delta: Int) {
        val rules = currentReplacementRules()
        if (rules.isEmpty()) {
            return
        }
        selectedReplacementIndex = (selectedReplacementIndex + delta).coerceIn(0, rules.lastIndex)
        ensureReplacementSelectionVisible()
    }

    /**
     * Scrolls just enough to show the selection. With selection 10, offset 0 and 8 visible rows,
     * the offset becomes 10 - 8 + 1 = 3, so rows 3 to 10 are shown.
     */
    private fun ensureBlueprintSelectionVisible() {
        val visible = visibleRowCount(listRect())
        if (selectedBlueprintIndex < blueprintScrollOffset) {
            blueprintScrollOffset = selectedBlueprintIndex
        }
        if (selectedBlueprintIndex >= blueprintScrollOffset + visible) {
            blueprintScrollOffset = selectedBlueprintIndex - visible + 1
        }
        blueprintScrollOffset = blueprintScrollOffset.coerceIn(0, maxBlueprintScroll())
    }

    private fun ensureTrashSelectionVisible() {
        val visible = visibleRowCount(listRect())
        if (selectedTrashIndex < trashScrollOffset) {
            trashScrollOffset = selectedTrashIndex
        }
        if (selectedTrashIndex >= trashScrollOffset + visible) {
            trashScrollOffset = selectedTrashIndex - visible + 1
        }
        trashScrollOffset = trashScrollOffset.coerceIn(0, maxTrashScroll())
    }

    private fun ensureReplacementSelectionVisible() {
        val visible = replacementVisibleRowCount(replacementListRect())
        if (selectedReplacementIndex < replacementScrollOffset) {
            replacementScrollOffset = selectedReplacementIndex
        }
        if (selectedReplacementIndex >= replacementScrollOffset + visible) {
            replacementScrollOffset = selectedReplacementIndex - visible + 1
        }
        replacementScrollOffset = replacementScrollOffset.coerceIn(0, maxReplacementScroll())
    }

    private fun selectedBlueprint(): BlueprintEntryData? = blueprints.getOrNull(selectedBlueprintIndex)

    private fun selectedTrash(): String? = trashedBlueprints.getOrNull(selectedTrashIndex)

    /**
     * The buttons are 88 pixels wide with a 6-pixel gap, so x = left + index * 94. Their ids are
     * the enum names, which Tab.valueOf turns back into tabs.
     */
    private fun tabButtons(): List<ButtonSpec> {
        val panel = panelRect()
        val top = panel.top + 44
        val left = panel.left + 12
        val width = 88
        val height = 20
        val gap = 6
        return Tab.entries.mapIndexed { index, tab ->
            val x = left + index * (width + gap)
            ButtonSpec(tab.name, Component.literal(tab.title), Rect(x, top, x + width, top + height))
        }
    }

    /**
     * The buttons sit in three rows. The trash button is disabled when nothing is selected or the
     * selection is the active blueprint. move_near needs an active blueprint, and unlock is
     * enabled only while the placement is locked.
     */
    private fun blueprintActionButtons(): List<ButtonSpec> {
        val detail = detailRect()
        val selected = selectedBlueprint()
        val active = blueprintManager.getActiveBlueprint()
        val activeSelected = selected?.isActive == true
        val buttons = ArrayList<ButtonSpec>()
        var top = detail.top + 132

        buttons.add(
            ButtonSpec(
                "load",
                Component.literal(if (activeSelected) "重新載入" else "載入並啟用"),
                Rect(detail.left + 12, top, detail.left + 128, top + 20),
            ),
        )
        buttons.add(
            ButtonSpec(
                "materials",
                Component.literal("建材清單"),
                Rect(detail.left + 138, top, detail.left + 234, top + 20),
            ),
        )

        top += 28
        buttons.add(
            ButtonSpec(
                "rename",
                Component.literal("重新命名"),
                Rect(detail.left + 12, top, detail.left + 128, top + 20),
            ),
        )
        buttons.add(
            ButtonSpec(
                "trash",
                Component.literal("移到垃圾桶"),
                Rect(detail.left + 138, top, detail.left + 234, top + 20),
                selected != null && !selected.isActive,
            ),
        )

        top += 28
        top += 40
        buttons.add(
            ButtonSpec(
                "move_near",
                Component.literal("搬到玩家面前"),
                Rect(detail.left + 12, top, detail.left + 128, top + 20),
                active != null,
            ),
        )
        buttons.add(
            ButtonSpec(
                "unlock",
                Component.literal("解除固定"),
                Rect(detail.left + 138, top, detail.left + 234, top + 20),
                blueprintManager.isPlacementLocked(),
            ),
        )
        return buttons
    }

    private fun trashActionButtons(): List<ButtonSpec> {
        val detail = detailRect()
        val enabled = selectedTrash() != null
        return listOf(
            ButtonSpec(
                "restore",
                Component.literal("還原"),
                Rect(detail.left + 12, detail.top + 60, detail.left + 108, detail.top + 80),
                enabled,
            ),
            ButtonSpec(
                "delete",
                Component.literal("永久刪除"),
                Rect(detail.left + 118, detail.top + 60, detail.left + 214, detail.top + 80),
                enabled,
            ),
        )
    }

    /**
     * The rows start 38 pixels below the settings area top, each 24 pixels tall and 34 apart. With
     * four toggles their bottoms fall at +62, +96, +130 and +164.
     */
    private fun settingsToggleSpecs(): List<ToggleSpec> {
        val configure = BuildHelperCommon.instance.configure
        val config = configure.config
        val list = Rect(contentLeft(), panelRect().top + 64, panelRect().right - 24, panelRect().bottom - 18)
        var top = list.top + 18 + 20
        val height = 24
        val rows = listOf(
            Triple(
                "auto_clean",
                StaticString.BlueprintManagement.autoCleanMismatchedBlocks(),
                config.autoCleanBlueprintMismatches,
            ),
            Triple(
                "auto_clear_surplus",
                StaticString.BlueprintManagement.autoClearSurplusBlocks(),
                config.autoClearBlueprintSurplusBlocks,
            ),
            Triple(
                "configure_during_build",
                StaticString.BlueprintManagement.configureDuringBuild(),
                config.configureDuringBuild,
            ),
            Triple(
                "cleanup_supports",
                StaticString.BlueprintManagement.cleanupSupportsWhenIdle(),
                config.cleanupSupportsWhenIdle,
            ),
        )
        return rows.map { (id, text, value) ->
            val row = Rect(list.left + 12, top, list.right - 12, top + height)
            top += height + 10
            ToggleSpec(id, text, value, row)
        }
    }

    /**
     * The main panel keeps 24-pixel side margins and 20-pixel top and bottom margins; all other
     * rectangles are built from it.
     */
    private fun panelRect(): Rect = Rect(24, 20, width - 24, height - 20)

    private fun contentLeft(): Int = panelRect().left + 12

    /**
     * The list column is 228 pixels wide and starts 72 pixels below the panel top, leaving room
     * for the title, status line and tab bar.
     */
    private fun listRect(): Rect {
        val panel = panelRect()
        return Rect(panel.left + 12, panel.top + 72, panel.left + 240, panel.bottom - 18)
    }

    /**
     * The details column fills the rest of the panel width, starting 12 pixels to the right of the
     * list.
     */
    private fun detailRect(): Rect {
        val panel = panelRect()
        val list = listRect()
        return Rect(list.right + 12, panel.top + 72, panel.right - 12, panel.bottom - 18)
    }

    /**
     * Centered on the screen with integer division, so an odd leftover width puts the extra pixel
     * on the right.
     */
    private fun renameDialogRect(): Rect {
        val dialogWidth = 320
        val dialogHeight = 120
        val left = (width - dialogWidth) / 2
        val top = (height - dialogHeight) / 2
        return Rect(left, top, left + dialogWidth, top + dialogHeight)
    }

    private fun renameInputRect(): Rect {
        val dialog = renameDialogRect()
        return Rect(dialog.left + 10, dialog.top + 52, dialog.right - 10, dialog.top + 76)
    }

    /**
     * Confirm is enabled only while the field has non-blank text.
     */
    private fun renameDialogButtons(dialog: RenameDialogState): List<ButtonSpec> {
        val bounds = renameDialogRect()
        return listOf(
            ButtonSpec(
                "rename_confirm",
                Component.literal("確認"),
                Rect(bounds.right - 150, bounds.bottom - 28, bounds.right - 82, bounds.bottom - 8),
                renameTextField?.value?.isNotBlank() == true,
            ),
            ButtonSpec(
                "rename_cancel",
                Component.literal("取消"),
                Rect(bounds.right - 74, bounds.bottom - 28, bounds.right - 10, bounds.bottom - 8),
            ),
        )
    }

    private fun replacementDialogRect(): Rect {
        val dialogWidth = 380
        val dialogHeight = 184
        val left = (width - dialogWidth) / 2
        val top = (height - dialogHeight) / 2
        return Rect(left, top, left + dialogWidth, top + dialogHeight)
    }

    /**
     * The dialog bounds are passed to the widget layout helper, which places the inputs, buttons
     * and dropdown inside them.
     */
    private fun replacementDialogLayout(): BlockIdDialogLayout {
        val dialog = replacementDialogRect()
        return BlockIdDialogLayout(dialog.left, dialog.top, dialog.right, dialog.bottom)
    }

    /**
     * The source input row starts 48 pixels below the dialog top and the value input row 96 pixels
     * below it. The layout's rectangle is copied into this screen's own Rect type.
     */
    private fun replacementSourceInputRect(): Rect {
        val dialog = replacementDialogRect()
        val rect = replacementDialogLayout().inputRect(dialog.top + 48)
        return Rect(rect.left, rect.top, rect.right, rect.bottom)
    }

    private fun replacementValueInputRect(): Rect {
        val dialog = replacementDialogRect()
        val rect = replacementDialogLayout().inputRect(dialog.top + 96)
        return Rect(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * Both buttons are placed relative to the source input's top. Confirm is enabled only when
     * both ids are valid.
     */
    private fun replacementDialogButtons(): List<ButtonSpec> {
        val layout = replacementDialogLayout()
        val inputTop = replacementSourceInputRect().top
        val confirm = layout.confirmButtonRect(inputTop)
        val cancel = layout.cancelButtonRect(inputTop)
        return listOf(
            ButtonSpec(
                "replacement_confirm",
                Component.literal("確認"),
                Rect(confirm.left, confirm.top, confirm.right, confirm.bottom),
                isReplacementDialogInputValid(),
            ),
            ButtonSpec(
                "replacement_cancel",
                Component.literal("取消"),
                Rect(cancel.left, cancel.top, cancel.right, cancel.bottom),
            ),
        )
    }

    private fun listRowRects(): List<Rect> {
        val list = listRect()
        // The row count is the smaller of the rows that fit and the entries left after the offset,
        // never below zero. This keeps clicks off empty rows.
        val rowCount = visibleRowCount(list).coerceAtMost(blueprints.size - blueprintScrollOffset).coerceAtLeast(0)
        return (0 until rowCount).map { visibleIndex -> listRowRect(list, visibleIndex) }
    }

    private fun trashListRowRects(): List<Rect> {
        val list = listRect()
        val rowCount = visibleRowCount(list).coerceAtMost(trashedBlueprints.size - trashScrollOffset).coerceAtLeast(0)
        return (0 until rowCount).map { visibleIndex -> listRowRect(list, visibleIndex) }
    }

    private fun replacementListRect(): Rect {
        val list = Rect(contentLeft(), panelRect().top + 64, panelRect().right - 24, panelRect().bottom - 18)
        // For four toggles the list starts at settings top + 206. Its bottom is capped 34 pixels
        // above the settings area bottom so the action buttons at bottom + 8..28 still fit. At
        // full height of 112 it shows (112 - 12) / 22 = 4 rows.
        val top = (settingsToggleSpecs().maxOfOrNull { it.bounds.bottom } ?: list.top) + 42
        return Rect(list.left + 12, top, list.right - 12, (top + 112).coerceAtMost(list.bottom - 34))
    }

    private fun replacementListRowRects(): List<Rect> {
        val list = replacementListRect()
        val rowCount = replacementVisibleRowCount(list)
            .coerceAtMost(currentReplacementRules().size - replacementScrollOffset)
            .coerceAtLeast(0)
        return (0 until rowCount).map { visibleIndex -> replacementListRowRect(list, visibleIndex) }
    }

    private fun replacementListRowRect(list: Rect, visibleIndex: Int): Rect {
        // Rows are 20 pixels tall every 22 pixels, leaving a 2-pixel gap, with a 6-pixel top
        // inset. The right edge stops 8 pixels short to leave room for the scrollbar.
        val rowTop = list.top + 6 + visibleIndex * 22
        return Rect(list.left + 4, rowTop, list.right - 8, rowTop + 20)
    }

    private fun listRowRect(list: Rect, visibleIndex: Int): Rect {
        val rowTop = list.top + 6 + visibleIndex * 22
        return Rect(list.left + 4, rowTop, list.right - 8, rowTop + 20)
    }

    /**
     * Subtracts 12 pixels of padding and divides by the 22-pixel row pitch, with a minimum of 1. A
     * list 200 pixels tall gives 188 / 22 = 8 rows.
     */
    private fun visibleRowCount(list: Rect): Int = ((list.bottom - list.top - 12) / 22).coerceAtLeast(1)

    private fun replacementVisibleRowCount(list: Rect): Int = ((list.bottom - list.top - 12) / 22).coerceAtLeast(1)

    /**
     * The largest offset that still fills the view. For example, 12 entries with 8 rows give 4;
     * lists that fit give 0.
     */
    private fun maxBlueprintScroll(): Int = (blueprints.size - visibleRowCount(listRect())).coerceAtLeast(0)

    private fun maxTrashScroll(): Int = (trashedBlueprints.size - visibleRowCount(listRect())).coerceAtLeast(0)

    private fun maxReplacementScroll(): Int = (currentReplacementRules().size - replacementVisibleRowCount(replacementListRect())).coerceAtLeast(0)

    /**
     * The state is set before the rebuild so the field becomes visible and active. The cursor goes
     * to 0 and the highlight to the end, so the whole current name starts selected.
     */
    private fun openRenameDialog(filename: String) {
        renameDialog = RenameDialogState(filename)
        rebuildRenameTextField()
        renameTextField?.value = filename
        renameTextField?.setCursorPosition(0)
        renameTextField?.setHighlightPos(filename.length)
        renameTextField?.isFocused = true
        focused = renameTextField
    }

    private fun closeRenameDialog() {
        renameDialog = null
        renameTextField?.isFocused = false
        focused = null
    }

    /**
     * An index that does not match an existing rule leaves both fields empty. The state must be
     * set before rebuildReplacementFields, which shows the fields only while a dialog exists.
     */
    private fun openReplacementDialog(editingIndex: Int?) {
        val existing = editingIndex?.let { currentReplacementRules().getOrNull(it) }
        replacementDialog = ReplacementDialogState(ReplacementDialogMode.SUBSTITUTION_RULE, editingIndex)
        rebuildReplacementFields()
        replacementSourceField?.value = existing?.targetBlockId.orEmpty()
        replacementValueField?.value = existing?.replacementBlockId.orEmpty()
        blockIdDropdown.ensureOpen()
        focusReplacementField(ReplacementFieldTarget.TARGET)
    }

    private fun openBlueprintReplaceDialog(filename: String) {
        replacementDialog = ReplacementDialogState(ReplacementDialogMode.BLUEPRINT_REPLACE, blueprintFilename = filename)
        rebuildReplacementFields()
        replacementSourceField?.value = ""
        replacementValueField?.value = ""
        blockIdDropdown.ensureOpen()
        focusReplacementField(ReplacementFieldTarget.TARGET)
    }

    /**
     * The values are cleared before the rebuild because the rebuild copies the previous text back.
     * The rebuild then hides and deactivates both fields.
     */
    private fun closeReplacementDialog() {
        replacementDialog = null
        replacementSourceField?.value = ""
        replacementValueField?.value = ""
        replacementSourceField?.isFocused = false
        replacementValueField?.isFocused = false
        blockIdDropdown.collapse()
        focused = null
        rebuildReplacementFields()
    }

    private fun rebuildRenameTextField() {
        val inputRect = renameInputRect()
        // Keeps whatever text the field already holds; only when no field exists yet does it fall
        // back to the dialog's original name or empty.
        val previousValue = renameTextField?.value ?: renameDialog?.originalFilename.orEmpty()
        // The EditBox is created once and registered as a widget; later calls only move it and
        // update visibility and value, which avoids adding duplicate widgets.
        val textField = renameTextField ?: EditBox(
            font,
            inputRect.left,
            inputRect.top,
            inputRect.right - inputRect.left,
            inputRect.bottom - inputRect.top,
            Component.literal("藍圖名稱"),
        ).also(::addWidget)
        textField.x = inputRect.left
        textField.y = inputRect.top
        textField.width = inputRect.right - inputRect.left
        textField.setMaxLength(255)
        textField.isVisible = renameDialog != null
        textField.active = renameDialog != null
        // The text is written only when it differs, so an unchanged field is left as is.
        if (textField.value != previousValue) {
            textField.value = previousValue
        }
        renameTextField = textField
    }

    /**
     * Follows the same create-once pattern as the rename field for both block id fields, keeping
     * their text and enabling them only while a replacement dialog is open.
     */
    private fun rebuildReplacementFields() {
        val sourceRect = replacementSourceInputRect()
        val valueRect = replacementValueInputRect()
        val previousSource = replacementSourceField?.value.orEmpty()
        val previousValue = replacementValueField?.value.orEmpty()
        val sourceField = replacementSourceField ?: EditBox(
            font,
            sourceRect.left,
            sourceRect.top,
            sourceRect.right - sourceRect.left,
            sourceRect.bottom - sourceRect.top,
            Component.literal("minecraft:block_id"),
        ).also(::addWidget)
        sourceField.x = sourceRect.left
        sourceField.y = sourceRect.top
        sourceField.width = sourceRect.right - sourceRect.left
        sourceField.setMaxLength(255)
        if (sourceField.value != previousSource) {
            sourceField.value = previousSource
        }
        sourceField.isVisible = replacementDialog != null
        sourceField.active = replacementDialog != null
        replacementSourceField = sourceField

        val valueField = replacementValueField ?: EditBox(
            font,
            valueRect.left,
            valueRect.top,
            valueRect.right - valueRect.left,
            valueRect.bottom - valueRect.top,
            Component.literal("minecraft:block_id"),
        ).also(::addWidget)
        valueField.x = valueRect.left
        valueField.y = valueRect.top
        valueField.width = valueRect.right - valueRect.left
        valueField.setMaxLength(255)
        if (valueField.value != previousValue) {
            valueField.value = previousValue
        }
        valueField.isVisible = replacementDialog != null
        valueField.active = replacementDialog != null
        replacementValueField = valueField
    }

    private fun handleReplacementFieldKeyPressed(
        field: EditBox?,
        keyCode: Int,
        scanCode: Int,
        modifiers: Int,
    ): Boolean {
        // Builds a new KeyEvent from the raw codes. A missing field counts as not handled.
        return field?.keyPressed(KeyEvent(keyCode, scanCode, modifiers)) ?: false
    }

    private fun handleRenameTextFieldKeyPressed(
        keyCode: Int,
        scanCode: Int,
        modifiers: Int,
    ): Boolean = renameTextField?.keyPressed(KeyEvent(keyCode, scanCode, modifiers)) ?: false

    private fun handleRenameTextFieldMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // The click is rebuilt as a MouseButtonEvent with modifier 0 and not marked as a double
        // click.
        return renameTextField?.mouseClicked(
            MouseButtonEvent(
                mouseX,
                mouseY,
                MouseButtonInfo(button, 0),
            ),
            false,
        ) ?: false
    }

    private fun handleReplacementFieldMouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        return listOfNotNull(replacementSourceField, replacementValueField)
            .any { it.mouseClicked(MouseButtonEvent(mouseX, mouseY, MouseButtonInfo(button, 0)), false) }
    }

    override fun charTyped(input: CharacterEvent): Boolean {
        // Typed characters go to the replacement fields first, then to the rename field, and only
        // then to the default screen handling.
        if (replacementDialog != null) {
            if (listOfNotNull(replacementSourceField, replacementValueField).any { it.charTyped(input) }) {
                return true
            }
        }
        if (renameDialog != null && renameTextField?.charTyped(input) == true) {
            return true
        }
        return super.charTyped(input)
    }

    private fun currentReplacementRules(): List<ConfigureHelper.BlockSubstitutionRule> {
        // A missing rule list in the config is treated as empty.
        return BuildHelperCommon.instance.configure.config.blueprintBlockSubstitutionRules ?: emptyList()
    }

    /**
     * Stores copies so the saved list shares no rule objects with the caller, saves at once, then
     * clamps the selection to the new size.
     */
    private fun writeReplacementRules(rules: List<ConfigureHelper.BlockSubstitutionRule>) {
        val configure = BuildHelperCommon.instance.configure
        val config = configure.config
        config.blueprintBlockSubstitutionRules = rules.map { it.copyOf() }.toMutableList()
        configure.saveSetting()
        selectedReplacementIndex = selectedReplacementIndex.coerceIn(0, (rules.size - 1).coerceAtLeast(0))
        ensureReplacementSelectionVisible()
    }

    private fun removeSelectedReplacementRule() {
        // Works on a copied list. An out-of-range selection, including any selection when the list
        // is empty, removes nothing.
        val rules = currentReplacementRules().map { it.copyOf() }.toMutableList()
        if (selectedReplacementIndex !in rules.indices) {
            return
        }
        rules.removeAt(selectedReplacementIndex)
        writeReplacementRules(rules)
    }

    private fun commitReplacementDialog(dialog: ReplacementDialogState) {
        val targetId = replacementSourceField?.value?.trim().orEmpty()
        val replacementId = replacementValueField?.value?.trim().orEmpty()
        // Either id missing from the registry list ends the commit early and leaves the dialog
        // open.
        if (!isValidBlockId(targetId) || !isValidBlockId(replacementId)) {
            return
        }

        when (dialog.mode) {
            ReplacementDialogMode.SUBSTITUTION_RULE -> {
                val updated = currentReplacementRules().map { it.copyOf() }.toMutableList()
                val newRule = ConfigureHelper.BlockSubstitutionRule(targetId, replacementId)
                // An existing index is replaced in place, and a stale one appends the rule. With 3
                // rules and editingIndex 5, the rule lands at index 3 and the selection becomes
                // coerceIn(5, 0..3) = 3.
                if (dialog.editingIndex != null) {
                    if (dialog.editingIndex in updated.indices) {
                        updated[dialog.editingIndex] = newRule
                    } else {
                        updated.add(newRule)
                    }
                    selectedReplacementIndex = dialog.editingIndex.coerceIn(0, (updated.size - 1).coerceAtLeast(0))
                } else {
                    updated.add(newRule)
                    selectedReplacementIndex = updated.lastIndex
                }
                writeReplacementRules(updated)
            }

            ReplacementDialogMode.BLUEPRINT_REPLACE -> {
                // An id that fails to parse, a missing filename or a failed replacement returns
                // early and leaves the dialog open. Only the block's default state is used, so
                // block properties cannot be chosen here.
                val replacementState = resolveBlockState(replacementId) ?: return
                val filename = dialog.blueprintFilename ?: return
                if (!blueprintManager.replaceBlocksInBlueprint(filename, targetId, replacementState)) {
                    return
                }
                refreshData()
            }
        }

        // Reached only after a successful commit in either mode.
        closeReplacementDialog()
    }

    /**
     * Moves focus and the dropdown target together, so typing, suggestions and Enter all act on
     * the same field. The dropdown is reopened on every focus change.
     */
    private fun focusReplacementField(target: ReplacementFieldTarget) {
        replacementAutocompleteTarget = target
        when (target) {
            ReplacementFieldTarget.TARGET -> {
                replacementSourceField?.isFocused = true
                replacementValueField?.isFocused = false
                focused = replacementSourceField
            }

            ReplacementFieldTarget.REPLACEMENT -> {
                replacementSourceField?.isFocused = false
                replacementValueField?.isFocused = true
                focused = replacementValueField
            }
        }
        blockIdDropdown.ensureOpen()
    }

    private fun activeReplacementField(): EditBox? {
        return if (replacementAutocompleteTarget == ReplacementFieldTarget.TARGET) replacementSourceField else replacementValueField
    }

    /**
     * The row rectangles come from the same field, text and row limit as the drawing call, so
     * clicks land on the rows that are shown.
     */
    private fun replacementAutocompleteRects(): List<BlockIdDropdownController.Rect> {
        return blockIdDropdown.suggestionRects(
            activeReplacementField(),
            activeReplacementInput(),
            replacementDropdownMaxRows(),
        )
    }

    private fun replacementAutocompleteSuggestions(): List<String> {
        return blockIdDropdown.suggestions(activeReplacementInput(), replacementDropdownMaxRows())
    }

    private fun activeReplacementInput(): String {
        return activeReplacementField()?.value.orEmpty()
    }

    /**
     * The row limit depends on which field is active, since the layout helper receives that field.
     */
    private fun replacementDropdownMaxRows(): Int {
        return replacementDialogLayout().dropdownMaxRows(activeReplacementField())
    }

    private fun activeReplacementDropdownPanelRect(): Rect? {
        return blockIdDropdown.panelRect(
            activeReplacementField(),
            activeReplacementInput(),
            replacementDropdownMaxRows(),
        )?.let { Rect(it.left, it.top, it.right, it.bottom) }
    }

    private fun isOccludedByDropdown(bounds: Rect, dropdownPanel: Rect?): Boolean {
        // Without an open dropdown panel nothing is hidden.
        if (dropdownPanel == null) {
            return false
        }
        return bounds.intersects(dropdownPanel)
    }

    private fun drawReplacementDialogValidation(context: GuiGraphics, bounds: Rect) {
        val targetId = replacementSourceField?.value?.trim().orEmpty()
        val replacementId = replacementValueField?.value?.trim().orEmpty()
        // Blank fields produce no warning. The source field is checked before the value field, so
        // at most one warning shows.
        val warning = when {
            targetId.isNotBlank() && !isValidBlockId(targetId) -> "找不到藍圖要求方塊 ID"
            replacementId.isNotBlank() && !isValidBlockId(replacementId) -> "找不到替代方塊 ID"
            else -> null
        } ?: return

        context.drawString(
            font,
            Component.literal(warning).withStyle(ChatFormatting.RED),
            bounds.left + 10,
            bounds.top + 128,
            -0x8586,
            false,
        )
    }

    /**
     * Both trimmed ids must be non-blank and present in blockIds. The confirm button and
     * commitReplacementDialog apply the same test.
     */
    private fun isReplacementDialogInputValid(): Boolean {
        val targetId = replacementSourceField?.value?.trim().orEmpty()
        val replacementId = replacementValueField?.value?.trim().orEmpty()
        return targetId.isNotBlank() &&
            replacementId.isNotBlank() &&
            isValidBlockId(targetId) &&
            isValidBlockId(replacementId)
    }

    private fun resolveBlockState(blockId: String): BlockState? {
        // Malformed text gives null from tryParse, and an unknown id gives null through the
        // containsKey check before the registry is read.
        val id = Identifier.tryParse(blockId) ?: return null
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            return null
        }
        return BuiltInRegistries.BLOCK.getValue(id).defaultBlockState()
    }

    private fun isValidBlockId(input: String): Boolean {
        // The check is an exact string match against the sorted registry list, by linear search.
        return blockIds.contains(input)
    }

    /**
     * The thumb height is its share of the track, at least 18 pixels, and it moves over the free
     * space. For a 192-pixel track with 8 of 16 rows visible, it is 96 pixels tall and sits at
     * offset / 8 * 96 from the top.
     */
    private fun drawListScrollbar(context: GuiGraphics, list: Rect, totalEntries: Int, scrollOffset: Int, visibleRows: Int) {
        val track = Rect(list.right - 5, list.top + 4, list.right - 2, list.bottom - 4)
        context.fill(track.left, track.top, track.right, track.bottom, 0x55333333)
        val trackHeight = track.bottom - track.top
        val thumbHeight = ((visibleRows / totalEntries.toFloat()) * trackHeight).toInt().coerceAtLeast(18)
        val maxOffset = (totalEntries - visibleRows).coerceAtLeast(1)
        val thumbOffset = (scrollOffset / maxOffset.toFloat() * (trackHeight - thumbHeight).coerceAtLeast(1)).toInt()
        val thumbTop = track.top + thumbOffset
        context.fill(track.left, thumbTop, track.right, thumbTop + thumbHeight, -0x55858586)
    }

    private fun drawButton(context: GuiGraphics, button: ButtonSpec, mouseX: Int, mouseY: Int) {
        // Disabled buttons never show hover and are drawn with muted fill and text.
        val hovered = button.enabled && button.bounds.contains(mouseX, mouseY)
        val fill = when {
            !button.enabled -> 0x55303030
            hovered -> -0x33B07C3A
            else -> -0x55D3D3D4
        }
        context.fill(button.bounds.left, button.bounds.top, button.bounds.right, button.bounds.bottom, fill)
        drawCenteredText(context, button.text, button.bounds, if (button.enabled) -1 else -0x757576)
    }

    private fun drawCenteredText(context: GuiGraphics, text: Component, bounds: Rect, color: Int) {
        val x = bounds.left + ((bounds.right - bounds.left) - font.width(text)) / 2
        // The text is centered horizontally by its measured width. Vertically it uses 8 pixels as
        // the text height, so a 20-pixel button puts it 6 pixels down.
        val y = bounds.top + ((bounds.bottom - bounds.top) - 8) / 2
        context.drawString(font, text, x, y, color, false)
    }

    /**
     * Trims the name and rejects empty input or any of \ / : * ? " < > |, logging the illegal
     * case. It adds ".schem" unless the name already ends with it in any case: "house" becomes
     * "house.schem", while "Tower.SCHEM" stays as it is.
     */
    private fun normalizeFilenameInput(input: String?): String? {
        val trimmed = input?.trim() ?: return null
        if (trimmed.isEmpty()) {
            return null
        }
        if (Regex("[\\\\/:*?\"<>|]").containsMatchIn(trimmed)) {
            Logger.msg("檔案名稱包含非法字元: $trimmed")
            return null
        }
        return if (trimmed.lowercase().endsWith(".schem")) trimmed else "$trimmed.schem"
    }

    /**
     * The active blueprint's name is compared without case against the filename without its
     * extension and against the blueprint's own name. For example, an active name "house" matches
     * "House.schem". A null active name matches nothing.
     */
    private fun isBlueprintActive(filename: String?, blueprint: Blueprint?): Boolean {
        val active = blueprintManager.getActiveBlueprint() ?: return false
        val candidates = ArrayList<String>()
        if (filename != null) {
            candidates.add(stripExtension(filename))
        }
        if (blueprint != null && blueprint.name != null) {
            candidates.add(blueprint.name!!)
        }
        return candidates.any { active.name.equals(it, ignoreCase = true) }
    }

    private fun stripExtension(filename: String): String {
        if (filename.isBlank()) {
            return ""
        }
        val lower = filename.lowercase()
        // Only a trailing ".schem" in any letter case is removed, keeping the original case of the
        // rest: "Castle.SCHEM" becomes "Castle".
        return if (lower.endsWith(".schem")) filename.dropLast(".schem".length) else filename
    }

    private fun formatPos(pos: BlockPos?): String {
        if (pos == null) {
            return "未設定"
        }
        return "${pos.x}, ${pos.y}, ${pos.z}"
    }

    /**
     * Nothing happens if the mode is already active. Otherwise it picks the first registered mode
     * with that enum and reports its 1-based position out of the total, or logs and stops if there
     * is none.
     */
    private fun switchToBlueprintBuildMode() {
        val common = BuildHelperCommon.instance
        if (common.mode?.mode == EnumMode.BlueprintBuild) {
            return
        }

        val modes = ArrayList(ModeMap.getInstance().modes.filterNotNull())
        val targetMode = modes.firstOrNull { it.mode == EnumMode.BlueprintBuild }
        if (targetMode == null) {
            Logger.msg("無法切換到藍圖建築模式：找不到 BlueprintBuild 模式")
            return
        }

        common.setMode(targetMode)
        val index = modes.indexOf(targetMode)
        if (index >= 0) {
            Logger.msg(StaticString.changeModeWithIndex(EnumMode.BlueprintBuild, index + 1, modes.size))
        } else {
            Logger.msg(StaticString.changeMode(EnumMode.BlueprintBuild))
        }
    }

    private fun openMaterialListScreen(
        blueprintName: String,
        blueprint: Blueprint,
    ) {
        Minecraft.getInstance().setScreen(BlueprintMaterialListScreen(this, blueprintName, blueprint))
    }

    /**
     * Registers this instance before showing it, so isBlueprintManagementScreen is already true
     * when the screen is set.
     */
    fun show() {
        lastBuiltScreen = this
        Minecraft.getInstance().setScreen(this)
    }

    companion object {
        /**
         * Holds only the most recently built or shown instance. Earlier instances are no longer
         * recognized.
         */
        private var lastBuiltScreen: Screen? = null

        fun isBlueprintManagementScreen(screen: Screen?): Boolean {
            // The test compares references, not types, so another BlueprintManagementScreen
            // instance gives false.
            return screen != null && screen === lastBuiltScreen
        }
    }
}
