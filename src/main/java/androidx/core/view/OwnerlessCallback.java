package androidx.core.view;

import app.dialog.DeleteCallback;
import app.net.ApiResponseListener;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StartStopListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's small callbacks that need no owner, chosen by kind:
 * 10 the (silent) StartStopListener of a review sent from CommentActivity;
 * 11 the DeleteCallback of a product deleted from a library shelf (the dismiss listener reloads);
 * 12 and 13 the answers of the attribution POST and the favourite POST/DELETE (nothing to do);
 * 17 the (silent) StartStopListener of a review sent from CommentDialog;
 * 18 the DeleteCallback of a product deleted from the library list (nothing more to do);
 * 14 the basket count (data.count) behind the shop page's badge;
 * 21 the shop info (data.shop{id, currency{name, id, round_digits}}), stored in the preferences.
 */
public final class OwnerlessCallback implements StartStopListener, ApiResponseListener, DeleteCallback
{
	public final int kind;

	public OwnerlessCallback(int kind)
	{
		this.kind = kind;
	}

	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}

	@Override
	public void DeleteSuccess()
	{
	}

	@Override
	public void DeleteFailed()
	{
	}

	@Override
	public void requestCompleted(JSONObject response)
	{
		switch (kind)
		{
			case 14:
				// The basket count for the shop page's badge; the badge listeners hear of it.
				try
				{
					com.taldedor.player.utils.UserSession.cachedCode = response.getJSONObject("data").getInt("count");
					analytics.AnalyticsTracker.basket.track(1);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
			case 21:
				try
				{
					com.taldedor.player.data_access.structure.LocalProduct.storeShopInfo(response);
				}
				catch (JSONException e)
				{
					e.getMessage();
					e.fillInStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void requestFailed(int code, String message)
	{
		switch (kind)
		{
			case 21:
				PlayerApp.showToast(0, message);
				break;
			default:
				break;
		}
	}
}
