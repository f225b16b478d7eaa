/*
 * Stores the player's settings in one private SharedPreferences file, exposing typed getters with
 * defaults and a putPreference writer. Some getters write a default on first read: country,
 * language, viewer_id and first_referrer are each stored once and then read back. The user agent
 * is built once and kept in cachedUserAgent. The three Any fields change role with the
 * constructor: getInstance fills them with a Context, SharedPreferences and the agent string. The
 * response handlers cast them to LoadCallback, LocalProduct and StartStopListener, and the search
 * constructor puts a SearchSource and a listener list in them. The preference getters work only on
 * an instance built by getInstance, and PlayerApp.context must be set before its first call.
 */
package com.taldedor.player

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import com.taldedor.player.data_access.structure.Content
import com.taldedor.player.data_access.structure.FloatingLocation
import com.taldedor.player.data_access.structure.LocalProduct
import com.taldedor.player.data_access.structure.ShopContent
import com.taldedor.player.utils.AppUtils
import com.taldedor.player.utils.StartStopListener
import com.taldedor.player.utils.UserSession
import com.google.gson.Gson
import ir.ac.samt.bookreader.R
import java.io.File
import java.util.ArrayList
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import app.net.ApiResponseListener
import app.net.LoadCallback
import app.net.ShopApi
import search.SearchListener
import search.SearchSource

class AppSettings : ApiResponseListener {

    companion object {
        /**
         * Read by readingBackground: while true, the reading background is Black_Reading whatever
         * the night mode flag says.
         */
        @JvmField
        var useDefaultTheme = true

        /**
         * Filled lazily by getInstance and public, so setting it to null makes the next
         * getInstance call build and bind a fresh object.
         */
        @JvmField
        var instance: AppSettings? = null

        @JvmField
        var altInstance: AppSettings? = null

        @JvmStatic
        fun getInstance(): AppSettings {
            // The class lock makes concurrent first calls build only one shared instance. That
            // instance binds the private preferences file and PlayerApp.context!!.
            synchronized(AppSettings::class.java) {
                if (instance == null) {
                    val tempContext = PlayerApp.context!!
                    val settings = AppSettings()
                    // A null value here makes userAgent build the string on its first read.
                    settings.cachedUserAgent = null
                    if (settings.preferences == null) {
                        settings.preferences = tempContext.getSharedPreferences("com.taldedor.taldedor",
                            Context.MODE_PRIVATE)
                    }
                    settings.context = tempContext
                    instance = settings
                }
                return instance!!
            }
        }

        /**
         * Creates the Embeds directory if it is missing, but not the returned file. For example,
         * "a.pdf" gives "<PlayerApp.samtaDir!! path>/Embeds/a.pdf".
         */
        @JvmStatic
        fun getEmbedFile(name: String): File {
            val builder = StringBuilder()
            var path = PlayerApp.samtaDir!!.path
            path += "/Embeds"
            var dir = File(path)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            builder.append(dir.path)
            builder.append("/")
            builder.append(name)
            return File(builder.toString())
        }
    }

    /**
     * Holds a Context in the getInstance object, a SearchSource from the search constructor, and
     * must be a LoadCallback for requestCompleted and requestFailed.
     */
    @JvmField
    var context: Any? = null

    /**
     * Holds SharedPreferences for every preference getter, an ArrayList of SearchListener for
     * addListener, and must be a LocalProduct for requestCompleted.
     */
    @JvmField
    var preferences: Any? = null

    /**
     * Caches the user agent String in the shared object; requestCompleted instead casts it to
     * StartStopListener.
     */
    @JvmField
    var cachedUserAgent: Any? = null

    constructor(context: Any?, preferences: Any?, cachedUserAgent: Any?) {
        this.context = context
        this.preferences = preferences
        this.cachedUserAgent = cachedUserAgent
    }

