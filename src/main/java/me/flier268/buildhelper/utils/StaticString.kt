/*
 * Gathers the mod's user-facing text in one place, grouped into nested objects that follow the
 * dotted prefixes of the translation keys. Most functions either return a translatable Component,
 * which keeps its key and is resolved whenever it is rendered, or call .string on one, which
 * resolves it once in the language active at that moment. A few return bare key strings with no
 * translation. Nothing here holds state, so callers may use any function at any time and in any
 * order.
 */
package me.flier268.buildhelper.utils

import me.flier268.buildhelper.enums.EnumMode
import net.minecraft.network.chat.Component

object StaticString {
    /**
     * Doubles as a translation key: modName() looks this same string up.
     */
    const val MOD_NAME = "buildhelper"

    fun empty(): Component {
        return Component.empty()
    }

    /**
     * A null input gives an empty component rather than null, although the return type is still
     * nullable.
     */
    fun of(string: String?): Component? {
        return Component.nullToEmpty(string)
    }

    fun modName(): String? {
        return Component.translatable(MOD_NAME).string
    }

    /**
     * Joins two resolved strings, so the title is fixed in the language active when this is
     * called. If either part were null, string concatenation would insert the text "null".
     */
    fun modSettingUITitle(): Component {
        return Component.literal(modName() + Setting.settingString())
    }

    fun firefighterOn(): String? {
        return Component.translatable("FirefighterOn").string
    }

    fun firefighterOff(): String? {
        return Component.translatable("FirefighterOff").string
    }

    fun lavaHaterOn(): String? {
        return Component.translatable("LavaHaterOn").string
    }

    fun lavaHaterOff(): String? {
        return Component.translatable("LavaHaterOff").string
    }

    /**
     * Returns the key itself, untranslated, unlike keyBindingOpenGUI below, which returns resolved
     * text; the same holds for the other keyBinding functions that return a literal.
     */
    fun keyBindingSwitch(): String? {
        return "key.buildhelper.Switch"
    }

    fun keyBindingFirefighterSwitch(): String? {
        return "key.buildhelper.FirefighterSwitch"
    }

    fun keyBindingLavaHaterSwitch(): String? {
        return "key.buildhelper.LavaHaterSwitch"
    }

    fun keyBindingTemporaryLavaSourceClear(): String? {
        return "key.buildhelper.TemporaryLavaSourceClear"
    }

    /**
     * Resolves the key through the language table, so callers get display text here, not the key.
     */
    fun keyBindingOpenGUI(): String? {
        return Component.translatable("key.buildhelper.GUI").string
    }

    fun keyBindingModeSelector(): String? {
        return "key.buildhelper.ModeSelector"
    }

    fun keyBindingBlueprintManagement(): String? {
        return "key.buildhelper.BlueprintManagement"
    }

    fun keyBindingMirrorBlueprint(): String? {
        return "key.buildhelper.MirrorBlueprint"
    }

    fun isStart(): String? {
        return Component.translatable("IsStart").string
    }

    fun isStop(): String? {
        return Component.translatable("IsStop").string
    }

    fun blockBreakingWhitelistIsEnable(): String? {
        return Component.translatable("BlockBreakingWhitelistIsEnable").string
    }

    /**
     * The key is built from the mode's string form: for an enum with no toString override, a
     * constant named X gives "mode.X". Only the inner mode name is resolved to a plain string, so
     * it stays in the language active at call time, while the outer mode_change message is
     * resolved when it is rendered.
     */
    fun changeMode(mode: EnumMode): Component {
        return Component.translatable("mode_change", Component.translatable("mode.$mode").string)
    }

    /**
     * The arguments fill the format's placeholders in order: the mode name first, then current,
     * then total. For example, current 2 and total 5 fill the second and third slots with 2 and 5.
     */
    fun changeModeWithIndex(mode: EnumMode, current: Int, total: Int): Component {
        return Component.translatable(
            "mode_change_with_index",
            Component.translatable("mode.$mode").string,
            current,
            total,
        )
    }

    /**
     * Wraps the already-resolved name as literal text, so the component will not retranslate if
     * the language changes later.
     */
    fun getModeName(mode: EnumMode): Component {
        return Component.literal(Component.translatable("mode.$mode").string)
    }

    fun withoutBlock(): String? {
        return Component.translatable("WithoutBlock").string
    }

    fun somethingError(): String? {
        return Component.translatable("SomethingError").string
    }

    /**
     * The coordinates are passed as format arguments in x, y, z order, and the translation decides
     * how they are shown.
     */
    fun pointA(x: Int, y: Int, z: Int): Component {
        return Component.translatable("PointA", x, y, z)
    }

