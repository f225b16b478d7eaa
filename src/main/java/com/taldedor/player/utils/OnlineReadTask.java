/*
 * Background check of whether a remote file can be streamed, followed by building an online
 * LocalProduct for it. onPreExecute calls the listener's start. doInBackground requests only the
 * first byte and returns true only for a 206 reply one byte long. onPostExecute runs on the UI
 * thread with that result. On success the product is filled from the URL, name, content id,
 * artwork link and content type, then passed to activateAndStartReading with the same listener. On
 * failure a long toast is shown and the listener's stop is called.
 */
package com.taldedor.player.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.ProductFormatType;

import ir.ac.samt.bookreader.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Checks that a {@link URL} serves byte ranges and, if so, opens it as an online product.
 */
public final class OnlineReadTask extends AsyncTask<Void,Void,Boolean> {

	public final URL 				        url;
	public final StartStopListener 	    callback;
	public final String			        name;
	public final int                       contentId;
	public final ContentType               contentType;
	public final String                    artworkLink;
	public final Context                   context;


    public OnlineReadTask(int contentId, Context context, ContentType contentType, StartStopListener callback, String name, String artworkLink, URL url) {
		this.callback = callback;
		this.url = url;
		this.name = name;
        this.contentId = contentId;
        this.contentType = contentType;
        this.artworkLink = artworkLink;
        this.context = context;
    }

	@Override
	public final Boolean doInBackground(Void... params) {
		try {
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("UserAgent", AppSettings.getInstance().getUserAgent());
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);
			// Asking for bytes 0-0 makes a server that honours ranges answer 206 with exactly one
			// byte; a plain 200 full response fails the check below.
			urlConnection.setRequestProperty("Range", "bytes=" + 0 + "-" + 0);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			if (urlConnection.getResponseCode() == 206 && urlConnection.getContentLength() == 1) {
				urlConnection.disconnect();
				return true;
			}
			urlConnection.disconnect();
		} catch (Exception e) {
			// Any failure, including a connect or read timeout after 5 seconds, ends in false,
			// which leads to the not-available toast.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		StartStopListener callback = this.callback;
		if(aBoolean){
			LocalProduct localProduct = new LocalProduct();
			String link = url.toString();
            localProduct.setDownloadLink(link);
            localProduct.setName(name);
			localProduct.setContentId(contentId);
			localProduct.setFormatId(ProductFormatType.get(name).getId());
			String mimeType;
			if (name!=null && name.contains(".")) {
				mimeType = AppUtils.getMimeType(name);
				if (!StringUtils.isEmpty(mimeType))
					localProduct.setMimeType(mimeType);
			}
			ContentType contentType = this.contentType;
			// An Unknown type is inferred from the link's MIME type: audio means Music, video
			// means Movie, image means Image, a type containing mpegURL means Live, and anything
			// else is treated as Book.
			if (this.contentType == ContentType.Unknown){
				mimeType = AppUtils.getMimeType(link);
				if (mimeType.startsWith("audio"))
					contentType = ContentType.Music;
				else if (mimeType.startsWith("video"))
					contentType = ContentType.Movie;
				else if (mimeType.startsWith("image"))
					contentType = ContentType.Image;
				else if (mimeType.contains("mpegURL"))
					contentType = ContentType.Live;
				else
					contentType = ContentType.Book;
			}
			localProduct.setContentType(contentType);
			localProduct.setArtworkLink(artworkLink);
			// nextInt(Integer.MAX_VALUE) gives 0 up to MAX_VALUE-1, so the negated id is zero or
			// negative; the same value is reused as the abn.
			localProduct.setProductId(-new Random().nextInt(Integer.MAX_VALUE));
			localProduct.setAbn(localProduct.getProductId());
			localProduct.setKey("");
			localProduct.setActivationType(LocalProduct.ActivationType.UnKnown);
			localProduct.setOnline(true);
			localProduct.activateAndStartReading(context, callback, null);
		}else{
			PlayerApp.showLongToast(R.string.player_msg_online_read_not_available);
			if (callback!=null)
				callback.stop();
		}
	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
		StartStopListener callback = this.callback;
		if(callback!=null)
			callback.start();
	}
}
