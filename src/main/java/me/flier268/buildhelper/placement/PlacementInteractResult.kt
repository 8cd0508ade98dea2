package me.flier268.buildhelper.placement

import me.flier268.buildhelper.model.MyActionResult

/**
 * action defaults to null, so a result may carry no queued placement.
 */
data class PlacementInteractResult(
    val result: MyActionResult,
    val action: PlacementAction? = null,
)
