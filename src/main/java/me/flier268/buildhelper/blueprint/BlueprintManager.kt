/*
 * Provides one shared entry point for blueprint work, splitting each request between a
 * BlueprintRepository, which handles files and the set of loaded blueprints, and a
 * BlueprintPlacementController, which holds the active blueprint, its world anchor and a lock
 * flag. Most methods just forward to one of the two. Calls that change the directory, the active
 * blueprint, its position or the lock then log a message and ask BuildHelperCommon to persist
 * runtime state. Rename, trash and block-replace operations compare the affected file with the
 * active blueprint by name, ignoring case and a trailing .schem, and update or clear the active
 * blueprint to match. Rotation and mirroring change the active blueprint in place and do not
 * trigger persistence here.
 */
package me.flier268.buildhelper.blueprint

import java.nio.file.Path
import java.nio.file.Paths
import java.util.Locale

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.utils.Logger

import net.minecraft.client.Minecraft
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.block.state.BlockState

/**
 * 藍圖管理器主控 Facade
 */
class BlueprintManager private constructor() {
    /**
     * The starting directory is config/buildhelper/blueprints under the game directory. If
     * Minecraft.getInstance() yields null, the repository is built with a null path instead.
     */
    private val repository = BlueprintRepository(Minecraft.getInstance()?.let { Paths.get(it.gameDirectory.absolutePath, "config", "buildhelper", "blueprints") })
    private val placementController = BlueprintPlacementController()

    /**
     * Assigning a new directory is persisted at once, so the path becomes part of the saved
     * runtime state.
     */
    var blueprintDirectory: Path?
        get() = repository.blueprintDirectory
        set(value) {
            repository.blueprintDirectory = value
            Logger.msg("藍圖目錄已設置為: $value")
            persistRuntimeState()
        }

    /**
     * 儲存藍圖到檔案
     */
    fun saveBlueprint(blueprint: Blueprint?, filename: String?): Boolean {
        return repository.saveBlueprint(blueprint, filename)
    }

    /**
     * 從檔案載入藍圖
     */
    fun loadBlueprint(filename: String?): Blueprint? {
        return repository.loadBlueprint(filename)
    }

    fun previewBlueprint(filename: String?): Blueprint? {
        return repository.previewBlueprint(filename)
    }

    fun loadBlueprintFromPath(filePath: Path?): Blueprint? {
        return repository.loadBlueprint(filePath)
    }

    /**
     * 取得已載入的藍圖
     */
    fun getLoadedBlueprint(name: String?): Blueprint? {
        return repository.getLoadedBlueprint(name)
    }

    /**
     * 取得所有已載入的藍圖
     */
    fun getAllLoadedBlueprints(): List<Blueprint> {
        return repository.getAllLoadedBlueprints()
    }

    /**
     * 取得所有已載入的藍圖名稱
     */
    fun getAllBlueprintNames(): List<String> {
        // Null names from the repository are dropped, so callers always receive non-null strings.
        return repository.getAllBlueprintNames().filterNotNull()
    }

    /**
     * 卸載藍圖
     */
    fun unloadBlueprint(name: String?) {
        val removed = repository.unloadBlueprint(name)
        // The check uses reference identity, so only the exact unloaded instance clears the active
        // slot. Clearing it also makes the controller drop the anchor and the lock.
        if (removed != null && placementController.activeBlueprint === removed) {
            setActiveBlueprint(null)
        }
    }

    /**
     * 卸載所有藍圖
     */
    fun unloadAllBlueprints() {
        repository.unloadAll()
        // The active blueprint is cleared even if it was not among the unloaded ones. This call
        // also persists the state.
        setActiveBlueprint(null)
        Logger.msg("所有藍圖已卸載")
    }

    /**
     * 列出目錄中可用的藍圖檔案
     */
    fun listAvailableBlueprints(): List<Path> {
        return repository.listAvailableBlueprints()
    }

