/*
 * Keeps one ConfigObject in memory, reads it from a JSON file at configPath with Gson and writes
 * it back in pretty-printed form. After parsing, loadSetting fills fields that are null with
 * defaults, at the top level and in the nested ConfigAboutBlock, and adds an empty substitution
 * list where none was read. ConfigObject.clone copies the sets and lists, and the entries in those
 * lists, so a copy can be edited without changing the live config.
 */
package me.flier268.buildhelper.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import me.flier268.buildhelper.enums.EnumSlab
import me.flier268.buildhelper.enums.EnumStair
import me.flier268.buildhelper.gson.AnnotationExclusionStrategy
import me.flier268.buildhelper.gson.Exclude
import me.flier268.buildhelper.model.ModeSwitchHistoryEntry
import net.minecraft.core.Direction

class ConfigureHelper(val configPath: String) {
    @JvmField
    var config: ConfigObject = ConfigObject()
    /**
     * The exclusion strategy is what decides which fields Gson skips, such as those marked with
     * Exclude.
     */
    var gson: Gson = GsonBuilder().setExclusionStrategies(AnnotationExclusionStrategy()).setPrettyPrinting().create()

    /**
     * If the file is missing, the config is reset to defaults. If reading or parsing throws, the
     * error is only printed and config is not reset in the catch.
     */
    fun loadSetting() {
        val file = File(configPath)
        if (!file.exists()) {
            config = ConfigObject()
            return
        }
        try {
            // Gson builds the object through its no-argument constructor, so keys missing from the
            // JSON keep their initial values. Keys written as null leave the field null, which the
            // next steps repair.
            config = FileReader(configPath).use { reader -> gson.fromJson(reader, ConfigObject::class.java) }
            config = ConfigObject.fillDefaultValue(config)
            val nestedConfig = config.configAboutBlock
            config.configAboutBlock = if (nestedConfig != null) {
                ConfigAboutBlock.fillDefaultValue(nestedConfig)
            } else {
                ConfigAboutBlock()
            }
            // fillDefaultValue cannot reach this list, because without JvmField its backing field
            // is not public.
            if (config.blueprintBlockSubstitutionRules == null) {
                config.blueprintBlockSubstitutionRules = ArrayList()
            }
        } catch (e: Exception) {
            println("BuildHelper: Could not load config file")
        }
    }

    fun saveSetting() {
        try {
            // FileWriter truncates the existing file before writing. A missing parent directory
            // makes it throw, and the error is printed.
            FileWriter(configPath).use { writer -> gson.toJson(config, writer) }
        } catch (e: Exception) {
            println("BuildHelper: Could not save config file")
            println(e.message)
        }
    }

    class ConfigObject : Cloneable {
        @Exclude
        @JvmField
        var enable = false
        @JvmField
        var toolName: String? = getDefaultToolName()
        @JvmField
        var delay = 0
        @JvmField
        var renderDistance = 16
        @JvmField
        var alwaysRenderRangeWithoutTool: Boolean? = true
        @JvmField
        var preserveLightingInChannels = true
        @JvmField
        var forceUseHeldMaterial = false
        @JvmField
        var forceUseHeldMaterialInChannel: Boolean? = null

        var firefighterEnable = false
        var lavaHaterEnable = false

        @JvmField
        var lastStatusDrawerCollapsed = true
        @JvmField
        var lastMode: String? = null
        @JvmField
        var lastPointA: String? = null
        @JvmField
        var lastPointB: String? = null
        @JvmField
        var lastConcretizeOrigin: String? = null
        @JvmField
        var lastConcretizeFacing: String? = null
        @JvmField
        var lastBlueprintName: String? = null
        @JvmField
        var lastBlueprintPlacementPosition: String? = null
        @JvmField
        var pinnedModeSwitchHistory: MutableList<ModeSwitchHistoryEntry>? = ArrayList()
        @JvmField
        var modeSwitchHistory: MutableList<ModeSwitchHistoryEntry>? = ArrayList()

        @JvmField
        var configAboutBlock: ConfigAboutBlock? = ConfigAboutBlock()

        @JvmField
        var shellThickness = 1
        @JvmField
        var customSneakBlocks: HashSet<String>? = HashSet()
        @JvmField
        var autoSneakLearnedBlocks: HashSet<String>? = HashSet()
        @JvmField
        var autoSneakBuiltinAlways = true
        @JvmField
        var autoSneakClearLearnedOnSave = false
        @JvmField
        var autoSneakReloadConfigOnSave = false
        var blueprintDirectory: String? = "config/buildhelper/blueprints"
        var temporaryFillBlock: String? = "minecraft:dirt"
        var autoCleanBlueprintMismatches = true
        var autoClearBlueprintSurplusBlocks = true
        var cleanupSupportsWhenIdle = true
        var configureDuringBuild = true
        var blueprintBlockSubstitutionRules: MutableList<BlockSubstitutionRule>? = ArrayList()

