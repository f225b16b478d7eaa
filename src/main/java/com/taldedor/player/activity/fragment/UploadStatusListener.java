/*
 * Reacts to upload-service status callbacks for two kinds of upload, chosen by mode. Mode 0 serves
 * the profile avatar upload: it hides the fragment's waiting spinner on cancel, error or
 * completion and shows the server's message. On success it also saves the new avatar link and the
 * update time in user preferences. Any other mode passes the outcome to an ApiResponseListener,
 * either as a parsed JSON reply or as a failure code and message. Progress is ignored in every
 * mode.
 */
package com.taldedor.player.activity.fragment;

import android.content.Context;
import android.content.SharedPreferences;

import analytics.AnalyticsTracker;

import android.view.View;
import app.net.ApiResponseListener;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import java.util.Calendar;

import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadStatusListener implements UploadStatusDelegate {

    public final int mode;
    /**
     * Holds a ProfileFragment in mode 0 and an ApiResponseListener, possibly null, in other modes;
     * a target of the wrong type for the mode fails with a ClassCastException.
     */
    public final Object target;

    public UploadStatusListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    private final void onFinished(Context context, UploadInfo uploadInfo) {
    }

    private final void onStarted(Context context, UploadInfo uploadInfo) {
    }

    private final void onPaused(Context context, UploadInfo uploadInfo) {
    }

    @Override
    public final void onCancelled(Context context, UploadInfo uploadInfo) {
        // Only mode 0 reacts to a cancel, by hiding the avatar spinner.
        switch (mode) {
            case 0:
                ((ProfileFragment) this.target).avatarWaitingView.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onProgress(Context context, UploadInfo uploadInfo) {
        switch (mode) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exc) {
        switch (mode) {
            case 0:
                // With no server reply, the spinner is hidden without a toast. With a reply, the
                // raw body text is shown, not a parsed message.
                if (serverResponse != null) {
                    PlayerApp.showToast(0, serverResponse.getBodyAsString());
                }
                ((ProfileFragment) this.target).avatarWaitingView.setVisibility(View.GONE);
                return;
            default:
                // A null target drops the error. The message stays "" when the body is empty, is
                // not JSON or has no "msg", so requestFailed gets the HTTP code, or 0 with no reply.
                ApiResponseListener apiResponseListener = (ApiResponseListener) this.target;
                if (apiResponseListener != null) {
                    String str = "";
                    if (serverResponse != null && !StringUtils.isEmpty(serverResponse.getBodyAsString())) {
                        try {
                            str = new JSONObject(serverResponse.getBodyAsString()).getString("msg");
                        } catch (JSONException unused) {
                        }
                    }
                    apiResponseListener.requestFailed(serverResponse != null ? serverResponse.getHttpCode() : 0, str);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        switch (mode) {
            case 0:
                ((ProfileFragment) this.target).avatarWaitingView.setVisibility(View.GONE);
                String bodyAsString = serverResponse.getBodyAsString();
                if (bodyAsString != null && !bodyAsString.trim().equals("")) {
                    try {
                        JSONObject jSONObject = new JSONObject(bodyAsString);
                        if (jSONObject.has("msg")) {
                            PlayerApp.showToast(0, jSONObject.getString("msg"));
                        }
                        // Only a reply holding data.download_link counts as a new avatar; a reply
                        // with just msg shows the toast and stores nothing.
                        if (jSONObject.has("data")) {
                            JSONObject jSONObject2 = jSONObject.getJSONObject("data");
                            if (jSONObject2.has("download_link")) {
                                String string = jSONObject2.getString("download_link");
                                SharedPreferences.Editor edit = UserSession.getPreferences().edit();
                                // The link is kept under logo_link and the time as Date.toString
                                // text, not a number; commit writes each edit synchronously before
                                // the code goes on.
                                edit.putString("logo_link", string);
                                edit.commit();
                                String date = Calendar.getInstance().getTime().toString();
                                SharedPreferences.Editor edit2 = UserSession.getPreferences().edit();
                                edit2.putString("avatar_update_date", date);
                                edit2.commit();
                                // Analytics event 2 is posted only after both preferences are
                                // saved.
                                AnalyticsTracker.getInstance().post(2, null);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is logged and dropped; a message toast already shown
                        // stays on screen.
                        e.printStackTrace();
                    }
                }
                return;
            default:
                JSONObject jSONObject3 = null;
                try {
                    // A body that is not JSON leaves the object null, and then neither
                    // requestCompleted nor requestFailed is called, so the listener hears nothing
                    // about this upload.
                    jSONObject3 = new JSONObject(serverResponse.getBodyAsString());
                } catch (JSONException unused) {
                }
                ApiResponseListener apiResponseListener = (ApiResponseListener) this.target;
                if (apiResponseListener != null && jSONObject3 != null) {
                    // The whole reply object is passed on without any of its fields being checked.
                    apiResponseListener.requestCompleted(jSONObject3);
                    return;
                }
                return;
        }
    }
}
