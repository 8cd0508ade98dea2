/*
 * Provides region geometry tests on two-corner BlockPos arrays, inventory searches for refill and
 * fastest-tool slots, reflection checks for block interaction methods, and BoundingBox merge and
 * intersection. To refill a slot, restockNewStackToHand uses findSameItemsSlot, which scans
 * getAllSlot, then queues a move on BuildHelperCommon's task manager or falls back to the Botania
 * compat. The edge and face tests are built on isInRange. The only shared state is the lazily
 * built signature set read by hasCustomOnUse.
 */
package me.flier268.buildhelper.utils

import java.lang.reflect.Method
import java.util.Arrays
import kotlin.math.max
import kotlin.math.min
import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.compat.BotaniaBlackHoleCompat
import me.flier268.buildhelper.taskmanager.TaskManager
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.BlockPos
import net.minecraft.world.entity.player.Inventory
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.levelgen.structure.BoundingBox
import net.minecraft.world.phys.BlockHitResult

object UsefulFunction {
    /**
     * Equality compares the name and the ordered parameter types, not the declaring class, so a
     * subclass override matches Block's method.
     */
    private data class MethodSignature(
        val name: String,
        val parameterTypes: List<Class<*>>
    )

    // Block 中参数同时含有 BlockState、Level、BlockPos、Player、BlockHitResult 的交互方法签名
    private val blockInteractionMethodSignatures: Set<MethodSignature> by lazy {
        /**
         * Built once, on first use, from Block's own declared methods, keeping those whose
         * parameters include all five types in any position.
         */
        Block::class.java.declaredMethods
            .filter { method ->
                val parameters = method.parameterTypes.toList()
                BlockState::class.java in parameters
                    && Level::class.java in parameters
                    && BlockPos::class.java in parameters
                    && Player::class.java in parameters
                    && BlockHitResult::class.java in parameters
            }
            .map { MethodSignature(it.name, it.parameterTypes.toList()) }
            .toSet()
    }

    /**
     * 检查坐标点是否处于区域内。
     * @param offset: 向内收缩检测范围，如果传入值为1，可配合0用来检测坐标是否处于区域最外一层（坐标所围成的盒子轮廓上）
     */
    fun isInRange(region: Array<BlockPos?>, toCheck: BlockPos, offset: Int): Boolean {
        // The offset shrinks the box on every side: with corner x values 4 and 0 and offset 1,
        // only x from 1 to 3 passes. Corners may be given in either order, and both must be
        // non-null or !! throws.
        return toCheck.x - offset >= min(region[0]!!.x, region[1]!!.x) &&
                toCheck.x + offset <= max(region[0]!!.x, region[1]!!.x) &&
                toCheck.y - offset >= min(region[0]!!.y, region[1]!!.y) &&
                toCheck.y + offset <= max(region[0]!!.y, region[1]!!.y) &&
                toCheck.z - offset >= min(region[0]!!.z, region[1]!!.z) &&
                toCheck.z + offset <= max(region[0]!!.z, region[1]!!.z)
    }

    /**
     * 检查坐标是否处于区域的六个面上
     */
    fun isOn6Face(region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        // Example with corners (0,0,0) and (4,4,4): (2,0,2) passes offset 0 but fails offset 1
        // because y-1 is -1, so it returns true; (2,2,2) passes both, so it returns false.
        return isInRange(region, toCheck, 0) && !isInRange(region, toCheck, 1)
    }

    /**
     * A point is on an edge when at least two coordinates equal a corner coordinate. In box
     * (0,0,0) to (4,4,4), (0,0,2) scores 2, while (0,2,2) scores 1 and lies only on a face.
     * isInRange still rejects outside points whose coordinates match.
     */
    fun isOnFrameBorder(region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        var score = 0
        if (toCheck.x == region[0]!!.x || toCheck.x == region[1]!!.x) score++
        if (toCheck.y == region[0]!!.y || toCheck.y == region[1]!!.y) score++
        if (toCheck.z == region[0]!!.z || toCheck.z == region[1]!!.z) score++
        return if (score >= 2) isInRange(region, toCheck, 0) else false
    }

    //将与stackReference相同的物品补充到targetSlot
    fun restockNewStackToHand(player: Player, stackReference: ItemStack, targetSlot: Int): Boolean {
        val inv = player.inventory
        val itemSlot = findSameItemsSlot(inv, stackReference)
        if (itemSlot != -1) {
            //从背包中找到了新物品，挪到手上
            BuildHelperCommon.instance.task.addMoveItemTask(itemSlot, targetSlot)
            return true
        }
        // The talisman fallback runs only for a LocalPlayer; any other Player gets false.
        val localPlayer = player as? LocalPlayer
        if (localPlayer != null && BotaniaBlackHoleCompat.tryEquipTalisman(localPlayer, stackReference, targetSlot)) {
            return true
        }
        return false
    }

    /**
     * 获取所有格子内物品
     */
    fun getAllSlot(inventory: Inventory): List<ItemStack> {
        val stacks: MutableList<ItemStack> = ArrayList()
        var stack: ItemStack

        // Indices run from 0 up to containerSize, so list positions equal the slot numbers that
        // callers pass on.
        for (i in 0..<inventory.containerSize) {
            stack = inventory.getItem(i)
            stacks.add(stack)
        }
        return stacks
    }

