/*
 * Decides when stored, not-yet-shown notifications are displayed. scheduleNextAlarm scans them,
 * queues NotifBodyWorker for any without a body and sets one exact alarm for the earliest display
 * time. That alarm fires back into onReceive, which runs showDueNotifications and passes the due
 * ids to NotifShowWorker. markAsRead reports read ids to the server with a PUT. rescheduleAfter
 * records the highest seen notification id before rescheduling. All paths share the notification
 * table through NotificationDownloadDao and one alarm slot keyed by request code 1122.
 */
package com.taldedor.player.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import android.content.SharedPreferences
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.image.NotificationReadMarker
import com.taldedor.player.ApiClient
import com.taldedor.player.AppSettings
import com.taldedor.player.PlayerApp
import com.taldedor.player.data_access.structure.Notification
import com.taldedor.player.utils.AppUtils
import com.taldedor.player.workmanager.NotifBodyWorker
import com.taldedor.player.workmanager.NotifShowWorker
import app.data.db.NotificationDownloadDao
import app.callbacks.AppDatabase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import counter.NotificationCounter
import java.util.Calendar

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The intent's action is not checked. Any broadcast here shows due notifications but does
        // not set the next alarm.
        showDueNotifications()
    }

    companion object {
        const val NONE = 0

        @JvmStatic
        fun showDueNotifications() {
            val context = PlayerApp.context!!
            val notifications = NotificationDownloadDao.getUnnotifiedNotifications()
            val dueNotifs = ArrayList<Notification>()
            val now = Calendar.getInstance()
            var cal: Calendar
            var hour: Int
            for (i in 0 until notifications.size) {
                val notification = notifications[i]
                // A notification without a body is not considered this pass. Its body is fetched
                // first.
                if (notification.body == null) {
                    NotifBodyWorker.enqueue(context, notification.id)
                } else if (notification.userId == 0 && !(AppSettings.getInstance().preferences as SharedPreferences).getBoolean("show_public_notifications", true)) {
                    // Public notifications (userId 0) are saved with a changed status instead of
                    // being shown when the user has turned them off.
                    notification.changeNotifyStatus()
                    NotificationDownloadDao.updateNotification(notification)
                } else {
                    cal = Calendar.getInstance()
                    // The default of two minutes ago stays when displayDate fails to parse, so
                    // such a notification counts as already due.
                    cal.add(Calendar.MINUTE, -2)
                    try {
                        PlayerApp.dateFormat!!.parse(notification.displayDate)?.let {
                            cal.time = it
                        }
                    } catch (ignored: Exception) {
                    }
                    hour = now.get(Calendar.HOUR_OF_DAY)
                    // Only hours 9 and later qualify, matching the 9:00 hold in scheduleNextAlarm.
                    // For example, a 07:30 notification checked at 08:45 waits because the hour is
                    // 8.
                    if (cal.before(now) && hour > 8) {
                        dueNotifs.add(notification)
                    }
                }
            }
            if (dueNotifs.size > 0) {
                val ids = IntArray(dueNotifs.size)
                for (i in ids.indices) {
                    ids[i] = dueNotifs[i].id
                }
                val builder = OneTimeWorkRequestBuilder<NotifShowWorker>().setInputData(Data.Builder().putIntArray("notificationIds", ids).build()).setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_REQUIRED).build())
                // REPLACE under a fixed unique name means a pending show run is replaced by the
                // newest list of due ids. Setting NOT_REQUIRED lets the work run offline.
                WorkManager.getInstance(context).beginUniqueWork("faraketabNotif", ExistingWorkPolicy.REPLACE, builder.build()).enqueue()
            }
        }

        @JvmStatic
        fun markAsRead(notificationId: Int) {
            // Nothing is sent, or queued for later, without a network.
            if (AppUtils.isNetworkConnected()) {
                val dao = NotificationDownloadDao()
                val tobefixed = ArrayList<Int>()
                // An id of 0 selects every notification of the current user with status_read=2.
                // Any other id is sent alone.
                if (notificationId == 0) {
                    var c: Cursor
                    val query = "SELECT id FROM notification WHERE " + NotificationDownloadDao.userFilter() + " and status_read=2"
                    AppDatabase.open()
                    c = AppDatabase.database.rawQuery(query, null)
                    while (c.moveToNext())
                        tobefixed.add(c.getInt(0))
                    c.close()
                } else {
                    tobefixed.add(notificationId)
                }
                if (tobefixed.size > 0) {
                    // The callback gets the original argument, which is 0 in the bulk case, not
                    // the collected ids.
                    val callback = NotificationReadMarker(dao, notificationId)
                    val path = arrayListOf("2", "notification")
                    // The request body is {"mark_as_read":1,"ids":[...]}, sent to path segments
                    // "2"/"notification".
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("mark_as_read", 1)
                        val jsonArray = JSONArray()
                        for (id in tobefixed) jsonArray.put(id)
                        jsonObject.put("ids", jsonArray)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    try {
                        ApiClient.put(null, path, jsonObject, null, callback)
                    } catch (e: JSONException) {
                        e.message
                        e.fillInStackTrace()
                        PlayerApp.mainHandler
                    }

                }
            }

        }

        @JvmStatic
        fun scheduleNextAlarm() {
            val context = PlayerApp.context!!
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val notifications = NotificationDownloadDao.getUnnotifiedNotifications()
            var nextAlarmTime: Calendar? = null
            // nextAlarmTime tracks the earliest time of all, even past ones. nextFutureTime tracks
            // the earliest time strictly after now.
            var nextFutureTime: Calendar? = null
            val now = Calendar.getInstance()
            for (i in 0 until notifications.size) {
                val notification = notifications[i]
                if (notification.body == null) {
                    NotifBodyWorker.enqueue(context, notification.id)
                } else {
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.MINUTE, -2)
                    try {
                        cal.time = PlayerApp.dateFormat!!.parse(notification.displayDate)
                    } catch (ignored: Exception) {
                    }
                    // Keeps the earliest display time; unparsable dates fall back to two minutes
                    // ago and so win.
                    // Before 9:00, a time already passed is held back until 9:00 today.
                    if (cal.before(now) && now.get(Calendar.HOUR_OF_DAY) < 9) {
                        // For example, at 07:10 a notification timed 06:00 becomes 09:00 today.
                        cal.timeInMillis = now.timeInMillis
                        cal.set(Calendar.HOUR_OF_DAY, 9)
                        cal.set(Calendar.MINUTE, 0)
                        cal.set(Calendar.SECOND, 0)
                        cal.set(Calendar.MILLISECOND, 0)
                    }
                    if (nextAlarmTime == null || nextAlarmTime.after(cal)) nextAlarmTime = cal
                    if (cal.after(now) && (nextFutureTime == null || nextFutureTime.after(cal))) nextFutureTime = cal
                }
            }
            val intent = Intent(context, NotificationReceiver::class.java)
            intent.action = "displayNotification"
            val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            // A fixed request code and action make every call replace or cancel the same single
            // alarm. FLAG_UPDATE_CURRENT keeps that one PendingIntent in use.
            val pi = PendingIntent.getBroadcast(context, 1122, intent, flag or PendingIntent.FLAG_UPDATE_CURRENT)
            if (nextAlarmTime != null) {
                if (nextAlarmTime.after(now)) {
                    // Below M the plain set call is used, so the delivery time is not guaranteed
                    // to be exact.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, nextAlarmTime.timeInMillis, pi)
                    else
                        alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime.timeInMillis, pi)
                } else {
                    // The earliest time has already passed, so the alarm moves to the earliest
                    // future time, if any, and due notifications are shown right away.
                    if (nextFutureTime != null)
                        AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, nextFutureTime.timeInMillis, pi)
                    else
                        alarmManager.cancel(pi)
                    showDueNotifications()
                }
            } else alarmManager.cancel(pi)

        }

        @JvmStatic
        fun rescheduleAfter(id: Int) {
            // Integer.MIN_VALUE skips the id bookkeeping. The stored last id only ever grows,
            // because the larger of the two is kept.
            if (id > Integer.MIN_VALUE) {
                AppSettings.getInstance().run {
                    setNotificationLastId(Math.max(id, notificationLastId))
                }
                // Resets the counter to 0 after the id is recorded, then the alarm is always
                // rescheduled.
                NotificationCounter.instance.update(0)
            }
            scheduleNextAlarm()
        }
    }
}
