/*
 * Represents a Serializable notification built either from a server JSON object or from stored
 * values. parse folds is_online and is_popup into the displayType bit mask and turns is_public
 * into a user id. Every parsed notification starts unread and new. isOnline and isPopUp test those
 * bits, and changeNotifyStatus moves notify from new to old.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification implements Serializable {

    public static final int NEW_NOTIFICATION = 0;
    public static final int OLD_NOTIFICATION = 1;
    /**
     * MARKED_AS_READ has the same value as OLD_NOTIFICATION, and READ/UNREAD use 2 and 0, so a
     * value alone does not tell which constant set it belongs to.
     */
    public static final int MARKED_AS_READ = 1;

    /**
     * Bits of displayType; a notification that is both online and popup holds 3.
     */
    public static final int ONLINE_FLAG = 1 << 0;
    public static final int POPUP_FLAG = 1 << 1;

    public static final int READ = 2;
    public static final int UNREAD = 0;

    private int id;
    private int user_id;
    private String subject;
    private String body;
    private int displayType;
    private int status;
    private int notify;
    private String displayDate;
    private String bigPictureURL;


    public static Notification parse(JSONObject json) throws JSONException {

        // id
        Notification notification = new Notification();
        notification.id = json.getInt("id");

        //is_public --> user_id
        notification.user_id = (json.has("is_public") && !json.getBoolean("is_public")) ? Integer.parseInt(UserSession.getUserId()) : 0;

        if (json.has("subject"))
            notification.subject = json.getString("subject");

        if (json.has("body"))
            notification.body = json.getString("body");

        //is_online & is_popup --> display_type
        notification.displayType = 0;
        if (json.has("is_online") && json.getBoolean("is_online"))
            notification.displayType = notification.displayType | 1;
        if (json.has("is_popup") && json.getBoolean("is_popup"))
            notification.displayType = notification.displayType | 2;

        notification.status = 0;
        notification.notify = 0;

        // A missing create_date falls back to the current time, formatted with
        // PlayerApp.dateFormat.
        notification.displayDate = json.has("create_date") ? json.getString("create_date") : PlayerApp.dateFormat.format(new Date());

        // An empty string rather than null when there is no image.
        notification.bigPictureURL = json.has("image_url") ? json.getString("image_url") : "";

        return notification;
    }

    public Notification(int id, int user_id, String subject, String body, int displayType, int status, int notify, String displayDate, String bigPictureURL) {
        this.id = id;
        this.user_id = user_id;
        this.subject = subject;
        this.body = body;
        this.displayType = displayType;
        this.status = status;
        this.notify = notify;
        this.displayDate = displayDate;
        this.bigPictureURL = bigPictureURL;
    }

    /**
     * Leaves every field at its default: null strings and zero ints.
     */
    public Notification() {

    }

    /**
     * Only NEW becomes OLD and other values stay, so repeated calls change nothing further.
     */
    public void changeNotifyStatus() {
        if (notify == NEW_NOTIFICATION)
            notify = OLD_NOTIFICATION;
    }

    public void changeReadingStatus(int status) {
        this.status = status;
    }

    public String getBigPictureURL() {
        return bigPictureURL;
    }

    public String getBody() {
        return body;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getId() {
        return id;
    }

    public int getNotify() {
        return notify;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public int getUserId() {
        return user_id;
    }

    public boolean isOnline() {
        // A picture URL makes a notification online even without the online bit: displayType 2
        // with a non-empty URL returns true.
        return (displayType & ONLINE_FLAG) > 0 || !StringUtils.isEmpty(bigPictureURL);
    }

    public boolean isPopUp() {
        return ((displayType & POPUP_FLAG) > 0);
    }

    public void setBigPictureURL(String bigPictureURL) {
        this.bigPictureURL = bigPictureURL;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
