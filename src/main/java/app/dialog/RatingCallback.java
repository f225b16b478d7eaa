/*
 * Serves a CommentDialog in two roles. As LoadCallback it receives the result of loading the
 * content, and as ApiResponseListener it receives the reply to a rating request. It writes its
 * results straight into the host's public fields and views.
 */
package app.dialog;

import android.widget.Toast;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.net.ApiResponseListener;
import app.net.LoadCallback;

import ir.ac.samt.bookreader.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class RatingCallback implements LoadCallback, ApiResponseListener
{
	public final CommentDialog host;

	public RatingCallback(final CommentDialog host)
	{
		this.host = host;
	}

	@Override
	public void onError(final String error)
	{
		PlayerApp.showToast(Toast.LENGTH_LONG, error);

		// Confirm is disabled because no content was loaded, and the negative button is routed to
		// the host's click handler.
		host.negativeButton = (ColorButtonLayout) host.findViewById(R.id.btnNegative);
		host.confirmButton = (ColorButtonLayout) host.findViewById(R.id.btnConfirm);

		host.confirmButton.setEnabled(false);

		host.negativeButton.setOnClickListener(host);

		PersianUtils.applyFontToDialog(host, "IRANSansMobile.ttf");
	}

	@Override
	public void onSuccess(final Object jsonObj)
	{
		host.content = (ShopContent) jsonObj;
		host.initViews();
	}

	@Override
	public final void requestCompleted(final JSONObject jsonObject)
	{
		try
		{
			// Each setter runs only if its value parsed, so a missing "avg" still leaves the new
			// count in place.
			host.content.setRateCount(jsonObject.getJSONObject("data").getInt("count"));
			host.content.setRateAverage((float) jsonObject.getJSONObject("data").getDouble("avg"));
		}
		catch (final JSONException ignored)
		{
		}

		if (host.reviewText.length() == 0)
			PlayerApp.showShortToast(R.string.product_msg_rate_saved);
	}

	@Override
	public final void requestFailed(final int statusCode, final String responseString)
	{
		PlayerApp.showToast(Toast.LENGTH_SHORT, responseString);
	}
}
