package app.state

import app.routing.RouteSpec

// Applies to every spec that lists its key; its state comes from the store.
open class Tracker(val key: String, val store: StateStore) {
    open fun matches(spec: RouteSpec): Boolean = key in spec.keys
}