    /**
     * The argument order is point A's x, y, z followed by point B's x, y, z, and it must match the
     * placeholder order in the language entry.
     */
    fun pointAPointB(x1: Int, y1: Int, z1: Int, x2: Int, y2: Int, z2: Int): Component {
        return Component.translatable("PointAPointB", x1, y1, z1, x2, y2, z2)
    }

    /**
     * Labels for the settings screen, with one nested object for each section below.
     */
    object Setting {
        /**
         * Resolved to a String so that modSettingUITitle can join it to the mod name.
         */
        fun settingString(): String? {
            return Component.translatable("setting.setting").string
        }

        fun reset(): String? {
            return Component.translatable("setting.reset").string
        }

        fun global(): Component {
            return Component.translatable("setting.global")
        }

        fun block(): Component {
            return Component.translatable("setting.block")
        }

        fun blockBreaking(): Component {
            return Component.translatable("setting.blockBreaking")
        }

        object Global {
            fun bindingToolName(): Component {
                return Component.translatable("setting.global.bindingtoolname")
            }

            fun mode(): Component {
                return Component.translatable("setting.global.mode")
            }

            fun delay(): Component {
                return Component.translatable("setting.global.delay")
            }

            fun lockFacing(): Component {
                return Component.translatable("setting.global.lockfacing")
            }

            fun enable(): Component {
                return Component.translatable("setting.global.enable")
            }

            fun point(): Component {
                return Component.translatable("setting.global.point")
            }

            /**
             * The resolved point label is joined directly to n with no separator. For example, n =
             * "2" gives the label text followed by 2, and a null n appends the text "null".
             */
            fun pointN(n: String?): Component {
                return Component.literal(point().string + n)
            }

            fun renderDistance(): Component {
                return Component.translatable("setting.global.renderdistance")
            }

            fun alwaysRenderRangeWithoutTool(): Component {
                return Component.translatable("setting.global.alwaysRenderRangeWithoutTool")
            }

            fun preserveLightingInChannels(): Component {
                return Component.translatable("setting.global.preserveLightingInChannels")
            }

            fun forceUseHeldMaterial(): Component {
                return Component.translatable("setting.global.forceUseHeldMaterial")
            }

            /**
             * Key lookup is case-sensitive, so the capital S in ShellThickness has to match the
             * language entry exactly; the mixed casing elsewhere in this file follows the same
             * rule.
             */
            fun shellThickness(): Component {
                return Component.translatable("setting.global.ShellThickness")
            }

            /**
             * Nested under Global so the tooltip key extends the lockfacing key with .tooltip.
             */
            object LockFacing {
                fun tooltip(): Component {
                    return Component.translatable("setting.global.lockfacing.tooltip")
                }
            }
        }

        /**
         * Labels for per-block placement options. The autoSneak keys share the
         * setting.block.autoSneak prefix, with a suffix for each sub-option.
         */
        object Block {
            fun facing(): Component {
                return Component.translatable("setting.block.Facing")
            }

            fun onlyTheFacing(): Component {
                return Component.translatable("setting.block.onlythefacing")
            }

            fun slabMode(): Component {
                return Component.translatable("setting.block.slabmode")
            }

            fun stairsMode(): Component {
                return Component.translatable("setting.block.stairsmode")
            }

            fun autoSneak(): Component {
                return Component.translatable("setting.block.autoSneak")
            }

            fun autoSneakBuiltinAlways(): Component {
                return Component.translatable("setting.block.autoSneak.builtinAlways")
            }

            fun autoSneakLearned(): Component {
                return Component.translatable("setting.block.autoSneak.learned")
            }

            fun autoSneakClearLearnedOnSave(): Component {
                return Component.translatable("setting.block.autoSneak.clearLearnedOnSave")
            }

            fun autoSneakReloadConfigOnSave(): Component {
                return Component.translatable("setting.block.autoSneak.reloadConfigOnSave")
            }
        }

        /**
         * Labels for block-breaking filters. The keys capitalise their last segment, and the
         * language entries have to match that casing.
         */
        object BlockBreaking {
            fun blockNameSearch(): Component {
                return Component.translatable("setting.blockBreaking.BlockNameSearch")
            }

            fun whitelistEnable(): Component {
                return Component.translatable("setting.blockBreaking.WhitelistEnable")
            }

            fun whitelist(): Component {
                return Component.translatable("setting.blockBreaking.Whitelist")
            }

            fun blacklist(): Component {
                return Component.translatable("setting.blockBreaking.Blacklist")
            }
        }
    }

