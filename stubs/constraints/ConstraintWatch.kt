// Stand-in for WorkManager's WorkConstraintsTracker.listen: collects the merged constraint state on the dispatcher.
package constraints

import app.flow.StateListener
import app.flow.filteredMerge
import coroutines.Dispatcher
import coroutines.WorkJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import model.Spec

object ConstraintWatch {
    @JvmStatic
    fun listen(checker: ConstraintChecker, spec: Spec, dispatcher: Dispatcher, listener: StateListener): WorkJob =
        WorkJob(CoroutineScope(dispatcher).launch { checker.routes.filteredMerge(spec, listener) })
}
