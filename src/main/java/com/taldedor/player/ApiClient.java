/*
 * Builds request URLs for the server and sends JSON requests and multipart uploads. Every entry
 * point first turns path segments into a URL with buildUrl. buildUrl adds a language_country
 * prefix, percent-encodes disallowed characters and appends the stored login ticket. get, post,
 * put and delete then hand the URL to an ApiRequestTask that runs on the shared executor, while
 * the two upload methods hand it to a MultipartUploadRequest. sessionId is shared state:
 * ApiRequestTask replaces it from a session_id response header, and both the tasks and the uploads
 * send it back, falling back to viewer_id when it is empty and the user is logged out.
 */
package com.taldedor.player;

import android.text.TextUtils;
import android.util.Pair;

import com.taldedor.player.activity.BasketRequestCallback2;
import com.taldedor.player.activity.fragment.UploadStatusListener;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.RecentStack;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.UserSession;

import app.net.ApiResponseListener;
import app.data.db.UserDataStore;

import ir.ac.samt.bookreader.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.gotev.uploadservice.MultipartUploadRequest;

import org.json.JSONObject;

public abstract class ApiClient
{
	public static final String serverUrl = PlayerApp.context.getString(R.string.public_url_server_request);
	/**
	 * Compiled by the first buildUrl call and reused after that; it matches each single character
	 * outside the allowed set, so '%', '?', '&' and '=' pass through unchanged.
	 */
	public static Pattern         urlEncodePattern;
	public static final ThreadPoolExecutor executor;
	/**
	 * An empty value means no session; callers test it with matches(""), which is true only for
	 * the empty string.
	 */
	public static       String             sessionId = "";

	static
	{
		int threadCount = Runtime.getRuntime().availableProcessors();
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		// Core and maximum size are both the processor count and the queue is unbounded, so
		// requests beyond that count wait in the queue instead of starting more threads.
		executor = new ThreadPoolExecutor(threadCount, threadCount, 5, TimeUnit.SECONDS, queue);
	}

