/*
 * Startup for the app and a static toolbox for the rest of the code. In the main process, onCreate
 * updates the security provider, registers a screen on/off receiver, runs a native signing check,
 * schedules a background worker, resets some download rows and sets up messaging, icon and upload
 * libraries. Analytics is activated in every process. The companion holds shared mutable state
 * (application context, cached resources, one toast, one progress dialog, resolved directories)
 * and helpers that other classes call. context is assigned only in the main-process branch of
 * onCreate, and most helpers dereference it with !!, so they throw if they run earlier or in
 * another process.
 */
package com.taldedor.player

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.taldedor.player.activity.AvaaActivity
import com.taldedor.player.activity.CloseDialogClickListener
import com.taldedor.player.receivers.WhatsNewsWorker
import com.taldedor.player.utils.AppException
import com.taldedor.player.utils.AppUtils
import com.taldedor.player.utils.PersianUtils
import com.taldedor.player.utils.ScreenStateReceiver
import com.taldedor.player.utils.StartStopListener
import com.taldedor.player.utils.StringUtils
import com.taldedor.player.utils.TelephonyHelper
import com.taldedor.player.utils.UserSession
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.messaging.FirebaseMessaging
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.FontAwesomeModule
import com.library.decrawso.DecRawso
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

import app.callbacks.AppDatabase
import app.callbacks.ListenerWrapper
import crypto.HashUtils
import app.data.db.NotificationDownloadDao
import app.dialog.MessageDialog

import ir.ac.samt.bookreader.R

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import net.gotev.uploadservice.UploadService

@Suppress("NAME_SHADOWING")
class PlayerApp : MultiDexApplication() {