        fun getDefaultToolName(): String {
            return "Build-Helper-Tool"
        }

        /**
         * super.clone copies every field shallowly, so each mutable collection is replaced below.
         * A null set or list in the source becomes an empty one in the copy.
         */
        public override fun clone(): ConfigObject {
            return try {
                val temp = super.clone() as ConfigObject
                // The nested object must be non-null. A config that went through loadSetting
                // always has one. ConfigAboutBlock.clone copies its blackList and whiteList sets.
                temp.configAboutBlock = this.configAboutBlock!!.clone() as ConfigAboutBlock
                temp.customSneakBlocks = HashSet(this.customSneakBlocks ?: emptySet<String>())
                temp.autoSneakLearnedBlocks = HashSet(this.autoSneakLearnedBlocks ?: emptySet<String>())
                // Each entry is copied with copyOf, so the copy and the original share no entries.
                temp.pinnedModeSwitchHistory = this.pinnedModeSwitchHistory?.map { it.copyOf() }?.toMutableList() ?: ArrayList()
                temp.modeSwitchHistory = this.modeSwitchHistory?.map { it.copyOf() }?.toMutableList() ?: ArrayList()
                temp.blueprintBlockSubstitutionRules = this.blueprintBlockSubstitutionRules?.map { it.copyOf() }?.toMutableList() ?: ArrayList()
                temp
            } catch (e: CloneNotSupportedException) {
                // Cloneable is declared, so this fallback gives a default object instead of a
                // copy.
                ConfigObject()
            }
        }

        companion object {
            /**
             * javaClass.fields lists only public fields, so only JvmField properties are checked.
             * Primitive fields read as boxed values and are never null, so only nullable fields
             * such as toolName or the sets get their defaults here.
             */
            fun fillDefaultValue(obj: ConfigObject): ConfigObject {
                val nullObj = ConfigObject()
                for (f in obj.javaClass.fields) {
                    if (f[obj] == null) {
                        f[obj] = f[nullObj]
                    }
                }
                // The channel value wins when present. If it is false, forceUseHeldMaterial
                // becomes false even when the file had it true; when it is null, the stored flag
                // is kept.
                if (obj.forceUseHeldMaterialInChannel != null) {
                    obj.forceUseHeldMaterial = obj.forceUseHeldMaterialInChannel == true
                }
                return obj
            }
        }
    }

    class ConfigAboutBlock : Cloneable {
        @JvmField
        var blockFacing: Direction? = Direction.EAST

        @JvmField
        var onlyTheFacing = false

        @JvmField
        var slabMode: EnumSlab? = EnumSlab.BottomHalf

        @JvmField
        var stairsMode: EnumStair? = EnumStair.BottomHalf

        @JvmField
        var whiteListEnable = false

        @JvmField
        var blackList: HashSet<String>? = HashSet()

        @JvmField
        var whiteList: HashSet<String>? = HashSet()

        /**
         * Unlike ConfigObject.clone, a null blackList or whiteList stays null in the copy. The
         * enum fields are shared, which is harmless.
         */
        public override fun clone(): Any {
            return try {
                (super.clone() as ConfigAboutBlock).also {
                    it.blackList = blackList?.let(::HashSet)
                    it.whiteList = whiteList?.let(::HashSet)
                }
            } catch (e: CloneNotSupportedException) {
                ConfigAboutBlock()
            }
        }

        companion object {
            /**
             * This works like ConfigObject.fillDefaultValue: a null blockFacing becomes EAST, and
             * null slab or stair modes become BottomHalf.
             */
            fun fillDefaultValue(obj: ConfigAboutBlock): ConfigAboutBlock {
                val nullObj = ConfigAboutBlock()
                for (f in obj.javaClass.fields) {
                    if (f[obj] == null) {
                        f[obj] = f[nullObj]
                    }
                }
                return obj
            }
        }
    }

    class BlockSubstitutionRule(
        var targetBlockId: String = "minecraft:stone",
        var replacementBlockId: String = "minecraft:cobblestone"
    ) {
        /**
         * A new instance is returned, so editing a rule in a cloned config leaves the original
         * rule unchanged.
         */
        fun copyOf(): BlockSubstitutionRule = BlockSubstitutionRule(targetBlockId, replacementBlockId)
    }
}
