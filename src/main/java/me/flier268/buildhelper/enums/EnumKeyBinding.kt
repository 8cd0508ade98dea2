/*
 * Lists eight named key-binding identifiers with no attached behavior.
 */
package me.flier268.buildhelper.enums

enum class EnumKeyBinding {
    OpenModeSelector,
    GUI,
    Switch,
    FirefighterSwitch,
    LavaHaterSwitch,
    TemporaryLavaSourceClear,
    BlueprintManagement,
    MirrorBlueprint,
}
