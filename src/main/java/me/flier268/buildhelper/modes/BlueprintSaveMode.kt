/*
 * Copies the selected region into a blueprint file. onTick checks that both corners of posAB are
 * set and calls saveBlueprint. saveBlueprint stores each non-air block state, its pick item, any
 * block entity data and any right-click counts from SimulationWorldManager at positions relative
 * to the minimum corner, then hands the Blueprint to BlueprintManager. action, validateBlockPos
 * and isInRange take no part in saving, since this mode places nothing.
 */
package me.flier268.buildhelper.modes

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.blueprint.Blueprint
import me.flier268.buildhelper.blueprint.BlueprintManager
import me.flier268.buildhelper.blueprint.SimulationWorldManager
import me.flier268.buildhelper.config.ConfigureHelper
import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.model.MyActionResult
import me.flier268.buildhelper.render.Color
import me.flier268.buildhelper.utils.Logger

import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.Vec3i
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.levelgen.structure.BoundingBox

class BlueprintSaveMode : AbstractMode() {
    override fun getConfig(): ConfigureHelper.ConfigObject {
        val configure = BuildHelperCommon.instance.configure
        // Throws if the configuration has not been loaded.
        return configure.config
    }

    override fun getMode(): EnumMode {
        return EnumMode.BlueprintSave
    }

    override fun action(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): MyActionResult {
        // Always reports Error at the given position, because the work is done in onTick.
        return MyActionResult(EnumActionResult.Error, blockPos)
    }

    override fun shouldRender(clientWorld: ClientLevel, pos: BlockPos): Color {
        // Fixed green with alpha 76 of 255, which is about 30% opacity.
        return Color.ofRGBA(0, 255, 0, 76)
    }

    override fun onTick(world: ClientLevel, region: Array<BlockPos?>, player: LocalPlayer) {
        // Both branches clear enable, so one call switches the mode off whether or not a save
        // happened.
        if (BuildHelperCommon.instance.posAB[0] != null && BuildHelperCommon.instance.posAB[1] != null) {
            saveBlueprint()
            BuildHelperCommon.instance.configure.config.enable = false
            Logger.msg("藍圖保存模式已停止")
        } else {
            Logger.msg("未選取區域，無法保存藍圖")
            BuildHelperCommon.instance.configure.config.enable = false
        }
    }

    override fun validateBlockPos(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): Boolean {
        return true
    }

    override fun endAction() {
    }

    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        return false
    }

    private fun saveBlueprint() {
        val region = BuildHelperCommon.instance.posAB
        // fromCorners accepts corners in any order, and the spans are inclusive. For example,
        // corners (0,0,0) and (2,1,3) give 3x2x4.
        val box: BoundingBox = BoundingBox.fromCorners(region[0], region[1])
        val width: Int = box.getXSpan()
        val height: Int = box.getYSpan()
        val length: Int = box.getZSpan()
        Logger.msg("開始保存藍圖... 尺寸: ${width}x${height}x${length}")

        // 生成藍圖名稱 (使用時間)
        val timestamp: String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"))
        // The timestamp has one-second resolution, so two saves in the same second produce the
        // same file name.
        val blueprintName = "blueprint_$timestamp"

        // 建立原始空間結構
        val blueprint: Blueprint = Blueprint(
            name = blueprintName,
            size = Vec3i(width, height, length),
            origin = BlockPos(
                box.minX(), box.minY(), box.minZ()
            )
        )
        // The level is checked only after the blueprint object is built. If the level is null,
        // nothing is scanned or saved.
        val world: ClientLevel? = Minecraft.getInstance().level
        if (world == null) {
            Logger.msg("世界未加載")
            return
        }

        // 使用 SimulationWorldManager 來處理右鍵配置
        val simulationManager: SimulationWorldManager = SimulationWorldManager.getInstance()
        var savedBlocks = 0
        var savedEntities = 0
        var analyzedStates = 0
        // The map is keyed by state key, so repeated states overwrite one entry while
        // analyzedStates counts every block. For example, five levers in one state needing 2
        // clicks give analyzedStates 5 but one map entry.
        val configuredBlocks: java.util.HashMap<String?, Int?> = java.util.HashMap<String?, Int?>()
        var x = box.minX()
        // All three loops include both ends, with x outermost and z innermost.
        while (x <= box.maxX()) {
            var y = box.minY()
            while (y <= box.maxY()) {
                var z = box.minZ()
                while (z <= box.maxZ()) {
                    val worldPos: BlockPos = BlockPos(x, y, z)
                    val state: BlockState = world.getBlockState(worldPos)
                    // The minimum corner maps to (0,0,0), so stored positions are independent of
                    // where the region sits in the world.
                    val relativePos: BlockPos = worldPos.subtract(blueprint.origin)

                    // 保存非空氣的方塊狀態
                    if (!state.isAir()) {
                        blueprint.setBlock(relativePos, state)
                        savedBlocks++

                        // 嘗試獲取方塊對應的物品
                        val pickStack: ItemStack = try {
                            // Any exception here falls back to an empty stack. The next line then
                            // uses the block's own item instead.
                            state.getCloneItemStack(world, worldPos, true)
                        } catch (ex: Exception) {
                            ItemStack.EMPTY
                        }
                        val pickedItem = if (!pickStack.isEmpty()) pickStack.getItem() else state.getBlock().asItem()
                        if (pickedItem != null) {
                            blueprint.setBlockItem(relativePos, pickedItem)
                        }

                        // 分析方塊狀態需要右鍵點擊幾次
                        if (simulationManager.needsRightClickConfiguration(state)) {
                            val clickCount: Int = simulationManager.testBlockStateClicks(state)
                            // Only states that need at least one click are recorded.
                            if (clickCount > 0) {
                                val stateKey: String = simulationManager.getBlockStateKey(state)
                                blueprint.setBlockStateClickCount(stateKey, clickCount)
                                configuredBlocks.put(stateKey, clickCount)
                                analyzedStates++
                            }
                        }

                        // 保存方塊實體數據 (包括箱子等容器)
                        val blockEntity: BlockEntity? = world.getBlockEntity(worldPos)
                        if (blockEntity != null) {
                            // The level's registry access is passed so that registry-backed data
                            // in the block entity can be serialized.
                            val blockEntityTag: CompoundTag? = blockEntity.saveWithoutMetadata(world.registryAccess())
                            blueprint.setBlockEntity(relativePos, blockEntityTag)
                            savedEntities++
                        }
                    }
                    z++
                }
                y++
            }
            x++
        }
        Logger.msg("掃描完成: ${savedBlocks} 個方塊, ${savedEntities} 個方塊實體")
        if (analyzedStates > 0) {
            Logger.msg("分析了 ${analyzedStates} 個需要右鍵配置的方塊狀態")
            // Logs one line per distinct state key, not one line per block.
            for (entry in configuredBlocks.entries) {

                Logger.msg("  ${entry.key} -> ${entry.value} 次點擊")
            }
        }

        // 使用 BlueprintManager 保存藍圖
        val manager: BlueprintManager = BlueprintManager.getInstance()
        // The .schem extension is appended here. The success flag only selects which log messages
        // are printed.
        val success: Boolean = manager.saveBlueprint(blueprint, blueprintName + ".schem")
        if (success) {

            Logger.msg("藍圖已成功保存: ${blueprintName}.schem")
            Logger.msg("包含 ${savedBlocks} 個方塊, ${savedEntities} 個方塊實體, ${analyzedStates} 個配置狀態")
        } else {
            Logger.msg("藍圖保存失敗")
        }
    }
}
