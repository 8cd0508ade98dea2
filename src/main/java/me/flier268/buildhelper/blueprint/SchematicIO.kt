/*
 * Converts a Blueprint to and from a GZIP-compressed NBT file, and lists such files in a
 * directory. save walks every cell in y, z, x order and builds a palette that maps each distinct
 * block state to an index in first-seen order. It stores those indices as a varint byte array,
 * along with size, offset, metadata, block entities, click counts and block-item mappings. load
 * reads the same keys back in the same cell order and rebuilds the Blueprint. Block states are
 * stored as text written by blockStateToString and parsed by stringToBlockState, so those two must
 * stay in step, as must the varint writer and reader.
 */
package me.flier268.buildhelper.blueprint

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

import me.flier268.buildhelper.utils.Logger

import net.minecraft.core.BlockPos
import net.minecraft.core.Vec3i
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.IntArrayTag
import net.minecraft.nbt.ListTag
import net.minecraft.nbt.NbtAccounter
import net.minecraft.nbt.NbtIo
import net.minecraft.resources.Identifier
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.Property

/**
 * Schematic 格式序列化/反序列化
 * 整體 GZIP 壓縮，BlockState 使用不換行字串
 */
object SchematicIO {
    /**
     * load accepts only Version 1 or 2, so raising this value also needs the check in load
     * widened.
     */
    private const val SCHEMATIC_VERSION = 2
    private const val MINECRAFT_DATA_VERSION = 2730

