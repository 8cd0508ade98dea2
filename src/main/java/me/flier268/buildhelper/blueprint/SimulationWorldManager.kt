/*
 * Works out how many right-clicks would turn a placed block's state into a blueprint's target
 * state, and builds readable descriptions and string keys for block states. The only state is a
 * list of property simulations filled once in the constructor. Every public query walks that list
 * in registration order, so the order sets the order of text in descriptions and keys. Each
 * simulation treats its property's allowed values as a cycle and counts forward steps from the
 * current value to the target value. One instance is created by getInstance on its first call and
 * is then reused.
 */
package me.flier268.buildhelper.blueprint

import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.LeverBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.ComparatorMode
import net.minecraft.world.level.block.state.properties.Property

class SimulationWorldManager private constructor() {

    /**
     * Registration order here is the order in which parts appear in descriptions and key
     * fragments, so reordering it changes the strings getBlockStateKey produces.
     */
    private val propertySimulations: MutableList<PropertySimulation<*>> = mutableListOf()

    init {
        // 註冊需要模擬右鍵點擊的屬性
        registerIntProperty(BlockStateProperties.DELAY, listOf(1, 2, 3, 4), "延遲")
        // Values follow the enum's declaration order, and names are lowercased for both display
        // and keys.
        registerEnumProperty(BlockStateProperties.MODE_COMPARATOR, ComparatorMode.entries.toList(), "模式") { mode ->
            mode.name.lowercase()
        }
        // Note values 0 to 24 form a cycle of 25, so going from 24 to 0 is one click.
        registerIntProperty(BlockStateProperties.NOTE, (0..24).toList(), "音符")
        // Boolean simulations cycle over false then true, so any mismatch costs exactly one click.
        registerBooleanProperty(BlockStateProperties.OPEN, "開啟") { value -> formatBoolean(value) }
        // Right-clicking toggles POWERED only on a lever; repeaters, comparators, note blocks and
        // doors carry it too, but it follows redstone there.
        registerBooleanProperty(BlockStateProperties.POWERED, "拉桿", LeverBlock::class.java) { value -> formatBoolean(value) }
        // No block class is passed, so the Block default applies and any block with INVERTED is
        // handled.
        registerBooleanProperty(BlockStateProperties.INVERTED, "日光感測器") { value -> formatBoolean(value) }
    }

    /**
     * True when at least one simulation handles the state; null and air never need configuring.
     */
    fun needsRightClickConfiguration(state: BlockState?): Boolean {
        if (state == null || state.isAir) return false
        return propertySimulations.any { it.handles(state) }
    }

    /**
     * Checks only the block's default state, which has the same properties and block class as
     * every other state of that block.
     */
    fun needsRightClickConfiguration(block: Block?): Boolean {
        if (block == null) return false
        return needsRightClickConfiguration(block.defaultBlockState())
    }

    /**
     * Sums forward cycle steps over the simulations that handle both states. Null input or two
     * different blocks give 0. Example: a repeater at delay 3 with a target of delay 1 gives (0 -
     * 2 + 4) % 4 = 2.
     */
    fun getRequiredClicks(targetState: BlockState?, currentState: BlockState?): Int {
        if (targetState == null || currentState == null || targetState.block != currentState.block) {
            return 0
        }

        var totalClicks = 0
        for (simulation in propertySimulations) {
            if (!simulation.handles(targetState) || !simulation.handles(currentState)) {
                continue
            }
            totalClicks += simulation.requiredClicks(targetState, currentState)
        }

        return totalClicks
    }

    /**
     * Counts clicks from the block's default state to the target. Null or air returns -1, which is
     * distinct from 0 (no clicks needed).
     */
    fun testBlockStateClicks(targetState: BlockState?): Int {
        if (targetState == null || targetState.isAir) {
            return -1
        }

        val baseState = targetState.block.defaultBlockState()
        var clicks = 0
        for (simulation in propertySimulations) {
            if (!simulation.handles(targetState)) {
                continue
            }
            if (baseState.hasProperty(simulation.property)) {
                clicks += simulation.requiredClicks(targetState, baseState)
            }
        }

        return clicks
    }

    /**
     * Lists only the properties whose values differ, as "label: current -> target", joined by
     * commas. Returns an empty string for null input, for different blocks, or when nothing
     * differs.
     */
    fun getConfigurationDescription(targetState: BlockState?, currentState: BlockState?): String {
        if (targetState == null || currentState == null || targetState.block != currentState.block) {
            return ""
        }

        val parts = mutableListOf<String>()
        for (simulation in propertySimulations) {
            if (!simulation.handles(targetState) || !simulation.handles(currentState)) {
                continue
            }
            val description = simulation.describeDifference(targetState, currentState)
            if (!description.isNullOrEmpty()) {
                parts.add(description)
            }
        }

        return parts.joinToString(", ")
    }

