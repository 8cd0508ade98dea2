/*
 * Builds the active blueprint one step per tick through the phases placing, configuring, cleaning
 * supports and completed. onTick checks preconditions, resets the per-build trackers when the
 * blueprint, origin or signature changes or a build has completed, then runs the current phase.
 * Placement scans every blueprint cell, sorts the reachable unfinished ones, and sends the first
 * placeable one to action. action breaks mismatched blocks or places through a registry-chosen
 * strategy whose context calls back here for facing, supports and item placement. Finished cells
 * feed a click queue and freed supports a removal queue; most actions are queued on the shared
 * task system, not done at once.
 */
package me.flier268.buildhelper.modes

import com.mojang.blaze3d.vertex.PoseStack
import me.flier268.buildhelper.BuildHelperCommon
import me.flier268.buildhelper.blueprint.BlockConfigurationHelper
import me.flier268.buildhelper.blueprint.BlockEquivalenceHelper
import me.flier268.buildhelper.blueprint.Blueprint
import me.flier268.buildhelper.blueprint.BlueprintManager
import me.flier268.buildhelper.blueprint.SupportBlockHelper
import me.flier268.buildhelper.compat.BotaniaBlackHoleCompat
import me.flier268.buildhelper.config.ConfigureHelper
import me.flier268.buildhelper.enums.EnumActionResult
import me.flier268.buildhelper.enums.EnumMode
import me.flier268.buildhelper.helper.DistanceHelper
import me.flier268.buildhelper.helper.InteractionService
import me.flier268.buildhelper.helper.PlaceHelper
import me.flier268.buildhelper.model.MyActionResult
import me.flier268.buildhelper.placement.PlacementAction
import me.flier268.buildhelper.placement.PlacementContext
import me.flier268.buildhelper.placement.PlacementSneakPolicy
import me.flier268.buildhelper.placement.PlacementStrategyRegistry
import me.flier268.buildhelper.utils.Logger
import net.minecraft.client.Minecraft
import net.minecraft.client.multiplayer.ClientLevel
import net.minecraft.client.player.LocalPlayer
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.resources.Identifier
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.CactusBlock
import net.minecraft.world.level.block.StructureVoidBlock
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.BlockHitResult
import net.minecraft.world.phys.Vec3

/**
 * 藍圖建築模式
 * 
 * 工作流程：
 * 1. 放置方塊階段：使用臨時填充方塊解決懸空問題
 * 2. 配置階段：針對需要額外點擊的方塊進行互動
 * 3. 清理階段：自動清除所有暫時支撐方塊
 */
class BlueprintBuildMode : AbstractPlaceBlockMode() {
    
    private val mc = Minecraft.getInstance()
    /**
     * Cached result of getTemporaryFillBlock. It is rebuilt whenever the configured id string
     * differs from cachedFillBlockId, which holds the registry key of the block last resolved.
     */
    private var temporaryFillBlock: BlockItem? = null
    private var cachedFillBlockId: String = ""
    
    /**
     * Within one build the phases only move forward. Placing moves to configuring when a scan
     * finds no unfinished cell, configuring moves to cleaning when the click queue is empty, and
     * cleaning moves to completed when no tracked support remains or none is reachable. A
     * completed phase is put back to placing by ensureBlueprintContext on the next tick.
     */
    private enum class BuildPhase {
        PLACING_BLOCKS,
        CONFIGURING_BLOCKS,
        CLEANING_SUPPORTS,
        COMPLETED
    }
    
    /**
     * Per-build state: the current phase, two warning throttles, and the blueprint object, origin
     * and signature the state was built for, which ensureBlueprintContext uses to spot a change.
     */
    private class BuildSession {
        var phase: BuildPhase = BuildPhase.PLACING_BLOCKS
        /**
         * Game tick of the last warning, with -1 meaning none yet. Each throttle keeps its own
         * timestamp, so the no-reach and configuration-distance warnings do not silence each
         * other.
         */
        private var lastNoReachWarningTick: Long = -1
        private var lastConfigDistanceWarningTick: Long = -1
        private var blueprint: Blueprint? = null
        private var placementPos: BlockPos? = null
        private var blueprintSignature: String? = ""
        
        /**
         * Clears the phase and throttles but keeps the bound context. resetBuildState calls this
         * and ensureBlueprintContext rebinds afterwards, while clearContext is the separate path
         * for when no blueprint is active.
         */
        fun reset() {
            phase = BuildPhase.PLACING_BLOCKS
            lastNoReachWarningTick = -1
            lastConfigDistanceWarningTick = -1
        }
        
        fun clearContext() {
            blueprint = null
            placementPos = null
            blueprintSignature = ""
        }
        
        /**
         * The origin is stored as an immutable copy, so a mutable position passed in cannot change
         * the bound context later.
         */
        fun bind(blueprint: Blueprint?, placementPos: BlockPos?, signature: String?) {
            this.blueprint = blueprint
            this.placementPos = placementPos?.immutable()
            this.blueprintSignature = signature
        }
        
        /**
         * The blueprint is compared by identity, so loading an equal blueprint as a new object
         * still counts as a change and resets the build; origin and signature compare by value.
         */
        fun isSameContext(blueprint: Blueprint?, placementPos: BlockPos?, signature: String?): Boolean {
            return this.blueprint === blueprint
                && this.placementPos == placementPos
                && blueprintSignature == signature
        }
        
        /**
         * Returns true and records the tick once more than interval ticks have passed. Example: a
         * last warning at 100 with interval 20 gives false through tick 120 and true again at 121.
         */
        fun shouldWarnNoReach(worldTime: Long, interval: Long): Boolean {
            if (worldTime - lastNoReachWarningTick > interval) {
                lastNoReachWarningTick = worldTime
                return true
            }
            return false
        }
        
        fun shouldWarnConfigDistance(worldTime: Long, interval: Long): Boolean {
            if (worldTime - lastConfigDistanceWarningTick > interval) {
                lastConfigDistanceWarningTick = worldTime
                return true
            }
            return false
        }
    }

    /**
     * One pending configuration. Each interaction that consumes the action decrements
     * clicksRemaining, and the task leaves the queue when it reaches zero.
     */
    private data class ConfigTask(
        val pos: BlockPos,
        val targetState: BlockState,
        var clicksRemaining: Int
    )
    
    /**
     * A list used as a queue: only the head is worked on, and an unreachable head is rotated to
     * the back so reachable tasks behind it still get their turn. Positions are kept unique by the
     * contains check in enqueueConfigurationTask, not here.
     */
    private class ConfigQueue {
        private val tasks = mutableListOf<ConfigTask>()
        
        fun clear() {
            tasks.clear()
        }
        
        fun isEmpty(): Boolean = tasks.isEmpty()
        
        fun peek(): ConfigTask? = tasks.firstOrNull()
        
        fun removeFirst() {
            if (tasks.isEmpty()) return
            tasks.removeAt(0)
        }
        
        /**
         * With one task or none, rotating would change nothing, so it returns early.
         */
        fun moveFirstToBack() {
            if (tasks.size <= 1) return
            val task = tasks.removeAt(0)
            tasks.add(task)
        }
        
        /**
         * Linear scan. It runs for each finished cell that needs configuration on every scan, so
         * its cost grows with queue length.
         */
        fun contains(pos: BlockPos): Boolean {
            return tasks.any { it.pos == pos }
        }

        fun add(task: ConfigTask) {
            tasks.add(task)
        }
    }
    
    /**
     * Supports waiting to be broken during the placing phase, kept in insertion order without
     * duplicates. process breaks at most one per call and returns it, which lets tickPlacingBlocks
     * end the tick there.
     */
    private class SupportCleanupWorker {
        private val queuedSupports = LinkedHashSet<BlockPos>()
        
        fun clear() {
            queuedSupports.clear()
        }

        /**
         * Null entries are dropped and positions are stored immutable. A position already queued
         * is not added twice, because the set ignores duplicates.
         */
        fun queueSupports(supports: Set<BlockPos>?) {
            if (supports.isNullOrEmpty()) return
            supports.mapNotNullTo(queuedSupports) { it?.immutable() }
        }
        
        fun isQueued(pos: BlockPos): Boolean = queuedSupports.contains(pos)
        
        /**
         * Walks the queue in insertion order. Entries no longer tracked as supports, or still
         * holding up unfinished blocks, are dropped and must be queued again later. Entries that
         * are already air are untracked and dropped, and unreachable entries stay queued. The
         * first successful attack untracks and dequeues its support and returns it; a failed
         * attack leaves the entry in place and moves on. Null means nothing was broken.
         */
        fun process(mc: Minecraft, world: ClientLevel): BlockPos? {
            val iterator = queuedSupports.iterator()
            while (iterator.hasNext()) {
                val supportPos = iterator.next()
                if (!SupportBlockHelper.isTemporarySupportBlock(supportPos) || 
                    SupportBlockHelper.hasPendingDependentBlocks(world, supportPos)) {
                    iterator.remove()
                    continue
                }
                
                if (world.getBlockState(supportPos).isAir) {
                    SupportBlockHelper.removeTemporarySupportBlock(supportPos)
                    iterator.remove()
                    continue
                }
                
                if (!DistanceHelper.canPlayerInteractBlock(mc, supportPos)) {
                    continue
                }
                
                if (InteractionService.attackBlock(supportPos, Direction.UP)) {
                    SupportBlockHelper.removeTemporarySupportBlock(supportPos)
                    iterator.remove()
                    Logger.msg("拆除臨時支撐方塊: $supportPos")
                    // coerceAtLeast keeps a longer wait that is already set instead of shortening
                    // it to 2.
                    BuildHelperCommon.instance.skipTick = BuildHelperCommon.instance.skipTick.coerceAtLeast(2)
                    return supportPos
                }
            }
            return null
        }
    }