    /**
     * 列出目錄中可用的藍圖名稱
     */
    fun listAvailableBlueprintNames(): List<String> {
        return repository.listAvailableBlueprintNames()
    }

    /**
     * 設置當前使用的藍圖
     */
    fun setActiveBlueprintByName(name: String?): Boolean {
        // Only blueprints already loaded into the repository can be activated by name. A file on
        // disk has to be loaded first.
        val blueprint = repository.getLoadedBlueprint(name)
        return if (blueprint != null) {
            setActiveBlueprint(blueprint)
            true
        } else {
            Logger.msg("藍圖不存在: $name")
            false
        }
    }

    /**
     * 取得當前使用的藍圖
     */
    fun getActiveBlueprint(): Blueprint? = placementController.activeBlueprint

    /**
     * 設置當前使用的藍圖實例
     */
    fun setActiveBlueprint(blueprint: Blueprint?) {
        // A null value makes the controller's setter also clear the placement position and unlock.
        // A non-null value keeps the existing anchor, so a swapped-in blueprint appears at the
        // same spot.
        placementController.activeBlueprint = blueprint
        when (blueprint) {
            null -> Logger.msg("取消啟用藍圖")
            else -> Logger.msg("啟用藍圖: ${blueprint.name}")
        }
        persistRuntimeState()
    }

    /**
     * 檢查是否有啟用的藍圖
     */
    fun hasActiveBlueprint(): Boolean = placementController.hasActiveBlueprint()

    /**
     * 取得放置位置
     */
    fun getPlacementPosition(): BlockPos? {
        return placementController.placementPosition
    }

    /**
     * 設置放置位置
     */
    fun setPlacementPosition(position: BlockPos?) {
        placementController.placementPosition = position
        // Clearing the position with null logs nothing but is still persisted.
        if (position != null) {
            Logger.msg("藍圖放置位置已設置: $position")
        }
        persistRuntimeState()
    }

    /**
     * 將世界座標轉換為藍圖內部座標
     */
    fun worldToBlueprintPos(worldPos: BlockPos?): BlockPos? {
        return placementController.worldToBlueprintPos(worldPos)
    }

    /**
     * 將藍圖內部座標轉換為世界座標
     */
    fun blueprintToWorldPos(blueprintPos: BlockPos?): BlockPos? {
        return placementController.blueprintToWorldPos(blueprintPos)
    }

    /**
     * 檢查世界座標是否在藍圖範圍內
     */
    fun isWithinBlueprintBounds(worldPos: BlockPos?): Boolean {
        return placementController.isWithinBlueprintBounds(worldPos)
    }

    /**
     * 刪除藍圖檔案
     */
    fun deleteBlueprint(filename: String?): Boolean {
        return repository.deleteBlueprint(filename)
    }

    /**
     * 重命名藍圖檔案
     */
    fun renameBlueprint(originalFilename: String?, newFilename: String?): Boolean {
        val renamed = repository.renameBlueprint(originalFilename, newFilename)
        if (renamed) {
            // Keeping the active blueprint's name in step with its file lets later name matches
            // for trash and replace still find it. For example, renaming "house.schem" to
            // "Tower.schem" while "House" is active sets its name to "Tower".
            getActiveBlueprint()?.takeIf { it.isSameBlueprintFile(originalFilename) }
                ?.let { blueprint ->
                    blueprint.name = stripExtension(newFilename)
                }
        }
        return renamed
    }

    fun moveBlueprintToTrash(filename: String?): Boolean {
        val moved = repository.moveBlueprintToTrash(filename)
        // The extension accepts a null receiver and returns false for it, so having no active
        // blueprint never clears anything.
        if (moved && getActiveBlueprint().isSameBlueprintFile(filename)) {
            setActiveBlueprint(null)
        }
        return moved
    }

