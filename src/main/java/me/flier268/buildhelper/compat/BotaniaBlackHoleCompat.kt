/*
 * Finds a Botania black hole talisman in the local player's inventory that stores the same block
 * as a reference stack, and queues moving it into a chosen hotbar slot. A talisman's stored block
 * id and count are read first from reflectively resolved data components, then from the stack's
 * custom data tag under several key spellings. Each lookup returns null, false or zero instead of
 * throwing when classes, fields or values are missing. Only tryEquipTalisman checks that the mod
 * is loaded; the other public checks rely on the registry id and the component lookups.
 */
package me.flier268.buildhelper.compat

import dev.architectury.platform.Platform
import java.lang.reflect.Method
import me.flier268.buildhelper.BuildHelperCommon
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.Identifier
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.block.Block

object BotaniaBlackHoleCompat {
    private const val MOD_ID = "botania"
    private val TALISMAN_ID: Identifier =
        Identifier.tryParse("botania:black_hole_talisman")!!

    /**
     * Tried in this order; the first key that yields a parsable identifier wins, either as a plain
     * string or as a nested compound.
     */
    private val BLOCK_TAG_CANDIDATES = listOf(
        "block",
        "Block",
        "blockName",
        "BlockName",
        "blockId",
        "blockID",
        "BlockId",
        "BlockID",
    )

    /**
     * Tried in this order; for each key an int, then a long, then a short value is accepted.
     */
    private val COUNT_TAG_CANDIDATES = listOf(
        "count",
        "Count",
        "blockCount",
        "BlockCount",
        "storedCount",
        "StoredCount",
    )

    // Looks up the data component classes and fields reflectively; anything missing resolves to null.
    private object BotaniaComponentBridge {
        private val dataComponentTypeClass = runCatching { Class.forName("net.minecraft.core.component.DataComponentType") }.getOrNull()
        private val customDataClass = runCatching { Class.forName("net.minecraft.world.item.component.CustomData") }.getOrNull()
        private val dataComponentsClass = runCatching { Class.forName("net.minecraft.core.component.DataComponents") }.getOrNull()
        private val botaniaComponentsClass = runCatching {
            Class.forName("vazkii.botania.common.component.BotaniaDataComponents")
        }.getOrNull()
        // Resolves ItemStack.get(DataComponentType); all three getters below need it, so if it is
        // missing every getter returns null and callers fall back to legacy data or zero.
        private val itemStackGet: Method? = dataComponentTypeClass?.let { componentType ->
            runCatching { ItemStack::class.java.getMethod("get", componentType) }.getOrNull()
        }
        private val copyTagMethod: Method? = customDataClass?.let { dataClass ->
            runCatching { dataClass.getMethod("copyTag") }.getOrNull()
        }
        // get(null) reads a static field; a missing field or failed read leaves the component
        // null.
        private val blockTypeComponent: Any? = botaniaComponentsClass?.let {
            runCatching { it.getField("BLOCK_TYPE").get(null) }.getOrNull()
        }
        private val blockCountComponent: Any? = botaniaComponentsClass?.let {
            runCatching { it.getField("BLOCK_COUNT").get(null) }.getOrNull()
        }
        private val customDataComponent: Any? = dataComponentsClass?.let {
            runCatching { it.getField("CUSTOM_DATA").get(null) }.getOrNull()
        }

        fun getBlockType(stack: ItemStack): Identifier? {
            val component = blockTypeComponent ?: return null
            val getter = itemStackGet ?: return null
            // The safe cast turns a value of any other type into null rather than an exception.
            return runCatching { getter.invoke(stack, component) }.getOrNull() as? Identifier
        }

        fun getBlockCount(stack: ItemStack): Int? {
            val component = blockCountComponent ?: return null
            val getter = itemStackGet ?: return null
            // Any boxed numeric type is accepted and narrowed with toInt.
            return (runCatching { getter.invoke(stack, component) }.getOrNull() as? Number)?.toInt()
        }

        fun getCustomData(stack: ItemStack): CompoundTag? {
            val component = customDataComponent ?: return null
            val getter = itemStackGet ?: return null
            val rawComponent = runCatching { getter.invoke(stack, component) }.getOrNull() ?: return null
            // Guards the reflective copyTag call, which would otherwise be invoked on an unrelated
            // component value.
            if (customDataClass?.isInstance(rawComponent) != true) {
                return null
            }
            return runCatching { copyTagMethod?.invoke(rawComponent) as? CompoundTag }.getOrNull()
        }
    }