    /**
     * 在背包中找到跟stackReference是同一物品（但不一定是同一堆）的位置
     */
    fun findSameItemsSlot(inventory: Inventory, stackReference: ItemStack): Int {
        var stack: ItemStack?
        var itemSlot = -1
        val toCheck = getAllSlot(inventory)

        for (stackSlotNum in toCheck.indices) {
            stack = toCheck[stackSlotNum]
            // A stack that compares equal to stackReference, such as the reference itself, is
            // skipped. A match needs the same item and equal components, and stack counts are
            // ignored. The first match in slot order wins, and -1 means none.
            if ((stack != null) && stack != stackReference) {
                if ((stack.item == stackReference.item) && stack.components == stackReference.components
                ) {
                    itemSlot = stackSlotNum
                    break
                }
            }
        }

        return itemSlot
    }

    /**
     * 在背包中找到挖掘某方块最快的物品位置，返回值为-106代表在副手
     */
    fun findUsefulSlot(inventory: Inventory, block: BlockState?): Int {
        var speed: Float
        var fastItemSpeed: Float = 0f
        var fastItemSlot: Int
        // The held item's speed is the baseline, and -106 marks the offhand, the same value this
        // method returns for it.
        if ((inventory.selectedSlot == -106)) {
            fastItemSpeed = inventory.getItem(Inventory.SLOT_OFFHAND).getDestroySpeed(block)
            fastItemSlot = inventory.selectedSlot
        } else {
            fastItemSpeed = inventory.nonEquipmentItems.get(inventory.selectedSlot).getDestroySpeed(block)
            fastItemSlot = inventory.selectedSlot
        }

        speed = 0f
        val toCheck = inventory.nonEquipmentItems

        // Only the 36 main slots are scanned, never armour or the offhand. Only a strictly faster
        // stack replaces the current best, so on ties the held slot or the lowest index wins.
        for (stackSlotNum in toCheck.indices) {
            val stack = toCheck[stackSlotNum]
            speed = stack.getDestroySpeed(block)
            if (speed > fastItemSpeed) {
                fastItemSpeed = speed
                fastItemSlot = stackSlotNum
            }
        }

        // The offhand is tested last and wins only when it is strictly faster than every main
        // slot.
        speed = inventory.getItem(Inventory.SLOT_OFFHAND).getDestroySpeed(block)
        if (speed > fastItemSpeed) {
            fastItemSpeed = speed
            fastItemSlot = -106
        }


        return fastItemSlot
    }

    fun hasMethod(c: Class<*>, name: String?): Boolean {
        // Public methods, inherited ones included, are matched by name alone, whatever their
        // parameters.
        return Arrays.stream<Method?>(c.methods).anyMatch { m: Method? -> m!!.name == name }
    }

    fun methodWasOverride(c: Class<*>, name: String?): Boolean {
        // Only the first public method with this name, in getMethods order, is checked, so with
        // overloads the result depends on that order. No match gives false.
        return Arrays.stream<Method?>(c.methods)
            .filter { m: Method? -> m!!.name == name }
            .findFirst()
            .map { m: Method? -> m!!.declaringClass == c }
            .orElse(false)
    }

    // 沿继承链向上查找（不含 Block 本身）是否声明了自定义的使用交互方法
    fun hasCustomOnUse(clazz: Class<*>?): Boolean {
        var current = clazz
        // Stops before Block; a null class or Block itself gives false. Methods of any visibility
        // count if they match a Block interaction signature or are named onUse, onUseWithItem or
        // use.
        while (current != null && current != Block::class.java) {
            current.getDeclaredMethods().forEach { method ->
                val signature = MethodSignature(method.name, method.parameterTypes.toList())
                if (signature in blockInteractionMethodSignatures) {
                    return true
                }
                if (method.name == "onUse" || method.name == "onUseWithItem" || method.name == "use") {
                    return true
                }
            }
            current = current.getSuperclass()
        }
        return false
    }

    //返回同时包含a和b的最小区域
    fun mergeBlockBox(a: BoundingBox, b: BoundingBox): BoundingBox {
        // Example: x ranges 0..3 and 5..8 merge to 0..8, so the gap between them is included.
        return BoundingBox(
            min(a.minX(), b.minX()), min(a.minY(), b.minY()), min(a.minZ(), b.minZ()),
            max(a.maxX(), b.maxX()), max(a.maxY(), b.maxY()), max(a.maxZ(), b.maxZ())
        )
    }

    //返回a和b的交集区域
    fun intersectBlockBox(a: BoundingBox, b: BoundingBox): BoundingBox {
        // Example: x ranges 0..5 and 3..8 give 3..5. For disjoint boxes, min ends up greater than
        // max on that axis.
        return BoundingBox(
            max(a.minX(), b.minX()), max(a.minY(), b.minY()), max(a.minZ(), b.minZ()),
            min(a.maxX(), b.maxX()), min(a.maxY(), b.maxY()), min(a.maxZ(), b.maxZ())
        )
    }
}
