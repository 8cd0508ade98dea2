/*
 * Decides where temporary support blocks should go so that a block which cannot stand alone can be
 * placed, and records those supports on the client. needsSupport decides whether any support is
 * needed at all. calculateSupportPositions then builds a list of nearby air positions based on the
 * block's type, and can filter that list by reach and sort it by distance. One shared registry
 * keeps the set of support positions plus two mirrored maps: one from each support to the blocks
 * it holds up, and one from each dependent to its supports. The add, remove, mark-placed and
 * pending-check calls each update both maps together.
 */
package me.flier268.buildhelper.blueprint

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.block.BasePressurePlateBlock
import net.minecraft.world.level.block.BaseRailBlock
import net.minecraft.world.level.block.ButtonBlock
import net.minecraft.world.level.block.CarpetBlock
import net.minecraft.world.level.block.LadderBlock
import net.minecraft.world.level.block.LeverBlock
import net.minecraft.world.level.block.RedstoneTorchBlock
import net.minecraft.world.level.block.TorchBlock
import net.minecraft.world.level.block.VegetationBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.BlockStateProperties
import net.minecraft.world.phys.Vec3
import net.minecraft.world.phys.shapes.VoxelShape
import kotlin.math.sqrt

/**
 * As a Kotlin object, its registry is a single instance shared by every caller. The collections
 * are plain hash sets and maps with no locking.
 */
object SupportBlockHelper {
    /**
     * 判定一個位置的方塊是否需要支撐方塊
     * 條件：
     * 1. 方塊無法站立在現有位置（依據 Minecraft 的 canSurvive 判定）
     * 2. 周圍六個方向沒有實質碰撞方塊（允許放置在流體中）
     */
    fun needsSupport(state: BlockState, world: ClientLevel, pos: BlockPos): Boolean {
        // 若方塊為空氣，無需支撐
        if (state.isAir) {
            return false
        }
        // 若方塊依據遊戲規則無法存活，則需要支撐
        if (!state.canSurvive(world, pos)) {
            // A block that fails the game's survival rule needs support even if solid neighbours
            // exist, because the neighbour scan below is never reached.
            return true
        }

        // 檢查周圍方塊是否有支撐
        for (direction in Direction.entries) {
            // All six directions are checked. A neighbour counts as support only if its collision
            // shape is non-empty, so for example a neighbour whose collision shape is empty is
            // skipped.
            val neighborPos = pos.relative(direction)
            val neighborState = world.getBlockState(neighborPos)
            // 檢查相鄰方塊是否有實質碰撞形狀
            if (neighborState.isAir()) {
                continue
            }
            // 沒有碰撞形狀的方塊（如流體）不能作為支撐
            val collisionShape: VoxelShape = neighborState.getCollisionShape(world, neighborPos)
            if (!collisionShape.isEmpty()) {
                // 只要有任何一個方向的方塊提供實質碰撞支撐，就不需要添加支撐方塊
                return false
            }
        }

        // Reached only when every neighbour is air or has no collision shape.
        return true
    }

