package androidx.appcompat.view.menu;

import android.os.Handler;

import com.taldedor.player.activity.fragment.RunnableTask;

import java.util.ArrayList;

import billing.IabResult;
import billing.InAppBillingHelper;
import billing.Purchase;
import util.IabException;

/**
 * The app's merged background runnable: kind selects the task.
 * kind 2: consumes the purchases b through the billing helper a, one result per purchase, then
 * ends the async operation and posts the results with the consume listener c on handler d.
 */
public final class f_2 implements Runnable {
	public final Object a;
	public final Object b;
	public final Object c;
	public final Object d;
	public final int e;

	public f_2(Object a, Object b, Object c, Object d, int kind) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = kind;
	}

	@Override
	public final void run() {
		switch (e) {
			case 2: {
				InAppBillingHelper helper = (InAppBillingHelper) a;
				ArrayList purchases = (ArrayList) b;
				ArrayList<IabResult> results = new ArrayList<>();
				for (Object item : purchases) {
					Purchase purchase = (Purchase) item;
					try {
						helper.consume(purchase);
						results.add(new IabResult(0, "Successful consume of sku " + purchase.sku));
					} catch (IabException ex) {
						results.add(ex.result);
					}
				}
				helper.flagEndAsync();
				// A helper disposed while consuming (the screen closed) tells nobody.
				if (!helper.disposed && c != null)
					((Handler) d).post(new RunnableTask(6, this, results));
				return;
			}
			default:
				return;
		}
	}
}
