/*
 * Waits for ConstraintWaiter.awaitResult on the store and the request, then stores the result as
 * an Int in the shared counter. After that it cancels the future with interruption allowed, so the
 * count is set before the cancellation. A result that is not a Number throws ClassCastException.
 */
package app.work

import app.data.WorkRequest
import app.storage.TaskStore
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope

class WorkerFutureCoroutine(@JvmField val database: TaskStore, @JvmField val observer: WorkRequest, @JvmField val counter: AtomicInteger, @JvmField val future: ListenableFuture<*>) {
    suspend operator fun invoke(scope: CoroutineScope) {
        counter.set((ConstraintWaiter.awaitResult(database, observer) as Number).toInt())
        future.cancel(true)
    }
}
