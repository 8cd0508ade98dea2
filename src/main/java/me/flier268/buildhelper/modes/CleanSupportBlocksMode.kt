/*
 * Clears the temporary support blocks recorded by SupportBlockHelper rather than a selected
 * region. The range test and rendering both ask SupportBlockHelper whether a position is still
 * recorded, so only recorded cells are processed and highlighted. Action drops the record at once
 * when a cell is already air or liquid; otherwise it hands the cell to the shared break task and
 * keeps the record. endAction then reports how many records remain.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.config.ConfigureHelper
import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.model.MyActionResult
import me.flier268.buildhelper.render.Color
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.world.level.block.AirBlock
import net.minecraft.world.level.block.LiquidBlock

/**
 * 清理支撐方塊模式 - 手動清理自動方塊蓋建造的支撐方塊
 *
 * 功能：
 * - 清理所有待清理的支撐方塊
 * - 已是空氣/液體的位置僅從記錄移除，其餘加入挖掘任務（非支撐方塊則輸出 Error）
 * - 不需要選取區域，直接針對記錄的支撐方塊
 */
class CleanSupportBlocksMode : AbstractBreakBlockMode() {

    /**
     * Throws if the configure object is unset when this is read.
     */
    override fun getConfig(): ConfigureHelper.ConfigObject = BuildHelperCommon.instance.configure.config

    override fun getMode(): EnumMode {
        return EnumMode.CleanSupportBlocks
    }

    override fun requiresRegion(): Boolean {
        // 支撐方塊清理不需要選區，直接針對記錄的支撐方塊
        return false
    }

    /**
     * 判斷該位置是否為支撐方塊
     */
    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        // The region argument is ignored; the only test is whether toCheck is in the recorded
        // support set.
        return me.flier268.buildhelper.blueprint.SupportBlockHelper.isTemporarySupportBlock(toCheck)
    }

    /**
     * Air and liquid cells must reach action too, which drops their records.
     */
    override fun validateBlockPos(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): Boolean = true

    /**
     * 執行清理
     */
    override fun action(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): MyActionResult {
        // The record is checked again at action time, and a position that is no longer recorded
        // yields Error rather than a skip.
        if (!me.flier268.buildhelper.blueprint.SupportBlockHelper.isTemporarySupportBlock(blockPos)) {
            return MyActionResult(EnumActionResult.Error, blockPos)
        }

        // Support under unfinished dependent blocks is kept. The cell is skipped with a message
        // and stays recorded, so a later run can retry it.
        if (me.flier268.buildhelper.blueprint.SupportBlockHelper.hasPendingDependentBlocks(world, blockPos)) {
            me.flier268.buildhelper.utils.Logger.msg("\u652f\u6490\u65b9\u584a\u9644\u8fd1\u4ecd\u6709\u672a\u5b8c\u6210\u7684\u65b9\u584a\uff0c\u8acb\u5148\u5efa\u9020: $blockPos")
            return MyActionResult.skip()
        }

        val state = world.getBlockState(blockPos)
        val block = state.block

        // 已是空氣/液體，不需挖掘
        if (block is AirBlock || block is LiquidBlock) {
            // 從記錄中移除
            me.flier268.buildhelper.blueprint.SupportBlockHelper.removeTemporarySupportBlock(blockPos)
            me.flier268.buildhelper.utils.Logger.msg("已清理臨時支撐方塊: $blockPos")
            return MyActionResult.success()
        } else {
            // 不是空氣/液體，加入挖掘任務
            BuildHelperCommon.instance.task.addBreakBlockTask(blockPos)
            // Success here only means the break was queued. This branch does not remove the
            // record.
            return MyActionResult.success()
        }
    }


    override fun endAction() {
        super.endAction()
        // Read only after super.endAction() has run.
        val remainingCount = me.flier268.buildhelper.blueprint.SupportBlockHelper.getTemporarySupportBlockCount()
        if (remainingCount == 0) {
            me.flier268.buildhelper.utils.Logger.msg("所有臨時支撐方塊已清理完畢")
        } else {
            me.flier268.buildhelper.utils.Logger.msg("還剩 $remainingCount 個臨時支撐方塊未清理")
        }
    }



    /**
     * 渲染支撐方塊
     */
    override fun shouldRender(clientWorld: ClientLevel, pos: BlockPos): Color? {
        // 只在待清理列表中的方塊才渲染
        if (me.flier268.buildhelper.blueprint.SupportBlockHelper.isTemporarySupportBlock(pos)) {
            // Red with alpha 100; positions that are not recorded return null and get no color.
            return Color.ofRGBA(255, 0, 0, 100)
        }
        return null
    }

    /**
     * 取得所有待清理的支撐方塊清單
     */
    fun getSupportBlocksToClean(): MutableSet<BlockPos> {
        return me.flier268.buildhelper.blueprint.SupportBlockHelper.getAllTemporarySupportBlocks()
    }

    /**
     * 清除所有支撐方塊記錄
     */
    fun clearAllRecords() {
        // Only the records are cleared and no break tasks are queued, so blocks still standing
        // drop out of this mode's range test and rendering.
        me.flier268.buildhelper.blueprint.SupportBlockHelper.clearAllTemporarySupportBlocks()
        me.flier268.buildhelper.utils.Logger.msg("已清除所有臨時支撐方塊記錄")
    }
}
