/*
 * Orders placement candidates by ascending distanceSq, so sorting puts the nearest first; equal
 * distances compare as 0.
 */
package me.flier268.buildhelper.modes

import java.util.Comparator

internal class PlacementCandidateDistanceComparator : Comparator<BlueprintBuildMode.PlacementCandidate> {
    override fun compare(
        a: BlueprintBuildMode.PlacementCandidate,
        b: BlueprintBuildMode.PlacementCandidate
    ): Int = compareValues(a.distanceSq, b.distanceSq)
}