    /**
     * An object built this way only supports addListener; any preference getter would throw
     * ClassCastException, since preferences is a list.
     */
    constructor(source: SearchSource) {
        cachedUserAgent = null
        preferences = ArrayList<SearchListener>()
        context = source
    }

    constructor()

    /**
     * Gives an empty string when shop_id was never written.
     */
    val shopId: String?
        get() = (preferences as SharedPreferences).getString("shop_id", "")

    val isCustomLanguageThree: Boolean
        get() = 3 == this.language

    val isCustomLanguageGroup: Boolean
        get() {
            val language = this.language
            return language == 1 || language == 2
        }

    val country: CountryCode
        get() {
            val prefs = (preferences as SharedPreferences)
            // Detection runs only while no country is stored. A failed SIM lookup stores nothing,
            // so the next read tries again.
            if (!prefs.contains("app_country")) {
                val fingerprint = Build.FINGERPRINT
                val hardware = Build.HARDWARE
                if (fingerprint != null && (fingerprint.contains("generic") || fingerprint.contains("vbox"))
                    || "ranchu" == hardware || "goldfish" == hardware
                    || "sdk_gphone64_x86_64" == Build.PRODUCT
                    || "emulator" == Build.MODEL
                ) {
                    // Emulator.
                    this.putPreference(100, "app_country")
                } else {
                    val context = PlayerApp.context!!
                    val tel = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                    // Resolve the country from the network operator code.
                    if (tel.simState == TelephonyManager.SIM_STATE_READY) {
                        val code = tel.networkOperator
                        if (code != null) {
                            val plmnList = context.resources.getStringArray(R.array.mobileCountryCode)
                            val plmnCountry = context.resources.getStringArray(R.array.mobileCountries)
                            // The first matching prefix in array order wins. mobileCountries[i]
                            // must name a CountryCode constant, or valueOf throws
                            // IllegalArgumentException.
                            for (i in plmnList.indices) if (code.startsWith(plmnList[i])) {
                                this.putPreference(CountryCode.valueOf(plmnCountry[i]).ordinal, "app_country")
                                break
                            }
                        }
                    }
                }
            }
            // Falls back to ordinal 100, the same value stored for emulators, while detection has
            // found nothing.
            val index = prefs.getInt("app_country", 100)
            // Keeps one values() array so each read does not clone a new one.
            if (CountryCode.cachedValues == null) {
                CountryCode.cachedValues = CountryCode.values()
            }
            return CountryCode.cachedValues[index]
        }

    val nightModeBackground: Int
        get() {
            val context = this.context as Context
            return if (isNightMode) context.resources.getColor(R.color.Black_Reading) else
                context.resources.getColor(R.color.White_Reading)
        }

    val isNightMode: Boolean
        get() = (preferences as SharedPreferences).getBoolean("nightMode", false)

    val readingBackground: Int
        get() {
            val context = this.context as Context
            // Returns White_Reading only when useDefaultTheme is false and night mode is on; in
            // every other case it returns Black_Reading.
            return if (!useDefaultTheme && isNightMode) {
                context.resources.getColor(R.color.White_Reading)
            } else
                context.resources.getColor(R.color.Black_Reading)
        }

    val currency: String?
        get() {
            val context = this.context as Context
            // A missing id reads as -1, so an unset, zero or negative currency_id always shows the
            // localized label rather than the stored name.
            return if ((preferences as SharedPreferences).getInt("currency_id", -1) <= 0)
                context.getString(R.string.payment_lbl_currency)
            else
                (preferences as SharedPreferences).getString("currency", context.getString(R.string.payment_lbl_currency))
        }

    val fontFamily: String?
        get() = (preferences as SharedPreferences).getString("fontFamily", "IRANYekanMobileRegular.ttf")

    /**
     * The key has the user id appended, so each user keeps a separate value; setNotificationLastId
     * builds the same key.
     */
    val notificationLastId: Int
        get() = (preferences as SharedPreferences).getInt("notificationLastId" + UserSession.getUserId(), -1)