    fun replaceBlocksInBlueprint(
        filename: String?,
        targetBlockId: String,
        replacementState: BlockState
    ): Boolean {
        // A null result from the repository means failure and maps to false. When the edited file
        // is active, the returned instance replaces it and keeps the current anchor because it is
        // non-null.
        val updated = repository.replaceBlocks(filename, targetBlockId, replacementState) ?: return false
        if (getActiveBlueprint().isSameBlueprintFile(filename)) {
            setActiveBlueprint(updated)
        }
        return true
    }

    fun listTrashedBlueprintNames(): List<String> = repository.listTrashBlueprintNames()

    fun restoreBlueprintFromTrash(filename: String?): Boolean {
        return repository.restoreBlueprintFromTrash(filename)
    }

    fun deleteBlueprintFromTrash(filename: String?): Boolean {
        return repository.deleteBlueprintFromTrash(filename)
    }

    /**
     * 創建新的空藍圖
     */
    fun createNewBlueprint(name: String?, width: Int, height: Int, length: Int): Blueprint {
        return repository.createBlueprint(name, width, height, length)
    }

    /**
     * 複製藍圖
     */
    fun copyBlueprint(original: Blueprint?, newName: String?): Blueprint? {
        return repository.copyBlueprint(original, newName)
    }

    /**
     * 清空所有狀態
     */
    fun reset() {
        // The repository and the controller are both cleared, and the combined result is persisted
        // once at the end.
        repository.unloadAll()
        placementController.reset()
        Logger.msg("藍圖管理器已重置")
        persistRuntimeState()
    }

    /**
     * 鎖定藍圖位置
     */
    fun lockPlacement() {
        placementController.lockPlacement()
        Logger.msg("藍圖位置已固定")
        persistRuntimeState()
    }

    /**
     * 解除鎖定藍圖位置
     */
    fun unlockPlacement() {
        placementController.unlockPlacement()
        Logger.msg("藍圖位置已解除固定")
        persistRuntimeState()
    }

    /**
     * 檢查藍圖位置是否已鎖定
     */
    fun isPlacementLocked(): Boolean = placementController.isPlacementLocked()

    /**
     * 旋轉當前活動藍圖
     * @param axis 旋轉軸（X、Y 或 Z）
     * @param degrees 旋轉角度，必須是 90 的倍數
     */
    fun rotateBlueprint(axis: Direction.Axis, degrees: Int) {
        val blueprint = placementController.activeBlueprint
        if (blueprint == null) {
            Logger.msg("沒有啟用的藍圖")
            return
        }

        // Normalizing maps any integer into 0..359 before the 90° check. For example, -90 gives
        // ((-90 % 360) + 360) % 360 = 270, 450 gives 90, and 45 is rejected.
        val normalizedDegrees = ((degrees % 360) + 360) % 360
        if (normalizedDegrees % 90 != 0) {
            Logger.msg("旋轉角度必須是90的倍數")
            return
        }

        // The blueprint receives degrees as passed in. The log message reports the normalized
        // angle.
        blueprint.rotate(axis, degrees)
        val currentTransformSummary = blueprint.getTransformSummary()
        Logger.msg("藍圖已繞 ${axis.name} 軸旋轉 $normalizedDegrees 度（當前: $currentTransformSummary）")
    }

    /**
     * 鏡像當前活動藍圖
     * @param axis 鏡像軸（X、Y 或 Z）
     */
    fun mirrorBlueprint(axis: Direction.Axis) {
        val blueprint = placementController.activeBlueprint
        if (blueprint == null) {
            Logger.msg("沒有啟用的藍圖")
            return
        }

        blueprint.mirror(axis)
        Logger.msg("藍圖已 ${axis.name} 軸鏡像")
    }

    /**
     * 向指定方向移動藍圖位置
     * @param direction 移動方向
     * @param distance 移動距離（方塊數量）
     */
    fun movePlacement(direction: Direction?, distance: Int) {
        // A null direction returns silently. The position and lock checks repeat the controller's
        // own guard so the user gets a specific message, and persistence happens only when the
        // controller reports a real move.
        if (direction == null) return
        if (placementController.placementPosition == null) {
            Logger.msg("藍圖位置未設置")
            return
        }

        if (placementController.isPlacementLocked()) {
            Logger.msg("藍圖位置已固定，無法移動")
            return
        }
        if (placementController.movePlacement(direction, distance)) {
            Logger.msg("藍圖已平移: $direction ${distance} 格")
            persistRuntimeState()
        }
    }