    /**
     * Cooldown map from position to the game tick until which the scan skips that cell, so a
     * failing placement is not retried every tick. At most maxTracked entries are kept, and the
     * oldest inserted is evicted first.
     */
    private class PlacementFailureTracker(
        private val defaultCooldownTicks: Long = 20,
        private val maxTracked: Int = 256
    ) {
        private val blockedUntil = LinkedHashMap<BlockPos, Long>()
        
        /**
         * Null positions are never blocked, and an expired entry is removed on read. Example: a
         * failure at tick 100 with the 20-tick default stores 120, so the cell is skipped through
         * tick 120 and retried at 121.
         */
        fun shouldSkip(pos: BlockPos?, worldTime: Long): Boolean {
            if (pos == null) return false
            val until = blockedUntil[pos] ?: return false
            if (worldTime > until) {
                blockedUntil.remove(pos)
                return false
            }
            return true
        }
        
        /**
         * Success lifts any cooldown and Error or Skip starts the default one. Every other result,
         * including FillItemInHand, RotateFacing, SetSneaking and null, leaves the entry as it is.
         */
        fun onResult(pos: BlockPos?, worldTime: Long, result: EnumActionResult?) {
            if (pos == null) return
            when (result) {
                EnumActionResult.Success -> blockedUntil.remove(pos)
                EnumActionResult.Error, EnumActionResult.Skip -> recordFailure(pos, worldTime, defaultCooldownTicks)
                else -> {}
            }
        }
        
        /**
         * The delay is raised to at least one tick. Writing an existing key updates its deadline,
         * but an insertion-ordered LinkedHashMap keeps the key in its original place in eviction
         * order.
         */
        private fun recordFailure(pos: BlockPos, worldTime: Long, delayTicks: Long) {
            val key = pos.immutable()
            blockedUntil[key] = worldTime + delayTicks.coerceAtLeast(1)
            trimIfNeeded()
        }
        
        /**
         * Sets a caller-given delay instead of the default and replaces any earlier deadline.
         * executePlacementAttempt uses it after a Success.
         */
        fun defer(pos: BlockPos?, worldTime: Long, delayTicks: Long) {
            if (pos == null) return
            recordFailure(pos, worldTime, delayTicks)
        }
        
        /**
         * Each recordFailure adds at most one key, so removing the single oldest entry brings the
         * size back to maxTracked. Example: the 257th key evicts the first one inserted, leaving
         * 256.
         */
        private fun trimIfNeeded() {
            if (blockedUntil.size <= maxTracked) return
            val iterator = blockedUntil.entries.iterator()
            if (iterator.hasNext()) {
                iterator.next()
                iterator.remove()
            }
        }
        
        fun clear() {
            blockedUntil.clear()
        }
    }

    /**
     * Both positions are stored immutable. distanceSq runs from the player's eye to the block
     * center and feeds only the sort. requiresSupport is computed at scan time and later decides
     * the extra deferral in executePlacementAttempt.
     */
    internal data class PlacementCandidate(
        val worldPos: BlockPos,
        val blueprintPos: BlockPos,
        val targetState: BlockState,
        val distanceSq: Double,
        val requiresSupport: Boolean
    )

    /**
     * hasRemainingBlocks is true when any unfinished cell exists, even one in cooldown or out of
     * reach. When candidates is empty, this separates nothing being reachable now from the build
     * being finished.
     */
    private data class PlacementScanResult(
        val candidates: List<PlacementCandidate>,
        val hasRemainingBlocks: Boolean
    )
    
    /**
     * A null or blank configured id falls back to minecraft:dirt. An id that does not parse or is
     * not registered also resolves to dirt, with a message. The result is cached until the
     * configured id string changes.
     */
    private fun getTemporaryFillBlock(): BlockItem? {
        val configuredId = getConfig().temporaryFillBlock?.takeIf { it.isNotBlank() } ?: "minecraft:dirt"
        if (temporaryFillBlock == null || configuredId != cachedFillBlockId) {
            val parsedId = Identifier.tryParse(configuredId)
            // The containsKey check sends an unknown id to the dirt fallback instead of taking
            // whatever the registry returns for a missing key.
            val block = parsedId?.takeIf { BuiltInRegistries.BLOCK.containsKey(it) }?.let {
                @Suppress("DEPRECATION")
                BuiltInRegistries.BLOCK.getValue(it)
            } ?: run {
                Logger.msg("找不到臨時填充方塊 $configuredId，改用泥土")
                net.minecraft.world.level.block.Blocks.DIRT
            }
            // A block with no BlockItem form, such as a fluid, leaves null, and the callers fall
            // back to dirt.
            temporaryFillBlock = block.asItem() as? BlockItem
            // The cache key is the resolved block's registry key, not the configured string.
            cachedFillBlockId = BuiltInRegistries.BLOCK.getKey(block).toString()
        }
        return temporaryFillBlock
    }
    
    /**
     * Null is ignored. The override lasts only while the configured id string equals this block's
     * key, because getTemporaryFillBlock rebuilds the cache whenever the two differ.
     */
    private fun setTemporaryFillBlock(item: BlockItem?) {
        if (item == null) return

        temporaryFillBlock = item
        cachedFillBlockId = BuiltInRegistries.BLOCK.getKey(item.block).toString()
        Logger.msg("臨時填充方塊已設置為: ${BuiltInRegistries.BLOCK.getKey(item.block)}")
    }
    
    /**
     * Clears the phase, both queues, the failure cooldowns and skipTick, and calls
     * clearAllTemporarySupportBlocks. The bound blueprint context, the learned
     * oppositeFacingBlocks and the fill block cache are kept. Without a reason nothing is logged,
     * which is how endAction calls it.
     */
    private fun resetBuildState(reason: String? = null) {
        session.reset()
        configQueue.clear()
        supportCleanupWorker.clear()
        SupportBlockHelper.clearAllTemporarySupportBlocks()
        failureTracker.clear()
        BuildHelperCommon.instance.skipTick = 0
        reason?.let { Logger.msg("重置藍圖建造狀態: $it") }
    }
    
    /**
     * These initialisers run at construction in declaration order, before any method can run, so
     * resetBuildState above can refer to them.
     */
    private val session = BuildSession()
    private val failureTracker = PlacementFailureTracker()
    private val configQueue = ConfigQueue()
    private val supportCleanupWorker = SupportCleanupWorker()
    
    /**
     * Without a blueprint or origin, the bound context is cleared and nothing is reset. Otherwise
     * the state is reset and rebound when the blueprint object, origin or signature differs from
     * the bound one, or when the last build completed. The first call after construction always
     * resets, since no blueprint is bound yet.
     */
    private fun ensureBlueprintContext(manager: BlueprintManager) {
        if (!manager.hasActiveBlueprint() || manager.getPlacementPosition() == null) {
            session.clearContext()
            return
        }
        
        val blueprint = manager.getActiveBlueprint()
        val placementPos = manager.getPlacementPosition()
        val signature = buildBlueprintSignature(blueprint, placementPos)
        val needsReset = !session.isSameContext(blueprint, placementPos, signature) ||
            session.phase == BuildPhase.COMPLETED
        if (needsReset) {
            resetBuildState("藍圖或位置變更")
            session.bind(blueprint, placementPos, signature)
        }
    }

    /**
     * The signature folds name, size, transform summary, the three mirror flags and placement
     * origin into one string, so any of these changing forces a full reset. Example:
     * "house|5,3,7|<summary>|false:true:false|10,64,-3".
     */
    private fun buildBlueprintSignature(blueprint: Blueprint?, placementPos: BlockPos?): String {
        if (blueprint == null || placementPos == null) {
            return ""
        }
        return buildString {
            append(blueprint.name)
            append('|')
            append(blueprint.size.x).append(',').append(blueprint.size.y).append(',').append(blueprint.size.z)
            append('|')
            append(blueprint.getTransformSummary())
            append('|')
            append(blueprint.isMirrorX).append(':').append(blueprint.isMirrorY).append(':').append(blueprint.isMirrorZ)
            append('|')
            append(placementPos.x).append(',').append(placementPos.y).append(',').append(placementPos.z)
        }
    }
    
    override fun getMode(): EnumMode {
        return EnumMode.BlueprintBuild
    }
    
    override fun getConfig(): ConfigureHelper.ConfigObject {
        return BuildHelperCommon.instance.configure.config
    }
    
    /**
     * A non-null preAction result ends the tick unless it is a skip that is not a success. The
     * manager checks are then repeated here, and failing them resets all build state.
     */
    override fun onTick(world: ClientLevel, region: Array<BlockPos?>, player: LocalPlayer) {
        val preActionResult = preAction(world, player, region)
        if (preActionResult != null && (preActionResult.isSuccess || !preActionResult.isSkip)) {
            return
        }
        
        val blueprintManager = BlueprintManager.getInstance()
        
        if (!blueprintManager.hasActiveBlueprint() || blueprintManager.getPlacementPosition() == null) {
            resetBuildState("沒有可建造的藍圖")
            return
        }
        
        ensureBlueprintContext(blueprintManager)
        
        // One phase step runs per tick, and the position each step returns is not used here.
        // COMPLETED does nothing, and the next call's ensureBlueprintContext puts the build back
        // to placing.
        when (session.phase) {
            BuildPhase.PLACING_BLOCKS -> tickPlacingBlocks(world, player, blueprintManager)
            BuildPhase.CONFIGURING_BLOCKS -> tickConfiguringBlocks(world, player)
            BuildPhase.CLEANING_SUPPORTS -> tickCleaningSupports(world, player)
            BuildPhase.COMPLETED -> {}
        }
    }
    
    /**
     * Work is tried in a fixed priority: clearing surplus blocks, then configuration clicks when
     * configureDuringBuild is on, then queued support removal, and only then a new placement. The
     * first step that returns a position ends the tick before later steps run.
     */
    private fun tickPlacingBlocks(
        world: ClientLevel, 
        player: LocalPlayer, 
        blueprintManager: BlueprintManager
    ): BlockPos? {
        val config = getConfig()

        processBlueprintExteriorCleanup(world, player, blueprintManager)?.let { return it }

        if (config.configureDuringBuild) {
            processConfigurationQueue(world, player, transitionWhenComplete = false)?.let { return it }
        }

        processPendingSupportCleanup(world, player)?.let { return it }
        
        val blueprint = blueprintManager.getActiveBlueprint() ?: return null
        val scanResult = collectPlacementCandidates(world, player, blueprint, blueprintManager)
        
        // Cells in cooldown count as remaining, so the phase cannot move on while any unfinished
        // cell is waiting out a failure. The player is told to move closer, throttled to one
        // message per more than 20 ticks, and the scan repeats next tick.
        if (scanResult.candidates.isEmpty()) {
            if (scanResult.hasRemainingBlocks) {
                if (session.shouldWarnNoReach(world.gameTime, 20)) {
                    Logger.msg("附近沒有可建造的方塊，請靠近藍圖其他區域")
                }
                return null
            }

            // An empty scan with nothing remaining means every non-air blueprint cell that maps
            // into the world already matches, so configuration starts.
            session.phase = BuildPhase.CONFIGURING_BLOCKS
            Logger.msg("方塊放置完成，開始配置階段")
            return null
        }

        // Null means every reachable candidate failed the placeability dry run, for example for
        // lack of materials. This message shares its throttle with the one above.
        val candidate = selectPlacementCandidate(world, player, scanResult.candidates)
        if (candidate == null) {
            if (session.shouldWarnNoReach(world.gameTime, 20)) {
                Logger.msg("附近沒有可立即放置的座標，請靠近藍圖其他區域或確認材料")
            }
            return null
        }

        return executePlacementAttempt(world, player, candidate)
    }

