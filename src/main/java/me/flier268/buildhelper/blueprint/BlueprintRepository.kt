/*
 * Manages schematic blueprints stored as files in one directory, alongside an in-memory map of
 * loaded blueprints keyed by name. Filename-based operations turn the name into a ".schem" file,
 * resolve it against the directory, and refuse any path that does not normalize to a location
 * strictly inside it before calling SchematicIO to read or write. Successful loads, saves,
 * creations, copies, renames and replacements put the result in the map; deletes and disabling
 * drop matching entries. Disabling renames a file in place with a random UUID and a ".disabled"
 * suffix, and restoring strips both and picks a free "(n)" name. Most failures are logged through
 * Logger.msg and come back as false, null or an empty list.
 */
package me.flier268.buildhelper.blueprint

import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.stream.Collectors

import me.flier268.buildhelper.utils.Logger

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.Vec3i
import net.minecraft.world.level.block.state.BlockState

/**
 * Repository pattern implementation for blueprint management.
 * Provides centralized access to all blueprint operations.
 */
class BlueprintRepository(
    initialDirectory: Path?
) {
    /**
     * Mutable, so the directory can be switched later. While it is null, every disk operation
     * returns its failure value early, and the private helpers below depend on that check having
     * been made first.
     */
    var blueprintDirectory: Path? = initialDirectory

    /**
     * Cache of blueprints in memory, keyed by blueprint name rather than by file name. A HashMap
     * accepts a null key, so a blueprint with a null name is stored too.
     */
    val loadedBlueprints: MutableMap<String?, Blueprint> = HashMap()
    /**
     * Compared in lower case when listing, so "X.DISABLED" also counts as disabled.
     */
    private val disabledSuffix: String = ".disabled"

    /**
     * Save a blueprint to disk
     */
    fun saveBlueprint(blueprint: Blueprint?, filename: String?): Boolean {
        if (blueprint == null || filename.isNullOrEmpty() || blueprintDirectory == null) {
            Logger.msg("無效的藍圖保存請求")
            return false
        }

        // Resolving and then checking containment rejects names such as "../other" that would
        // otherwise write outside the blueprint directory.
        val filePath = resolveSchematicPath(filename)
        if (!isInsideBlueprintDirectory(filePath)) {
            Logger.msg("無效的藍圖保存請求")
            return false
        }
        val success = SchematicIO.save(blueprint, filePath)
        if (success) {
            // Keyed by the blueprint's own name, not by the file name it was saved under, so
            // saving "a" as "b.schem" caches it under "a".
            loadedBlueprints[blueprint.name] = blueprint
            Logger.msg("藍圖已保存: ${filePath.fileName}")
        }
        return success
    }

    /**
     * Load a blueprint from disk by filename
     */
    fun loadBlueprint(filename: String?): Blueprint? {
        if (filename.isNullOrEmpty() || blueprintDirectory == null) {
            Logger.msg("無效的藍圖載入請求")
            return null
        }

        val filePath = resolveSchematicPath(filename)
        if (!isInsideBlueprintDirectory(filePath)) {
            Logger.msg("無效的藍圖載入請求")
            return null
        }
        return loadBlueprint(filePath)
    }

    /**
     * Load a blueprint preview without storing it in the repository.
     */
    fun previewBlueprint(filename: String?): Blueprint? {
        if (filename.isNullOrEmpty() || blueprintDirectory == null) {
            return null
        }
        val filePath = resolveSchematicPath(filename)
        if (!isInsideBlueprintDirectory(filePath)) {
            return null
        }
        // Both preview overloads read the file without touching loadedBlueprints, so previews
        // never replace a cached blueprint of the same name.
        return previewBlueprint(filePath)
    }

    /**
     * Preview a schematic file without storing it in the repository.
     */
    fun previewBlueprint(filePath: Path?): Blueprint? {
        if (filePath == null) return null
        return SchematicIO.load(filePath, true)
    }

    /**
     * Load a blueprint from disk by path
     */
    fun loadBlueprint(filePath: Path?): Blueprint? {
        if (filePath == null) return null
        val blueprint = SchematicIO.load(filePath)
        if (blueprint != null) {
            loadedBlueprints[blueprint.name] = blueprint
            Logger.msg("藍圖已加載: ${filePath.fileName}")
        }
        return blueprint
    }

    /**
     * Get a loaded blueprint by name
     */
    fun getLoadedBlueprint(name: String?): Blueprint? {
        return loadedBlueprints[name]
    }

    /**
     * Get all loaded blueprints
     */
    fun getAllLoadedBlueprints(): List<Blueprint> {
        // Returns a new list, so callers can iterate while blueprints are loaded or unloaded.
        return ArrayList(loadedBlueprints.values)
    }

    /**
     * Get all loaded blueprint names
     */
    fun getAllBlueprintNames(): List<String?> {
        return ArrayList(loadedBlueprints.keys)
    }

    /**
     * Unload a blueprint from memory
     */
    fun unloadBlueprint(name: String?): Blueprint? {
        val removed = loadedBlueprints.remove(name)
        if (removed != null) {
            Logger.msg("藍圖已卸載: $name")
        }
        return removed
    }

    /**
     * Clear all loaded blueprints from memory
     */
    fun unloadAll() {
        loadedBlueprints.clear()
    }

    /**
     * Get list of available blueprint files on disk
     */
    fun listAvailableBlueprints(): List<Path> {
        // With no directory set, an empty list is returned instead of an error.
        val dir = blueprintDirectory ?: return ArrayList()
        return SchematicIO.listSchematics(dir)
    }

    /**
     * Get list of available blueprint filenames on disk
     */
    fun listAvailableBlueprintNames(): List<String> {
        val names = mutableListOf<String>()
        for (path in listAvailableBlueprints()) {
            // Names keep their extension, as in "house.schem", which fits the filename-based
            // methods because normalizeFilename leaves an existing ".schem" alone.
            names.add(path.fileName.toString())
        }
        return names
    }

    /**
     * Delete a blueprint file from disk
     */
    fun deleteBlueprint(filename: String?): Boolean {
        if (filename.isNullOrEmpty() || blueprintDirectory == null) {
            Logger.msg("無效的刪除請求")
            return false
        }

        val filePath = resolveSchematicPath(filename)
        if (!isInsideBlueprintDirectory(filePath)) {
            Logger.msg("無效的刪除請求")
            return false
        }
        return try {
            // deleteIfExists does not throw on a missing file, so this method reports true even
            // when nothing was on disk.
            Files.deleteIfExists(filePath)
            Logger.msg("藍圖文件已刪除: ${filePath.fileName}")
            val normalized = filePath.fileName.toString()
            // Cached entries are matched by appending ".schem" to their name, e.g. a blueprint
            // named "house" is dropped when "house.schem" is deleted; this comparison is
            // case-sensitive.
            loadedBlueprints.values.removeIf { it?.name + ".schem" == normalized }
            true
        } catch (ex: Exception) {
            Logger.msg("刪除藍圖文件失敗: ${ex.message}")
            false
        }
    }

    /**
     * Rename a schematic file on disk and update any loaded instances.
     */
    fun renameBlueprint(originalFilename: String?, newFilename: String?): Boolean {
        if (originalFilename.isNullOrBlank() || newFilename.isNullOrBlank() || blueprintDirectory == null) {
            Logger.msg("無效的重新命名請求")
            return false
        }

        // Both names get ".schem" before resolving, so "old" -> "new" renames "old.schem" to
        // "new.schem"; both ends must stay inside the directory.
        val normalizedOriginal = normalizeFilename(originalFilename)
        val normalizedTarget = normalizeFilename(newFilename)
        val sourcePath = resolveSchematicPath(normalizedOriginal)
        if (!isInsideBlueprintDirectory(sourcePath) ||
            !isInsideBlueprintDirectory(resolveSchematicPath(normalizedTarget))
        ) {
            Logger.msg("無效的重新命名請求")
            return false
        }
        if (!Files.exists(sourcePath)) {
            Logger.msg("找不到藍圖文件: $normalizedOriginal")
            return false
        }

        val targetPath = resolveSchematicPath(normalizedTarget)
        // Renaming never overwrites; an existing target makes the whole call fail before anything
        // is read.
        if (Files.exists(targetPath)) {
            Logger.msg("目標檔案已存在: $normalizedTarget")
            return false
        }

        return try {
            // Renaming works by loading, renaming in memory, saving to the new path and only then
            // deleting the source, so a failed save leaves the original file in place.
            val blueprint = SchematicIO.load(sourcePath) ?: return false
            blueprint.name = stripExtension(normalizedTarget)
            if (!SchematicIO.save(blueprint, targetPath)) {
                Logger.msg("重新命名時保存藍圖失敗: $normalizedTarget")
                return false
            }
            Files.deleteIfExists(sourcePath)
            val oldKey = stripExtension(normalizedOriginal)
            // The old cache key is the stripped original file name, e.g. "old" for "old.schem";
            // the updated blueprint is then stored under its new name.
            loadedBlueprints.remove(oldKey)
            loadedBlueprints[blueprint.name] = blueprint
            Logger.msg("藍圖已重新命名: $normalizedOriginal -> $normalizedTarget")
            true
        } catch (ex: Exception) {
            Logger.msg("重新命名藍圖失敗: ${ex.message}")
            false
        }
    }

    /**
     * Replace every occurrence of one block id with the given block state inside a stored schematic file.
     */
    fun replaceBlocks(filename: String?, targetBlockId: String, replacementState: BlockState): Blueprint? {
        if (filename.isNullOrBlank() || blueprintDirectory == null) {
            Logger.msg("無效的藍圖方塊替換請求")
            return null
        }

        val normalizedName = normalizeFilename(filename)
        val sourcePath = resolveSchematicPath(normalizedName)
        if (!isInsideBlueprintDirectory(sourcePath)) {
            Logger.msg("無效的藍圖方塊替換請求")
            return null
        }
        if (!Files.exists(sourcePath)) {
            Logger.msg("找不到藍圖文件: $normalizedName")
            return null
        }

        return try {
            val blueprint = SchematicIO.load(sourcePath) ?: return null
            val replacedCount = blueprint.replaceBlocks(targetBlockId, replacementState)
            // When nothing matched, the loaded blueprint is returned unchanged without rewriting
            // the file or caching it, so a non-null result does not mean a replacement happened.
            if (replacedCount <= 0) {
                Logger.msg("藍圖內沒有找到方塊: $targetBlockId")
                return blueprint
            }

            // The file is overwritten in place; if that save fails the method returns null, even
            // though the in-memory copy was changed.
            if (!SchematicIO.save(blueprint, sourcePath)) {
                Logger.msg("保存替換後的藍圖失敗: $normalizedName")
                return null
            }

            // Only after a successful save does the modified blueprint replace any cached entry of
            // the same name.
            loadedBlueprints[blueprint.name] = blueprint
            Logger.msg(
                "藍圖已替換 $replacedCount 個方塊: $targetBlockId -> ${replacementState.block.name.string}"
            )
            blueprint
        } catch (ex: Exception) {
            Logger.msg("替換藍圖方塊失敗: ${ex.message}")
            null
        }
    }

    /**
     * Disable a stored schematic by renaming it with a unique disabled suffix in the same directory.
     */
    fun moveBlueprintToTrash(filename: String?): Boolean {
        if (filename.isNullOrBlank() || blueprintDirectory == null) {
            Logger.msg("無效的垃圾桶移動請求")
            return false
        }

        val normalizedName = normalizeFilename(filename)
        val sourcePath = resolveSchematicPath(normalizedName)
        if (!isInsideBlueprintDirectory(sourcePath)) {
            Logger.msg("無效的垃圾桶移動請求")
            return false
        }
        if (!Files.exists(sourcePath)) {
            Logger.msg("找不到藍圖文件: $normalizedName")
            return false
        }

        // For "house.schem" this gives "house.<random uuid>.disabled" in the same directory, so
        // several disabled copies of one name can coexist.
        val disabledName = generateDisabledFilename(stripExtension(normalizedName))
        val targetPath = blueprintDirectory!!.resolve(disabledName)
        if (!isInsideBlueprintDirectory(targetPath)) {
            Logger.msg("無效的垃圾桶移動請求")
            return false
        }
        return try {
            // Files.move without options fails if the target exists; the random UUID keeps that
            // from happening in practice, and an exception is turned into false.
            Files.move(sourcePath, targetPath)
            // Unlike deleteBlueprint, this match ignores case, so "House.SCHEM" also evicts a
            // cached blueprint named "house".
            loadedBlueprints.values.removeIf { (it?.name + ".schem").equals(normalizedName, ignoreCase = true) }
            Logger.msg("藍圖已標記為停用: ${targetPath.fileName}")
            true
        } catch (ex: Exception) {
            Logger.msg("停用藍圖失敗: ${ex.message}")
            false
        }
    }

    /**
     * List the disabled blueprint files in the blueprint directory.
     */
    fun listTrashBlueprintNames(): List<String> {
        val dir = blueprintDirectory ?: return ArrayList()
        return try {
            // Files.list is not recursive and its stream is closed by use; any I/O error gives an
            // empty list.
            Files.list(dir).use { stream ->
                stream.filter { path ->
                    Files.isRegularFile(path) &&
                        path.fileName.toString().lowercase().endsWith(disabledSuffix)
                }.map { it.fileName.toString() }.collect(Collectors.toList())
            }
        } catch (ex: Exception) {
            Logger.msg("列出停用藍圖失敗: ${ex.message}")
            ArrayList()
        }
    }

    /**
     * Moves a disabled file back to a ".schem" name, choosing a free name if the original one is
     * taken. The restored blueprint is not loaded into memory.
     */
    fun restoreBlueprintFromTrash(filename: String?): Boolean {
        if (filename.isNullOrBlank() || blueprintDirectory == null) {
            Logger.msg("無效的還原請求")
            return false
        }

        // The name is resolved as given, without normalizeFilename, because disabled files end in
        // ".disabled" rather than ".schem".
        val sourcePath = blueprintDirectory!!.resolve(filename)
        if (!isInsideBlueprintDirectory(sourcePath)) {
            Logger.msg("無效的還原請求")
            return false
        }
        if (!Files.exists(sourcePath)) {
            Logger.msg("找不到停用的藍圖: ${sourcePath.fileName}")
            return false
        }

        // For "house.<uuid>.disabled" this yields "house.schem"; see extractOriginalFilename for
        // how the parts are removed.
        val targetName = extractOriginalFilename(filename)
        val targetPath = resolveUniqueTarget(blueprintDirectory!!, targetName)
        if (!isInsideBlueprintDirectory(targetPath)) {
            Logger.msg("無效的還原請求")
            return false
        }
        return try {
            Files.move(sourcePath, targetPath)
            Logger.msg("藍圖已恢復: ${targetPath.fileName}")
            true
        } catch (ex: Exception) {
            Logger.msg("恢復藍圖失敗: ${ex.message}")
            false
        }
    }

    /**
     * Permanently removes a disabled file by its exact name. It returns true when the file was
     * already absent, since deleteIfExists does not treat that as an error.
     */
    fun deleteBlueprintFromTrash(filename: String?): Boolean {
        if (filename.isNullOrBlank() || blueprintDirectory == null) {
            Logger.msg("無效的刪除請求")
            return false
        }

        val target = blueprintDirectory!!.resolve(filename)
        if (!isInsideBlueprintDirectory(target)) {
            Logger.msg("無效的刪除請求")
            return false
        }
        return try {
            Files.deleteIfExists(target)
            Logger.msg("已移除停用的藍圖檔案: ${target.fileName}")
            true
        } catch (ex: Exception) {
            Logger.msg("永久刪除停用藍圖失敗: ${ex.message}")
            false
        }
    }

    /**
     * Create a new empty blueprint with given dimensions
     */
    fun createBlueprint(name: String?, width: Int, height: Int, length: Int): Blueprint {
        // The blueprint is created with origin BlockPos.ZERO and cached under the given name,
        // replacing any entry already stored under that name.
        val blueprint = Blueprint(name, Vec3i(width, height, length), BlockPos.ZERO)
        loadedBlueprints[name] = blueprint
        Logger.msg("新藍圖已創建: $name (${width}x${height}x${length})")
        return blueprint
    }

    /**
     * Copy a blueprint with a new name
     */
    fun copyBlueprint(original: Blueprint?, newName: String?): Blueprint? {
        if (original == null) {
            Logger.msg("原始藍圖為空")
            return null
        }

        // The copy starts from the original's size and origin and is then filled entry by entry;
        // block entity NBT is copied with copy(), item stacks are passed as they are.
        val copy = Blueprint(newName, original.size, original.origin)

        // Copy all blocks
        for ((pos, state) in original.getAllBlocks()) {
            copy.setBlock(pos, state)
        }

        // Copy all block entities
        for ((pos, nbt) in original.allBlockEntities) {
            copy.setBlockEntity(pos, nbt?.copy())
        }

        // Copy all block items
        for ((pos, stack) in original.allBlockItems) {
            copy.setBlockItem(pos, stack)
        }

        // Copy transformations
        for (i in 0 until original.quarterTurnsX) copy.rotate(Direction.Axis.X, 90)
        for (i in 0 until original.quarterTurnsY) copy.rotate(Direction.Axis.Y, 90)
        for (i in 0 until original.quarterTurnsZ) copy.rotate(Direction.Axis.Z, 90)
        // After the per-axis quarter-turn counts are replayed as 90-degree rotations in X, Y, Z
        // order, each mirror flag that is set is applied the same way.
        if (original.isMirrorX) copy.mirror(Direction.Axis.X)
        if (original.isMirrorY) copy.mirror(Direction.Axis.Y)
        if (original.isMirrorZ) copy.mirror(Direction.Axis.Z)

        // The copy is cached under newName, not the original's name.
        loadedBlueprints[newName] = copy
        Logger.msg("藍圖已複製: ${original.name} -> $newName")
        return copy
    }

    /**
     * Precondition: blueprintDirectory is non-null; every public caller checks it before reaching
     * here.
     */
    private fun resolveSchematicPath(filename: String): Path {
        return blueprintDirectory!!.resolve(normalizeFilename(filename))
    }

    /**
     * Path.startsWith compares whole name elements, so with base "/bp" the path "/bp2/x.schem" is
     * rejected, and "/bp/../x.schem" normalizes to "/x.schem" and is rejected too. The directory
     * itself is excluded.
     */
    private fun isInsideBlueprintDirectory(path: Path): Boolean {
        val base = blueprintDirectory!!.toAbsolutePath().normalize()
        val target = path.toAbsolutePath().normalize()
        return target != base && target.startsWith(base)
    }

    /**
     * Trims spaces and appends ".schem" unless it is already there in any case: " house " ->
     * "house.schem", "House.SCHEM" stays as it is.
     */
    private fun normalizeFilename(filename: String): String {
        var normalized = filename.trim()
        if (!normalized.lowercase().endsWith(".schem")) {
            normalized += ".schem"
        }
        return normalized
    }

    /**
     * dropLast(6) removes exactly the six characters of ".schem"; "house.schem" -> "house", and
     * names without that ending come back unchanged.
     */
    private fun stripExtension(filename: String): String {
        return if (filename.lowercase().endsWith(".schem")) {
            filename.dropLast(6)
        } else {
            filename
        }
    }

    /**
     * Gives "baseName.<uuid>.disabled"; extractOriginalFilename relies on the UUID being the last
     * dot-separated part before the suffix.
     */
    private fun generateDisabledFilename(baseName: String): String {
        return "$baseName.${UUID.randomUUID()}$disabledSuffix"
    }

    /**
     * Removes ".disabled" in any case, then everything from the last dot: "a.b.<uuid>.disabled" ->
     * "a.b.<uuid>" -> "a.b" -> "a.b.schem".
     */
    private fun extractOriginalFilename(disabledName: String): String {
        var trimmed = disabledName
        if (trimmed.lowercase().endsWith(disabledSuffix)) {
            trimmed = trimmed.substring(0, trimmed.length - disabledSuffix.length)
        }
        val dotIndex = trimmed.lastIndexOf('.')
        val base = if (dotIndex != -1) trimmed.substring(0, dotIndex) else trimmed
        return "$base.schem"
    }

    /**
     * If "house.schem" exists, "house(1).schem", then "house(2).schem" and so on are tried until
     * one is free.
     */
    private fun resolveUniqueTarget(baseDir: Path, desiredName: String): Path {
        var candidate = baseDir.resolve(desiredName)
        if (!Files.exists(candidate)) {
            return candidate
        }
        val cleaned = stripExtension(desiredName)
        var index = 1
        while (Files.exists(candidate)) {
            candidate = baseDir.resolve("$cleaned($index).schem")
            index++
        }
        return candidate
    }
}
