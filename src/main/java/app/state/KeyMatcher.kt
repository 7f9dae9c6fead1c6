package app.state

import app.flow.MatchState
import kotlinx.coroutines.channels.ProducerScope

// A store subscriber that sends each delivered state into its flow.
class KeyMatcher(val tracker: Tracker, val scope: ProducerScope<MatchState>) {
    fun deliver(state: MatchState) {
        scope.trySend(state)
    }
}
