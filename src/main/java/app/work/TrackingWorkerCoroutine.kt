/*
 * Wraps a call to ConstraintTrackingWorker.e on the held worker as a suspend invoke that ignores
 * its scope and returns that call's result.
 */
package app.work

import androidx.work.impl.workers.ConstraintTrackingWorker
import kotlinx.coroutines.CoroutineScope

class TrackingWorkerCoroutine(@JvmField val worker: ConstraintTrackingWorker) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        return ConstraintTrackingWorker.e(worker)
    }
}
