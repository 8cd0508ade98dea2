/*
 * Builds, for a blueprint target block, an ordered list of items the player may place instead. The
 * list starts with the block's own item, then items from configured substitution rules, then a
 * small built-in table. Equivalence checks and preferred-item lookup both read this one list, so
 * its order sets priority.
 */
package me.flier268.buildhelper.blueprint

import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.config.ConfigureHelper

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.world.item.Item
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.state.BlockState

/**
 * 蓝图方块补位的数据驱动助手。
 * 根据蓝图中的目标方块，返回其可接受的替代物品列表（等价链）。
 */
object BlockEquivalenceHelper {
    /**
     * Grass and dirt each accept the other; these entries come last, after any configured rules.
     */
    private val builtinAlternatives = mapOf(
        Items.GRASS_BLOCK to listOf(Items.DIRT),
        Items.DIRT to listOf(Items.GRASS_BLOCK)
    )

    /**
     * 判断当前方块是否可视为目标方块的等价物。
     */
    fun isEquivalent(target: BlockState, current: BlockState): Boolean {
        // Compares blocks, not full states, so differing properties such as facing still count as
        // a match.
        if (target.block == current.block) {
            return true
        }

        val currentItem = current.block.asItem()
        // A current block with no item form can only match through the same-block check above.
        if (currentItem == Items.AIR) {
            return false
        }
        return getAlternativeItems(target).any { it == currentItem }
    }

    /**
     * 获取玩家应尝试放置的首选物品。
     * 优先级：方块自身物品 > 数据驱动替代方块 > 内置替代方块。
     */
    fun getPreferredItem(blockState: BlockState): Item? {
        // The list starts with the target's own item, so this is that item whenever one exists,
        // and null when the target has no item.
        return getAlternativeItems(blockState).firstOrNull()
    }

    /**
     * 获取按优先级排序的全部可替代放置物品。
     */
    fun getAlternativeItems(blockState: BlockState): List<Item> {
        val targetItem = blockState.block.asItem()
        if (targetItem == Items.AIR) {
            return ArrayList()
        }

        // The linked set keeps priority order and drops repeats; a rule that maps dirt to
        // grass_block adds grass_block once even though the built-in table adds it too.
        val ordered = linkedSetOf<Item>()
        ordered.add(targetItem)
        ordered.addAll(configuredAlternativesFor(targetItem))
        ordered.addAll(builtinAlternatives[targetItem].orEmpty().filter { it != Items.AIR })

        return ordered.toMutableList()
    }

    private fun configuredAlternativesFor(targetItem: Item): List<Item> {
        // If reading the configuration fails or yields null, no configured alternatives apply and
        // the error is not rethrown.
        val configured = runCatching { BuildHelperCommon.instance.configure.config }.getOrNull() ?: return emptyList()
        // Rule targets are matched against the registry key text, such as minecraft:dirt, ignoring
        // case.
        val targetId = BuiltInRegistries.ITEM.getKey(targetItem).toString()

        return configured.blueprintBlockSubstitutionRules.orEmpty()
            .asSequence()
            .filter { it.targetBlockId.equals(targetId, ignoreCase = true) }
            .mapNotNull { resolveItem(it.replacementBlockId) }
            .filter { it != Items.AIR }
            .toList()
    }

    fun getConfiguredRules(): List<ConfigureHelper.BlockSubstitutionRule> {
        val configured = runCatching { BuildHelperCommon.instance.configure.config }.getOrNull() ?: return emptyList()
        return configured.blueprintBlockSubstitutionRules.orEmpty().map { it.copyOf() }
    }

    private fun resolveItem(blockId: String?): Item? {
        val normalized = blockId?.trim().orEmpty()
        if (normalized.isEmpty()) {
            return null
        }

        // Malformed or unregistered ids yield null and the rule is skipped. The containsKey check
        // keeps an unknown id from resolving to whatever getValue returns for an absent key.
        val id = Identifier.tryParse(normalized) ?: return null
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            return null
        }

        return BuiltInRegistries.BLOCK.getValue(id).asItem()
    }
}