    /**
     * Compares the current process name with the package name, which is the name of an app's
     * default process, so any other process of the app returns false. From Android P on this uses
     * the public Application.getProcessName(). Older versions call the hidden
     * ActivityThread.currentProcessName() by reflection, and any reflection failure is rethrown
     * unchecked. Because onCreate calls this first, such a failure would crash startup.
     */
    fun isMainProcess(): Boolean {
        val packageName = packageName
        var processName: String
        processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            try {
                Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("currentProcessName")
                    .invoke(null) as String
            } catch (e: ClassNotFoundException) {
                throw RuntimeException(e)
            } catch (e: NoSuchMethodException) {
                throw RuntimeException(e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException(e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException(e)
            }
        }
        return packageName == processName
    }

    override fun onCreate() {
        super.onCreate()
        if (isMainProcess()) {
            // Must come first, because the provider install, packageSignature and showLongToast
            // below all read context with !!.
            context = applicationContext
            // The update runs asynchronously through Google Play services, and its outcome is
            // reported later to PlayerAppInstallListener.
            ProviderInstaller.installIfNeededAsync(context!!, PlayerAppInstallListener())
            val pm = context!!.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (pm.isScreenOn) {
                System.currentTimeMillis()
            } else {
                System.currentTimeMillis()
            }
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            // The instance is kept in AppUtils.receiver so that onTerminate can unregister this
            // same object.
            AppUtils.receiver = ScreenStateReceiver()
            context!!.registerReceiver(AppUtils.receiver, filter)
            AppSettings.getInstance()
            PersianUtils.app = this
            // The native library checks the APK signing certificate
            if (!isPackageValid(packageSignature)) {
                // The check runs once per launch. On failure, a long toast is shown and
                // AppMaintenanceTask(0) is posted to run 5000 ms later on this thread's looper.
                showLongToast(R.string.player_err_package_is_not_valid)
                Handler().postDelayed(AppMaintenanceTask(0), 5000)
            }
            // The shared dateFormat keeps ASCII digits and separators whatever the device locale
            // is, because its locale is fixed to Locale.US.
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            // TimeZone.getTimeZone falls back to GMT if it does not recognize the ID.
            dateFormat!!.timeZone = TimeZone.getTimeZone("Iran")
            val context = context!!
            // Runs WhatsNewsWorker every 12 hours, waits 15 seconds before the first run, and runs
            // only while a network connection is available.
            val workRequest = PeriodicWorkRequest.Builder(WhatsNewsWorker::class.java, 12, TimeUnit.HOURS)
                .setInitialDelay(15, TimeUnit.SECONDS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            // The unique name is the app-name string. REPLACE means each launch cancels the
            // existing schedule and enqueues this one, so the 15-second initial delay restarts on
            // every start.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                context.getString(R.string.public_app_name),
                ExistingPeriodicWorkPolicy.REPLACE,
                workRequest
            )
            synchronized(NotificationDownloadDao()) {
                // The database is opened before the update below uses AppDatabase.database.
                AppDatabase.open()
                val values = ContentValues()
                values.put("status", 2)
                // For the current user only, every download row with status 0, 1 or 8 is set to
                // status 2. The user id is passed as a bound string argument, and rows of other
                // users are left unchanged.
                AppDatabase.database.update(
                    "download",
                    values,
                    "(status=0 OR status=1 OR status=8) AND user_id=?",
                    arrayOf("${UserSession.getUserId()}")
                )
            }
            DecRawso.NewInstance(this, Handler(), false)
            Iconify.with(FontAwesomeModule())
            // The upload library uses this namespace, so it must be set before any upload starts.
            UploadService.NAMESPACE = packageName
            // Lets AppCompat inflate vector drawables from resources on older platform versions.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            // The completion listeners are empty, so neither the topic subscription result nor the
            // fetched token is used here.
            FirebaseMessaging.getInstance().subscribeToTopic("public")
                .addOnCompleteListener { }
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { }
        }
        // This block sits outside the main-process check, so every process of the app activates
        // analytics with crash reporting.
        val config = YandexMetricaConfig
            .newConfigBuilder("YOUR_APPMETRICA_API_KEY")
            .withCrashReporting(true)
            .build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
    }

    /**
     * Android calls onTerminate only in emulated environments, so on real devices this cleanup
     * does not run.
     */
    override fun onTerminate() {
        if (isMainProcess()) {
            try {
                context!!.unregisterReceiver(AppUtils.receiver)
            } catch (e: IllegalArgumentException) {
                AppUtils.receiver = null
            }
        }
        super.onTerminate()
    }

    companion object {

        /**
         * Runs when the companion is first initialized, before isPackageValid can be called. A
         * missing library raises UnsatisfiedLinkError at that point.
         */
        init {
            System.loadLibrary("Faraketab")
        }

        /**
         * Holds the application context, not an Activity, so keeping it in a static field does not
         * retain any screen.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField var context: Context? = null
        @JvmStatic
        private external fun isPackageValid(signature: String?): Boolean
        /**
         * Filled lazily by showLongToast and showShortToast the first time either runs.
         */
        @JvmField var resources: Resources? = null
        @JvmField var random: Random? = null
        /**
         * At most one progress dialog is tracked. showProgressDialog creates one only while this
         * is null, and dismissProgressDialog resets it.
         */
        @JvmField var progressDialog: ProgressDialog? = null
        /**
         * A single Toast is reused so that a new message replaces the text of the current one.
         */
        @JvmField var toast: Toast? = null
        /**
         * Computed lazily. The first signer's certificate is hex-encoded with toCharsString,
         * hashed by HashUtils.digest and Base64-encoded. Before API 28 it comes from
         * GET_SIGNATURES, and later from signingInfo.apkContentsSigners. Only index 0 is used when
         * there are several signers. If one of the caught exceptions occurs, the field stays null
         * and the next read tries again.
         */
        @JvmStatic var packageSignature: String? = null
            get() {
                if (field == null) {
                    val packageManager = context!!.packageManager
                    try {
                        field = AppUtils.toBase64String(
                            HashUtils.digest(
                                (if (Build.VERSION.SDK_INT < 28)
                                    packageManager.getPackageInfo(
                                        context!!.packageName,
                                        PackageManager.GET_SIGNATURES
                                    ).signatures!![0]
                                else
                                    packageManager.getPackageInfo(
                                        context!!.packageName,
                                        PackageManager.GET_SIGNING_CERTIFICATES
                                    ).signingInfo!!.apkContentsSigners[0]
                                        ).toCharsString()
                            )
                        )
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    } catch (e: NoSuchProviderException) {
                        e.printStackTrace()
                    }
                }
                return field
            }
        /**
         * Posts work to the main thread from any thread, independent of which looper the caller
         * has.
         */
        @JvmField val mainHandler = Handler(Looper.getMainLooper())
        @JvmField var dateFormat: SimpleDateFormat? = null

        @SuppressLint("HardwareIds", "MissingPermission")
        @JvmStatic fun getDeviceId(): String? {
            val appContext = context
            val helper = TelephonyHelper.instance
            if (helper == null || helper.deviceId == null) {
                TelephonyHelper.instance = TelephonyHelper()
                val telephonyManager = appContext!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Vendor-specific dual-SIM methods are tried first, with fallbacks
                try {
                    TelephonyHelper.instance!!.deviceId = telephonyManager.deviceId
                    TelephonyHelper.instance!!.deviceId =
                        TelephonyHelper.getStringBySlot(appContext, "getDeviceIdGemini", 0)
                    TelephonyHelper.getStringBySlot(appContext, "getDeviceIdGemini", 1)
                } catch (e: Exception) {
                    try {
                        TelephonyHelper.instance!!.deviceId =
                            TelephonyHelper.getStringBySlot(appContext, "getDeviceId", 0)
                        TelephonyHelper.getStringBySlot(appContext, "getDeviceId", 1)
                    } catch (e2: AppException) {
                        try {
                            TelephonyHelper.instance!!.deviceId =
                                TelephonyHelper.getStringBySlot(appContext, "getDeviceIdDs", 0)
                            TelephonyHelper.getStringBySlot(appContext, "getDeviceIdDs", 1)
                        } catch (e3: AppException) {
                        }
                    }
                }
                try {
                    TelephonyHelper.getStringBySlot(appContext, "getNetworkOperatorNameGemini", 0)
                    TelephonyHelper.getStringBySlot(appContext, "getNetworkOperatorNameGemini", 1)
                } catch (e: AppException) {
                    try {
                        TelephonyHelper.getStringBySlot(appContext, "getNetworkOperatorName", 0)
                        TelephonyHelper.getStringBySlot(appContext, "getNetworkOperatorName", 1)
                    } catch (e2: AppException) {
                        try {
                            TelephonyHelper.getStringBySlot(appContext, "getNetworkOperatorNameDs", 0)
                            TelephonyHelper.getStringBySlot(appContext, "getNetworkOperatorNameDs", 1)
                        } catch (e3: AppException) {
                        }
                    }
                }
                telephonyManager.simState
                try {
                    TelephonyHelper.getIntBySlot(appContext, "getSimStateGemini", 0)
                    TelephonyHelper.getIntBySlot(appContext, "getSimStateGemini", 1)
                } catch (e: AppException) {
                    try {
                        TelephonyHelper.getIntBySlot(appContext, "getSimState", 0)
                        TelephonyHelper.getIntBySlot(appContext, "getSimState", 1)
                    } catch (e2: AppException) {
                    }
                }
            }
            val deviceId = TelephonyHelper.instance!!.deviceId
            return if (StringUtils.isEmpty(deviceId)) getAndroidId() else deviceId
        }

        /**
         * Backing cache for samtaDir. While it is null, the next read of samtaDir resolves the
         * location again.
         */
        @JvmField var samtaDirectory: File? = null
        /**
         * Resolution order: the SD card when "check_use_external_memory" is set; then shared
         * storage if mounted and writable, with a legacy "taldedor" folder renamed to "samta";
         * then files/samta if it already exists, else the writable app Downloads directory, else
         * files/samta. The result is cached for the life of the process.
         */
        @JvmStatic val samtaDir: File?
            get() {
                if (samtaDirectory == null) {
                    // Only an SD card path that AppUtils.getSdCardPath actually returns is used.
                    // If it returns null, resolution falls through to shared storage.
                    if ((AppSettings.getInstance().preferences as SharedPreferences).getBoolean("check_use_external_memory", false)) {
                        val directory = AppUtils.getSdCardPath()
                        if (directory != null) samtaDirectory = File("$directory/samta")
                    }
                    if (samtaDirectory == null && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                        val externalStorageDirectory = Environment.getExternalStorageDirectory()
                        if (externalStorageDirectory != null && externalStorageDirectory.canWrite()) {
                            samtaDirectory = File("${Environment.getExternalStorageDirectory()}/samta")
                            File("${Environment.getExternalStorageDirectory()}/taldedor").also { f ->
                                if (f.exists()) f.renameTo(samtaDirectory)
                            }
                        }
                    }
                    if (samtaDirectory == null) {
                        context!!.filesDir.absoluteFile.also {
                            samtaDirectory = File(it, "samta")
                            if (!samtaDirectory!!.exists()) {
                                context!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.also { dir ->
                                    if (dir.canWrite()) samtaDirectory = dir
                                }
                            }
                        }
                    }
                    // Whichever location was chosen is created if absent, so callers can write
                    // into it straight away.
                    if (!samtaDirectory!!.exists()) samtaDirectory!!.mkdirs()
                    val prefs = AppSettings.getInstance().preferences as SharedPreferences
                    // Runs when the resolved path differs from the stored one. A plain rename is
                    // tried first. If that fails, for example across storage volumes, the .Cache
                    // and .images folders are deleted from the old location, and the rest is
                    // copied recursively.
                    if (prefs.getString("faraketab_directory", "") != samtaDirectory!!.absolutePath) {
                        if (!StringUtils.isEmpty(prefs.getString("faraketab_directory", ""))) {
                            File(prefs.getString("faraketab_directory", "")).also { f ->
                                if (f.exists() && f.canRead())
                                    try {
                                        if (!f.renameTo(samtaDirectory)) {
                                            AppUtils.deleteRecursive(File(f, ".Cache"))
                                            AppUtils.deleteRecursive(File(f, ".images"))
                                            if (AppUtils.copyFileRecursive(f, samtaDirectory)) {
                                                // Point stored product paths at the new directory
                                                val newDirectory = samtaDirectory!!
                                                AppDatabase.open()
                                                // Runs only after a successful copy. For example,
                                                // with old path /a/samta and new path /b/samta, a
                                                // row whose path is /a/samta/x becomes /b/samta/x,
                                                // and the LIKE prefix limits the update to rows
                                                // under the old path.
                                                AppDatabase.database.execSQL(
                                                    "UPDATE product SET path = replace( path, ?, ? ) WHERE path LIKE ?",
                                                    arrayOf(
                                                        f.absolutePath,
                                                        newDirectory.absolutePath,
                                                        "${f.absolutePath}%"
                                                    )
                                                )
                                            }
                                        }
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                            }
                        }
                        // The new path is stored even when migration was skipped or failed, so a
                        // given change of location is handled only once. On the first run, when
                        // nothing is stored, this just records the path.
                        AppSettings.getInstance().putPreference(samtaDirectory!!.absolutePath, "faraketab_directory")
                    }
                }
                return samtaDirectory
            }
        /**
         * Checked on every read. An existing images folder inside samtaDir is renamed to .images;
         * otherwise .images is created if missing. Returns the absolute path of .images.
         */
        @JvmStatic val imagesDir: String
            get() {
                val dirPath = samtaDir!!.path
                val oldDir = File("$dirPath/images")
                val imageDir = File("$dirPath/.images")
                if (oldDir.exists()) oldDir.renameTo(imageDir)
                else if (!imageDir.exists()) imageDir.mkdirs()
                return imageDir.absolutePath
            }

        /**
         * imageId is a path without an extension. The .jpg form is returned when that file exists,
         * and the .png form is returned otherwise without checking it exists, e.g. /x/12 gives
         * /x/12.png when /x/12.jpg is absent.
         */
        @JvmStatic fun getImagePath(imageId: String): String {
            return if (File("$imageId.jpg").exists())
                "$imageId.jpg"
            else
                "$imageId.png"
        }
        @JvmField var cacheDirectory: File? = null
        /**
         * Prefers the external cache directory and falls back to internal cache when it is absent
         * or not writable. Returns null and caches nothing while context is unset. The JvmName
         * keeps the static getter from colliding with the inherited Context.getCacheDir().
         */
        @JvmStatic @get:JvmName("getCacheDirectory") val cacheDir: File?
            get() {
                if (cacheDirectory == null && context != null) {
                    cacheDirectory = context!!.externalCacheDir
                    if (cacheDirectory == null || !cacheDirectory!!.canWrite()) {
                        cacheDirectory = context!!.cacheDir
                    }
                }
                return cacheDirectory
            }
        @JvmField var tempDirectory: File? = null
        /**
         * Not cached: each read uses the email stored in UserSession preferences, or "Guest" when
         * it is empty, so switching users changes the result. The directory is created on demand.
         */
        @JvmStatic val userDir: File?
            get() {
                val userDir = File(samtaDir!!.path + "/" +
                        if (UserSession.getPreferences().getString("email", "") != "") UserSession.getPreferences()
                            .getString("email", "") else "Guest")
                if (!userDir.exists()) userDir.mkdirs()
                return userDir
            }

        @JvmStatic fun executeAsync(listener: StartStopListener?, _task: Runnable?, doneTask: Runnable?) {
            ProgressRunnableTask(listener, _task, doneTask)
                .execute()
        }

        /**
         * Shows a dialog whose single positive button closes it, and returns the dialog so that
         * callers can change it further.
         */
        @JvmStatic fun showConfirmDialog(activity: Activity, title: String?, msg: String?): MessageDialog {
            val messageDialog = MessageDialog(activity, title, msg)
            messageDialog.setButtonFromResource(DialogInterface.BUTTON_POSITIVE,
                R.string.public_lbl_confirm,
                CloseDialogClickListener(messageDialog)
            )
            messageDialog.showRegular()
            return messageDialog
        }

        @JvmStatic fun hideKeyboard(activity: Activity) {
            try {
                val v = activity.window.decorView
                // Without a decor view there is no window token to pass to the input method
                // manager, so the window's soft input mode is set to always hidden instead.
                if (v == null) {
                    activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    return
                }
                val imm = activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            } catch (e: NullPointerException) {
                e.message
                e.fillInStackTrace()

            }
        }

        @JvmStatic fun createWaitDialog(context: Activity): ListenerWrapper {
            return ListenerWrapper(2, context, context.getString(R.string.public_lbl_wait))
        }

        @SuppressLint("HardwareIds")
        @JvmStatic fun getAndroidId(): String {
            // Returns an empty string rather than null when the setting is missing.
            return Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }

        @JvmStatic fun showProgressDialog(activity: Activity, title: String) {
            // Shows nothing when a dialog is already tracked, or when the activity is not a live
            // AvaaActivity. Exceptions while showing are swallowed.
            if (progressDialog == null && activity is AvaaActivity && !activity.isDestroyed)
                try {
                    progressDialog = ProgressDialog.show(activity, "", title)
                    PersianUtils.applyDefaultFont(progressDialog!!.window!!.decorView)
                } catch (e: Exception) {
                }
        }

        @JvmStatic fun dismissProgressDialog(activity: Activity?) {
            if (progressDialog != null && activity is AvaaActivity && !activity.isDestroyed)
                try {
                    progressDialog!!.dismiss()
                } catch (e: Exception) {
                }
            // Cleared in every case, even when the dismiss was skipped, so that a later
            // showProgressDialog can create a fresh dialog.
            progressDialog = null
        }

        /**
         * The first call builds the toast through PersianUtils.makeToast. Later calls reshape the
         * new text, set the duration and show the same instance again. showTime is expected to be
         * Toast.LENGTH_SHORT or LENGTH_LONG.
         */
        @JvmStatic fun showToast(showTime: Int, message: String) {
            if (toast == null)
                toast = PersianUtils.makeToast(context!!, message, showTime)
            else {
                toast!!.setText(PersianUtils.reshapeText(message))
                toast!!.duration = showTime
                toast!!.show()
            }
        }

        @JvmStatic fun showLongToast(messageId: Int) {
            // Resources are cached on first use and then shared with showShortToast.
            if (resources == null) resources = context!!.resources
            showToast(Toast.LENGTH_LONG, resources!!.getText(messageId) as String)
        }

        @JvmStatic fun showShortToast(messageId: Int) {
            if (resources == null) resources = context!!.resources
            showToast(Toast.LENGTH_SHORT, resources!!.getText(messageId) as String)
        }

    }

}
