/*
 * Wraps SimulationWorldManager so blueprint code can ask whether a block state needs right-click
 * configuration, how many clicks remain, and how to describe it. Every call forwards to the same
 * manager instance, and the correctness check is built on the click count.
 */
package me.flier268.buildhelper.blueprint

import net.minecraft.world.level.block.state.BlockState

/**
 * 方块配置辅助类。
 *
 * 调用底层 SimulationWorldManager 获取方块配置的所需右键次数与描述。
 */
object BlockConfigurationHelper {

    /**
     * Fetched once, when this object is first initialized, and reused by every method below.
     */
    private val simulationManager = SimulationWorldManager.getInstance()

    /**
     * 判断该方块状态是否需要通过右键配置。
     */
    fun needsConfiguration(state: BlockState): Boolean {
        return simulationManager.needsRightClickConfiguration(state)
    }

    /**
     * 计算达到目标配置所需的右键次数。
     */
    fun getRequiredClicks(targetState: BlockState?, currentState: BlockState?): Int {
        return simulationManager.getRequiredClicks(targetState, currentState)
    }

    /**
     * 当前状态是否已与目标配置一致。
     */
    fun isConfigurationCorrect(targetState: BlockState?, currentState: BlockState?): Boolean {
        // A state counts as configured exactly when the manager reports zero remaining clicks, so
        // null inputs follow whatever count getRequiredClicks gives for them.
        return getRequiredClicks(targetState, currentState) == 0
    }

    /**
     * 获取方块的配置描述文本。
     */
    fun getConfigurationDescription(targetState: BlockState?, currentState: BlockState?): String {
        return simulationManager.getConfigurationDescription(targetState, currentState)
    }
}