    /**
     * 保存藍圖到文件
     */
    fun save(blueprint: Blueprint, filePath: Path): Boolean {
        try {
            // The whole tag tree is built in memory first and the file is opened only once it is
            // complete, so a failure while building leaves any existing file untouched.
            val nbt = CompoundTag().apply {
                // 元數據
                putInt("Version", SCHEMATIC_VERSION)
                putInt("DataVersion", MINECRAFT_DATA_VERSION)

                // 尺寸
                val size = blueprint.size
                // Sizes are written as shorts, and load reads them back with getShort.
                putShort("Width", size.x.toShort())
                putShort("Height", size.y.toShort())
                putShort("Length", size.z.toShort())

                // 偏移（原點）
                blueprint.origin?.let { origin ->
                    val offsetArray = IntArrayTag(intArrayOf(origin.x, origin.y, origin.z))
                    // When origin is null no Offset key is written, and load then uses
                    // BlockPos.ZERO.
                    put("Offset", offsetArray)
                }

                // Metadata（包含藍圖名稱）
                val metadata = CompoundTag().apply {
                    putString("Name", blueprint.name)
                    putString("Author", "BuildHelper")
                    // The date is in milliseconds since the epoch, and load never reads it.
                    putLong("Date", System.currentTimeMillis())
                }
                put("Metadata", metadata)

                // 調色板和方塊資料
                val palette = mutableMapOf<BlockState, Int>()
                val blockData = mutableListOf<Int>()

                // The nesting of y, then z, then x fixes the order of blockData, and load walks
                // the same order, so a cell's slot is x + width * (z + length * y).
                for (y in 0 until size.y) {
                    for (z in 0 until size.z) {
                        for (x in 0 until size.x) {
                            val pos = BlockPos(x, y, z)
                            // Empty cells are stored as air so that every cell gets an index, and
                            // load skips air again. Example: a 2x1x1 blueprint with stone at x=0
                            // and nothing at x=1 gives the palette stone=0, air=1 and blockData
                            // [0, 1].
                            val state = blueprint.getBlock(pos) ?: Blocks.AIR.defaultBlockState()

                            // 添加到調色板
                            if (!palette.containsKey(state)) {
                                // Using palette.size before insertion gives consecutive indices 0,
                                // 1, 2 and so on, in first-seen order.
                                palette[state] = palette.size
                            }

                            blockData.add(palette[state]!!)
                        }
                    }
                }

                // 保存調色板
                val paletteTag = CompoundTag().apply {
                    // Each key is a state string and each value its index, so every state in the
                    // palette needs a distinct string or an index would be lost from the file.
                    palette.forEach { (state, index) ->
                        putInt(blockStateToString(state), index)
                    }
                }
                put("Palette", paletteTag)

                // 保存方塊資料（Varint 編碼）
                val compressedData = encodeBlockData(blockData)
                putByteArray("BlockData", compressedData)

                // BlockEntities
                val blockEntities = blueprint.allBlockEntities
                if (blockEntities.isNotEmpty()) {
                    val blockEntitiesList = ListTag()
                    for ((pos, nbt) in blockEntities) {
                        // Entries with a null position or a null tag are skipped.
                        if (pos == null) continue
                        if (nbt != null) {
                            // The tag is copied before Pos is added, so the blueprint's own tag is
                            // not changed. A copy that is not a compound is skipped.
                            val copy = nbt.copy() as? CompoundTag ?: continue
                            copy.put("Pos", IntArrayTag(intArrayOf(pos.x, pos.y, pos.z)))
                            blockEntitiesList.add(copy)
                        }
                    }
                    put("BlockEntities", blockEntitiesList)
                }

                // BlockStateClickCounts（統計資訊）
                val clickCountsTag = CompoundTag()
                for ((stateStr, count) in blueprint.blockStateClickCounts) {
                    val value = (count as Number).toInt()
                    // Only positive counts are written, so zero or negative entries are dropped
                    // from the file.
                    if (value > 0) {
                        clickCountsTag.putInt(stateStr, value)
                    }
                }
                // metadata was already put under the Metadata key above, and adding to that same
                // tag object still places ClickCounts in the saved file.
                if (!clickCountsTag.isEmpty) {
                    metadata.put("ClickCounts", clickCountsTag)
                }

                // BlockItem 映射
                val blockItems = blueprint.allBlockItems
                if (blockItems.isNotEmpty()) {
                    val itemsList = ListTag()
                    for ((pos, item) in blockItems) {
                        if (pos == null) continue
                        val resolvedItem = item ?: continue
                        itemsList.add(CompoundTag().apply {
                            putIntArray("Pos", intArrayOf(pos.x, pos.y, pos.z))
                            // Items are stored by their registry id string, which load resolves
                            // through Identifier.tryParse and the item registry.
                            putString("Item", BuiltInRegistries.ITEM.getKey(resolvedItem).toString())
                        })
                    }
                    metadata.put("BlockItems", itemsList)
                }
            }

            // 確保目錄存在
            Files.createDirectories(filePath.parent)

            // 寫入文件（GZIP 壓縮）
            DataOutputStream(BufferedOutputStream(FileOutputStream(filePath.toFile()))).use { output ->
                NbtIo.writeCompressed(nbt, output)
            }

            Logger.msg("藍圖已保存: $filePath")
            return true
        } catch (e: Exception) {
            // Any exception while building or writing is logged here and reported as false instead
            // of being thrown.
            Logger.msg("保存藍圖失敗: ${e.message}")
            e.printStackTrace()
            return false
        }
    }

