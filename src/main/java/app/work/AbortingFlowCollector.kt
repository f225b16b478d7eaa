/*
 * Collects flow values in one of two ways, chosen by mode. Mode 0 passes only ConstraintsNotMet
 * values on to a downstream FlowCollector. Any other mode stores the first value it gets in an
 * ObjectRef and throws AbortFlowException, so collection ends after one item.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.work

import app.constraints.ConstraintsNotMet
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

class AbortingFlowCollector(private val collector: Any, private val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when(mode) {
            0 -> {
                run {
                    // only values of this state type are passed on
                    if (value is ConstraintsNotMet) {
                        (collector as FlowCollector<Any?>).emit(value)
                    }
                }
            }
            else -> {
                // keeps the value and stops the collection
                (collector as Ref.ObjectRef<Any?>).element = value
                throw AbortFlowException(this)
            }
        }
    }
}