    /**
     * Visits every cell of the blueprint's size on each call, so a 16 by 16 by 16 blueprint costs
     * 4096 lookups per call. Matching cells are offered to the configuration queue. Unmatched
     * cells count as remaining, and they become candidates only if they are out of cooldown,
     * within reach and not overlapping the player.
     */
    private fun collectPlacementCandidates(
        world: ClientLevel,
        player: LocalPlayer,
        blueprint: Blueprint,
        blueprintManager: BlueprintManager
    ): PlacementScanResult {
        val blueprintSize = blueprint.size
        val client = this.mc
        val worldTime = world.gameTime
        val candidates = mutableListOf<PlacementCandidate>()
        var hasRemainingBlocks = false

        for (x in 0 until blueprintSize.x) {
            for (y in 0 until blueprintSize.y) {
                for (z in 0 until blueprintSize.z) {
                    val pos = BlockPos(x, y, z)
                    // Cells with no entry or an air target are not part of the build, so they are
                    // neither placed nor counted.
                    val targetState = blueprint.getBlock(pos) ?: continue
                    if (targetState.isAir) continue

                    val worldPos = blueprintManager.blueprintToWorldPos(pos) ?: continue
                    val currentState = world.getBlockState(worldPos)

                    // Finished cells are revisited on every scan, so a cell whose task was dropped
                    // or finished is queued again while getRequiredClicks still reports clicks for
                    // it.
                    if (BlockEquivalenceHelper.isEquivalent(targetState, currentState)) {
                        enqueueConfigurationTask(worldPos, targetState, currentState)
                        continue
                    }

                    // Both this branch and the line below set hasRemainingBlocks, so a cell counts
                    // as remaining whether it is cooling down or simply out of reach.
                    if (failureTracker.shouldSkip(worldPos, worldTime)) {
                        hasRemainingBlocks = true
                        continue
                    }

                    hasRemainingBlocks = true

                    // The distance is taken before the reach check but is used only for sorting.
                    val distanceSq = DistanceHelper.squaredDistanceFromEyeToBlockCenter(client, worldPos)
                    if (!DistanceHelper.canPlayerInteractBlock(client, worldPos)) {
                        continue
                    }

                    // A block whose collision shape overlaps the player's box cannot be placed
                    // there, so such a cell is left out until the player moves.
                    if (isPlayerCollidingWithTargetBlock(player, world, worldPos, targetState)) {
                        continue
                    }

                    candidates.add(
                        PlacementCandidate(
                            worldPos = worldPos.immutable(),
                            blueprintPos = pos.immutable(),
                            targetState = targetState,
                            distanceSq = distanceSq,
                            requiresSupport = SupportBlockHelper.needsSupport(targetState, world, worldPos)
                        )
                    )
                }
            }
        }

        // Sorting here lets selectPlacementCandidate take the first acceptable entry in comparator
        // order.
        candidates.sortWith(PlacementCandidateDistanceComparator())
        return PlacementScanResult(candidates = candidates, hasRemainingBlocks = hasRemainingBlocks)
    }

    private fun selectPlacementCandidate(
        world: ClientLevel,
        player: LocalPlayer,
        candidates: List<PlacementCandidate>
    ): PlacementCandidate? {
        // Only return candidates that can actually be placed right now
        return candidates.firstOrNull { candidate ->
            canAttemptPlacementNow(world, player, candidate)
        }
    }

    /**
     * A cactus target that could not survive at its cell, for example with a block beside it, is
     * rejected here. With autoCleanBlueprintMismatches on, an occupied cell is accepted without
     * the dry run, because action breaks the occupant first. Otherwise the full dry run decides.
     */
    private fun canAttemptPlacementNow(
        world: ClientLevel,
        player: LocalPlayer,
        candidate: PlacementCandidate
    ): Boolean {
        // Check if we can actually place this block
        
        if (candidate.targetState.block is CactusBlock &&
            !candidate.targetState.canSurvive(world, candidate.worldPos)
        ) {
            return false
        }

        // Another block in the cell can never pass the placement check; action clears it first.
        if (getConfig().autoCleanBlueprintMismatches && !world.getBlockState(candidate.worldPos).isAir) {
            return true
        }

        return canDirectlyPlaceCandidate(world, player, candidate)
    }

    /**
     * Dry run of placeBlueprintBlock's checks: find a usable stack, turn it into a BlockItem,
     * build the same context, resolve the strategy and ask canPlace, without queuing anything.
     * Unlike placeBlueprintBlock it does not require the item to be in hand, since the hand swap
     * is queued during the real attempt.
     */
    private fun canDirectlyPlaceCandidate(
        world: ClientLevel,
        player: LocalPlayer,
        candidate: PlacementCandidate
    ): Boolean {
        // Check if we have the required item in inventory
        val targetStack = findItemStackForBlock(player, candidate.targetState, candidate.blueprintPos)
        if (targetStack.isEmpty) {
            return false
        }

        // A talisman stack resolves to the block it holds, and anything else that is not a
        // BlockItem fails the check.
        val requiredBlockItem = resolvePlacementBlockItem(targetStack) ?: return false

        // Create a simple check without actually performing placement
        val context = createPlacementContext(world, player, candidate.blueprintPos, requiredBlockItem)
        val strategy = PlacementStrategyRegistry.resolve(candidate.targetState, candidate.worldPos, context)
        val checkResult = strategy.canPlace(candidate.targetState, candidate.worldPos, context)

        return checkResult.canPlace
    }

    /**
     * The arguments are positional, so their order must stay in step with PlacementContext's
     * constructor. The callbacks let the chosen strategy ask for a support position, check
     * placement, queue plain, directional, trapdoor or stairs placements, and queue a temporary
     * support. The final argument is passed as null.
     */
    private fun createPlacementContext(
        world: ClientLevel,
        player: LocalPlayer,
        blueprintPos: BlockPos,
        requiredBlockItem: BlockItem
    ): PlacementContext {
        return PlacementContext(
            world,
            player,
            blueprintPos,
            requiredBlockItem,
            VariantBlockPredicate(this),
            RequiredFacingFunction(this),
            PlacementFacingFunction(this),
            { targetPos, targetState, forcedSupportPos ->
                resolveSupportPlacement(world, player, targetPos, targetState, forcedSupportPos)
            },
            { pos, item ->
                PlaceHelper.canPlaceBlockItemAtAnywhere(world, pos, player, item)
            },
            { item, pos, direction, sneakPolicy ->
                BuildHelperCommon.instance.task.addPlacementActionTask(
                    PlacementAction.PlaceBlock(item, pos, direction, sneakPolicy)
                )
                // Success is reported as soon as the placement is queued, not when the block
                // exists. executePlacementAttempt re-reads the world to tell the two apart.
                MyActionResult.success(pos)
            },
            { item, pos, targetState, facing, sneakPolicy ->
                placeDirectionalBlock(pos, targetState, facing, item, sneakPolicy)
            },
            { item, pos, targetState ->
                placeTrapdoorBlock(pos, targetState, item)
            },
            { item, pos, targetState ->
                placeStairsBlock(pos, targetState, item)
            },
            { supportPos, dependentPos ->
                queueTemporarySupportPlacement(world, player, supportPos, dependentPos)
            },
            null
        )
    }
    
    /**
     * Returns where a temporary support can go, or null. The fill item must be in the inventory
     * first. A forced position is accepted only if it is air and placeable. Otherwise
     * SupportBlockHelper's candidate positions are tried in their given order, first those not
     * beside a cactus, then any air position.
     */
    private fun resolveSupportPlacement(
        world: ClientLevel,
        player: LocalPlayer,
        blockPos: BlockPos,
        targetState: BlockState,
        forcedSupportPos: BlockPos? = null
    ): BlockPos? {
        // The dirt fallback is reached when getTemporaryFillBlock returns null, that is when the
        // configured block has no BlockItem form.
        val fillBlock = getTemporaryFillBlock() ?: (Blocks.DIRT.asItem() as BlockItem)
        // exactMatch with no blueprint position limits the search to the fill block's own item and
        // talismans holding that block, so equivalent alternatives do not count as fill material.
        val hasFillItem = !findItemStackForBlock(player, fillBlock.block.defaultBlockState(), null, true).isEmpty
        if (!hasFillItem) {
            return null
        }

        if (forcedSupportPos != null) {
            return forcedSupportPos.takeIf { canUseAsSupportPosition(world, player, it, fillBlock) }
        }

        val supportPositions = SupportBlockHelper.calculateSupportPositions(
            world,
            blockPos,
            targetState,
            player.eyePosition,
            DistanceHelper.getHandLength(Minecraft.getInstance())
        )
        if (supportPositions.isEmpty()) {
            return null
        }

        // Prefer empty positions that are not beside a cactus
        val preferredPositions = supportPositions.filterNotNull().filter {
            world.getBlockState(it).isAir && !isAdjacentToCactusSide(world, it)
        }
        for (supportPos in preferredPositions) {
            if (canUseAsSupportPosition(world, player, supportPos, fillBlock)) {
                return supportPos
            }
        }

        // The second pass accepts positions beside a cactus when no other air position works.
        val fallbackPositions = supportPositions.filterNotNull().filter { world.getBlockState(it).isAir }
        for (supportPos in fallbackPositions) {
            if (canUseAsSupportPosition(world, player, supportPos, fillBlock)) {
                return supportPos
            }
        }
        return null
    }

    /**
     * An occupied cell is rejected before PlaceHelper is asked whether the fill item can be placed
     * there.
     */
    private fun canUseAsSupportPosition(
        world: ClientLevel,
        player: LocalPlayer,
        supportPos: BlockPos,
        fillBlock: BlockItem
    ): Boolean {
        if (!world.getBlockState(supportPos).isAir) {
            return false
        }
        return PlaceHelper.canPlaceBlockItemAtAnywhere(world, supportPos, player, fillBlock)
    }
    