    /**
     * 判定哪個位置需要支撐方塊，考慮方塊的朝向特性
     * @param world ClientLevel實例
     * @param pos 方塊位置
     * @param stateToPlace 要放置的方塊狀態
     * @param playerEyePos 玩家眼睛位置，用於過濾超出射程的支撐點
     * @param maxReachDistance 最大可達距離（方塊），若<=0則不過濾
     * @return 支撐方塊的位置列表（已過濾並按距離排序）
     */
    @JvmOverloads
    fun calculateSupportPositions(
        world: ClientLevel,
        pos: BlockPos,
        stateToPlace: BlockState,
        playerEyePos: Vec3? = null,
        maxReachDistance: Double = 0.0
    ): List<BlockPos> {
        // Returned empty, and never filtered, when needsSupport says no support is needed.
        val supportPositions: MutableList<BlockPos> = mutableListOf()

        // 首先檢查方塊是否真的需要支撐
        if (!needsSupport(stateToPlace, world, pos)) {
            return supportPositions
        }

        val block = stateToPlace.block

        // 對於特殊方塊，添加特定的支撐要求
        var hasSpecificRequirement = false

        // 特殊處理火把類
        if (block is TorchBlock || block is RedstoneTorchBlock) {
            val below = pos.below()
            if (world.getBlockState(below).isAir) {
                // 只返回建議點位，不調用放置方塊
                supportPositions.add(below)
                // The flag is set only when the cell below is air. The side candidates below it
                // never set the flag, so when the cell below is occupied, the generic fallback
                // also runs for torches.
                hasSpecificRequirement = true
            }
            // 也支援側面支撐
            for (dir in Direction.Plane.HORIZONTAL) {
                val sidePos = pos.relative(dir)
                if (world.getBlockState(sidePos).isAir) {
                    supportPositions.add(sidePos)
                }
            }
        }

        // 特殊處理需要牆面支撐的方塊
        if (block is LadderBlock && stateToPlace.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            val facing = stateToPlace.getValue(BlockStateProperties.HORIZONTAL_FACING)
            // The back cell is opposite the facing, so a ladder facing north asks for support in
            // the cell to its south.
            val backPos = pos.relative(facing.opposite)
            if (world.getBlockState(backPos).isAir) {
                // 只返回建議點位
                supportPositions.add(backPos)
                hasSpecificRequirement = true
            }
        }

        // 特殊處理按鈕、拉桿等牆面安裝方塊
        if (block is ButtonBlock || block is LeverBlock) {
            // 通常需要側面支撐
            for (dir in Direction.Plane.HORIZONTAL) {
                val sidePos = pos.relative(dir)
                if (world.getBlockState(sidePos).isAir) {
                    supportPositions.add(sidePos)
                }
            }
            // The flag is set even when no side cell is air, so buttons and levers never reach the
            // fallback and can get an empty list.
            hasSpecificRequirement = true
        }

        // 特殊處理需要下方支撐的方塊（地毯、壓力板、植物、鐵軌）
        if (block is CarpetBlock ||
            block is BasePressurePlateBlock ||
            block is VegetationBlock ||
            block is BaseRailBlock
        ) {
            val below = pos.below()
            if (world.getBlockState(below).isAir) {
                supportPositions.add(below)
                // Like the torch case, the flag is set only when the cell below is air. Otherwise
                // these blocks fall through to the generic priority list.
                hasSpecificRequirement = true
            }
        }

        // 如果沒有特定要求，則按優先順序添加基本支撐
        if (!hasSpecificRequirement) {
            // 優先順序：下方 > 側面 > 上方
            val below = pos.below()
            if (world.getBlockState(below).isAir) {
                // Fallback insertion order is: below, then the four horizontal sides, then above.
                // Only cells that are currently air are added.
                supportPositions.add(below)
            }
            for (dir in Direction.Plane.HORIZONTAL) {
                val sidePos = pos.relative(dir)
                if (world.getBlockState(sidePos).isAir) {
                    supportPositions.add(sidePos)
                }
            }
            val above = pos.above()
            if (world.getBlockState(above).isAir) {
                supportPositions.add(above)
            }
        }

        // 過濾和排序：若提供了玩家眼睛位置與最大距離，則過濾超出射程的支撐點
        if (playerEyePos != null && maxReachDistance > 0.0) {
            // Candidates are kept only within reach of the eye, measured to the block centre. For
            // example, with the eye at (0.5, 1.5, 0.5), support (0,5,0) has its centre at (0.5,
            // 5.5, 0.5), which is 4.0 away, so it is kept when the reach is 4.5. The following
            // sortBy uses squared distance, which gives the same order because sqrt only grows
            // with its input. Ties keep their insertion priority because sortBy is stable.
            supportPositions.removeIf { supportPos ->
                val distance = sqrt(
                    playerEyePos.distanceToSqr(Vec3.atCenterOf(supportPos))
                )
                distance > maxReachDistance
            }

            // 按距離排序（近的優先）
            supportPositions.sortBy { supportPos ->
                playerEyePos.distanceToSqr(Vec3.atCenterOf(supportPos))
            }
        }

        // Without an eye position, or with a reach of zero or less, the list is neither filtered
        // nor sorted and keeps its insertion order.
        return supportPositions
    }

    // 臨時支撐方塊列表 - 客戶端專用
    private val temporarySupportBlocks = hashSetOf<BlockPos>()

    // 支撐與被支撐方塊的對應關係
    private val supportToDependents = hashMapOf<BlockPos, MutableSet<BlockPos>>()

    // 反向對應：依賴方塊可能由多個支撐撐起
    private val dependentToSupports = hashMapOf<BlockPos, MutableSet<BlockPos>>()

    /**
     * 將位置添加到臨時支撐方塊列表
     * 只在客戶端調用，用於支撐方塊在客戶端建造時
     */
    fun addTemporarySupportBlock(pos: BlockPos) {
        // A support registered with no dependent has no map entries, so markSupportedBlockPlaced
        // never reports it. It can only be removed explicitly.
        addTemporarySupportBlock(pos, null)
    }

    /**
     * 將位置添加到臨時支撐方塊列表，並記錄被支撐的方塊位置
     * 只在客戶端調用，用於支撐方塊在客戶端建造時
     *
     * @param supportPos 支撐方塊的位置
     * @param dependentBlockPos 被支撐的方塊位置
     */
    fun addTemporarySupportBlock(supportPos: BlockPos, dependentBlockPos: BlockPos?) {
        // immutable() stores a fixed copy, so a mutable position reused by the caller cannot
        // change a key already in the hash set or maps.
        val immutableSupport = supportPos.immutable()
        temporarySupportBlocks.add(immutableSupport)

        // 建立支撐方塊與被支撐方塊的對應關係
        if (dependentBlockPos != null) {
            val immutableDependent = dependentBlockPos.immutable()
            // Both maps are updated together so that each support-to-dependent link also exists in
            // the reverse map. Adding the same link again has no effect, because the maps hold
            // sets.
            supportToDependents
                .computeIfAbsent(immutableSupport) { hashSetOf() }
                .add(immutableDependent)
            dependentToSupports
                .computeIfAbsent(immutableDependent) { hashSetOf() }
                .add(immutableSupport)
        }
    }