    val firstReferrer: String?
        get() {
            val prefs = (preferences as SharedPreferences)
            // An empty value is stored on first read, so contains() is true from then on and later
            // reads return whatever has been stored since.
            if (!prefs.contains("first_referrer")) {
                if ("1" == shopId) {
                    putPreference("", "first_referrer")
                } else {
                    putPreference("", "first_referrer")
                }
            }
            return prefs.getString("first_referrer", "")
        }

    val viewerId: String?
        get() {
            val prefs = (preferences as SharedPreferences)
            // Picked once, from the shop_id at that moment: shop "1" stores "1" and any other shop
            // stores "18". A later change of shop_id does not change it.
            if (!prefs.contains("viewer_id")) {
                if ("1" == shopId) {
                    putPreference("1", "viewer_id")
                } else {
                    putPreference("18", "viewer_id")
                }
            }
            return prefs.getString("viewer_id", "18")
        }

    val language: Int
        get() {
            val prefs = (preferences as SharedPreferences)
            if (!prefs.contains("app_language")) {
                // Pick the default language from the detected country.
                val configIndex: Int
                // These cases match CountryCode ordinals, so reordering that enum's constants
                // silently changes the default language chosen for each country.
                when (this.country.ordinal) {
                    83 -> configIndex = 1
                    100 -> configIndex = 1
                    86, 87, 88, 89, 90, 91, 92, 93 -> configIndex = 2
                    146, 147, 148, 149, 150 -> configIndex = 2
                    178 -> configIndex = 2
                    95, 96, 97 -> configIndex = 2
                    else -> configIndex = 3
                }
                // The stored int is later used as an index into the cached array at the return, so
                // the getter returns that array element, not the stored int.
                putPreference(q.EnumCodes.ordinalOf(configIndex), "app_language")
            }

            val index = prefs.getInt("app_language", 0)
            if (android.support.v4.media.a_2.a == null) {
                android.support.v4.media.a_2.a = q.EnumCodes.codes(3)
            }
            return android.support.v4.media.a_2.a[index]
        }

    val floatingLocation: FloatingLocation?
        get() {
            // A missing or empty entry gives null. Other text goes to Gson, which throws
            // JsonSyntaxException on malformed JSON.
            val locationPref = (preferences as SharedPreferences).getString("floating_location", "")
            if (locationPref == "")
                return null
            else
                return Gson().fromJson(locationPref, FloatingLocation::class.java)
        }

    /**
     * The stored size is in dp (default 18) and is converted to pixels on every read, so it
     * follows the screen density.
     */
    val fontSize: Int
        get() = AppUtils.dpToPxDefault((preferences as SharedPreferences).getInt("fontSize", 18))

