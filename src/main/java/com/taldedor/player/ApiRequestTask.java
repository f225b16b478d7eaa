/*
 * Performs one HTTP request on a background thread and reports the parsed JSON result to an
 * ApiResponseListener. onPreExecute and onPostExecute start and stop the optional listener around
 * doInBackground, which runs sendRequest. sendRequest stores the status in responseCode and any
 * exception in error, and answers 304 replies from the on-disk cache keyed by URL. It also saves
 * GET responses that carry an ETag into that cache, and updates the stored ticket and
 * ApiClient.sessionId from response headers. onPostExecute then reads responseCode, error and the
 * result to choose between requestCompleted and requestFailed.
 */
package com.taldedor.player;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import com.taldedor.player.data_access.structure.RequestCache;
import com.taldedor.player.utils.FontHelper;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.UserSession;

import app.callbacks.AppDatabase;
import hashing.UrlHasher;
import app.net.ApiResponseListener;
import app.data.db.UserDataStore;

import ir.ac.samt.bookreader.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class ApiRequestTask extends AsyncTask<Void, Void, JSONObject>
{
	public final URL url;
	public final String method;
	public final JSONObject body;
	public final Map headers;
	public final ApiResponseListener callback;
	public final StartStopListener listener;
	/**
	 * Set by sendRequest when a step throws; a non-null value makes onPostExecute report failure
	 * even when a result exists.
	 */
	public Exception error;
	public int responseCode;

	public ApiRequestTask(final StartStopListener listener, final URL url, final String method, final JSONObject body,
	               final Map headers, final ApiResponseListener callback)
	{
		this.listener = listener;
		this.url = url;
		this.method = method;
		this.body = body;
		this.headers = headers;
		this.callback = callback;
	}

	public JSONObject sendRequest()
	{
		HttpURLConnection connection;
		// Reset on every call, including the recursive retry after a failed cache read, so a code
		// from an earlier attempt is not kept if opening the connection fails.
		responseCode = 0;
		try
		{
			connection = (HttpURLConnection) this.url.openConnection();
			connection.setRequestMethod(this.method);
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(50 * 1000);
		}
		catch (Exception e)
		{
			error = e;
			return null;
		}

		try
		{
			// Caller headers are added first and the fixed ones after them; addRequestProperty
			// appends rather than replaces, so a caller-supplied UserAgent or Content-Type is sent
			// alongside the fixed value.
			if (this.headers != null)
				for (Object key : this.headers.keySet())
					connection.addRequestProperty((String) key, (String) this.headers.get(key));
			String referrer = (this.headers == null) ? null : (String) this.headers.get("referrer");
			String uaString = AppSettings.getInstance().getUserAgentWithReferrer(referrer);
			connection.addRequestProperty("UserAgent", uaString);
			connection.addRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.addRequestProperty("Accept-Encoding", "gzip");
			connection.addRequestProperty("request_uid", String.valueOf(System.currentTimeMillis()));
			if (!ApiClient.sessionId.matches(""))
				connection.addRequestProperty("session_id", ApiClient.sessionId);
			else if (UserSession.isLoggedOut())
				connection.addRequestProperty("viewer_id", AppSettings.getInstance().getViewerId());
		}
		catch (Exception e)
		{
			error = e;
			return null;
		}

		try
		{
			InputStream responseStream;
			if (this.body != null)
			{
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				// Send Request
				try
				{
					// The JSON text goes through FontHelper.convertDigitsToLatin before it is
					// written as UTF-8 bytes; the stream is closed even if the write fails.
					String bodyStr = FontHelper.convertDigitsToLatin(this.body.toString());
					OutputStream out = connection.getOutputStream();
					try
					{
						out.write(bodyStr.getBytes("utf-8"));
					}
					finally
					{
						out.close();
					}
				}
				catch (UnsupportedEncodingException e)
				{
					// Ignored
				}
			}
			else if ("GET".equals(this.method) && UserDataStore.hasCachedFile(this.url.toString()))
			{
				connection.setUseCaches(true);
				//read from database and get etag based on request-url
				String eTag = null;
				// The ETag is looked up in the request_cache table under UrlHasher.hash of the URL
				// and sent as If-None-Match; when no row matches, eTag stays null.
				AppDatabase.open();
				Cursor c = AppDatabase.database.query("request_cache", new String[]{"etag"},
						"request_url=?", new String[]{UrlHasher.hash(this.url.toString())},
						null, null, null);
				if (c.moveToFirst())
					eTag = c.getString(c.getColumnIndex("etag"));
				c.close();
				connection.addRequestProperty("If-None-Match", eTag);
			}
			else
			{
				connection.setUseCaches(false);
			}

			this.responseCode = connection.getResponseCode();
			// A 304 means the cached body is still current: it is parsed and responseCode is
			// rewritten to 200 so onPostExecute treats it as success. If the file is missing or
			// unparsable, it is deleted and the whole request is sent again by recursion.
			if (this.responseCode == 304)
			{
				try
				{
					String jsonString = UserDataStore.readCachedFile(this.url.toString());

					if (jsonString != null)
					{
						JSONObject json = new JSONObject(jsonString);
						this.responseCode = 200;
						return json;
					}
					else
					{
						throw new Exception("Cache is Empty");
					}
				}
				catch (Exception e)
				{
					UserDataStore.deleteCachedFile(this.url.toString());
					return sendRequest();
				}
			}
			else if (this.responseCode < 400)
			{
				responseStream = connection.getInputStream();
			}
			else
			{
				// Codes of 400 and above read the error stream so the server's JSON message can
				// still reach requestFailed. When that stream is null, the method returns null
				// with no error set.
				responseStream = connection.getErrorStream();
			}
			String encoding = connection.getHeaderField("Content-Encoding");
			if (encoding != null && encoding.toLowerCase().equals("gzip"))
				responseStream = new GZIPInputStream(responseStream);
			if (responseStream == null)
				return null;
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one string; an empty stream gives null.
			java.util.Scanner s = new java.util.Scanner(responseStream).useDelimiter("\\A");
			String response = (s.hasNext() ? s.next() : null);
			s.close();

			String contentType = connection.getHeaderField("Content-Type");
			// HTML bodies, and bodies typed exactly "text/plain", are wrapped as {"html_content":
			// body} so the final parse succeeds; "text/plain; charset=utf-8" fails the equals test
			// and is not wrapped.
			if (contentType != null && (contentType.contains("text/html") || contentType.equals("text/plain")))
				response = new JSONObject().put("html_content", response).toString();

			// Write response to cache
			if ("GET".equals(this.method) && this.responseCode >= 200 && this.responseCode <= 299 && connection.getHeaderField("ETag") != null)
			{
				// Only 2xx GET replies that carry an ETag are cached, and the body file is written
				// only if the request_cache row was saved; the stored body is the possibly wrapped
				// string.
				String eTag = connection.getHeaderField("ETag");
				RequestCache cache = new RequestCache(eTag, this.url.toString());
				//save request information and cache it on database
				if (UserDataStore.saveRequestCache(cache))
					UserDataStore.writeCachedFile(this.url.toString(), response);
			}
			if (connection.getHeaderField("ticket") != null)
			{
				String ticket = connection.getHeaderField("ticket");
				SharedPreferences.Editor prefEditor = UserSession.getPreferences().edit();
				prefEditor.putString("ticket", ticket);
				// commit() writes synchronously on this background thread; buildUrl reads this
				// ticket when it builds later requests.
				prefEditor.commit();
			}
			if (connection.getHeaderField("session_id") != null)
			{
				ApiClient.sessionId = connection.getHeaderField("session_id");
			}
			// A body that is not JSON throws here and is reported through error.
			return new JSONObject(response);
		}
		catch (Exception e)
		{
			error = e;
		}

		return null;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onPreExecute()
	{
		super.onPreExecute();
		if (listener != null) listener.start();
	}

	@Override
	public void onProgressUpdate(Void... values)
	{
		super.onProgressUpdate(values);
	}

	@Override
	public JSONObject doInBackground(Void... params)
	{
		return sendRequest();
	}

	@Override
	public void onPostExecute(JSONObject result)
	{
		if (listener != null)
			listener.stop();

		// A non-null result with no error is a server reply, and its status alone separates
		// success (2xx) from failure.
		if (result != null && error == null)
		{
			if (responseCode >= 200 && responseCode <= 299)
			{
				// Successful!
				if (callback != null)
					try
					{
						callback.requestCompleted(result);
					}
					catch (Exception e)
					{
						// Ignored
					}
			}
			else
			{
				// A 401 while logged in calls logout before the callback runs.
				if (responseCode == 401 && !UserSession.isLoggedOut())
				{
					UserSession.logout();
				}
				// Fail with the server's message:
				if (callback != null)
					try
					{
						// If the body has no "msg", the callback receives an empty message.
						callback.requestFailed(responseCode, result.optString("msg"));
					}
					catch (Exception e)
					{
						// Ignored
					}
			}
		}
		else
		{
			// Getting Error Message:
			String errorMsg = null;
			// error is null here only when sendRequest returned null without throwing, e.g. when
			// the response stream was missing.
			if (error == null)
			{
				errorMsg = PlayerApp.context.getString(R.string.player_err_unknown);
			}
			else if (error instanceof ConnectException || error instanceof UnknownHostException)
			{
				errorMsg = PlayerApp.context.getString(R.string.public_err_connection);
			}
			else if (error instanceof SocketTimeoutException || error instanceof TimeoutException)
			{
				errorMsg = PlayerApp.context.getString(R.string.public_err_connection_timeout);
			}
			else
				errorMsg = (error.getMessage() != null) ? error.getMessage() : "";

			// Fail!
			if (callback != null)
				try
				{
					// Local failures always use code 500, whatever the cause; exceptions thrown by
					// callbacks are swallowed in every branch.
					callback.requestFailed(500, errorMsg);
				}
				catch (Exception e)
				{
					// Ignored
				}
		}
	}
}
