/*
 * Exposes a tracker's store as a flow: collecting registers a KeyMatcher under the store lock, and
 * closing the flow removes it.
 */
package app.state

import androidx.work.Logger
import app.flow.MatchState
import app.store.StoreTags
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

// Subscribes to the tracker's store and emits its state changes until the flow is closed.
fun Tracker.subscribeAndCollect(): Flow<MatchState> = callbackFlow {
    val matcher = KeyMatcher(this@subscribeAndCollect, this)

    val store = this@subscribeAndCollect.store
    synchronized(store.lock) {
        // A matcher that is already present gets no delivery. Only the first subscriber resets the
        // state and refreshes the store, and later ones just receive the current state.
        if (store.subscribers.add(matcher)) {
            // the first subscriber reads the initial state and starts the store
            if (store.subscribers.size == 1) {
                store.state = store.initialState()
                Logger.get().debug(StoreTags.TAG, "${store.javaClass.simpleName}: initial state = ${store.state}")
                store.refresh()
            }
            matcher.deliver(store.state)
        }
    }

    awaitClose { store.removeSubscriber(matcher) }
}
