/*
 * Picks the earliest non-None state in array order, so earlier trackers take precedence.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

// Emits the first state that is not None, or None when every state is None.
suspend fun Array<out MatchState>.firstNonEmpty(collector: FlowCollector<MatchState>) {
    val winner = firstOrNull { it != None } ?: None
    collector.emit(winner)
}
