/*
 * Checks in the background whether a product can be read online before opening it. The loading
 * image animates while doInBackground probes the URL. On success, onPostExecute builds an online
 * LocalProduct from the fragment's product and content, activates it, and opens it in the reader
 * once activation reports true. On failure it shows a connection error if the network is down, or
 * a not-available message otherwise. The loading image is hidden in every case.
 */
package com.taldedor.player.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.view.menu.ApiStateListener;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;

import ir.ac.samt.bookreader.R;

import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("deprecation")
public final class OnlineReadCheckTask extends AsyncTask {
	public final ShopProductItem fragment;
	public final URL url;

	public OnlineReadCheckTask(ShopProductItem fragment, URL url) {
		this.fragment = fragment;
		this.url = url;
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
		fragment.loadingImage.setVisibility(View.VISIBLE);
		((AnimationDrawable) fragment.loadingImage.getBackground()).start();
	}

	@Override
	public final Object doInBackground(Object[] objects) {
		// Skips the request when offline. onPostExecute checks the network again to choose its
		// message.
		if (!AppUtils.isNetworkConnected()) {
			return Boolean.FALSE;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("UserAgent", AppSettings.getInstance().getUserAgent());
			// Both limits are 5000 ms, so an unreachable server makes the check fail after about
			// five seconds per phase instead of hanging.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Request only the first byte to check that the file can be read online
			connection.setRequestProperty("Range", "bytes=0-0");
			connection.setDoInput(true);
			connection.connect();
			// Success needs both 206 Partial Content and a one-byte body. A server that ignores
			// Range answers 200 with the whole file, which counts as not readable online.
			if (connection.getResponseCode() == 206 && connection.getContentLength() == 1) {
				connection.disconnect();
				return Boolean.TRUE;
			}

			connection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return Boolean.FALSE;
	}

	@Override
	public final void onPostExecute(Object object) {
		Boolean result = (Boolean) object;
		super.onPostExecute(result);

		if (result) {
			if (fragment.detailActivity != null) {
				// Uses the activity's current content in place of the fragment's own copy.
				fragment.content = fragment.detailActivity.content;
			}
			if (fragment.content != null) {
				LocalProduct product = new LocalProduct();
				product.setDownloadLink(url.toString());
				product.setProductId(fragment.product.getProductId());
				product.setName(fragment.product.getName());
				product.setSubTitle(fragment.content.getSubtitle());
				product.setAuthor(fragment.content.getAuthors());
				product.setContentId(fragment.content.getId());
				product.setFormatId(fragment.product.getFormatId());
				// The product id is also used as the abn value.
				product.setAbn(fragment.product.getProductId());
				product.setKey("");
				product.setActivationType(LocalProduct.ActivationType.UnKnown);
				product.setAttributes(fragment.product.getAttributesJson().toString());
				product.setArtworkLink(fragment.content.getXLargeCoverLink());
				product.setOnline(true);
				// The player gets the content with it (the start's "content"): its other parts join
				// the playlist.
				Intent shown = new Intent().putExtra("content", fragment.detailActivity.contentData);
				product.activate(fragment.detailActivity, new ApiStateListener(fragment, 27), activated -> {
					if ((Boolean) activated)
						product.startReading(fragment.detailActivity, shown);
				}, false);
			}

		} else if (!AppUtils.isNetworkConnected()) {
			PlayerApp.showLongToast(R.string.public_err_connection);
		} else {
			PlayerApp.showLongToast(R.string.player_msg_online_read_not_available);
		}

		// Runs on every outcome, including when content is null and nothing is started.
		fragment.loadingImage.setVisibility(View.GONE);
	}
}
