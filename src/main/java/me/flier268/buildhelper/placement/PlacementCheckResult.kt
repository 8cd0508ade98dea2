/*
 * Reports whether a placement is allowed, with an optional reason.
 */
package me.flier268.buildhelper.placement

data class PlacementCheckResult(
    val canPlace: Boolean,
    val reason: String? = null,
)