    /**
     * Adds each handled property to the block's display name as label=value. A block with none
     * returns the bare name.
     */
    fun getBlockStateDescription(state: BlockState?): String {
        if (state == null || state.isAir) return "Air"

        val baseName = state.block.name.string
        val details = mutableListOf<String>()

        for (simulation in propertySimulations) {
            if (simulation.handles(state)) {
                details.add(simulation.describeSingle(state))
            }
        }

        return if (details.isEmpty()) baseName else "$baseName [" + details.joinToString(", ") + "]"
    }

    /**
     * Builds "id[frag,...]" from the block id, the simulated properties and the facing. Example: a
     * repeater facing north at delay 2 gives id[delay=2,powered=<formatted off
     * text>,facing=north].
     */
    fun getBlockStateKey(state: BlockState?): String {
        if (state == null || state.isAir) return "minecraft:air"

        val blockId = BuiltInRegistries.BLOCK.getKey(state.block)
        val fragments = mutableListOf<String>()

        // Every registered property the state has goes into the key, also one right-clicking does
        // not change (a repeater's powered), so keys stored in saved blueprints still match.
        for (simulation in propertySimulations) {
            if (state.hasProperty(simulation.property)) {
                fragments.add(simulation.keyFragment(state))
            }
        }

        // 保留水平朝向資訊
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING).name.lowercase()
            fragments.add("facing=$facing")
        }

        return if (fragments.isEmpty()) {
            blockId.toString()
        } else {
            blockId.toString() + "[" + fragments.joinToString(",") + "]"
        }
    }

    /**
     * When the block has HORIZONTAL_FACING, facing must be one of the four horizontal directions,
     * because setValue accepts only the property's allowed values.
     */
    fun getDefaultPlacedState(block: Block, facing: Direction?): BlockState {
        var state = block.defaultBlockState()
        if (facing != null && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
        }
        return state
    }

    fun cleanup() {
        // 無需額外清理
    }

    /**
     * blockClass defaults to Block, which every block matches; pass a subclass to limit the blocks
     * the simulation handles.
     */
    private fun registerBooleanProperty(
        property: Property<Boolean>,
        label: String,
        blockClass: Class<out Block> = Block::class.java,
        formatter: (Boolean) -> String
    ) {
        propertySimulations.add(PropertySimulation(property, listOf(false, true), label, formatter, blockClass))
    }

    private fun registerIntProperty(
        property: Property<Int>,
        values: List<Int>,
        label: String
    ) {
        propertySimulations.add(PropertySimulation(property, values, label, { value -> value.toString() }))
    }

    private fun <T : Comparable<T>> registerEnumProperty(
        property: Property<T>,
        values: List<T>,
        label: String,
        formatter: (T) -> String = { it.toString() }
    ) {
        propertySimulations.add(PropertySimulation(property, values, label, formatter))
    }

    private fun formatBoolean(value: Boolean): String = if (value) "開" else "關"

    /**
     * Models one property as a cycle over values, where each right-click is taken to advance one
     * position and wrap at the end.
     */
    private class PropertySimulation<T : Comparable<T>>(
        val property: Property<T>,
        private val values: List<T>,
        private val label: String,
        private val formatter: (T) -> String,
        private val blockClass: Class<out Block> = Block::class.java
    ) {

        /**
         * Requires both the property on the state and a block that is an instance of blockClass.
         */
        fun handles(state: BlockState): Boolean = state.hasProperty(property) && blockClass.isInstance(state.block)

        /**
         * Returns the forward distance on the cycle, or 0 when either value is missing from the
         * list. Adding values.size keeps the remainder non-negative: note 20 to note 2 gives (2 -
         * 20 + 25) % 25 = 7.
         */
        fun requiredClicks(targetState: BlockState, currentState: BlockState): Int {
            val targetValue = targetState.getValue(property)
            val currentValue = currentState.getValue(property)
            val targetIndex = values.indexOf(targetValue)
            val currentIndex = values.indexOf(currentValue)

            if (targetIndex == -1 || currentIndex == -1) {
                return 0
            }

            return (targetIndex - currentIndex + values.size) % values.size
        }

        fun describeDifference(targetState: BlockState, currentState: BlockState): String? {
            if (!hasDifference(targetState, currentState)) {
                return null
            }
            val targetValue = targetState.getValue(property)
            val currentValue = currentState.getValue(property)
            return "$label: ${formatter(currentValue)} -> ${formatter(targetValue)}"
        }

        fun describeSingle(state: BlockState): String {
            val value = state.getValue(property)
            return "$label=${formatter(value)}"
        }

        /**
         * Uses the property's own lowercased name rather than the label, but the formatter's text
         * for the value, so changing a formatter changes the keys.
         */
        fun keyFragment(state: BlockState): String {
            val value = state.getValue(property)
            return "${property.name.lowercase()}=${formatter(value)}"
        }

        private fun hasDifference(targetState: BlockState, currentState: BlockState): Boolean {
            val targetValue = targetState.getValue(property)
            val currentValue = currentState.getValue(property)
            return targetValue != currentValue
        }
    }

    companion object {
        /**
         * Set on the first getInstance call and returned by every later call.
         */
        private var instance: SimulationWorldManager? = null

        @JvmStatic
        fun getInstance(): SimulationWorldManager = instance ?: SimulationWorldManager().also { instance = it }
    }
}
