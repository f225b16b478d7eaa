/*
 * Builds a Flow whose collect works by mode. Mode 0 filters the source flow through
 * AbortingFlowCollector in mode 0, and mode 1 combines an array of flows with combineInternal. Any
 * other mode runs the source as a suspend block on a SafeCollector, as the flow builder does.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.work

import app.constraints.CombineTransform
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.internal.combineInternal

class FlowWrapper(private val source: Any, private val mode: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when(mode) {
            0 -> {
                run {
                    val aflowCollector = AbortingFlowCollector(collector, 0)
                    (source as Flow<Any?>).collect(aflowCollector)
                }
            }
            1 -> {
                run {
                    val flows = source as Array<Flow<Any?>>
                    val transform = CombineTransform(3, null) as suspend FlowCollector<Any?>.(Array<Any?>) -> Unit
                    // The array factory gives combineInternal a null-filled array sized to the
                    // number of flows.
                    collector.combineInternal(flows, { arrayOfNulls<Any?>(flows.size) }, transform)
                }
            }
            else -> {
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (source as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
                } finally {
                    // Released in finally, so the intercepted continuation is freed even when the
                    // block throws or is cancelled.
                    safeCollector.releaseIntercepted()
                }
            }
        }
    }
}
