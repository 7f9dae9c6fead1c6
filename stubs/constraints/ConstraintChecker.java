// Stand-in for WorkManager's WorkConstraintsTracker over the Trackers' controllers.
package constraints;

import java.util.List;

import app.flow.None;
import app.flow.RouteSet;
import app.state.Tracker;
import model.DataHolder;
import model.Spec;

public final class ConstraintChecker {
    public final RouteSet routes;

    public ConstraintChecker(DataHolder trackers) {
        this.routes = new RouteSet((List<Tracker>) trackers.trackers);
    }

    public boolean allMet(Spec spec) {
        for (Tracker tracker : this.routes.getItems()) {
            if (tracker.matches(spec) && !None.INSTANCE.equals(tracker.getStore().initialState())) {
                return false;
            }
        }
        return true;
    }
}
