/*
 * Models a user account and provides two JSON readers for different server payloads, plus a
 * database count of unread notifications. parse reads account settings, including optional profile
 * attributes, while profileParser reads profile counters and a description. Each reader fills only
 * its own fields and leaves the rest at their defaults. getNotificationCount builds its SQL from
 * NotificationDownloadDao.userFilter and the current time formatted by PlayerApp.dateFormat.
 */
package com.taldedor.player.data_access.structure;

import android.database.Cursor;

import com.taldedor.player.PlayerApp;

import app.callbacks.AppDatabase;
import app.data.db.NotificationDownloadDao;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public static final int MAN_STATS = 0;
    public static final int WOMAN_STATS = 1;
    private static int notificationCount;
    public long adminId;
    public String avatarUrl;
    public String birthDay;
    public String birthMonth;
    public String birthYear;
    public int booksCount = 0;
    public int buyCount = 0;
    public int commentsCount = 0;
    public String credit;
    public String desc;
    public String email;
    public boolean emailValidated;
    public boolean email_subscriber;
    public String firstName;
    public int followersCont = 0;
    public int followingCont = 0;
    public int gender;
    public String lastName;
    public String mobile;
    public boolean mobileValidated;
    public int notificationsCount = 0;
    /**
     * Null unless parse found an attributes key, and profileParser never sets it.
     */
    public ArrayList<FilterData> profileAttributes;
    public int ratesCount = 0;
    public int reviewCount = 0;
    public String sheba;
    public boolean sms_subscriber;
    public String username;

    public static int getNotificationCount() {
        // Counts notifications that pass the user filter, are unread and have a create_date that
        // is not after now. The date is compared as text in the PlayerApp.dateFormat format.
        String str = "SELECT COUNT(*) FROM notification WHERE " + NotificationDownloadDao.userFilter() + " and status_read=0 and create_date <= '" + PlayerApp.dateFormat.format(new Date()) + "'";
        // Opens the database before any query runs through AppDatabase.database.
        AppDatabase.open();
        Cursor rawQuery = AppDatabase.database.rawQuery(str, null);
        // COUNT(*) always returns exactly one row, so moving to the first row and reading column 0
        // gives the count.
        rawQuery.moveToFirst();
        int i = rawQuery.getInt(0);
        rawQuery.close();
        return i;
    }

    public static User parse(JSONObject jSONObject) throws JSONException {
        User user = new User();
        user.username = jSONObject.getString("username");
        user.firstName = jSONObject.getString("first_name");
        user.lastName = jSONObject.getString("last_name");
        user.email = jSONObject.getString("email");
        user.mobile = jSONObject.getString("mobile");
        // A null or absent iban_number becomes an empty string, because isNull is true in both
        // cases.
        user.sheba = !jSONObject.isNull("iban_number") ? jSONObject.getString("iban_number") : "";
        user.emailValidated = jSONObject.getBoolean("email_validated");
        user.mobileValidated = jSONObject.getBoolean("mobile_validated");
        user.gender = jSONObject.getInt("gender");
        user.avatarUrl = jSONObject.getString("logo_url");
        if (jSONObject.has("attributes")) {
            // Once present, attributes must be an array. An element that FilterData.parse rejects
            // is skipped without notice, and the remaining elements are kept.
            JSONArray jSONArray = jSONObject.getJSONArray("attributes");
            ArrayList<FilterData> arrayList = new ArrayList<>();
            if (jSONArray != null) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    try {
                        arrayList.add(FilterData.parse(jSONArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                    }
                }
            }
            user.profileAttributes = arrayList;
        }
        return user;
    }

    /**
     * Reads a different key set from parse and skips gender and attributes. booksCount,
     * commentsCount and notificationsCount stay at 0.
     */
    public static User profileParser(JSONObject jSONObject) throws JSONException {
        User user = new User();
        // Read as an int and widened into the long field.
        user.adminId = (long) jSONObject.getInt("admin_id");
        user.buyCount = jSONObject.getInt("buy_count");
        user.emailValidated = jSONObject.getBoolean("email_validated");
        user.email = jSONObject.getString("email");
        // Uses the sheba key rather than iban_number as parse does. A null or absent value gives
        // an empty string.
        user.sheba = !jSONObject.isNull("sheba") ? jSONObject.getString("sheba") : "";
        user.firstName = jSONObject.getString("first_name");
        user.followersCont = jSONObject.getInt("follower_count");
        user.followingCont = jSONObject.getInt("following_count");
        user.lastName = jSONObject.getString("last_name");
        user.avatarUrl = jSONObject.getString("logo_url");
        user.mobile = jSONObject.getString("mobile");
        user.mobileValidated = jSONObject.getBoolean("mobile_validated");
        user.ratesCount = jSONObject.getInt("rate_count");
        user.username = jSONObject.getString("username");
        user.reviewCount = jSONObject.getInt("review_count");
        user.desc = jSONObject.getString("description");
        return user;
    }
}
