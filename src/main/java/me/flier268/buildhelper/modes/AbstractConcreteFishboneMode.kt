/*
 * Picks which cells of a fishbone tunnel to dig: a one-wide spine over the full tunnel height,
 * plus side branches every 4 blocks forward that alternate left and right.
 */
package me.flier268.buildhelper.modes

/**
 * 鱼骨梳模式
 * 每4格向左/右交替开一个单格支线。
 */
abstract class AbstractConcreteFishboneMode(private val tunnelHeight: Int) :
    AbstractConcretizeExcavationMode() {

    private val branchSpacing = 4

    override fun classifyTarget(localPos: LocalPos): TargetType? {
        if (localPos.forward < 0) return null
        if (localPos.yRel !in 1..tunnelHeight) return null

        // 主干单列（side = 0）完全挖空
        if (localPos.side == 0) return TargetType.CLEAR_TO_AIR

        // 每4格一个分支：偶数索引向左(-1)，奇数索引向右(+1)
        val shouldBranch = localPos.forward > 0 && (localPos.forward % branchSpacing == 0)
        if (!shouldBranch) return null

        val branchIndex = localPos.forward / branchSpacing
        val isRightBranch = (branchIndex % 2 == 1)
        val expectedSign = if (isRightBranch) 1 else -1
        // Example: forward 4 gives index 1, a right branch, so side 2 passes and side -2 is
        // rejected; at forward 8 the signs flip.
        val sign = localPos.side * expectedSign
        return if (sign >= 1) TargetType.CLEAR_TO_AIR else null
    }
}