    /**
     * Runs action once and records its result in the failure tracker. On Success the cell is read
     * again. If it already matches, configuration is queued and a cell that needed support is held
     * back 5 ticks; if it does not match yet, it is held back 4 ticks. Example: a queued placement
     * at tick 200 that has not landed blocks the cell through tick 204, so the scan cannot pick it
     * again before 205.
     */
    private fun executePlacementAttempt(
        world: ClientLevel,
        player: LocalPlayer,
        candidate: PlacementCandidate
    ): BlockPos {
        val result = action(world, player, candidate.worldPos)
        // onResult runs before the deferrals below, so a Success first lifts the cooldown and the
        // defer call then sets the shorter one.
        failureTracker.onResult(candidate.worldPos, world.gameTime, result.result)
        when (result.result) {
            EnumActionResult.Success -> {
                val currentState = world.getBlockState(candidate.worldPos)
                if (BlockEquivalenceHelper.isEquivalent(candidate.targetState, currentState)) {
                    handlePlacementSuccess(world, candidate)
                    if (candidate.requiresSupport) {
                        failureTracker.defer(candidate.worldPos, world.gameTime, 5L)
                    }
                } else {
                    failureTracker.defer(candidate.worldPos, world.gameTime, 4L)
                }
            }
            // These results leave the cooldown untouched in onResult and only set skipTick: 1 for
            // FillItemInHand, 3 for RotateFacing and 1 for SetSneaking.
            EnumActionResult.FillItemInHand -> {
                BuildHelperCommon.instance.skipTick = 1
            }
            EnumActionResult.RotateFacing -> {
                BuildHelperCommon.instance.skipTick = 3
            }
            EnumActionResult.SetSneaking -> {
                BuildHelperCommon.instance.skipTick = 1
            }
            else -> {}
        }
        return candidate.worldPos
    }

    /**
     * Reads the fresh state, because the click count depends on the state that actually landed.
     */
    private fun handlePlacementSuccess(world: ClientLevel, candidate: PlacementCandidate) {
        val currentState = world.getBlockState(candidate.worldPos)
        enqueueConfigurationTask(candidate.worldPos, candidate.targetState, currentState)
    }

    /**
     * A task is queued only for blocks that need configuration and still need at least one click,
     * and only once per position. Example: getRequiredClicks returning 3 creates a task that is
     * removed after three interactions that consume the action.
     */
    private fun enqueueConfigurationTask(
        worldPos: BlockPos,
        targetState: BlockState,
        currentState: BlockState
    ) {
        if (!BlockConfigurationHelper.needsConfiguration(targetState)) {
            return
        }
        val requiredClicks = BlockConfigurationHelper.getRequiredClicks(targetState, currentState)
        if (requiredClicks <= 0 || configQueue.contains(worldPos)) {
            return
        }
        configQueue.add(
            ConfigTask(
                pos = worldPos.immutable(),
                targetState = targetState,
                clicksRemaining = requiredClicks
            )
        )
    }

    /**
     * Runs the same queue handling as the placing phase, but with transitionWhenComplete true, so
     * an empty queue moves the build to support cleaning.
     */
    private fun tickConfiguringBlocks(
        world: ClientLevel,
        player: LocalPlayer
    ): BlockPos? {
        return processConfigurationQueue(world, player, transitionWhenComplete = true)
    }

    /**
     * Handles only the head task per call. A head whose block vanished or changed is dropped, and
     * an unreachable head is rotated to the back. A hand still holding a block item returns the
     * position after a swap is queued, which ends the tick. A consumed interaction returns the
     * position, and a failed one drops the task with a message. With transitionWhenComplete false,
     * an empty queue changes no phase.
     */
    private fun processConfigurationQueue(
        world: ClientLevel,
        player: LocalPlayer,
        transitionWhenComplete: Boolean
    ): BlockPos? {
        if (configQueue.isEmpty()) {
            if (transitionWhenComplete) {
                session.phase = BuildPhase.CLEANING_SUPPORTS
                Logger.msg("配置階段完成，開始清理支撐方塊")
            }
            return null
        }

        val task = configQueue.peek() ?: return null

        if (!isConfigTargetValid(world, task)) {
            configQueue.removeFirst()
            return null
        }

        if (!isConfigTaskInReach(world, task)) {
            return null
        }

        if (!ensureConfigurationHandReady(player)) {
            return task.pos
        }

        return if (performConfigurationInteraction(player, task)) {
            task.pos
        } else {
            Logger.msg("配置失敗：無法互動: ${task.pos}")
            configQueue.removeFirst()
            null
        }
    }

    /**
     * Only the block type is compared, so property changes made by earlier clicks keep the task
     * valid.
     */
    private fun isConfigTargetValid(world: ClientLevel, task: ConfigTask): Boolean {
        val currentState = world.getBlockState(task.pos)
        if (currentState.isAir) {
            Logger.msg("配置失敗：方塊不存在: ${task.pos}")
            return false
        }
        if (currentState.block != task.targetState.block) {
            Logger.msg("配置失敗：方塊已改變: ${task.pos}")
            return false
        }
        return true
    }

    /**
     * When the head is out of reach it moves to the back, so a reachable task can be handled on a
     * later tick. The warning has its own 20-tick throttle.
     */
    private fun isConfigTaskInReach(world: ClientLevel, task: ConfigTask): Boolean {
        val client = Minecraft.getInstance()
        if (DistanceHelper.canPlayerInteractBlock(client, task.pos)) {
            return true
        }

        val worldTime = world.gameTime
        if (session.shouldWarnConfigDistance(worldTime, 20)) {
            Logger.msg("配置暫停：請靠近方塊以繼續設定: ${task.pos}")
        }
        configQueue.moveFirstToBack()
        return false
    }

    /**
     * With a block item in the main hand, a swap with the first empty hotbar slot is queued and
     * false is returned, so the interaction waits for a later tick. With any other item, or with
     * no empty hotbar slot, the interaction goes ahead with the current hand.
     */
    private fun ensureConfigurationHandReady(player: LocalPlayer): Boolean {
        val mainHand = player.mainHandItem
        if (mainHand.item !is BlockItem) {
            return true
        }

        val emptySlot = findEmptyHotbarSlot(player)
        return if (emptySlot != -1 && emptySlot != player.inventory.selectedSlot) {
            BuildHelperCommon.instance.task.addMoveItemTask(emptySlot, player.inventory.selectedSlot)
            BuildHelperCommon.instance.skipTick = 1
            false
        } else {
            true
        }
    }

    /**
     * Hotbar slots are inventory indices 0 through 8; -1 means all nine hold something.
     */
    private fun findEmptyHotbarSlot(player: LocalPlayer): Int {
        for (i in 0..8) {
            if (player.inventory.getItem(i).isEmpty) {
                return i
            }
        }
        return -1
    }

    /**
     * Clicks the block center on the face nearest to the vector toward that center, measured from
     * the player's feet in x and z and from the eye in y. Example: a player five blocks west at
     * the same height gives EAST. A null result, or one that does not consume the action, returns
     * false, and processConfigurationQueue then drops the task.
     */
    private fun performConfigurationInteraction(player: LocalPlayer, task: ConfigTask): Boolean {
        val hitVec = Vec3.atCenterOf(task.pos)
        val facing = Direction.getApproximateNearest(
            (hitVec.x - player.x).toFloat(),
            (hitVec.y - player.eyeY).toFloat(),
            (hitVec.z - player.z).toFloat()
        )

        val hitResult = BlockHitResult(hitVec, facing, task.pos, false)
        val result = InteractionService.interactBlock(
            player,
            InteractionHand.MAIN_HAND,
            hitResult
        ) ?: return false

        // Each consumed click counts the task down, and the task leaves the queue at zero.
        // skipTick is set to 1 after every click.
        if (result.consumesAction()) {
            task.clicksRemaining -= 1
            Logger.msg("配置方塊 ${task.pos}，剩餘點擊: ${task.clicksRemaining}")
            if (task.clicksRemaining <= 0) {
                configQueue.removeFirst()
                Logger.msg("方塊配置完成: ${task.pos}")
            }
            BuildHelperCommon.instance.skipTick = 1
            return true
        }

        return false
    }
    
    /**
     * Works from SupportBlockHelper's full support list, not the placing-phase queue. Each tick
     * picks the nearest reachable support by squared eye distance and then untracks it, waits on
     * it, or breaks it. With no supports left, or none within reach, the build completes and the
     * mode is switched off through config.enable.
     */
    private fun tickCleaningSupports(world: ClientLevel, player: LocalPlayer): BlockPos? {
        val config = getConfig()

        val allSupports = SupportBlockHelper.getAllTemporarySupportBlocks()
        if (allSupports.isEmpty()) {
            session.phase = BuildPhase.COMPLETED
            Logger.msg("藍圖建造完成！")
            config.enable = false
            return null
        }
        
        // Find the nearest support block that we can reach
        var nearestSupport: BlockPos? = null
        // Starting at Double.MAX_VALUE lets the first reachable support win. The reach check
        // inside the comparison keeps a closer unreachable support from hiding a reachable one.
        var nearestDistance = Double.MAX_VALUE
        
        for (supportPos in allSupports) {
            if (supportPos == null) continue
            val distance = DistanceHelper.squaredDistanceFromEyeToBlockCenter(mc, supportPos)
            if (distance < nearestDistance && DistanceHelper.canPlayerInteractBlock(mc, supportPos)) {
                nearestDistance = distance
                nearestSupport = supportPos
            }
        }
        
        if (nearestSupport == null) {
            // No reachable support blocks, manually cleanup needed
            Logger.msg("剩餘支撐方塊太遠，需要手動清理或靠近")
            session.phase = BuildPhase.COMPLETED
            config.enable = false
            return null
        }
        
        val blueprintManager = BlueprintManager.getInstance()
        if (blueprintManager.hasActiveBlueprint()) {
            val blueprint = blueprintManager.getActiveBlueprint()
            val relativePos = blueprintManager.worldToBlueprintPos(nearestSupport)
            // A tracked position at which the blueprint reports a block is untracked and left
            // standing, and the tick ends there.
            if (blueprint != null && relativePos != null && blueprint.hasBlockAt(relativePos)) {
                SupportBlockHelper.removeTemporarySupportBlock(nearestSupport)
                Logger.msg("支撐列表中包含藍圖方塊，已跳過: $nearestSupport")
                return null
            }
        }

        // Check if the support block still exists
        if (world.getBlockState(nearestSupport).isAir) {
            // A support that is already gone is only untracked.
            SupportBlockHelper.removeTemporarySupportBlock(nearestSupport)
            Logger.msg("跳過已消失的支撐方塊: $nearestSupport")
            return null
        }

        // Check if there are any uncompleted blocks that depend on this support block
        if (SupportBlockHelper.hasPendingDependentBlocks(world, nearestSupport)) {
            // The support stays tracked and the phase does not change, so it is checked again on a
            // later tick while its dependents are pending.
            Logger.msg("支撐方塊 $nearestSupport 還有未完成的相鄰方塊，暫不拆除")
            return null
        }
        
        // Remove the support block
        if (InteractionService.attackBlock(nearestSupport, Direction.UP)) {
            SupportBlockHelper.removeTemporarySupportBlock(nearestSupport)
            Logger.msg("清理支撐方塊: $nearestSupport")
            BuildHelperCommon.instance.skipTick = 2 // Wait longer for breaking
            return nearestSupport
        }

        // Reached only when the attack fails. The support stays tracked and is tried again on a
        // later tick.
        return null
    }
    