	public static URL buildUrl(final AbstractList segments)
	{
		String url;
		int language = com.taldedor.player.AppSettings.getInstance().getLanguage();
		CountryCode country = com.taldedor.player.AppSettings.getInstance().getCountry();
		// Any language value other than 1, 2 or 3 leaves the literal "null" in the prefix, e.g.
		// "/null_GB/".
		String lang = "null";
		switch (language)
		{
			case 1:
				lang = "fa";
				break;
			case 2:
				lang = "ar";
				break;
			case 3:
				lang = "en";
				break;
		}

		// Example: language 3, country GB and segments ["books", "12"] give serverUrl +
		// "/en_GB/books/12"; the country part is the enum constant's name.
		url = serverUrl + "/" + lang + "_" + country + "/" + TextUtils.join("/", segments);

		try
		{
			if (urlEncodePattern == null)
				urlEncodePattern = Pattern.compile("[^0-9a-zA-Z$%,\\-_\\.\\+\\!\\*'\\(\\);/\\?:@=&]");

			Matcher matcher = urlEncodePattern.matcher(url);
			StringBuilder builder = new StringBuilder();
			int i = 0;
			// Copies each run of allowed characters as it is and replaces each matched character
			// with its UTF-8 URLEncoder form, e.g. a space becomes "+" and a non-ASCII letter
			// becomes its %XX bytes; the tail after the last match is appended after the loop.
			while (matcher.find(i))
			{
				if (i < matcher.start()) builder.append(url.substring(i, matcher.start()));

				builder.append(URLEncoder.encode(matcher.group(), "utf-8"));
				i = matcher.end();
			}
			if (i < url.length())
			{
				builder.append(url.substring(i, url.length()));
			}
			url = builder.toString();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// Adding user ticket:
		if (!UserSession.isLoggedOut())
		{
			String ticket = UserSession.getPreferences().getString("ticket", "");
			try
			{
				ticket = URLEncoder.encode(ticket, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			// The ticket is encoded on its own and added after the pass above; an empty stored
			// ticket adds nothing, and '&' is used only when the path already carries a query
			// string.
			if (!"".equals(ticket))
			{
				if (url.contains("?"))
					url += "&_ticket_=" + ticket;
				else
					url += "?_ticket_=" + ticket;
			}
		}

		// Returns null when the built string is not a valid URL.
		URL res = null;
		try
		{
			res = new URL(url);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}

		return res;
	}

	public static ApiRequestTask get(final StartStopListener listener, final ArrayList segments, final ApiResponseListener callback)
	{
		URL url = buildUrl(segments);
		// Offline, a GET is answered from the cached copy stored under the full URL, on the
		// calling thread, and null is returned instead of a task. An unparsable cache entry is
		// deleted and reported with code 500; a missing entry is reported with code 0.
		if (!AppUtils.isNetworkConnected())
		{
			if (UserDataStore.hasCachedFile(url.toString()))
			{
				String jsonString = UserDataStore.readCachedFile(url.toString());

				JSONObject json;
				try
				{
					json = new JSONObject(jsonString);
				}
				catch (Exception e)
				{
					UserDataStore.deleteCachedFile(url.toString());

					if (callback != null)
					{
						callback.requestFailed(500, PlayerApp.context.getString(R.string.public_err_connection));
					}
					return null;
				}
				if (callback != null)
				{
					callback.requestCompleted(json);
				}

			}
			else
			{

				if (callback != null)
				{
					callback.requestFailed(0, PlayerApp.context.getString(R.string.public_err_connection));
				}
			}
			return null;
		}

		// Online, the request always goes to the network, and ApiRequestTask adds If-None-Match
		// itself when a cached copy exists; the started task is returned.
		ApiRequestTask task = new ApiRequestTask(listener, url, "GET", null, null, callback);
		task.executeOnExecutor(executor);
		return task;
	}

	public static void post(final StartStopListener listener,
	                        final ArrayList segments, final JSONObject body,
	                        final HashMap headers, final ApiResponseListener callback)
	{
		// Unlike get, this has no offline fallback: without a network the callback fails with code
		// 500 and no URL is built.
		if (!AppUtils.isNetworkConnected())
		{
			if (callback != null)
				callback.requestFailed(500, PlayerApp.context.getString(R.string.public_err_connection));
			return;
		}

		URL url = buildUrl(segments);
		ApiRequestTask task = new ApiRequestTask(listener, url, "POST", body, headers, callback);
		task.executeOnExecutor(executor);
	}

	public static void put(final StartStopListener listener,
	                       final AbstractList segments, final JSONObject body,
	                       final HashMap headers, final ApiResponseListener callback)
	{
		if (!AppUtils.isNetworkConnected())
		{
			if (callback != null)
				callback.requestFailed(500, PlayerApp.context.getString(R.string.public_err_connection));
			return;
		}

		URL url = buildUrl(segments);
		ApiRequestTask task = new ApiRequestTask(listener, url, "PUT", body, headers, callback);
		task.executeOnExecutor(executor);
	}

	/**
	 * The BasketRequestCallback2 is passed to ApiRequestTask as its StartStopListener; no custom
	 * headers are sent.
	 */
	public static void delete(final BasketRequestCallback2 listener,
	                          final ArrayList segments, final JSONObject body,
	                          final ApiResponseListener callback)
	{
		if (!AppUtils.isNetworkConnected())
		{
			callback.requestFailed(500, PlayerApp.context.getString(R.string.public_err_connection));
			return;
		}

		URL url = buildUrl(segments);
		ApiRequestTask task = new ApiRequestTask(listener, url, "DELETE", body, null, callback);
		task.executeOnExecutor(executor);
	}

	public static void uploadFile(final ArrayList params, final String filePath, final ArrayList segments,
	                              final HashMap headers, final UploadStatusListener listener) throws MalformedURLException, FileNotFoundException
	{
		MultipartUploadRequest request = new MultipartUploadRequest(PlayerApp.context, buildUrl(segments).toString())
				.addFileToUpload(filePath, "file")
				.setMaxRetries(2)
				.setUtf8Charset();

		// params must hold Pair objects whose first and second are Strings; each pair becomes a
		// multipart form field.
		for (Object param : params)
		{
			Pair pair = (Pair) param;
			request.addParameter((String)pair.first, (String)pair.second);
		}

		// headers must be non-null because its keys are iterated. Its "referrer" entry feeds the
		// user agent and is also sent as a header itself.
		for (Object key : headers.keySet())
		{
			request.addHeader((String) key, (String) headers.get(key));
		}


		String uaString = AppSettings.getInstance().getUserAgentWithReferrer((String) headers.get("referrer"));
		request.addHeader("UserAgent", uaString);
		request.addHeader("request_uid", String.valueOf(System.currentTimeMillis()));
		// A session id takes precedence; viewer_id is sent only when there is no session and the
		// user is logged out, so a logged-in user without a session sends neither.
		if (!ApiClient.sessionId.matches(""))
			request.addHeader("session_id", ApiClient.sessionId);
		else if (UserSession.isLoggedOut())
			request.addHeader("viewer_id", AppSettings.getInstance().getViewerId());


		request.setMethod("POST");
		request.setDelegate(listener);
		request.startUpload();
	}

	public static void uploadStream(final InputStream inputStream, final String fileName, final RecentStack segments,
	                                final UploadStatusListener listener) throws MalformedURLException, FileNotFoundException
	{
		// Sends the stream as the "file" part with PUT instead of POST, with no custom headers and
		// a user agent built without a referrer.
		MultipartUploadRequest request = new MultipartUploadRequest(PlayerApp.context, buildUrl(segments).toString())
				.addStreamToUpload(inputStream, fileName, "file")
				.setMaxRetries(2)
				.setUtf8Charset();

		String uaString = AppSettings.getInstance().getUserAgentWithReferrer(null);
		request.addHeader("UserAgent", uaString);
		request.addHeader("request_uid", String.valueOf(System.currentTimeMillis()));
		if (!ApiClient.sessionId.matches(""))
			request.addHeader("session_id", ApiClient.sessionId);
		else if (UserSession.isLoggedOut())
			request.addHeader("viewer_id", AppSettings.getInstance().getViewerId());


		request.setMethod("PUT");
		request.setDelegate(listener);
		request.startUpload();
	}
}