    /**
     * 檢查指定位置是否是臨時支撐方塊
     * 只在客戶端調用
     */
    @JvmStatic
    fun isTemporarySupportBlock(pos: BlockPos?): Boolean {
        // A null position simply returns false, because nothing null is ever stored.
        return pos in temporarySupportBlocks
    }

    /**
     * 獲取所有臨時支撐方塊位置
     * 只在客戶端調用
     */
    @JvmStatic
    fun getAllTemporarySupportBlocks(): MutableSet<BlockPos> = HashSet(temporarySupportBlocks)

    /**
     * 從臨時支撐方塊列表中移除位置
     * 只在客戶端調用
     *
     * @param pos 要移除的位置
     */
    @JvmStatic
    fun removeTemporarySupportBlock(pos: BlockPos) {
        val immutablePos = pos.immutable()
        temporarySupportBlocks.remove(immutablePos)

        // 清除相關的依賴關係
        val dependents = supportToDependents.remove(immutablePos)
        if (dependents != null) {
            for (dependent in dependents) {
                val supports = dependentToSupports[dependent]
                if (supports != null) {
                    supports.remove(immutablePos)
                    if (supports.isEmpty()) {
                        dependentToSupports.remove(dependent)
                    }
                }
            }
        }
    }

    /**
     * 清除所有臨時支撐方塊
     * 只在客戶端調用
     */
    @JvmStatic
    fun clearAllTemporarySupportBlocks() {
        // All three collections are cleared together to keep the maps consistent with the set.
        temporarySupportBlocks.clear()
        supportToDependents.clear()
        dependentToSupports.clear()
    }

    /**
     * 獲取臨時支撐方塊的數量
     * 只在客戶端調用
     */
    @JvmStatic
    fun getTemporarySupportBlockCount(): Int = temporarySupportBlocks.size

    /**
     * 標記方塊已被玩家放置，檢查並收集應該清除的支撐方塊
     * 只在客戶端調用，在方塊成功放置後調用
     *
     * @param blockPos 已放置的方塊位置
     * @return 需要自動清除的支撐方塊集合
     */
    fun markSupportedBlockPlaced(blockPos: BlockPos): MutableSet<BlockPos> {
        val immutableDependent = blockPos.immutable()
        // The placed block leaves the reverse map. If it had no recorded supports, an empty set is
        // returned.
        val supports = dependentToSupports.remove(immutableDependent) ?: return mutableSetOf()

        val readyToRemove = hashSetOf<BlockPos>()

        for (support in supports) {
            val dependents = supportToDependents[support]
            if (dependents != null) {
                dependents.remove(immutableDependent)
                if (dependents.isEmpty()) {
                    // A support is reported only when its last dependent is placed. For example,
                    // if S holds A and B, placing A returns nothing and placing B returns {S}. The
                    // reported supports stay registered, with an empty dependent set, until
                    // removeTemporarySupportBlock is called for them.
                    readyToRemove.add(support)
                }
            }
        }

        return readyToRemove
    }

    /**
     * 檢查指定的臨時支撐方塊是否還有關聯的、仍需放置的方塊
     * 只在客戶端調用
     *
     * @param world 客戶端世界
     * @param supportPos 檢查的支撐方塊位置
     * @return true 如果還有關聯的方塊尚未放置，否則 false
     */
    @JvmStatic
    fun hasPendingDependentBlocks(world: ClientLevel, supportPos: BlockPos): Boolean {
        val immutableSupport = supportPos.immutable()
        val dependents = supportToDependents[immutableSupport] ?: return false
        if (dependents.isEmpty()) {
            // An empty set returns false but leaves its entry in the map.
            return false
        }

        val iterator = dependents.iterator()
        while (iterator.hasNext()) {
            val dependent = iterator.next()
            // 如果該方塊目前已非空氣，代表已被放置，將其從關聯清單移除
            val currentState = world.getBlockState(dependent)
            if (!currentState.isAir) {
                // Removing through the iterator lets dependents that are no longer air be pruned
                // during the loop. Each unlink keeps the reverse map in step.
                iterator.remove()
                unlinkDependentFromSupport(immutableSupport, dependent)
            }
        }

        if (dependents.isEmpty()) {
            // Once every dependent has been placed, the support's entry is dropped and no pending
            // work is reported. The support itself stays in the temporary set.
            supportToDependents.remove(immutableSupport)
            return false
        }

        return true
    }

    /**
     * Removes only the reverse link, and deletes the dependent's entry once no supports remain.
     * The caller handles the forward map itself.
     */
    private fun unlinkDependentFromSupport(supportPos: BlockPos, dependentPos: BlockPos) {
        val supports = dependentToSupports[dependentPos] ?: return
        supports.remove(supportPos)
        if (supports.isEmpty()) {
            dependentToSupports.remove(dependentPos)
        }
    }
}
