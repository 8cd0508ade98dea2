/*
 * Holds a block structure as maps from positions relative to its corner to block states,
 * block-entity NBT and items, plus a click count per block-state string. Callers fill it with
 * setBlock, setBlockEntity and setBlockItem and read it back through getters that hand out copies
 * of the maps. rotate and mirror rebuild all three position maps in one pass, moving each block by
 * a formula based on the current size and turning its state with matching direction tables. After
 * each step they update the size and the recorded turn or mirror state. replaceBlocks swaps one
 * block id for another and carries over the properties the two blocks share.
 */
package me.flier268.buildhelper.blueprint

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Vec3i
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.Item
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.level.block.state.properties.Half
import net.minecraft.world.level.block.state.properties.Property

/**
 * size is the extent of the box; the rotate and mirror formulas keep a position inside it only
 * when each coordinate is in 0..size-1. origin is only stored here.
 */
class Blueprint(
    @JvmField var name: String?,
    @JvmField var size: Vec3i,
    @JvmField var origin: BlockPos?
) {
    /**
     * Air and null states are never stored, so blockCount and hasBlockAt see only real blocks.
     * This map drives rotate and mirror: only positions present here are carried over.
     */
    private var blocks: MutableMap<BlockPos?, BlockState?> = HashMap()
    /**
     * A rotate or mirror keeps an entry here only when a block sits at the same position.
     */
    private var blockEntities: MutableMap<BlockPos?, CompoundTag?> = HashMap()
    /**
     * Like blockEntities, an entry survives a rotate or mirror only at a position that also has a
     * block.
     */
    private var blockItems: MutableMap<BlockPos?, Item?> = HashMap()
    /**
     * Keyed by whatever string the caller passes, not by position, so rotate and mirror leave it
     * untouched; only clear empties it.
     */
    private val blockStateClickCount: MutableMap<String?, Int?> = HashMap()

    /**
     * Follows only the Y quarter turns, as a vanilla Rotation; X and Z turns don't change it.
     */
    var rotation: Rotation = Rotation.NONE
        private set
    /**
     * Each turn counter stays in 0..3, so four turns around one axis bring it back to 0.
     */
    var quarterTurnsX = 0
        private set
    var quarterTurnsY = 0
        private set
    var quarterTurnsZ = 0
        private set
    /**
     * Each mirror flag toggles, so mirroring twice across one axis sets it back to false.
     */
    var isMirrorX = false
        private set
    var isMirrorY = false
        private set
    var isMirrorZ = false
        private set

    fun setBlock(relativePos: BlockPos?, state: BlockState?) {
        // Air or null is ignored rather than treated as a removal, so an existing block at that
        // position stays.
        if (state != null && !state.isAir) {
            blocks[relativePos] = state
        }
    }

    fun setBlockEntity(relativePos: BlockPos?, nbt: CompoundTag?) {
        // Null NBT is ignored, and any entry already at that position stays.
        if (nbt != null) {
            blockEntities[relativePos] = nbt
        }
    }

    fun setBlockItem(relativePos: BlockPos?, item: Item?) {
        // A null position, a null item or air clears the entry instead of storing it.
        if (relativePos == null || item == null || item == Items.AIR) {
            blockItems.remove(relativePos)
            return
        }
        blockItems[relativePos] = item
    }

    fun getBlockItem(relativePos: BlockPos?): Item? {
        return blockItems[relativePos]
    }

    fun setBlockStateClickCount(blockStateString: String?, clickCount: Int) {
        blockStateClickCount[blockStateString] = clickCount
    }

    fun getBlock(relativePos: BlockPos?): BlockState? {
        return blocks[relativePos]
    }

    fun getBlockEntity(relativePos: BlockPos?): CompoundTag? {
        return blockEntities[relativePos]
    }

    fun getBlockStateClickCount(blockStateString: String?): Int {
        // An unknown string gives 0; the setter stores only non-null Ints, so a stored key never
        // yields null here.
        return blockStateClickCount.getOrDefault(blockStateString, 0)!!
    }

    val blockStateClickCounts: Map<String?, Int?>
        get() = HashMap(blockStateClickCount)

    fun getAllBlocks(): Map<BlockPos?, BlockState?> {
        return HashMap(blocks)
    }

    val allBlockEntities: Map<BlockPos?, CompoundTag?>
        get() {
            return HashMap(blockEntities)
        }

    val allBlockItems: Map<BlockPos?, Item?>
        get() = HashMap(blockItems)

    fun hasBlockAt(relativePos: BlockPos?): Boolean {
        // Checks only the block map, so a position holding just an item or an entity gives false.
        return blocks.containsKey(relativePos)
    }

    fun replaceBlocks(targetBlockId: String, replacementState: BlockState): Int {
        // The id is compared with the full registry key string, such as minecraft:oak_stairs,
        // ignoring case; a blank target changes nothing and returns 0.
        val normalizedTarget = targetBlockId.trim()
        if (normalizedTarget.isEmpty()) {
            return 0
        }

        var replaced = 0
        // Changes are collected first and written after the scan, so no map is written while
        // blocks is being iterated.
        val updatedBlocks = mutableMapOf<BlockPos, BlockState>()

        for ((pos, state) in blocks) {
            if (pos == null || state == null) {
                continue
            }
            val blockId = BuiltInRegistries.BLOCK.getKey(state.block).toString()
            if (!blockId.equals(normalizedTarget, ignoreCase = true)) {
                continue
            }

            // Example: replacing minecraft:oak_stairs with a stone stairs state keeps facing, half
            // and shape, because both blocks have those properties by name.
            updatedBlocks[pos] = copySharedProperties(state, replacementState)
            replaced++
        }

        for ((pos, state) in updatedBlocks) {
            blocks[pos] = state
            // The item is set from the new block, and the old NBT is dropped because it belongs to
            // the replaced block.
            blockItems[pos] = state.block.asItem()
            blockEntities.remove(pos)
        }

        return replaced
    }

    val blockCount: Int
        get() = blocks.size

    private fun <T : Comparable<T>> copyPropertyIfPresent(
        source: BlockState,
        target: BlockState,
        sourceProperty: Property<T>
    ): BlockState {
        // The match is by name only; if the names match but the value types differ, the
        // possibleValues check below rejects the value.
        @Suppress("UNCHECKED_CAST")
        val targetProperty = target.properties.firstOrNull { it.name == sourceProperty.name } as? Property<T>
            ?: return target

        val sourceValue = source.getValue(sourceProperty)
        // A value the target's property can't take leaves the target's own value in place instead
        // of failing.
        return if (targetProperty.possibleValues.contains(sourceValue)) {
            target.setValue(targetProperty, sourceValue)
        } else {
            target
        }
    }

    // Carries over every property of the source that the replacement also has, matched by name.
    private fun copySharedProperties(source: BlockState, replacementState: BlockState): BlockState {
        var result = replacementState
        // Each property is applied to the result of the previous one, so all shared properties
        // build up on one state.
        for (property in source.properties) {
            @Suppress("UNCHECKED_CAST")
            result = copyPropertyIfPresent(source, result, property as Property<Comparable<Any>>)
        }
        return result
    }

    fun rotate(rotation: Rotation) {
        if (rotation === Rotation.NONE) return
        // Maps vanilla rotations to clockwise quarter turns around Y, so counterclockwise 90
        // becomes three clockwise turns.
        val turns = when (rotation) {
            Rotation.CLOCKWISE_90 -> 1
            Rotation.CLOCKWISE_180 -> 2
            Rotation.COUNTERCLOCKWISE_90 -> 3
            else -> 0
        }
        rotate(Direction.Axis.Y, turns * 90)
    }

    fun rotate(axis: Direction.Axis, degrees: Int) {
        // Brings any degree value into 0..359; for example -90 gives 270, which is three quarter
        // turns, and 450 gives 90.
        val normalized = ((degrees % 360) + 360) % 360
        if (normalized == 0) return
        // A value such as 45 throws IllegalArgumentException before anything is changed.
        require(normalized % 90 == 0) { "Rotation degrees must be a multiple of 90" }

        repeat(normalized / 90) {
            rotateQuarter(axis)
        }
    }

    fun getTransformSummary(): String {
        // Each counter is in 0..3, so each shown value is 0, 90, 180 or 270.
        return "X=${quarterTurnsX * 90}, Y=${quarterTurnsY * 90}, Z=${quarterTurnsZ * 90}"
    }

    private fun rotateQuarter(axis: Direction.Axis) {
        val rotatedBlocks = HashMap<BlockPos?, BlockState?>()
        val rotatedEntities = HashMap<BlockPos?, CompoundTag?>()
        val rotatedItems = HashMap<BlockPos?, Item?>()

        // New positions are worked out from the size before the turn; the size is swapped only
        // after this loop, and swapping it earlier would move blocks out of the box.
        for (entry in blocks) {
            val oldPos = entry.key!!
            val oldState = entry.value!!
            val newPos = rotatePosQuarter(oldPos, axis)
            val newState = rotateBlockStateQuarter(oldState, axis)
            rotatedBlocks[newPos] = newState

            if (blockEntities.containsKey(oldPos)) {
                rotatedEntities[newPos] = blockEntities[oldPos]
            }
            if (blockItems.containsKey(oldPos)) {
                rotatedItems[newPos] = blockItems[oldPos]
            }
        }

        // The maps are replaced whole, so no old position survives the turn.
        blocks = rotatedBlocks
        blockEntities = rotatedEntities
        blockItems = rotatedItems

        // Turning around an axis swaps the two other dimensions
        when (axis) {
            Direction.Axis.X -> {
                quarterTurnsX = (quarterTurnsX + 1) % 4
                size = Vec3i(size.x, size.z, size.y)
            }
            Direction.Axis.Y -> {
                quarterTurnsY = (quarterTurnsY + 1) % 4
                // Keeps rotation in step with quarterTurnsY; four Y turns bring it back to NONE.
                rotation = rotation.getRotated(Rotation.CLOCKWISE_90)
                size = Vec3i(size.z, size.y, size.x)
            }
            Direction.Axis.Z -> {
                quarterTurnsZ = (quarterTurnsZ + 1) % 4
                size = Vec3i(size.y, size.x, size.z)
            }
        }
    }

    fun mirror(axis: Direction.Axis) {
        val mirroredBlocks = HashMap<BlockPos?, BlockState?>()
        val mirroredEntities = HashMap<BlockPos?, CompoundTag?>()
        val mirroredItems = HashMap<BlockPos?, Item?>()

        for (entry in blocks) {
            val oldPos = entry.key!!
            val oldState = entry.value!!
            val newPos = mirrorPos(oldPos, axis)
            val newState = mirrorBlockState(oldState, axis)

            mirroredBlocks[newPos] = newState

            if (blockEntities.containsKey(oldPos)) {
                mirroredEntities[newPos] = blockEntities[oldPos]
            }
            if (blockItems.containsKey(oldPos)) {
                mirroredItems[newPos] = blockItems[oldPos]
            }
        }

        blocks = mirroredBlocks
        blockEntities = mirroredEntities
        blockItems = mirroredItems

        when (axis) {
            Direction.Axis.X -> isMirrorX = !isMirrorX
            Direction.Axis.Y -> isMirrorY = !isMirrorY
            Direction.Axis.Z -> isMirrorZ = !isMirrorZ
        }
    }

    private fun rotatePosQuarter(pos: BlockPos, axis: Direction.Axis): BlockPos {
        val x = pos.x
        val y = pos.y
        val z = pos.z
        return when (axis) {
            // Each quarter turn maps (x,y,z) to a new position, the same way rotateDirectionQuarter
            // turns facings, offset by the size before the turn so it stays in 0..size-1.
            // Example: a Y turn of a box 4 long in z sends (2,0,3) to (0,0,2).
            Direction.Axis.X -> BlockPos(x, size.z - 1 - z, y)
            Direction.Axis.Y -> BlockPos(size.z - 1 - z, y, x)
            Direction.Axis.Z -> BlockPos(y, size.x - 1 - x, z)
        }
    }

    private fun mirrorPos(pos: BlockPos, axis: Direction.Axis): BlockPos {
        // Flips one coordinate within 0..size-1; for example with size.x of 5, x=1 goes to 3 and
        // the middle x=2 stays.
        val maxCoord = when (axis) {
            Direction.Axis.X -> size.x - 1
            Direction.Axis.Y -> size.y - 1
            Direction.Axis.Z -> size.z - 1
        }

        return when (axis) {
            Direction.Axis.X -> BlockPos(maxCoord - pos.x, pos.y, pos.z)
            Direction.Axis.Y -> BlockPos(pos.x, maxCoord - pos.y, pos.z)
            Direction.Axis.Z -> BlockPos(pos.x, pos.y, maxCoord - pos.z)
        }
    }

    private fun mirrorBlockState(state: BlockState, axis: Direction.Axis): BlockState {
        var state = state
        // Only the pair of directions along the mirror axis swap, so across X an east-facing block
        // faces west and a north-facing one is unchanged.
        if (state.hasProperty(BlockStateProperties.FACING)) {
            val facing = state.getValue(BlockStateProperties.FACING)
            val mirroredFacing = mirrorDirection(facing, axis)
            state = state.setValue(BlockStateProperties.FACING, mirroredFacing)
        }

        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
            val mirroredFacing = mirrorDirection(facing, axis)
            if (mirroredFacing.axis != Direction.Axis.Y) {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, mirroredFacing)
            }
        }

        if (state.hasProperty(BlockStateProperties.FACING_HOPPER)) {
            val facing = state.getValue(BlockStateProperties.FACING_HOPPER)
            val mirroredFacing = mirrorDirection(facing, axis)
            // A hopper cannot face up, so across Y a downward hopper keeps its facing.
            if (mirroredFacing != Direction.UP) {
                state = state.setValue(BlockStateProperties.FACING_HOPPER, mirroredFacing)
            }
        }

        // A mirror keeps every block axis (a log along X still lies along X), so AXIS is left as
        // it is. Only a flip across Y turns a top half into a bottom half. The else branch keeps
        // any other value unchanged.
        if (axis == Direction.Axis.Y && state.hasProperty(BlockStateProperties.HALF)) {
            val half = state.getValue(BlockStateProperties.HALF)
            val newHalf = when (half) {
                Half.BOTTOM -> Half.TOP
                Half.TOP -> Half.BOTTOM
                else -> half
            }
            state = state.setValue(BlockStateProperties.HALF, newHalf)
        }

        return state
    }

    private fun rotateBlockStateQuarter(state: BlockState, axis: Direction.Axis): BlockState {
        var state = state
        // Y turns are left to vanilla BlockState.rotate, which lets each block turn its own
        // properties.
        if (axis == Direction.Axis.Y) {
            return state.rotate(Rotation.CLOCKWISE_90)
        }

        // X and Z turns handle only FACING, HORIZONTAL_FACING, FACING_HOPPER and AXIS; other
        // properties such as HALF keep their values.
        if (state.hasProperty(BlockStateProperties.FACING)) {
            val facing = state.getValue(BlockStateProperties.FACING)
            state = state.setValue(BlockStateProperties.FACING, rotateDirectionQuarter(facing, axis))
        }

        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            val facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING)
            val rotated = rotateDirectionQuarter(facing, axis)
            // A horizontal facing can't point up or down, so when a turn would take it there the
            // old value stays; around X a north-facing block keeps north.
            if (rotated.axis != Direction.Axis.Y) {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, rotated)
            }
        }

        if (state.hasProperty(BlockStateProperties.FACING_HOPPER)) {
            val facing = state.getValue(BlockStateProperties.FACING_HOPPER)
            val rotated = rotateDirectionQuarter(facing, axis)
            // A hopper cannot face up; when a turn would point it up, the old value is kept.
            if (rotated != Direction.UP) {
                state = state.setValue(BlockStateProperties.FACING_HOPPER, rotated)
            }
        }

        // Example: a log along Y turned around X becomes a log along Z, since UP turns to SOUTH.
        if (state.hasProperty(BlockStateProperties.AXIS)) {
            val blockAxis = state.getValue(BlockStateProperties.AXIS)
            state = state.setValue(BlockStateProperties.AXIS, rotateAxisQuarter(blockAxis, axis))
        }

        return state
    }

    private fun rotateDirectionQuarter(direction: Direction, axis: Direction.Axis): Direction {
        return when (axis) {
            // Around X the directions cycle UP, SOUTH, DOWN, NORTH and back to UP; EAST and WEST
            // lie on the axis and stay.
            Direction.Axis.X -> when (direction) {
                Direction.UP -> Direction.SOUTH
                Direction.SOUTH -> Direction.DOWN
                Direction.DOWN -> Direction.NORTH
                Direction.NORTH -> Direction.UP
                else -> direction
            }

            Direction.Axis.Y -> Rotation.CLOCKWISE_90.rotate(direction)
            // Around Z the directions cycle UP, EAST, DOWN, WEST and back to UP; NORTH and SOUTH
            // stay.
            Direction.Axis.Z -> when (direction) {
                Direction.UP -> Direction.EAST
                Direction.DOWN -> Direction.WEST
                Direction.EAST -> Direction.DOWN
                Direction.WEST -> Direction.UP
                else -> direction
            }
        }
    }

    // Rotates an axis by turning a direction that lies along it
    private fun rotateAxisQuarter(blockAxis: Direction.Axis, rotationAxis: Direction.Axis): Direction.Axis {
        val representative = when (blockAxis) {
            Direction.Axis.X -> Direction.EAST
            Direction.Axis.Y -> Direction.UP
            Direction.Axis.Z -> Direction.SOUTH
        }
        return rotateDirectionQuarter(representative, rotationAxis).axis
    }

    /**
     * Only the two directions along the mirror axis swap; all others come back unchanged.
     */
    private fun mirrorDirection(direction: Direction, axis: Direction.Axis): Direction {
        return when (axis) {
            Direction.Axis.X -> when (direction) {
                Direction.EAST -> Direction.WEST
                Direction.WEST -> Direction.EAST
                else -> direction
            }

            Direction.Axis.Y -> when (direction) {
                Direction.UP -> Direction.DOWN
                Direction.DOWN -> Direction.UP
                else -> direction
            }

            Direction.Axis.Z -> when (direction) {
                Direction.SOUTH -> Direction.NORTH
                Direction.NORTH -> Direction.SOUTH
                else -> direction
            }
        }
    }

    fun clear() {
        // Empties the contents only; name, size, origin and the recorded transforms stay as they
        // are.
        blocks.clear()
        blockEntities.clear()
        blockItems.clear()
        blockStateClickCount.clear()
    }

    fun resetTransforms() {
        // Resets only the recorded values; blocks stay where the earlier turns and mirrors put
        // them.
        rotation = Rotation.NONE
        quarterTurnsX = 0
        quarterTurnsY = 0
        quarterTurnsZ = 0
        isMirrorX = false
        isMirrorY = false
        isMirrorZ = false
    }

    override fun toString(): String {
        // The rotation slot shows the turn summary for all three axes, not the vanilla Y rotation
        // field.
        return String.format(
            "Blueprint{name='%s', size=%dx%dx%d, blocks=%d, rotation=%s, mirror=(X:%s,Y:%s,Z:%s)}",
            name, size.x, size.y, size.z, blocks.size,
            getTransformSummary(),
            isMirrorX, isMirrorY, isMirrorZ
        )
    }
}