    /**
     * Text for the blueprint management screen, all under one gui.buildhelper.blueprint_management
     * prefix. Each function returns an unresolved translatable component, so the text follows the
     * language active when it is drawn.
     */
    object BlueprintManagement {
        fun title(): Component = Component.translatable("gui.buildhelper.blueprint_management.title")
        fun blueprintList(): Component = Component.translatable("gui.buildhelper.blueprint_management.blueprint_list")
        fun blueprintControl(): Component = Component.translatable("gui.buildhelper.blueprint_management.blueprint_control")
        fun settings(): Component = Component.translatable("gui.buildhelper.blueprint_management.settings")
        fun refreshDescription(): Component = Component.translatable("gui.buildhelper.blueprint_management.refresh_description")
        fun noBlueprintsFound(): Component = Component.translatable("gui.buildhelper.blueprint_management.no_blueprints_found")
        fun loadBlueprint(): Component = Component.translatable("gui.buildhelper.blueprint_management.load_blueprint")
        fun activateBlueprint(): Component = Component.translatable("gui.buildhelper.blueprint_management.activate_blueprint")
        fun deleteBlueprint(): Component = Component.translatable("gui.buildhelper.blueprint_management.delete_blueprint")
        fun renameBlueprint(): Component = Component.translatable("gui.buildhelper.blueprint_management.rename_blueprint")
        fun renameBlueprintDescription(): Component = Component.translatable("gui.buildhelper.blueprint_management.rename_blueprint_description")
        fun moveToTrash(): Component = Component.translatable("gui.buildhelper.blueprint_management.move_to_trash")
        fun trashBin(): Component = Component.translatable("gui.buildhelper.blueprint_management.trash_bin")
        fun trashEmpty(): Component = Component.translatable("gui.buildhelper.blueprint_management.trash_empty")
        fun restoreBlueprint(): Component = Component.translatable("gui.buildhelper.blueprint_management.restore_blueprint")
        fun deleteForever(): Component = Component.translatable("gui.buildhelper.blueprint_management.delete_forever")
        fun currentlyActive(): Component = Component.translatable("gui.buildhelper.blueprint_management.currently_active")
        fun alreadyActiveHint(): Component = Component.translatable("gui.buildhelper.blueprint_management.already_active_hint")
        fun noActiveBlueprint(): Component = Component.translatable("gui.buildhelper.blueprint_management.no_active_blueprint")
        fun rotationControls(): Component = Component.translatable("gui.buildhelper.blueprint_management.rotation_controls")
        fun rotateClockwise90(): Component = Component.translatable("gui.buildhelper.blueprint_management.rotate_clockwise_90")
        fun rotateCounterClockwise90(): Component = Component.translatable("gui.buildhelper.blueprint_management.rotate_counter_clockwise_90")
        fun rotate180(): Component = Component.translatable("gui.buildhelper.blueprint_management.rotate_180")
        fun mirrorControls(): Component = Component.translatable("gui.buildhelper.blueprint_management.mirror_controls")
        fun mirrorX(): Component = Component.translatable("gui.buildhelper.blueprint_management.mirror_x")
        fun mirrorY(): Component = Component.translatable("gui.buildhelper.blueprint_management.mirror_y")
        fun mirrorZ(): Component = Component.translatable("gui.buildhelper.blueprint_management.mirror_z")
        fun setToPlayerFeet(): Component = Component.translatable("gui.buildhelper.blueprint_management.set_to_player_feet")
        fun manualPosition(): Component = Component.translatable("gui.buildhelper.blueprint_management.manual_position")
        fun tempFillBlock(): Component = Component.translatable("gui.buildhelper.blueprint_management.temp_fill_block")
        fun tempFillBlockDescription(): Component = Component.translatable("gui.buildhelper.blueprint_management.temp_fill_block_description")
        fun autoCleanMismatchedBlocks(): Component = Component.translatable("gui.buildhelper.blueprint_management.auto_clean_mismatched_blocks")
        /**
         * Each Description function pairs with the label function just above it, reusing the same
         * key with a _description suffix.
         */
        fun autoCleanMismatchedBlocksDescription(): Component =
            Component.translatable("gui.buildhelper.blueprint_management.auto_clean_mismatched_blocks_description")
        fun autoClearSurplusBlocks(): Component = Component.translatable("gui.buildhelper.blueprint_management.auto_clear_surplus_blocks")
        fun autoClearSurplusBlocksDescription(): Component =
            Component.translatable("gui.buildhelper.blueprint_management.auto_clear_surplus_blocks_description")
        fun configureDuringBuild(): Component = Component.translatable("gui.buildhelper.blueprint_management.configure_during_build")
        fun configureDuringBuildDescription(): Component =
            Component.translatable("gui.buildhelper.blueprint_management.configure_during_build_description")
        fun cleanupSupportsWhenIdle(): Component = Component.translatable("gui.buildhelper.blueprint_management.cleanup_supports_when_idle")
        fun cleanupSupportsWhenIdleDescription(): Component =
            Component.translatable("gui.buildhelper.blueprint_management.cleanup_supports_when_idle_description")
        fun unlockPosition(): Component = Component.translatable("gui.buildhelper.blueprint_management.unlock_position")
    }
}
