/*
 * Wraps the outcome of one mode action as an EnumActionResult plus an optional block position,
 * with a factory for each outcome and checks for success and skip.
 */
package me.flier268.buildhelper.model

import me.flier268.buildhelper.enums.EnumActionResult
import net.minecraft.core.BlockPos

class MyActionResult(
    @JvmField var result: EnumActionResult?,
    @JvmField var blockPos: BlockPos?
) {
    /**
     * Leaves blockPos null, so only success(pos) produces a result that carries a position.
     */
    constructor(result: EnumActionResult?) : this(result, null)

    /**
     * Each check compares against one value, so a null result counts as neither success nor skip.
     */
    val isSuccess: Boolean get() = result == EnumActionResult.Success
    val isSkip: Boolean get() = result == EnumActionResult.Skip

    companion object {
        fun success(): MyActionResult = MyActionResult(EnumActionResult.Success)
        fun success(pos: BlockPos?): MyActionResult = MyActionResult(EnumActionResult.Success, pos)
        fun error(): MyActionResult = MyActionResult(EnumActionResult.Error)
        fun fillItemInHand(): MyActionResult = MyActionResult(EnumActionResult.FillItemInHand)
        fun noTool(): MyActionResult = MyActionResult(EnumActionResult.NoTool)
        fun rotateFacing(): MyActionResult = MyActionResult(EnumActionResult.RotateFacing)
        fun setSneaking(): MyActionResult = MyActionResult(EnumActionResult.SetSneaking)
        @JvmStatic fun skip(): MyActionResult = MyActionResult(EnumActionResult.Skip)
    }
}