    override fun requiresRegion(): Boolean {
        return false // Blueprint mode doesn't need region selection
    }
    
    /**
     * Returns Error and turns the mode off when there is no active blueprint or no origin.
     * Otherwise it switches the mode on if needed and returns null, so onTick carries on.
     */
    override fun preAction(world: ClientLevel, player: LocalPlayer, region: Array<BlockPos?>): MyActionResult? {
        val blueprintManager = BlueprintManager.getInstance()
        val config = getConfig()
        
        if (!blueprintManager.hasActiveBlueprint()) {
            Logger.msg("沒有啟用的藍圖，請先加載並啟用藍圖")
            config.enable = false
            return MyActionResult(EnumActionResult.Error, null)
        }
        
        if (blueprintManager.getPlacementPosition() == null) {
            Logger.msg("藍圖位置未設置")
            config.enable = false
            return MyActionResult(EnumActionResult.Error, null)
        }
        if (!config.enable) {
            config.enable = true
            Logger.msg("藍圖建築模式已自動啟用")
        }
        return null
    }
    
    /**
     * The selection region is ignored; the range is the blueprint's bounds as BlueprintManager
     * computes them.
     */
    override fun isInRange(clientWorld: ClientLevel, region: Array<BlockPos?>, toCheck: BlockPos): Boolean {
        val blueprintManager = BlueprintManager.getInstance()
        if (!blueprintManager.hasActiveBlueprint()) return false
        
        return blueprintManager.isWithinBlueprintBounds(toCheck)
    }
    
    /**
     * Handles one world position and looks up its blueprint target, returning Error if there is
     * none or it is air. A cell that already holds an equivalent block is either accepted, which
     * frees supports, or broken when its orientation properties differ. A mismatched occupant is
     * broken when autoCleanBlueprintMismatches is on, a cactus that could not survive is skipped,
     * and anything else goes to placeBlueprintBlock.
     */
    override fun action(world: ClientLevel, player: LocalPlayer, blockPos: BlockPos): MyActionResult {
        val blueprintManager = BlueprintManager.getInstance()
        
        val blueprint = blueprintManager.getActiveBlueprint()
            ?: return MyActionResult(EnumActionResult.Error, blockPos)
        
        // Convert world position to blueprint relative position
        val relativePos = blueprintManager.worldToBlueprintPos(blockPos)
            ?: return MyActionResult(EnumActionResult.Error, blockPos)
        
        // Get target block from blueprint
        val targetState = blueprint.getBlock(relativePos)
            ?: return MyActionResult(EnumActionResult.Error, blockPos)
        
        if (targetState.isAir) {
            return MyActionResult(EnumActionResult.Error, blockPos)
        }

        val config = getConfig()
        
        // Check current block at world position
        val currentState = world.getBlockState(blockPos)

        // If current position already has target block, handle configuration/cleanup workflow
        if (BlockEquivalenceHelper.isEquivalent(targetState, currentState)) {
            // An equivalent block counts as done only if hasCorrectFacing agrees.
            // markSupportedBlockPlaced then returns the supports to queue for cleanup.
            if (hasCorrectFacing(targetState, currentState)) {
                val neighborsToClean = SupportBlockHelper.markSupportedBlockPlaced(blockPos)
                enqueueSupportCleanup(neighborsToClean)
                return MyActionResult(EnumActionResult.Success, blockPos)
            } else {
                // The wrong-facing block is checked for an exact reversal before it is broken, so
                // the next placement of that block type can flip its facing.
                learnOppositePlacementRule(targetState, currentState)
                // A finished removal still returns Skip, which gives the cell the 20-tick cooldown
                // in onResult before placement is tried again; Error does the same.
                return when (removeIncorrectBlock(world, player, blockPos)) {
                    BlockRemovalState.COMPLETED -> {
                        Logger.msg("已移除屬性不匹配的方塊，暫時跳過稍後重試: $blockPos")
                        MyActionResult(EnumActionResult.Skip, blockPos)
                    }
                    BlockRemovalState.IN_PROGRESS -> {
                        MyActionResult.skip()
                    }
                    BlockRemovalState.FAILED -> {
                        MyActionResult(EnumActionResult.Error, blockPos)
                    }
                }
            }
        }

        // Any non-air block that is not equivalent is broken before placement is attempted, and
        // the results map as in the branch above.
        if (config.autoCleanBlueprintMismatches && !currentState.isAir) {
            return when (removeIncorrectBlock(world, player, blockPos)) {
                BlockRemovalState.COMPLETED -> {
                    Logger.msg("已自動清理與藍圖不符的方塊: $blockPos")
                    MyActionResult(EnumActionResult.Skip, blockPos)
                }
                BlockRemovalState.IN_PROGRESS -> {
                    MyActionResult.skip()
                }
                BlockRemovalState.FAILED -> {
                    MyActionResult(EnumActionResult.Error, blockPos)
                }
            }
        }

        // Cannot place inside cactus column
        if (targetState.block is CactusBlock && !targetState.canSurvive(world, blockPos)) {
            Logger.msg("仙人掌周圍有方塊，暫時跳過: $blockPos")
            return MyActionResult.skip()
        }
        
        val placementResult = placeBlueprintBlock(world, player, blockPos, targetState, relativePos)
        // Only a Success naming this exact cell marks it placed. A Success for another position,
        // such as the support position that queueTemporarySupportPlacement returns, leaves the
        // cell pending.
        if (placementResult.result == EnumActionResult.Success && placementResult.blockPos == blockPos) {
            val neighborsToClean = SupportBlockHelper.markSupportedBlockPlaced(blockPos)
            enqueueSupportCleanup(neighborsToClean)
        }
        return placementResult
    }

    private fun enqueueSupportCleanup(supports: Set<BlockPos>?) {
        if (supports.isNullOrEmpty()) return
        supportCleanupWorker.queueSupports(supports)
    }

    /**
     * Scans cells inside the blueprint whose target is missing or air. It breaks the first
     * reachable one that holds something other than air, a tracked support, structure void or an
     * unbreakable block. It acts on at most one cell per call and returns that cell's position, so
     * tickPlacingBlocks ends the tick. It does nothing when autoClearBlueprintSurplusBlocks is
     * off.
     */
    private fun processBlueprintExteriorCleanup(
        world: ClientLevel,
        player: LocalPlayer,
        blueprintManager: BlueprintManager
    ): BlockPos? {
        val config = getConfig()
        if (!config.autoClearBlueprintSurplusBlocks) {
            return null
        }
        val blueprint = blueprintManager.getActiveBlueprint() ?: return null
        val client = this.mc
        val size = blueprint.size

        for (x in 0 until size.x) {
            for (y in 0 until size.y) {
                for (z in 0 until size.z) {
                    val relativePos = BlockPos(x, y, z)
                    val targetState = blueprint.getBlock(relativePos)
                    if (targetState != null && !targetState.isAir) {
                        continue
                    }
                    val worldPos = blueprintManager.blueprintToWorldPos(relativePos)
                    if (worldPos == null) continue
                    if (!DistanceHelper.canPlayerInteractBlock(client, worldPos)) continue
                    val currentState = world.getBlockState(worldPos)
                    if (shouldSkipExteriorCleanup(world, worldPos, currentState)) {
                        continue
                    }
                    // FAILED returns null and ends the scan for this call, so later surplus cells
                    // wait until the next one.
                    return when (removeIncorrectBlock(world, player, worldPos)) {
                        BlockRemovalState.COMPLETED -> {
                            Logger.msg("已清除藍圖範圍內多餘方塊: $worldPos")
                            worldPos
                        }
                        BlockRemovalState.IN_PROGRESS -> {
                            worldPos
                        }
                        BlockRemovalState.FAILED -> {
                            null
                        }
                    }
                }
            }
        }
        return null
    }

    private fun shouldSkipExteriorCleanup(
        world: ClientLevel,
        pos: BlockPos,
        state: BlockState
    ): Boolean {
        if (state.isAir) return true
        if (SupportBlockHelper.isTemporarySupportBlock(pos)) return true
        if (state.block is StructureVoidBlock) return true
        // A negative destroy speed marks a block that cannot be broken, such as bedrock, so it is
        // left in place like tracked supports and structure voids.
        val destroySpeed = state.getDestroySpeed(world, pos)
        if (destroySpeed < 0) return true
        return false
    }

    /**
     * Optionally adds one idle support to the worker's queue, then lets the worker break at most
     * one.
     */
    private fun processPendingSupportCleanup(world: ClientLevel, player: LocalPlayer): BlockPos? {
        val config = getConfig()
        val blueprintManager = BlueprintManager.getInstance()
        queueIdleSupportsIfNeeded(world, blueprintManager, config)

        return supportCleanupWorker.process(mc, world)
    }

    /**
     * Adds at most one support per call: the first in getAllTemporarySupportBlocks order that is
     * not queued, holds up no pending block, and has no unfinished blueprint cell in the 3 by 3 by
     * 3 cube around it. It does nothing unless cleanupSupportsWhenIdle is set.
     */
    private fun queueIdleSupportsIfNeeded(
        world: ClientLevel,
        blueprintManager: BlueprintManager,
        config: ConfigureHelper.ConfigObject
    ) {
        if (!config.cleanupSupportsWhenIdle || !blueprintManager.hasActiveBlueprint()) {
            return
        }

        val allSupports = SupportBlockHelper.getAllTemporarySupportBlocks()
        for (support in allSupports) {
            if (support == null) continue
            if (supportCleanupWorker.isQueued(support)) continue
            if (SupportBlockHelper.hasPendingDependentBlocks(world, support)) continue
            if (hasPendingBlueprintBlocksNearby(world, blueprintManager, support)) continue
            supportCleanupWorker.queueSupports(setOf(support))
            break
        }
    }

