/*
 * Records the items held in each hand and picks block items from them, always trying the main hand
 * first.
 */
package me.flier268.buildhelper.model

import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.level.block.StairBlock

class StatusSnapshoot(
    var blockOnMainHand: Item? = null,
    var blockOnOffHand: Item? = null
) {
    fun defaultBlockItemOnHand(): BlockItem? {
        if (blockOnMainHand is BlockItem) return blockOnMainHand as BlockItem
        if (blockOnOffHand is BlockItem) return blockOnOffHand as BlockItem
        return null
    }

    fun mainHandBlockItem(): BlockItem? = blockOnMainHand as? BlockItem

    fun offHandBlockItem(): BlockItem? = blockOnOffHand as? BlockItem

    /**
     * Same order, but only stair blocks qualify, so a non-stair block in the main hand falls
     * through to the off hand.
     */
    fun stairBlockItemOnHand(): BlockItem? =
        mainHandBlockItem()?.takeIf { it.block is StairBlock }
            ?: offHandBlockItem()?.takeIf { it.block is StairBlock }
}
