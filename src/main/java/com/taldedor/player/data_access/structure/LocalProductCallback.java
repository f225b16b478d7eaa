/*
 * Adapts a ResultConsumer result to LocalProduct.onActivateResult. The constructor captures the
 * product, the downstream callback, the context, the StartStopListener and the flag. accept
 * forwards all of them along with the incoming result cast to Boolean, so a non-Boolean result
 * throws ClassCastException.
 */
package com.taldedor.player.data_access.structure;

import android.content.Context;

import com.taldedor.player.utils.StartStopListener;

import callback.ResultConsumer;

public final class LocalProductCallback implements ResultConsumer {

    public final LocalProduct product;
    public final ResultConsumer callback;
    public final Context context;
    public final StartStopListener waiting;
    public final boolean flag;

    public LocalProductCallback(LocalProduct product, ResultConsumer callback, Context context, StartStopListener waiting, boolean flag) {
        this.product = product;
        this.callback = callback;
        this.context = context;
        this.waiting = waiting;
        this.flag = flag;
    }

    @Override
    public final void accept(Object result) {
        LocalProduct.onActivateResult(this.product, this.callback, this.context, this.waiting, this.flag, (Boolean) result);
    }
}