    private fun hasPendingBlueprintBlocksNearby(
        world: ClientLevel,
        blueprintManager: BlueprintManager,
        supportPos: BlockPos,
        radius: Int = 1
    ): Boolean {
        // With no active blueprint, or when worldToBlueprintPos gives null for the support,
        // nothing is checked and false is returned, so the support counts as idle.
        val blueprint = blueprintManager.getActiveBlueprint() ?: return false
        val centerRelative = blueprintManager.worldToBlueprintPos(supportPos) ?: return false

        // With radius 1 this checks the 3 by 3 by 3 cube of 27 cells, the center included; cells
        // with no blueprint entry or an air target are ignored.
        for (dx in -radius..radius) {
            for (dy in -radius..radius) {
                for (dz in -radius..radius) {
                    val relativePos = centerRelative.offset(dx, dy, dz)
                    if (!isWithinBlueprintBounds(blueprint, relativePos)) continue
                    val targetState = blueprint.getBlock(relativePos) ?: continue
                    if (targetState.isAir) continue
                    val worldPos = blueprintManager.blueprintToWorldPos(relativePos) ?: continue
                    val currentState = world.getBlockState(worldPos)
                    if (!BlockEquivalenceHelper.isEquivalent(targetState, currentState)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Lower bounds are inclusive and upper bounds exclusive: for a size x of 5, x from 0 to 4
     * passes and 5 fails.
     */
    private fun isWithinBlueprintBounds(blueprint: Blueprint, relativePos: BlockPos): Boolean {
        return relativePos.x in 0 until blueprint.size.x &&
            relativePos.y in 0 until blueprint.size.y &&
            relativePos.z in 0 until blueprint.size.z
    }

    /**
     * Null arguments, or a target without collision, count as no overlap. The shape's enclosing
     * box stands in for the shape itself, so a stair counts as its whole bounding box.
     */
    private fun isPlayerCollidingWithTargetBlock(
        player: LocalPlayer?,
        world: ClientLevel?,
        pos: BlockPos?,
        targetState: BlockState?
    ): Boolean {
        if (player == null || world == null || pos == null || targetState == null) {
            return false
        }
        val collisionShape = targetState.getCollisionShape(world, pos)
        if (collisionShape.isEmpty) {
            return false
        }
        val targetBox = collisionShape.bounds().move(pos)
        // Shrinking the player box by 0.01 keeps touching faces from counting. Example: feet at y
        // 65.0, above a full block in the cell at y 64 whose box tops out at 65.0, give no
        // overlap.
        val playerBox = player.boundingBox.inflate(-0.01)
        return playerBox.intersects(targetBox)
    }
    
    /**
     * A swap of the fill block into the hand is queued ahead of the placement, so the next tick's
     * swap back to the blueprint block does not undo it. Returns Skip if the fill block cannot go
     * there, and Success once placement is queued.
     */
    private fun placeTemporarySupport(world: ClientLevel, player: LocalPlayer, pos: BlockPos): MyActionResult {
        val fillBlock = getTemporaryFillBlock() ?: (Blocks.DIRT.asItem() as BlockItem)
        val fillStack = findItemStackForBlock(player, fillBlock.block.defaultBlockState(), null, true)
        
        if (fillStack.isEmpty) {
            Logger.msg("背包中沒有臨時填充方塊: ${BuiltInRegistries.BLOCK.getKey(fillBlock.block)}")
            return MyActionResult(EnumActionResult.Error, pos)
        }
        
        // Switch to the temporary fill block
        val mainHandItem = player.mainHandItem
        val offHandItem = player.offhandItem
        val fillBlockId = BuiltInRegistries.BLOCK.getKey(fillBlock.block)
        // The fill block counts as in hand from either hand, and a talisman holding that block
        // counts as the block itself.
        val inMainHand = mainHandItem.item == fillBlock ||
            BotaniaBlackHoleCompat.isMatchingStack(mainHandItem, fillBlockId)
        val inOffHand = offHandItem.item == fillBlock ||
            BotaniaBlackHoleCompat.isMatchingStack(offHandItem, fillBlockId)

        if (!inMainHand && !inOffHand) {
            // Need to switch to fill block
            val targetSlot = findItemSlotForBlock(player, fillBlock.block.defaultBlockState(), null, true)
            if (targetSlot == -1) {
                Logger.msg("無法找到臨時填充方塊在背包中的位置: ${BuiltInRegistries.BLOCK.getKey(fillBlock.block)}")
                return MyActionResult(EnumActionResult.Error, pos)
            }
            
            val mainHandSlot = player.inventory.selectedSlot
            // placeBlueprintBlock stops with FillItemInHand after queuing a swap, but here
            // execution continues to the placement check and queuing below.
            BuildHelperCommon.instance.task.addMoveItemTask(targetSlot, mainHandSlot)
            Logger.msg("切換到臨時填充方塊: ${BuiltInRegistries.BLOCK.getKey(fillBlock.block)}")
        }
        
        // Place support block
        if (!PlaceHelper.canPlaceBlockItemAtAnywhere(world, pos, player, fillBlock)) {
            return MyActionResult.skip()
        }
        
        BuildHelperCommon.instance.task.addPlacementActionTask(PlacementAction.PlaceSupport(fillBlock, pos))
        return MyActionResult.success(pos)
    }

    /**
     * On Success with a dependent, the support is registered with SupportBlockHelper against the
     * block it holds up, so it becomes a tracked temporary support. A Success without a dependent
     * places the support without tracking it. Only an Error is logged; a Skip is returned
     * silently.
     */
    private fun queueTemporarySupportPlacement(
        world: ClientLevel,
        player: LocalPlayer,
        supportPos: BlockPos,
        dependentBlockPos: BlockPos?
    ): MyActionResult {
        val result = placeTemporarySupport(world, player, supportPos)
        when {
            result.result == EnumActionResult.Success && dependentBlockPos != null -> {
                SupportBlockHelper.addTemporarySupportBlock(supportPos, dependentBlockPos)
                Logger.msg("已放置臨時支撐方塊於: $supportPos")
            }
            result.result == EnumActionResult.Error -> {
                Logger.msg("放置支撐方塊失敗於: $supportPos")
            }
        }
        return result
    }

    /**
     * Only the four horizontal neighbors are checked, so a cactus above or below does not count.
     */
    private fun isAdjacentToCactusSide(world: ClientLevel, pos: BlockPos): Boolean {
        for (direction in Direction.Plane.HORIZONTAL) {
            val neighbor = world.getBlockState(pos.relative(direction))
            if (neighbor.`is`(Blocks.CACTUS)) {
                return true
            }
        }
        return false
    }
    
    /**
     * Finds a usable stack for the cell, preferring the blueprint's recorded item and then
     * equivalents. If neither hand holds it, a swap is queued and FillItemInHand is returned, so
     * placement happens on a later attempt. With the item in hand, the registry picks a strategy:
     * a failed canPlace returns Skip, and otherwise the strategy's interact result is returned.
     */
    private fun placeBlueprintBlock(
        world: ClientLevel,
        player: LocalPlayer, 
        pos: BlockPos,
        targetState: BlockState,
        blueprintPos: BlockPos
    ): MyActionResult {
        val targetStack = findItemStackForBlock(player, targetState, blueprintPos)
        if (targetStack.isEmpty) {
            Logger.msg("背包中沒有方塊: ${BuiltInRegistries.BLOCK.getKey(targetState.block)}")
            return MyActionResult(EnumActionResult.Error, pos)
        }

        val requiredBlockItem = resolvePlacementBlockItem(targetStack)
        if (requiredBlockItem == null) {
            Logger.msg("目標方塊不是可放置的物品: ${BuiltInRegistries.BLOCK.getKey(targetState.block)}")
            return MyActionResult(EnumActionResult.Error, pos)
        }

        val mainHandItem = player.mainHandItem
        val offHandItem = player.offhandItem
        val requiredBlockId = BuiltInRegistries.BLOCK.getKey(requiredBlockItem.block)
        val inMainHand = mainHandItem.item == requiredBlockItem ||
            BotaniaBlackHoleCompat.isMatchingStack(mainHandItem, requiredBlockId)
        val inOffHand = offHandItem.item == requiredBlockItem ||
            BotaniaBlackHoleCompat.isMatchingStack(offHandItem, requiredBlockId)

        if (!inMainHand && !inOffHand) {
            // Need to switch to target block
            val targetSlot = findItemSlotForBlock(player, targetState, blueprintPos)
            if (targetSlot == -1) {
                Logger.msg("無法找到方塊在背包中的位置: ${BuiltInRegistries.BLOCK.getKey(targetState.block)}")
                return MyActionResult(EnumActionResult.Error, pos)
            }
            
            val mainHandSlot = player.inventory.selectedSlot
            BuildHelperCommon.instance.task.addMoveItemTask(targetSlot, mainHandSlot)
            Logger.msg("切換到方塊: ${BuiltInRegistries.BLOCK.getKey(targetState.block)}")
            return MyActionResult(EnumActionResult.FillItemInHand, pos)
        }

        // Use strategy pattern to determine and execute placement
        val context = createPlacementContext(world, player, blueprintPos, requiredBlockItem)
        val strategy = PlacementStrategyRegistry.resolve(
            targetState = targetState,
            targetPos = pos,
            context = context
        )

        val checkResult = strategy.canPlace(targetState, pos, context)
        if (!checkResult.canPlace) {
            return MyActionResult(EnumActionResult.Skip, pos)
        }

        return strategy.interact(targetState, pos, context).result
    }
    
    /**
     * Candidates are tried in priority order, and for each one every inventory slot is scanned. A
     * slot matches by item or by a talisman holding the target block. The talisman test runs
     * inside each candidate's pass, so a talisman can win over a later slot with the exact item:
     * with target and candidate oak planks, a talisman holding oak planks in slot 3 is returned
     * before real planks in slot 10.
     */
    private fun findItemStackForBlock(
        player: LocalPlayer,
        state: BlockState?,
        blueprintPos: BlockPos? = null,
        exactMatch: Boolean = false
    ): ItemStack {
        val candidates = getCandidateItems(state, blueprintPos, exactMatch)
        val targetBlockId = state?.let { BuiltInRegistries.BLOCK.getKey(it.block) }

        for (targetItem in candidates) {
            if (targetItem == Items.AIR) continue

            for (i in 0 until player.inventory.containerSize) {
                val stack = player.inventory.getItem(i)
                if (stack.item == targetItem) {
                    return stack
                }
                targetBlockId?.let { blockId ->
                    if (BotaniaBlackHoleCompat.isMatchingStack(stack, blockId)) {
                        return stack
                    }
                }
            }
        }

        // This last pass matters only when the candidate list is empty or holds only air, since
        // the loop above already tests every slot for a talisman.
        targetBlockId?.let { blockId ->
            for (i in 0 until player.inventory.containerSize) {
                val stack = player.inventory.getItem(i)
                if (BotaniaBlackHoleCompat.isMatchingStack(stack, blockId)) {
                    return stack
                }
            }
        }

        return ItemStack.EMPTY
    }
    
    /**
     * Mirrors findItemStackForBlock step for step but returns the slot index. The two must stay in
     * step so that the slot swapped in holds the stack that was found.
     */
    private fun findItemSlotForBlock(
        player: LocalPlayer,
        state: BlockState?,
        blueprintPos: BlockPos? = null,
        exactMatch: Boolean = false
    ): Int {
        val candidates = getCandidateItems(state, blueprintPos, exactMatch)
        val targetBlockId = state?.let { BuiltInRegistries.BLOCK.getKey(it.block) }

        for (targetItem in candidates) {
            if (targetItem == Items.AIR) continue

            for (i in 0 until player.inventory.containerSize) {
                val stack = player.inventory.getItem(i)
                if (stack.item == targetItem) {
                    return i
                }
                targetBlockId?.let { blockId ->
                    if (BotaniaBlackHoleCompat.isMatchingStack(stack, blockId)) {
                        return i
                    }
                }
            }
        }

        targetBlockId?.let { blockId ->
            for (i in 0 until player.inventory.containerSize) {
                val stack = player.inventory.getItem(i)
                if (BotaniaBlackHoleCompat.isMatchingStack(stack, blockId)) {
                    return i
                }
            }
        }

        return -1
    }

    /**
     * Builds the ordered item list. It starts with the item the blueprint recorded for the cell.
     * Unless exactMatch is set, it adds alternatives from BlockEquivalenceHelper without
     * duplicates, then the block's own item only if the list is still empty. With exactMatch the
     * recorded item is used alone, or the block's own item when there is none.
     */
    private fun getCandidateItems(
        state: BlockState?,
        blueprintPos: BlockPos?,
        exactMatch: Boolean
    ): List<Item> {
        if (state == null) return emptyList()

        val items = mutableListOf<Item>()

        val blueprintItem = blueprintPos?.let { resolveBlueprintItem(it, state) }
        if (blueprintItem != null && blueprintItem != Items.AIR) {
            items.add(blueprintItem)
        }

        if (exactMatch) {
            if (items.isEmpty()) {
                val fallback = state.block.asItem()
                if (fallback != Items.AIR) {
                    items.add(fallback)
                }
            }
            return items
        }

        BlockEquivalenceHelper.getAlternativeItems(state).forEach { item ->
            if (item != Items.AIR && item !in items) {
                items.add(item)
            }
        }

        if (items.isEmpty()) {
            val fallback = state.block.asItem()
            if (fallback != Items.AIR) {
                items.add(fallback)
            }
        }

        return items
    }

    /**
     * Returns null when no blueprint is active; otherwise whatever the blueprint recorded for that
     * relative position.
     */
    private fun resolveBlueprintItem(relativePos: BlockPos, state: BlockState): Item? {
        val blueprintManager = BlueprintManager.getInstance()
        val blueprint = blueprintManager.getActiveBlueprint() ?: return null
        return blueprint.getBlockItem(relativePos)
    }

    // A black hole talisman places the block it holds.
    private fun resolvePlacementBlockItem(stack: ItemStack?): BlockItem? {
        val item = stack?.item ?: return null
        return item as? BlockItem ?: BotaniaBlackHoleCompat.getStoredBlock(stack)?.asItem() as? BlockItem
    }
    
    private fun getRequiredItemForBlueprint(relativePos: BlockPos, state: BlockState): Item {
        return resolveBlueprintItem(relativePos, state) ?: state.block.asItem()
    }
    
    /**
     * Check if a block is a variant (different from default)
     */
    internal fun isVariantBlock(state: BlockState, relativePos: BlockPos?): Boolean {
        // False without a position or a recorded item. A recorded item that is not a BlockItem
        // counts as a variant; otherwise the cell is a variant when the recorded item places a
        // different block from the target state's.
        if (relativePos == null) return false
        val requiredItem = resolveBlueprintItem(relativePos, state) ?: return false
        val blockItem = requiredItem as? BlockItem ?: return true
        return blockItem.block != state.block
    }

    /**
     * Get the facing direction required by the blueprint block.
     */
    internal fun getRequiredFacing(state: BlockState): Direction? {
        // HORIZONTAL_FACING is read before FACING, and a property lookup that throws
        // IllegalArgumentException is treated as no facing.
        return try {
            when {
                state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING) -> {
                    state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)
                }
                state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING) -> {
                    state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING)
                }
                else -> null
            }
        } catch (ex: IllegalArgumentException) {
            null
        }
    }

    /**
     * Determine which facing value should be used when interacting with the item.
     */
    internal fun getPlacementFacing(state: BlockState, requiredFacing: Direction?): Direction? {
        // Example: a repeater whose target faces north is placed with south, since DiodeBlock
        // covers repeaters and comparators. Glazed terracotta and learned blocks flip the same
        // way, and other blocks keep the required facing.
        if (requiredFacing == null) return null
        return if (requiresOppositeFacingPlacement(state.block)) {
            requiredFacing.opposite
        } else {
            requiredFacing
        }
    }
    
    private fun getYawForFacing(facing: Direction): Float {
        // Convert facing direction to yaw (horizontal rotation)
        // Minecraft yaw: 0 = south, 90 = west, 180 = north, -90 (or 270) = east
        return when (facing) {
            Direction.SOUTH -> 0f
            Direction.WEST -> 90f
            Direction.NORTH -> 180f
            Direction.EAST -> -90f
            else -> 0f // Default to south for non-horizontal directions
        }
    }
    
    /**
     * Check if the current block has the correct facing property matching the target
     */
    private fun hasCorrectFacing(targetState: BlockState, currentState: BlockState): Boolean {
        // Orientation properties are compared only where the target has them, and a property the
        // target has but the current state lacks fails. Stair shape is skipped for stairs, whose
        // shape follows neighboring stairs, and is compared for any other block that carries it.
        if (targetState.block != currentState.block) return false
        if (!compareStateProperty(targetState, currentState, net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)) return false
        if (!compareStateProperty(targetState, currentState, net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING)) return false
        if (!compareStateProperty(targetState, currentState, net.minecraft.world.level.block.state.properties.BlockStateProperties.AXIS)) return false
        if (!compareStateProperty(targetState, currentState, net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_AXIS)) return false
        if (!compareStateProperty(targetState, currentState, net.minecraft.world.level.block.state.properties.BlockStateProperties.HALF)) return false
        if (!compareStateProperty(targetState, currentState, net.minecraft.world.level.block.state.properties.BlockStateProperties.SLAB_TYPE)) return false
        if (targetState.block !is net.minecraft.world.level.block.StairBlock &&
            !compareStateProperty(targetState, currentState, net.minecraft.world.level.block.state.properties.BlockStateProperties.STAIRS_SHAPE)
        ) {
            return false
        }
        if (!compareStateProperty(targetState, currentState, net.minecraft.world.level.block.state.properties.BlockStateProperties.BELL_ATTACHMENT)) return false
        return true
    }

    /**
     * Learned at run time and only added to in this code. resetBuildState does not clear it, so
     * learned rules last for the life of this mode object.
     */
    private val oppositeFacingBlocks = mutableSetOf<Block>()

    /**
     * Detect blocks that require opposite facing (e.g., redstone repeaters) and remember them.
     */
    private fun learnOppositePlacementRule(targetState: BlockState, currentState: BlockState) {
        // Learns only from an exact reversal. Example: a target facing north with the placed block
        // facing south adds the block, while east against north learns nothing. The message is
        // logged only the first time a block is added.
        val targetFacing = extractFacing(targetState)
        val currentFacing = extractFacing(currentState)
        if (targetFacing == null || currentFacing == null) return
        if (targetFacing == currentFacing.opposite) {
            val block = targetState.block
            if (oppositeFacingBlocks.add(block)) {
                Logger.msg("記錄方塊需要反向放置: ${BuiltInRegistries.BLOCK.getKey(block)}")
            }
        }
    }

    /**
     * Same lookup order and exception handling as getRequiredFacing, but a null state is accepted
     * and gives null.
     */
    private fun extractFacing(state: BlockState?): Direction? {
        if (state == null) return null
        return try {
            when {
                state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING) ->
                    state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)
                state.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING) ->
                    state.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING)
                else -> null
            }
        } catch (ex: IllegalArgumentException) {
            null
        }
    }

    private fun requiresOppositeFacingPlacement(block: Block): Boolean {
        return block is net.minecraft.world.level.block.DiodeBlock ||
            block is net.minecraft.world.level.block.GlazedTerracottaBlock ||
            oppositeFacingBlocks.contains(block)
    }

    /**
     * A null property, or a target without the property, counts as a match; a current state
     * without it does not. A lookup that throws IllegalArgumentException also counts as a match.
     */
    private fun <T : Comparable<T>> compareStateProperty(
        targetState: BlockState,
        currentState: BlockState,
        property: net.minecraft.world.level.block.state.properties.Property<T>?
    ): Boolean {
        if (property == null) return true
        return try {
            if (!targetState.hasProperty(property)) {
                return true
            }
            if (!currentState.hasProperty(property)) {
                return false
            }
            val targetValue: T = targetState.getValue(property)
            val currentValue: T = currentState.getValue(property)
            targetValue == currentValue
        } catch (ex: IllegalArgumentException) {
            true
        }
    }
    
    private enum class BlockRemovalState {
        COMPLETED,
        IN_PROGRESS,
        FAILED
    }

    private fun removeIncorrectBlock(world: ClientLevel?, player: LocalPlayer?, pos: BlockPos?): BlockRemovalState {
        // A missing world, player or position is reported as COMPLETED, as is a cell that is
        // already air.
        if (world == null || player == null || pos == null) return BlockRemovalState.COMPLETED

        val currentState = world.getBlockState(pos)
        if (currentState.isAir) return BlockRemovalState.COMPLETED

        // A negative destroy speed means the block cannot be broken, so no break is queued.
        if (currentState.getDestroySpeed(world, pos) < 0) {
            return BlockRemovalState.FAILED
        }

        BuildHelperCommon.instance.task.addBreakBlockTask(pos, true)
        // The break is only queued, so COMPLETED here requires the cell to read empty already;
        // otherwise the result is IN_PROGRESS. Each later call queues another break request.
        return if (world.isEmptyBlock(pos)) BlockRemovalState.COMPLETED else BlockRemovalState.IN_PROGRESS
    }
    
    /**
     * Place a directional block with correct facing
     */
    private fun placeDirectionalBlock(
        pos: BlockPos,
        targetState: BlockState,
        facing: Direction,
        blockItem: BlockItem,
        sneakPolicy: PlacementSneakPolicy = PlacementSneakPolicy.DEFAULT
    ): MyActionResult {
        // Success is reported once the action is queued, as with the plain placement callback in
        // createPlacementContext.
        BuildHelperCommon.instance.task.addPlacementActionTask(
            PlacementAction.PlaceBlock(
                item = blockItem,
                pos = pos,
                direction = facing,
                sneakPolicy = sneakPolicy
            )
        )

        Logger.msg("排程放置方向性方塊 ${BuiltInRegistries.BLOCK.getKey(targetState.block)} facing=$facing at $pos")
        return MyActionResult.success(pos)
    }

    /**
     * Place trapdoor with determined orientation
     */
    private fun placeTrapdoorBlock(pos: BlockPos, targetState: BlockState, blockItem: BlockItem): MyActionResult {
        BuildHelperCommon.instance.task.addPlacementActionTask(
            PlacementAction.PlaceTrapdoor(item = blockItem, pos = pos, targetState = targetState)
        )
        // The half value is read only for the log line; a state without HALF logs the fallback
        // text.
        val half = if (targetState.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HALF)) targetState.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HALF)?.toString() ?: "未知" else "未知"
        Logger.msg("排程放置活板門 ${BuiltInRegistries.BLOCK.getKey(targetState.block)} half=$half at $pos")
        return MyActionResult.success(pos)
    }
    
    /**
     * Place stairs with determined orientation
     */
    private fun placeStairsBlock(pos: BlockPos, targetState: BlockState, blockItem: BlockItem): MyActionResult {
        BuildHelperCommon.instance.task.addPlacementActionTask(
            PlacementAction.PlaceStairs(item = blockItem, pos = pos, targetState = targetState)
        )
        
        val half = if (targetState.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HALF)) targetState.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HALF)?.toString() ?: "未知" else "未知"
        val facing = if (targetState.hasProperty(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)) targetState.getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING)?.toString() ?: "未知" else "未知"
        Logger.msg("排程放置樓梯 ${BuiltInRegistries.BLOCK.getKey(targetState.block)} half=$half facing=$facing at $pos")
        return MyActionResult.success(pos)
    }
    
    /**
     * Resets the build state after the base class has run its own endAction, with no reason, so
     * only the end message is logged.
     */
    override fun endAction() {
        super.endAction()
        resetBuildState()
        Logger.msg("藍圖建築模式已結束")
    }
    
    /**
     * Draws outlines for blueprint cells that lie inside both the blueprint box and a cube of
     * half-width min(renderDistance, 64) around the player's block. Each cell is tested against
     * the frustum, and the outlines are flushed once after the loop. Relative positions come from
     * subtracting the placement origin, and every path, early exits included, returns true.
     */
    override fun render(matrices: PoseStack?, frustum: Frustum?): Boolean {
        if (matrices == null) return true
        if (frustum == null) return true
        
        val blueprintManager = BlueprintManager.getInstance()
        if (!blueprintManager.hasActiveBlueprint()) return true
        
        val placementPos = blueprintManager.getPlacementPosition() ?: return true
        val blueprint = blueprintManager.getActiveBlueprint()
        val world = mc.level
        
        if (blueprint == null || world == null) return true
        
        // Render blueprint blocks wireframe within view distance
        val config = getConfig()
        // Example: with renderDistance 100 the half-width is 64, so a player at x 100 covers x 36
        // to 164, and a blueprint at x 120 of size 10 then draws x 120 to 129.
        val maxViewDistance = Math.min(config.renderDistance, 64) // Limit to reasonable value
        
        val playerPos = mc.player?.blockPosition() ?: return true
        
        // Calculate render bounds within view distance
        val renderMinX = playerPos.x - maxViewDistance
        val renderMinY = playerPos.y - maxViewDistance
        val renderMinZ = playerPos.z - maxViewDistance
        val renderMaxX = playerPos.x + maxViewDistance
        val renderMaxY = playerPos.y + maxViewDistance
        val renderMaxZ = playerPos.z + maxViewDistance
        
        // Calculate blueprint bounds
        val blueprintMinX = placementPos.x
        val blueprintMinY = placementPos.y
        val blueprintMinZ = placementPos.z
        val blueprintMaxX = placementPos.x + blueprint.size.x - 1
        val blueprintMaxY = placementPos.y + blueprint.size.y - 1
        val blueprintMaxZ = placementPos.z + blueprint.size.z - 1
        
        // Early visibility check - if blueprint is completely outside view frustum, skip
        val blueprintBoundingBox = AABB(
            blueprintMinX.toDouble(), blueprintMinY.toDouble(), blueprintMinZ.toDouble(),
            blueprintMaxX.toDouble() + 1, blueprintMaxY.toDouble() + 1, blueprintMaxZ.toDouble() + 1
        )
        // The +1 on the maximums makes the box cover the last cells whole, so a blueprint that
        // shows only its far edge is not culled.
        if (!frustum.isVisible(blueprintBoundingBox)) return true
        
        // Calculate intersection of render bounds and blueprint bounds
        val startX = maxOf(renderMinX, blueprintMinX)
        val startY = maxOf(renderMinY, blueprintMinY)
        val startZ = maxOf(renderMinZ, blueprintMinZ)
        val endX = minOf(renderMaxX, blueprintMaxX)
        val endY = minOf(renderMaxY, blueprintMaxY)
        val endZ = minOf(renderMaxZ, blueprintMaxZ)
        
        // Skip if no intersection
        if (startX > endX || startY > endY || startZ > endZ) return true
        
        // Use mutable position to avoid object allocation in loop
        val mutablePos = BlockPos.MutableBlockPos()
        
        // Frustum culling optimization: check each block before rendering
        for (x in startX..endX) {
            for (y in startY..endY) {
                for (z in startZ..endZ) {
                    mutablePos.set(x, y, z)
                    
                    // Additional per-block frustum check for better performance
                    if (kotlin.math.abs(x - playerPos.x) <= maxViewDistance &&
                        kotlin.math.abs(y - playerPos.y) <= maxViewDistance &&
                        kotlin.math.abs(z - playerPos.z) <= maxViewDistance &&
                        frustum.isVisible(net.minecraft.world.phys.AABB(mutablePos))) {
                        
                        // Get relative position in blueprint
                        val relativePos = mutablePos.subtract(placementPos)
                        
                        // Get blueprint block at this position
                        val blueprintState = blueprint.getBlock(relativePos)
                        
                        // Render blueprint block
                        if (blueprintState != null) {
                            // Only cells with a blueprint entry are drawn, in the color
                            // determineBlockColor picks for them.
                            val color = determineBlockColor(world, mutablePos, blueprintState, blueprint)
                            if (color != null) {
                                me.flier268.buildhelper.render.OutlineRenderService.INSTANCE.drawBlockOutline(mc, matrices, world, mutablePos, color, blueprintState)
                            }
                        }
                    }
                }
            }
        }

        me.flier268.buildhelper.render.OutlineRenderService.INSTANCE.flush(mc)
        return true
    }
    
    /**
     * The first match sets the color. Green means the world already has the same block type, with
     * properties ignored. Yellow means the target lacks a full collision cube and the cell below
     * is not a full solid block. Orange means the blueprint records clicks for this state's key,
     * and blue covers everything else. The last number of each color is its alpha.
     */
    private fun determineBlockColor(world: ClientLevel, worldPos: BlockPos, blueprintState: BlockState, blueprint: Blueprint): me.flier268.buildhelper.render.Color? {
        val currentState = world.getBlockState(worldPos)
        
        // Current block already matches the blueprint block
        if (currentState.block == blueprintState.block) {
            return me.flier268.buildhelper.render.Color.ofRGBA(0, 255, 0, 76) // Green
        }
        
        // Helper function to detect potentially floating blocks for rendering
        fun needsSupportForRendering(world: ClientLevel?, state: BlockState?, pos: BlockPos?): Boolean {
            // Any exception from the shape query is treated as not needing support, which keeps
            // such cells out of the yellow case.
            if (state == null || world == null || pos == null) return false
            return try {
                // Simple check: if block is not a full cube collision shape, likely needs support
                !state.isCollisionShapeFullBlock(world, pos)
            } catch (e: Exception) {
                false
            }
        }
        
        fun hasSupportForRendering(world: ClientLevel, pos: BlockPos): Boolean {
            val belowPos = pos.below()
            val belowState = world.getBlockState(belowPos)
            return !belowState.isAir && belowState.isCollisionShapeFullBlock(world, belowPos)
        }
        
        // Check if this block floats (would need temporary support)
        if (needsSupportForRendering(world, blueprintState, worldPos) && !hasSupportForRendering(world, worldPos)) {
            return me.flier268.buildhelper.render.Color.ofRGBA(255, 255, 0, 100) // Yellow - needs support
        }
        
        // Check if this block needs extra configuration clicks
        val blockStateString = me.flier268.buildhelper.blueprint.SimulationWorldManager.getInstance().getBlockStateKey(blueprintState)
        val clickCount = blueprint.getBlockStateClickCount(blockStateString)
        
        if (clickCount > 0) {
            return me.flier268.buildhelper.render.Color.ofRGBA(255, 127, 0, 100) // Orange - needs configuration clicks
        }

        // Default blue color for other blueprint blocks
        return me.flier268.buildhelper.render.Color.ofRGBA(76, 76, 255, 100) // Blue
    }
    
    /**
     * Returning null means the per-position path draws nothing; all outlines come from render.
     */
    override fun shouldRender(clientWorld: ClientLevel, pos: BlockPos): me.flier268.buildhelper.render.Color? {
        // Blueprint outlines are drawn in render()
        return null
    }
}
