package app.routing

// A spec the trackers are matched against: its id and the keys of the trackers it needs.
open class RouteSpec(val id: String, val keys: Set<String>) {
    override fun toString(): String = "RouteSpec(id=$id, keys=$keys)"
}
