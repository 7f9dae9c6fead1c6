package app.state

import app.flow.MatchState
import app.flow.None

// Holds a tracker's current state and its subscribers; tracking runs while anyone subscribes.
open class StateStore(private val readState: () -> MatchState) {
    val lock = Any()
    val subscribers = LinkedHashSet<KeyMatcher>()
    var state: MatchState = None
    @Volatile var tracking = false

    fun initialState(): MatchState = readState()

    open fun refresh() {
        tracking = true
    }

    fun removeSubscriber(matcher: KeyMatcher) {
        synchronized(lock) {
            if (subscribers.remove(matcher) && subscribers.isEmpty()) tracking = false
        }
    }

    // Sets a new state and delivers it to every subscriber; an unchanged state is not delivered.
    fun publish(newState: MatchState) {
        synchronized(lock) {
            if (newState == state) return
            state = newState
            subscribers.toList().forEach { it.deliver(newState) }
        }
    }
}
