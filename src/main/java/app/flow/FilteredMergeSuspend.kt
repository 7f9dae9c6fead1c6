/*
 * Merges the flows of trackers whose matches accepts the spec. Whenever any of them emits, the
 * listener gets the first non-None state in item order.
 */
package app.flow

import app.routing.RouteSpec
import app.state.subscribeAndCollect
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged

// Combines the states of the trackers that apply to the spec and reports each distinct
// result to the listener.
suspend fun RouteSet.filteredMerge(context: RouteSpec, listener: StateListener) {
    val matchingTrackers = items
        .filter { it.matches(context) }
        .map { it.subscribeAndCollect() }

    // distinctUntilChanged drops reports when a change elsewhere leaves the winning state
    // unchanged.
    combineTransform<MatchState, MatchState>(matchingTrackers) { states -> states.firstNonEmpty(this) }
        .distinctUntilChanged()
        .collect { state -> listener.onStateChanged(context, state) }
}
