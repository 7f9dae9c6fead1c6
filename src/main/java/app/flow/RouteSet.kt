package app.flow

import app.state.Tracker

// The trackers a spec's state is merged from, in precedence order.
class RouteSet(val items: List<Tracker>)
