/*
 * Functional interface, so a lambda can receive a spec's changed state.
 */
package app.flow

import app.routing.RouteSpec

fun interface StateListener {
    fun onStateChanged(spec: RouteSpec, state: MatchState)
}
