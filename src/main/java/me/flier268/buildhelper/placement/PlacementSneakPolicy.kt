/*
 * Three sneak policies, passed to the basic and directional placement callbacks.
 */
package me.flier268.buildhelper.placement

enum class PlacementSneakPolicy {
    DEFAULT,
    FORCE,
    TRY_WITHOUT_SNEAK_THEN_FORCE,
}