    /**
     * 從文件加載藍圖
     * @param silent 是否靜默模式（不輸出日誌）
     */
    fun load(filePath: Path, silent: Boolean = false): Blueprint? {
        try {
            // The file must be GZIP-compressed NBT as written by save, and
            // NbtAccounter.unlimitedHeap puts no size limit on the read.
            val nbt = DataInputStream(
                BufferedInputStream(FileInputStream(filePath.toFile()))
            ).use { input ->
                NbtIo.readCompressed(input, NbtAccounter.unlimitedHeap())
            }

            // 驗證版本
            val version = getInt(nbt, "Version")
            // A missing Version reads as 0 and is rejected, so files without one never load.
            if (version != 1 && version != 2) {
                if (!silent) Logger.msg("不支援的 Schematic 版本: $version")
                return null
            }

            // 讀取尺寸
            val width = getShort(nbt, "Width").toInt()
            val height = getShort(nbt, "Height").toInt()
            val length = getShort(nbt, "Length").toInt()
            // Missing dimensions read as 0, which gives an empty size and no cells read.
            val size = Vec3i(width, height, length)

            // 讀取原點（如果存在）
            var origin = BlockPos.ZERO
            if (nbt.contains("Offset")) {
                val offsetArray = getIntArray(nbt, "Offset")
                // An Offset of any other length is ignored and the origin stays at zero.
                if (offsetArray.size == 3) {
                    origin = BlockPos(offsetArray[0], offsetArray[1], offsetArray[2])
                }
            }

            // 讀取藍圖名稱
            var name = filePath.fileName.toString().removeSuffix(".schem")
            // The file name with a trailing .schem removed is only a fallback, used when Metadata
            // has no Name.
            if (nbt.contains("Metadata")) {
                val metadata = getCompound(nbt, "Metadata")
                if (metadata.contains("Name")) {
                    name = getString(metadata, "Name", name)
                }
            }

            val blueprint = Blueprint(name, size, origin)

            // 讀取調色板
            val paletteTag = getCompound(nbt, "Palette")
            val palette = mutableMapOf<Int, BlockState>()

            // Palette keys are state strings and the values are indices, the reverse of the map
            // that save builds. A key that fails to parse becomes air, so its cells are skipped
            // below.
            for (key in keys(paletteTag)) {
                val index = getInt(paletteTag, key)
                val state = stringToBlockState(key)
                palette[index] = state
            }

            // 讀取方塊資料
            val compressedData = getByteArray(nbt, "BlockData")
            val blockData = decodeBlockData(compressedData)

            // blockIndex walks blockData in the same y, z, x order as save, and any values left
            // after the last cell are ignored.
            var blockIndex = 0
            rows@ for (y in 0 until height) {
                for (z in 0 until length) {
                    for (x in 0 until width) {
                        // With too little data the shortage is logged once and all three loops
                        // end; the cells read so far are kept.
                        if (blockIndex >= blockData.size) {
                            if (!silent) Logger.msg("方塊數據不足")
                            break@rows
                        }

                        val paletteIndex = blockData[blockIndex++]
                        // An index with no palette entry gives null, and that cell stays empty
                        // just as air does.
                        val state = palette[paletteIndex]

                        if (state != null && !state.isAir) {
                            val pos = BlockPos(x, y, z)
                            blueprint.setBlock(pos, state)
                        }
                    }
                }
            }

            // 讀取 BlockEntities
            if (nbt.contains("BlockEntities")) {
                val blockEntitiesList = getList(nbt, "BlockEntities")
                for (i in 0 until blockEntitiesList.size()) {
                    // getCompoundOrEmpty yields an empty tag for an entry that is not a compound,
                    // and that tag then fails the Pos check.
                    val be = getCompound(blockEntitiesList, i)
                    if (be.contains("Pos")) {
                        val posArray = getIntArray(be, "Pos")
                        if (posArray.size == 3) {
                            val pos = BlockPos(posArray[0], posArray[1], posArray[2])
                            // The stored tag still contains its Pos key.
                            blueprint.setBlockEntity(pos, be)
                        }
                    }
                }
            }

            // 讀取統計資訊與BlockItem映射
            var loadedBlockItems = false
            if (nbt.contains("Metadata")) {
                val metadata = getCompound(nbt, "Metadata")

                // ClickCounts
                if (metadata.contains("ClickCounts")) {
                    val clickCountsTag = getCompound(metadata, "ClickCounts")
                    for (key in keys(clickCountsTag)) {
                        // Click counts are read back as stored, and a key whose value is not an
                        // int reads as 0.
                        blueprint.setBlockStateClickCount(key, getInt(clickCountsTag, key))
                    }
                }

                // BlockItems
                if (metadata.contains("BlockItems")) {
                    val itemsList = getList(metadata, "BlockItems")
                    for (i in 0 until itemsList.size()) {
                        val entry = getCompound(itemsList, i)
                        // An entry needs both keys, a three-element Pos, a parseable id and an
                        // item found in the registry; any entry that fails one of these is skipped
                        // without a log message.
                        if (entry.contains("Pos") && entry.contains("Item")) {
                            val posArray = getIntArray(entry, "Pos")
                            if (posArray.size == 3) {
                                val itemId = getString(entry, "Item", "")
                                val parsed = Identifier.tryParse(itemId)
                                if (parsed != null) {
                                    val item = BuiltInRegistries.ITEM.getOptional(parsed).orElse(null)
                                    if (item != null) {
                                        blueprint.setBlockItem(BlockPos(posArray[0], posArray[1], posArray[2]), item)
                                        // One loaded entry is enough to turn off the fallback
                                        // below, even when other positions have no item.
                                        loadedBlockItems = true
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 沒有讀到 BlockItem 映射時，從方塊狀態推導 BlockItem
            if (!loadedBlockItems) {
                // Each placed block gets the item that its block's asItem returns.
                for ((pos, state) in blueprint.getAllBlocks()) {
                    if (pos == null) continue
                    val s = state ?: continue
                    blueprint.setBlockItem(pos, s.block.asItem())
                }
            }

            if (!silent) Logger.msg("藍圖已加載: $filePath (${blueprint.blockCount} 方塊)")
            return blueprint
        } catch (e: Exception) {
            // A read or parse error returns null. In silent mode the log line is suppressed, but
            // the stack trace is still printed.
            if (!silent) Logger.msg("加載藍圖失敗: ${e.message}")
            e.printStackTrace()
            return null
        }
    }

    // NBT 讀取輔助（缺少時回傳預設值）
    private fun getInt(nbt: CompoundTag, key: String): Int {
        // None of these getters throws on a missing key. Each returns a default instead: 0, an
        // empty array, an empty tag or the given string.
        return nbt.getIntOr(key, 0)
    }

    private fun getShort(nbt: CompoundTag, key: String): Short {
        return nbt.getShortOr(key, 0)
    }

    private fun getString(nbt: CompoundTag, key: String, defaultValue: String): String {
        return nbt.getStringOr(key, defaultValue)
    }

    private fun getIntArray(nbt: CompoundTag, key: String): IntArray {
        return nbt.getIntArray(key).orElse(IntArray(0))
    }

    private fun getByteArray(nbt: CompoundTag, key: String): ByteArray {
        return nbt.getByteArray(key).orElse(ByteArray(0))
    }

    private fun getCompound(nbt: CompoundTag, key: String): CompoundTag {
        return nbt.getCompoundOrEmpty(key)
    }

    private fun getList(nbt: CompoundTag, key: String): ListTag {
        return nbt.getListOrEmpty(key)
    }

    private fun getCompound(list: ListTag, index: Int): CompoundTag {
        return list.getCompoundOrEmpty(index)
    }

    private fun keys(nbt: CompoundTag): Set<String> {
        return nbt.keySet()
    }

    /**
     * 將方塊狀態轉字串（無空格不換行）
     */
    private fun blockStateToString(state: BlockState): String {
        val block = state.block
        val id = BuiltInRegistries.BLOCK.getKey(block)

        // 無屬性的簡單方塊
        if (state.properties.isEmpty()) {
            return id.toString()
        }

        // 有屬性的方塊：minecraft:oak_log[axis=y]
        val sb = StringBuilder()
        sb.append(id.toString())
        sb.append('[')

        var first = true
        // Properties appear in the order state.properties gives. stringToBlockState matches them
        // by name, so that order does not matter when reading.
        for (property in state.properties) {
            if (!first) sb.append(',')
            first = false

            val name = property.name
            val value = getPropertyValue(state, property)

            sb.append(name).append('=').append(value)
        }

        sb.append(']')
        return sb.toString()
    }

    /**
     * 從字串解析方塊狀態
     */
    private fun stringToBlockState(stateString: String): BlockState {
        return try {
            // 分離方塊 ID 和屬性
            val bracketIndex = stateString.indexOf('[')
            val blockId = if (bracketIndex >= 0) {
                stateString.substring(0, bracketIndex)
            } else {
                stateString
            }

            val id = Identifier.parse(blockId)
            val block = BuiltInRegistries.BLOCK.getValue(id)

            // An id the registry resolves to air counts as unknown and is logged, unless it is
            // literally minecraft:air; either way air is returned.
            if (block == Blocks.AIR) {
                if (blockId != "minecraft:air") {
                    Logger.msg("未知方塊: $blockId")
                }
                return Blocks.AIR.defaultBlockState()
            }

            var state = block.defaultBlockState()

            // 解析屬性
            if (bracketIndex >= 0 && stateString.endsWith("]")) {
                val propsString = stateString.substring(bracketIndex + 1, stateString.length - 1)
                val props = propsString.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                for (prop in props) {
                    val keyValue = prop.split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Pairs that do not split into exactly one name and one value are skipped.
                    if (keyValue.size == 2) {
                        val name = keyValue[0].trim { it <= ' ' }
                        val value = keyValue[1].trim { it <= ' ' }
                        state = setProperty(state, name, value)
                    }
                }
            }

            state
        } catch (e: Exception) {
            // Any parse failure, such as an invalid id, yields air rather than an exception.
            Logger.msg("解析方塊狀態失敗: $stateString - ${e.message}")
            Blocks.AIR.defaultBlockState()
        }
    }

    /**
     * 獲取屬性值
     */
    private fun getPropertyValue(state: BlockState, property: Property<*>): String {
        return PropertyValueHelper.getPropertyValue(state, property)
    }

    /**
     * 設置屬性
     */
    private fun setProperty(state: BlockState, propertyName: String, value: String): BlockState {
        // An unknown property name, or a value the property cannot parse, leaves the state
        // unchanged.
        for (property in state.properties) {
            if (property.name == propertyName) {
                val parsedValue = property.getValue(value)
                if (parsedValue.isPresent) {
                    return PropertyValueHelper.withProperty(state, property, parsedValue.get())
                }
            }
        }
        return state
    }

    /**
     * 編碼方塊資料（Varint）
     */
    private fun encodeBlockData(data: List<Int>): ByteArray {
        val baos = ByteArrayOutputStream()
        val dos = DataOutputStream(baos)

        try {
            for (value in data) {
                writeVarInt(dos, value)
            }
            dos.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return baos.toByteArray()
    }

    /**
     * 解碼方塊資料（Varint）
     */
    private fun decodeBlockData(data: ByteArray): List<Int> {
        val result = mutableListOf<Int>()
        val bais = ByteArrayInputStream(data)
        val dis = DataInputStream(bais)

        try {
            // On a byte array stream, available is the count of unread bytes, so the loop stops at
            // the end of the array. An empty array gives an empty list.
            while (dis.available() > 0) {
                result.add(readVarInt(dis))
            }
        } catch (e: IOException) {
            // A varint cut off at the end throws EOFException, which is caught here, and the
            // values read before it are kept.
            e.printStackTrace()
        }

        return result
    }

    /**
     * 寫入 Varint
     */
    private fun writeVarInt(out: DataOutputStream, value: Int) {
        var v = value
        // Each output byte carries seven bits, low bits first, with the high bit set when more
        // bytes follow. Example: 300 is written as 0xAC and then 0x02.
        while ((v and 0x7F.inv()) != 0) {
            out.writeByte(v and 0x7F or 0x80)
            // ushr shifts in zeros, so even a negative value ends after five bytes instead of
            // looping forever.
            v = v ushr 7
        }
        out.writeByte(v and 0x7F)
    }

    /**
     * 讀取 Varint
     */
    private fun readVarInt(input: DataInputStream): Int {
        var value = 0
        var shift = 0
        var b: Int

        do {
            // readByte returns a signed value, but masking with 0x7F and 0x80 reads the bits as
            // unsigned. Example: 0xAC gives 44, then 0x02 adds 2 shl 7 = 256, for a total of 300.
            b = input.readByte().toInt()
            value = value or ((b and 0x7F) shl shift)
            shift += 7
        } while ((b and 0x80) != 0)

        return value
    }

    /**
     * 列出目錄中的所有 .schem 文件
     */
    fun listSchematics(directory: Path): List<Path> {
        val schematics = mutableListOf<Path>()

        try {
            // A missing path or a regular file gives an empty list rather than an error. The match
            // is a case-sensitive suffix test on the whole path string.
            if (Files.exists(directory) && Files.isDirectory(directory)) {
                // The stream is closed after use, which releases the directory handle. The order
                // of entries is whatever the file system gives.
                Files.list(directory).use { entries ->
                    entries.filter { it.toString().endsWith(".schem") }
                        .forEach { schematics.add(it) }
                }
            }
        } catch (e: IOException) {
            // On an I/O error, the paths collected so far are still returned.
            Logger.msg("列出藍圖文件失敗: ${e.message}")
        }

        return schematics
    }
}
