package app.flow

// State a tracker reports: None when nothing holds the spec back, Blocked with a reason otherwise.
sealed class MatchState

object None : MatchState() {
    override fun toString(): String = "None"
}

data class Blocked(val reason: Int) : MatchState()
