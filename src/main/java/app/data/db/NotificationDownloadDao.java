package app.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import app.callbacks.AppDatabase;
import app.download.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public final class NotificationDownloadDao extends AppDatabase
{
    /**
     * Returns the notifications for user 0 and the current user whose status_notify is still 0. No
     * ordering is requested, and the list is empty when nothing matches.
     */
    public static ArrayList<Notification> getUnnotifiedNotifications()
    {
        open();
        Object localObject = new ArrayList();
        final Cursor localCursor = database.query(
                "notification",
                new String[] { "id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url" },
                userFilter() + " and status_notify = 0",
                null,
                null,
                null,
                null,
                null);
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop adds nothing.
        localCursor.moveToFirst();
        for (; !localCursor.isAfterLast(); localCursor.moveToNext())
            ((ArrayList) localObject).add(toNotification(localCursor));
        localCursor.close();
        return (ArrayList<Notification>) localObject;
    }

    public static Notification getNotification(int id)
    {
        // Returns null when no row matches both the id and the user filter.
        open();
        Notification localNotification = null;
        final Cursor localCursor = database.query(
                "notification",
                new String[] { "id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url" },
                "id=" + id + " and " + userFilter(),
                null,
                null,
                null,
                null);
        if (localCursor.moveToFirst())
            localNotification = toNotification(localCursor);
        localCursor.close();
        return localNotification;
    }

    /**
     * Keeps notifications whose create_date is at or before now, newest first. The comparison is
     * between strings, so it follows time order only when PlayerApp.dateFormat writes the larger
     * units first in fixed-width fields.
     */
    public static ArrayList getNotificationsBeforeNow()
    {
        open();
        Object localObject = new ArrayList();
        String[] arrayOfString = new String[] {"id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url"};
        String str1 = userFilter();
        String str2 = PlayerApp.dateFormat.format(new Date());
        str1 = str1 + " and create_date <= '" + str2 + "'";
        Cursor localCursor = database.query("notification", arrayOfString, str1, null, null, null, "create_date DESC", null);
        for (localCursor.moveToFirst(); !localCursor.isAfterLast(); localCursor.moveToNext())
            ((ArrayList)localObject).add(toNotification(localCursor));
        localCursor.close();
        return (ArrayList<Notification>) localObject;
    }

    /**
     * Rows with user_id 0 are visible to every user. A session id of "0" gives "user_id in (0)",
     * and "42" gives "user_id in (0,42)".
     */
    public static String userFilter()
    {
        String str1 = "user_id in (0";
        String str2 = "0".equals(UserSession.getUserId()) ? "" : "," + UserSession.getUserId();
        return str1 + str2 + ")";
    }

    /**
     * Stores an empty string in the body column and writes the real body, as UTF-8, to
     * Messages/body<id>; with a null body no file is written. File errors are printed and
     * swallowed, so the row stays inserted even if the file write fails.
     */
    public static void insertNotification(Notification noti)
    {
        open();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("id", Integer.valueOf(noti.getId()));
        localContentValues.put("user_id", Integer.valueOf(noti.getUserId()));
        localContentValues.put("subject", noti.getSubject());
        localContentValues.put("body", "");
        localContentValues.put("type", Integer.valueOf(noti.getDisplayType()));
        localContentValues.put("status_read", Integer.valueOf(noti.getStatus()));
        localContentValues.put("status_notify", Integer.valueOf(noti.getNotify()));
        localContentValues.put("create_date", noti.getDisplayDate());
        localContentValues.put("big_pic_url", noti.getBigPictureURL());
        database.insert("notification", null, localContentValues);

        if (noti.getBody() != null)
        {
            File localFile = new File(PlayerApp.getSamtaDir(), "Messages");
            if (!localFile.exists())
                localFile.mkdirs();
            localFile = new File(localFile, "body" + noti.getId());
            try
            {
                FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
                try
                {
                    byte[] arrayOfByte = noti.getBody().getBytes("utf-8");
                    localFileOutputStream.write(arrayOfByte);
                }
                finally
                {
                    // Closing in finally releases the file even when write throws.
                    localFileOutputStream.close();
                }
                return;
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
                return;
            }
        }
    }

    /**
     * Positions 0 to 12 follow the column array used by the download queries, where sub_title
     * comes last at 12 after url. Progress is taken from DownloadManager's count of bytes already
     * on disk.
     */
    public static Download toDownload(final Cursor c)
    {
        Download localDownload = new Download();
        localDownload.id = c.getInt(0);
        localDownload.productId = c.getLong(1);
        localDownload.contentId = c.getInt(2);
        localDownload.formatId = c.getInt(3);
        localDownload.userId = c.getString(4);
        localDownload.title = c.getString(5);
        localDownload.size = c.getInt(6);
        localDownload.status = c.getInt(7);
        localDownload.path = c.getString(8);
        localDownload.coverLink = c.getString(9);
        localDownload.attributes = c.getString(10);
        localDownload.downloadUrl = c.getString(11);
        localDownload.subTitle = c.getString(12);
        localDownload.setProgress(DownloadManager.getDownloadedBytes(localDownload));
        return localDownload;
    }

    public static Notification toNotification(Cursor paramCursor)
    {
        // Looks columns up by name, so any projection that includes these columns works; the body
        // column itself is never read.
        int idIndex = paramCursor.getColumnIndex("id");
        int userIdIndex = paramCursor.getColumnIndex("user_id");
        int subjectIndex = paramCursor.getColumnIndex("subject");
        int typeIndex = paramCursor.getColumnIndex("type");
        int statusReadIndex = paramCursor.getColumnIndex("status_read");
        int statusNotifyIndex = paramCursor.getColumnIndex("status_notify");
        int createDateIndex = paramCursor.getColumnIndex("create_date");
        int bigPicUrlIndex = paramCursor.getColumnIndex("big_pic_url");
        int notiId = paramCursor.getInt(idIndex);
        // The body is stored in a file; look in the user directory, then the app directory, then its Messages folder
        File notiFile = new File(PlayerApp.getUserDir(), "body" + notiId);
        if(!notiFile.exists())
            notiFile = new File(PlayerApp.getSamtaDir(), "body" + notiId);
        if(!notiFile.exists())
            notiFile = new File(new File(PlayerApp.getSamtaDir(),"Messages"), "body" + notiId);
        String body = null;
        // When none of the three files exists, the body stays null.
        if(notiFile.exists())
            body = StringUtils.readFile(notiFile);
        return new Notification(
                paramCursor.getInt(idIndex),
                paramCursor.getInt(userIdIndex),
                paramCursor.getString(subjectIndex),
                body,
                paramCursor.getInt(typeIndex),
                paramCursor.getInt(statusReadIndex),
                paramCursor.getInt(statusNotifyIndex),
                paramCursor.getString(createDateIndex),
                paramCursor.getString(bigPicUrlIndex));
    }

    /**
     * Updates the row matched by id under the user filter; body is left out of the values, so that
     * column keeps whatever it held. A missing or empty body file is written when the body is
     * non-null. An existing file that equals the new body is left alone; otherwise it is deleted
     * and rewritten. For example, stored "Hi" and new "Hello" cause a delete followed by a write.
     * With a null body, the old file is deleted and nothing replaces it.
     */
    public static void updateNotification(Notification paramNotification)
    {
        open();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("id", Integer.valueOf(paramNotification.getId()));
        localContentValues.put("user_id", Integer.valueOf(paramNotification.getUserId()));
        localContentValues.put("subject", paramNotification.getSubject());
        localContentValues.put("type", Integer.valueOf(paramNotification.getDisplayType()));
        localContentValues.put("status_read", Integer.valueOf(paramNotification.getStatus()));
        localContentValues.put("status_notify", Integer.valueOf(paramNotification.getNotify()));
        localContentValues.put("create_date", paramNotification.getDisplayDate());
        localContentValues.put("big_pic_url", paramNotification.getBigPictureURL());

        String str = userFilter() + " and id=" + paramNotification.getId();
        database.update("notification", localContentValues, str, null);

        File localFile = new File(PlayerApp.getSamtaDir(), "Messages");
        if (!localFile.exists())
            localFile.mkdirs();
        localFile = new File(localFile, "body" + paramNotification.getId());
        if ((!localFile.exists()) || (localFile.length() == 0L))
        {
            try
            {
                if (paramNotification.getBody() != null)
                {
                    FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
                    try
                    {
                        localFileOutputStream.write(paramNotification.getBody().getBytes("utf-8"));
                    }
                    finally
                    {
                        localFileOutputStream.close();
                    }
                }
                return;
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
                return;
            }
        }
        else
        {
            String str1 = StringUtils.readFile(localFile);
            if ((str1 != null) && (str1.equals(paramNotification.getBody())))
                return;
            else
            {
                localFile.delete();

                try
                {
                    if (paramNotification.getBody() != null)
                    {
                        FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
                        try
                        {
                            localFileOutputStream.write(paramNotification.getBody().getBytes("utf-8"));
                        }
                        finally
                        {
                            localFileOutputStream.close();
                        }
                    }
                    return;
                }
                catch (Exception localException)
                {
                    localException.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Removes every download row of this product for the current session user.
     */
    public synchronized void deleteDownload(long pId)
    {
        open();
        String str = "product_id= '" + pId + "'" + "AND user_id = '" + UserSession.getUserId() + "'";
        database.delete("download", str, null);
    }

    /**
     * Lists the current user's downloads, newest _id first.
     */
    public synchronized ArrayList getDownloads()
    {
        open();
        ArrayList localArrayList = new ArrayList();
        String str = "user_id='" + UserSession.getUserId() + "'";
        Cursor localCursor = database.query(
                "download",
                new String[] { "_id", "product_id", "content_id", "format_id", "user_id", "title", "size", "status", "path", "cover_link", "attributes", "url", "sub_title"},
                str,
                null,
                null,
                null,
                "_id desc");
        localCursor.moveToFirst();
        for (; !localCursor.isAfterLast(); localCursor.moveToNext())
            localArrayList.add(toDownload(localCursor));
        localCursor.close();
        return localArrayList;
    }

    /**
     * Returns the first matching row, or null when the user has no download for this product.
     */
    public synchronized Download getDownload(long pId)
    {
        open();
        Download localDownload = null;
        String str = "product_id='" + pId + "'" + " AND " + "user_id" + "=" + "'" + UserSession.getUserId() + "'";
        Cursor localCursor = database.query(
                "download",
                new String[] { "_id", "product_id", "content_id", "format_id", "user_id", "title", "size", "status", "path", "cover_link", "attributes", "url", "sub_title" },
                str,
                null,
                null,
                null,
                null);
        if (localCursor.moveToFirst())
            localDownload = toDownload(localCursor);
        localCursor.close();
        return localDownload;
    }

    /**
     * Matches on the pUser argument rather than the session user, with both values passed as bound
     * arguments.
     */
    public synchronized void updateDownloadStatus(String pUser, long pId, int pStatus)
    {
        open();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("status", Integer.valueOf(pStatus));
        String str = "product_id=? AND user_id=?";
        database.update("download", localContentValues, str, new String[] { String.valueOf(pId), String.valueOf(pUser) });
    }

    public NotificationDownloadDao()
    {
        super(0);
    }
}