    val version: Int
        get() {
            val context = this.context as Context
            return try {
                // Reads this package's own versionCode; the catch makes the result 0 if the
                // package info lookup fails.
                context.packageManager.getPackageInfo(context.getPackageName(), 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.message
                e.fillInStackTrace()
                PlayerApp.mainHandler
                0
            }

        }

    val userAgent: String
        get() {
            // Built once per object, so the network type and referrer captured on the first read
            // stay fixed until cachedUserAgent is cleared.
            if (this.cachedUserAgent == null) {
                val locale = Locale.ENGLISH
                val tempContext = PlayerApp.context!!
                // Screen layout size classes 3 and above (large, xlarge) report "tablet"; small
                // and normal report "phone".
                val type = if ((tempContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= 3) "tablet" else "phone"
                val manufacturerName = Build.MANUFACTURER
                var model = Build.MODEL
                if (model.startsWith(manufacturerName)) {
                    // Removes a repeated maker prefix: MANUFACTURER "samsung" with MODEL "samsung
                    // SM-A1" gives " SM-A1", leading space kept.
                    model = model.substring(manufacturerName.length)
                }
                val sdkVersion = Build.VERSION.SDK_INT
                val manager = PlayerApp.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                this.cachedUserAgent = "os:Android;type:" + type + ";viewer:" + manufacturerName + ";viewer_version:" + model + ";os_version:" + sdkVersion + ";network:" + (if (manager != null && manager.activeNetworkInfo != null) manager.activeNetworkInfo!!.typeName else "dc") + ";player_version:" + AppSettings.getInstance().version + ";referrer:" + AppSettings.getInstance().firstReferrer
            }
            return this.cachedUserAgent as String
        }


    /**
     * A null referrer returns the cached agent unchanged. Otherwise everything after the last
     * "referrer:" is replaced, which works because referrer is the final field.
     */
    fun getUserAgentWithReferrer(referrer: String?): String {
        val userAgent = this.userAgent
        return if (referrer == null)
            userAgent
        else {
            // All-digit referrers get a "user-" prefix: "42" yields "referrer:user-42", while
            // "shopA" yields "referrer:shopA".
            val shopId = if (referrer.matches("\\d+".toRegex())) "user-" + referrer else referrer
            userAgent.substring(0, userAgent.lastIndexOf("referrer:")) + "referrer:$shopId"
        }
    }

    /**
     * Parses the "data" object and caches the result under the product's contentId before any
     * callback runs. A logged-in session gets onSuccess at once, and a logged-out one triggers a
     * second content request. A null parse result reports the response's "msg". A missing "data"
     * or "msg" throws JSONException, which is passed to onError.
     */
    override fun requestCompleted(response: JSONObject) {
        val callback = this.context as LoadCallback
        try {
            val content: Content? = ShopContent.parse(response.getJSONObject("data"))
            if (content != null) {
                ShopApi.contentCache.put((this.preferences as LocalProduct).contentId, content)
                if (!UserSession.isLoggedOut()) {
                    callback.onSuccess(content)
                    return
                }
                ShopApi.requestContent(this.cachedUserAgent as StartStopListener, content.id,
                    x1.ContentReloadListener(8, this, content))
                return
            }
            callback.onError(response.getString("msg"))
        } catch (e: JSONException) {
            callback.onError(e.localizedMessage)
        }
    }

    /**
     * The error code is dropped; only the message reaches the callback.
     */
    override fun requestFailed(code: Int, message: String?) {
        (this.context as LoadCallback).onError(message)
    }

    fun setBrightness(brightness: Int) {
        // Skips the disk write when the value is unchanged; an unset brightness reads as -1.
        if (getBrightness() != brightness)
            this.putPreference(brightness, "brightness")
    }

    fun getBrightness(): Int {
        return (preferences as SharedPreferences).getInt("brightness", -1)
    }


    fun setNotificationLastId(lastId: Int) {
        val key = "notificationLastId" + UserSession.getUserId()
        this.putPreference(lastId, key)
    }


    /**
     * Accepts String, Int, Float, Long and Boolean and throws IllegalArgumentException for any
     * other type. Each call opens its own editor and commits synchronously on the calling thread,
     * so n calls mean n separate writes.
     */
    fun putPreference(value: Any, prefName: String) {
        val editor = (preferences as SharedPreferences).edit()
        when (value) {
            is String -> {
                editor.putString(prefName, value as String)
            }
            is Int -> {
                editor.putInt(prefName, value as Int)
            }
            is Float -> {
                editor.putFloat(prefName, value as Float)
            }
            is Long -> {
                editor.putLong(prefName, value as Long)
            }
            is Boolean -> {
                editor.putBoolean(prefName, value as Boolean)
            }
            else -> throw IllegalArgumentException("Unsupported type: " + value::class.java.simpleName)
        }
        editor.commit()
    }

    fun addListener(listener: SearchListener) {
        @Suppress("UNCHECKED_CAST")
        (this.preferences as ArrayList<SearchListener>).add(listener)
    }
}
