/*
 * Continuation base for restricted suspension: the constructor rejects a non-null completion whose
 * context is not EmptyCallContext.instance, and getContext always returns that instance, so no
 * other context reaches these continuations.
 */
package coroutine;

import org.jetbrains.annotations.NotNull;

import suspension.CallContext;
import suspension.EmptyCallContext;
import suspension.SuspendedCall;

public abstract class RestrictedContinuation extends ContinuationBase
{
    public RestrictedContinuation(SuspendedCall completion)
    {
        super(completion);

        if (completion != null)
            if (completion.getContext() != EmptyCallContext.instance)
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
    }

    @Override
    @NotNull
    public CallContext getContext()
    {
        return EmptyCallContext.instance;
    }
}
