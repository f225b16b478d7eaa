/*
 * Holds a worker with its constraints, store and request, so that a suspend invoke can pass them
 * to ConstraintTrackingWorker.d and return its result. The scope argument is not used.
 */
package app.work

import androidx.work.impl.workers.ConstraintTrackingWorker
import app.data.WorkRequest
import app.storage.TaskStore
import app.worker.WorkConstraints
import kotlinx.coroutines.CoroutineScope

class WorkerTrackingCoroutine(@JvmField val worker: ConstraintTrackingWorker, @JvmField val constraints: WorkConstraints, @JvmField val db: TaskStore, @JvmField val requestId: WorkRequest) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return ConstraintTrackingWorker.d(worker, constraints, db, requestId)
    }
}