    fun tryEquipTalisman(
        player: LocalPlayer,
        stackReference: ItemStack,
        targetHotbarSlot: Int,
    ): Boolean {
        if (!Platform.isModLoaded(MOD_ID)) {
            return false
        }

        // Only hotbar indices are valid, so for example slot 9 is rejected before any lookup.
        if (targetHotbarSlot !in 0..8) {
            return false
        }

        if (stackReference.isEmpty) {
            return false
        }

        // A block item is matched by its own item registry key; a talisman used as the reference
        // is matched by the block id it stores, and any other item aborts.
        val referenceId = when (val item = stackReference.item) {
            is BlockItem -> BuiltInRegistries.ITEM.getKey(item)
            else -> {
                if (!isBlackHoleTalisman(stackReference)) {
                    return false
                }
                getStoredBlockId(stackReference) ?: return false
            }
        }

        // If no slot matches, no task is queued and the call reports false.
        val talismanSlot = findMatchingTalismanSlot(player, referenceId) ?: return false
        BuildHelperCommon.instance.task.addMoveItemTask(talismanSlot, targetHotbarSlot)
        return true
    }

    fun getStoredBlock(stack: ItemStack): Block? {
        val storedBlockId = getStoredBlockId(stack) ?: return null
        // An id with no registered block gives null.
        return BuiltInRegistries.BLOCK.getOptional(storedBlockId).orElse(null)
    }

    fun allowsNonStackable(stack: ItemStack): Boolean {
        if (!isBlackHoleTalisman(stack)) {
            return false
        }

        // A stored count alone is not enough; a talisman without a readable block id never
        // qualifies.
        getStoredBlockId(stack) ?: return false

        val count = getStoredCount(stack)
        return count > 0
    }

    fun isMatchingStack(stack: ItemStack, referenceId: Identifier): Boolean {
        if (!isBlackHoleTalisman(stack)) {
            return false
        }

        val storedBlockId = getStoredBlockId(stack) ?: return false
        if (storedBlockId != referenceId) {
            return false
        }

        // A zero count, including the default when no count can be read, treats the talisman as
        // empty and unmatched.
        return getStoredCount(stack) > 0
    }

    fun isBlackHoleTalisman(stack: ItemStack): Boolean {
        if (stack.isEmpty) {
            return false
        }
        val id = BuiltInRegistries.ITEM.getKey(stack.item)
        return id == TALISMAN_ID
    }

    private fun findMatchingTalismanSlot(player: LocalPlayer, targetBlockId: Identifier): Int? {
        val inventory = player.inventory

        // Slots are scanned in ascending order, so the lowest matching index is returned.
        for (slot in 0 until inventory.containerSize) {
            val candidate = inventory.getItem(slot)
            if (isMatchingStack(candidate, targetBlockId)) {
                return slot
            }
        }

        return null
    }

    fun getStoredBlockId(stack: ItemStack): Identifier? {
        // The legacy tag is consulted only when the BLOCK_TYPE component yields nothing.
        return BotaniaComponentBridge.getBlockType(stack) ?: getStoredBlockIdFromLegacyNbt(stack)
    }

    private fun getStoredBlockIdFromLegacyNbt(stack: ItemStack): Identifier? {
        val nbt = getLegacyCustomData(stack) ?: return null
        for (key in BLOCK_TAG_CANDIDATES) {
            // If the string under a key is absent or unparsable, the same key is retried as a
            // compound, e.g. "block" holding {name: "minecraft:stone"} resolves to
            // minecraft:stone.
            val id = nbt.getString(key).orElse(null)?.let { Identifier.tryParse(it) }
                ?: nbt.getCompound(key).orElse(null)?.let(::extractIdentifier)
            if (id != null) {
                return id
            }
        }

        return null
    }

    private fun extractIdentifier(nbt: CompoundTag): Identifier? {
        // Nested keys are tried in the order id, name, Name.
        return nbt.getString("id").orElse(null)?.let { Identifier.tryParse(it) }
            ?: nbt.getString("name").orElse(null)?.let { Identifier.tryParse(it) }
            ?: nbt.getString("Name").orElse(null)?.let { Identifier.tryParse(it) }
    }

    private fun getStoredCount(stack: ItemStack): Int {
        return BotaniaComponentBridge.getBlockCount(stack) ?: getStoredCountFromLegacyNbt(stack)
    }

    private fun getStoredCountFromLegacyNbt(stack: ItemStack): Int {
        val nbt = getLegacyCustomData(stack) ?: return 0

        for (key in COUNT_TAG_CANDIDATES) {
            // The return inside let exits the whole function, so the first numeric value found
            // wins; a long outside the Int range wraps when narrowed.
            nbt.getInt(key).orElse(null)?.let { return it }
            nbt.getLong(key).orElse(null)?.let { return it.toInt() }
            nbt.getShort(key).orElse(null)?.let { return it.toInt() }
        }

        return 0
    }

    /**
     * The legacy tag is always a copy taken from the CUSTOM_DATA component, or null when that
     * component cannot be read.
     */
    private fun getLegacyCustomData(stack: ItemStack): CompoundTag? {
        return BotaniaComponentBridge.getCustomData(stack)
    }
}
