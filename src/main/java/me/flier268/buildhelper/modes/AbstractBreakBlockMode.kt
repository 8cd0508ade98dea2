/*
 * Base for block-removing modes: action screens one position against air, liquid, bedrock and the
 * configured white or black list, then queues a break task on the shared task object, and
 * shouldRender tints positions within the stored A–B range translucent red.
 */
package me.flier268.buildhelper.modes

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.model.MyActionResult
import me.flier268.buildhelper.render.Color

import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.level.block.AirBlock
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.LiquidBlock

abstract class AbstractBreakBlockMode : AbstractMode() {

    private val workspaceColor: Color = Color.ofRGBA(1f, 0f, 0f, 0.4f)

    override fun validateBlockPos(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): Boolean =
        world.getBlockState(blockPos).block.let { it !is AirBlock && it !is LiquidBlock }

    override fun action(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): MyActionResult {
        val state = world.getBlockState(blockPos)
        val block = state.block
        // Bedrock is skipped only outside creative mode, while air and liquids are always skipped.
        if (state.isAir || (!player.isCreative && block == Blocks.BEDROCK) || block is LiquidBlock) {
            return MyActionResult.skip()
        }

        val config = getConfig()
        // With the whitelist on, only listed block ids pass and the blacklist is ignored;
        // otherwise listed ids are skipped. Ids are compared as registry key strings such as
        // "minecraft:stone".
        if (config.configAboutBlock!!.whiteListEnable) {
            if (!config.configAboutBlock!!.whiteList!!.contains(BuiltInRegistries.BLOCK.getKey(state.block).toString()))
                return MyActionResult.skip()
        } else {
            if (config.configAboutBlock!!.blackList!!.contains(BuiltInRegistries.BLOCK.getKey(state.block).toString()))
                return MyActionResult.skip()
        }
        // Only queues the break, so success here means the task was added, not that the block is
        // already gone.
        BuildHelperCommon.instance.task.addBreakBlockTask(blockPos)

        return MyActionResult.success()
    }

    override fun preAction(world: ClientLevel, player: LocalPlayer, region: Array<BlockPos?>): MyActionResult? = null

    override fun endAction() {}

    override fun shouldRender(clientWorld: ClientLevel, pos: BlockPos): Color? =
        if (isInRange(clientWorld, BuildHelperCommon.instance.posAB, pos))
            workspaceColor else null

}