    /**
     * 根據玩家視角向前/向後移動藍圖位置
     * @param forward true=向前, false=向後
     * @param playerYaw 玩家的偏航角
     * @param distance 移動距離（方塊數量）
     */
    fun movePlacementByPlayerView(forward: Boolean, playerYaw: Float, distance: Int) {
        if (placementController.placementPosition == null) {
            Logger.msg("藍圖位置未設置")
            return
        }

        if (placementController.isPlacementLocked()) {
            Logger.msg("藍圖位置已固定，無法移動")
            return
        }
        // The controller converts yaw into the nearest horizontal direction and reverses it when
        // moving backward.
        if (placementController.movePlacementByPlayerView(forward, playerYaw, distance)) {
            val direction = if (forward) "向前" else "向後"
            Logger.msg("藍圖已${direction}平移 $distance 格")
            persistRuntimeState()
        }
    }

    /**
     * 上下移動藍圖位置
     * @param distance 正數向上，負數向下
     */
    fun movePlacementVertical(distance: Int) {
        if (placementController.placementPosition == null) {
            Logger.msg("藍圖位置未設置")
            return
        }

        if (placementController.isPlacementLocked()) {
            Logger.msg("藍圖位置已固定，無法移動")
            return
        }
        if (placementController.movePlacementVertical(distance)) {
            Logger.msg("藍圖已垂直平移 $distance 格")
            persistRuntimeState()
        }
    }

    /**
     * 將藍圖移動到玩家面前
     * @param player 玩家實例
     */
    fun movePlacementNearPlayer(player: Player?) {
        // A null player is ignored silently. Neither the lock nor an existing position is checked
        // here, so this call can set or replace the anchor even while it is locked.
        val safePlayer = player ?: return
        if (!placementController.hasActiveBlueprint()) {
            Logger.msg("沒有啟用的藍圖")
            return
        }

        if (placementController.movePlacementNearPlayer(safePlayer)) {
            // The controller has just set the position, so the elvis is only a null guard before
            // formatting.
            val targetPos = placementController.placementPosition ?: return
            val message = "藍圖位置已移動到玩家前方: %d, %d, %d".format(
                targetPos.x,
                targetPos.y,
                targetPos.z
            )
            Logger.msg(message)
            persistRuntimeState()
        }
    }

    private fun persistRuntimeState() {
        // Persistence is delegated to the common singleton, which decides what state is saved.
        BuildHelperCommon.instance.persistRuntimeState()
    }

    companion object {

        private var instance: BlueprintManager? = null

        @JvmStatic
        fun getInstance(): BlueprintManager {
            // The manager is created on the first call and the same instance is returned on every
            // later call.
            return instance ?: BlueprintManager().also { instance = it }
        }
    }

    /**
     * 去除前後空白及 .schem 副檔名（不分大小寫）
     */
    private fun stripExtension(filename: String?): String {
        // Blank or null input yields an empty string. For example, " Castle.SCHEM " trims to
        // "Castle.SCHEM", matches the lower-cased suffix, and drops 6 characters to give "Castle".
        if (filename.isNullOrBlank()) return ""
        val trimmed = filename.trim()
        return if (trimmed.lowercase(Locale.ROOT).endsWith(".schem")) trimmed.dropLast(6) else trimmed
    }

    /**
     * Returns false for a null blueprint or a blank filename. Otherwise it compares the blueprint
     * name with the stripped filename, ignoring case.
     */
    private fun Blueprint?.isSameBlueprintFile(filename: String?): Boolean {
        if (this == null || filename.isNullOrBlank()) return false
        val targetName = stripExtension(filename)
        return name.equals(targetName, ignoreCase = true)
    }

}
