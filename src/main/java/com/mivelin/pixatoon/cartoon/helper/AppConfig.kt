/*
 * Process-wide static state in one companion: server URLs read from system properties,
 * connectivity and VPN checks, an HMAC signature helper, the device id and the fields of the last
 * chosen task. appKey stays empty until a StartupTask is built, and isLoadingBlocked stays false
 * until one finishes.
 */
package com.mivelin.pixatoon.cartoon.helper

import android.content.Context
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.widget.TextView
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * App-wide settings and state: server URLs, network and VPN checks, the request signature, the
 * device id and the task last tapped in BonusTask.
 */
@Suppress("DEPRECATION")
class AppConfig {
    /**
     * Lives on the single instance, not in the companion; HomeTest switches it on and back off.
     */
    var adEnabled = false

    companion object {
        val instance = AppConfig()

        @JvmField
        var adShown = false

        private var loadingBlocked = false
        private var packageKey = ""
        private var storedDeviceId: String? = null

        /**
         * One shared slot per task value, all null until set; each set overwrites, and
         * ElevationAct reads name, text and url from here.
         */
        private var taskSeconds: String? = null
        private var taskUrl: String? = null
        private var taskTitle: String? = null
        private var taskOnValue: String? = null
        private var taskAds: String? = null
        private var taskLevel: String? = null
        private var taskText: String? = null
        private var taskAdsType: String? = null
        private var taskAppSize: String? = null

        @JvmStatic
        fun getBaseUrl(): String = System.getProperty("pixatoon.baseUrl", "http://localhost:8080/")

        fun getStoreUrl(): String =
            System.getProperty("pixatoon.storeUrl", "https://play.google.com/store/apps/details?id=")

        fun getLoginEndpoint() = "login"

        fun getRegisterEndpoint() = "register"

        fun getTaskListEndpoint() = "tasklist"

        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Uses the deprecated NetworkInfo API; no active network gives null and so false.
            return manager.activeNetworkInfo?.isConnected == true
        }

        fun isLoadingBlocked(): Boolean = loadingBlocked

        fun createSignature(value: String, key: String): String {
            // Worked case: 32 MAC bytes become 64 lowercase hex digits, a byte of -1 giving ff and
            // 10 giving 0a. An empty key makes SecretKeySpec throw.
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
            return mac.doFinal(value.toByteArray()).joinToString("") { "%02x".format(it) }
        }

        fun saveDeviceId(id: String?) {
            storedDeviceId = id
        }

        /**
         * Gives an empty string while no id is saved or after saving null.
         */
        fun getDeviceId(): String = storedDeviceId ?: ""

        fun applyFont(view: TextView, context: Context) {
            view.typeface = Typeface.SANS_SERIF
        }

        fun appKey(): String = packageKey

        fun setSeconds(value: String?) {
            taskSeconds = value
        }

        fun setUrl(value: String?) {
            taskUrl = value
        }

        fun setTaskName(value: String?) {
            taskTitle = value
        }

        fun setTaskOn(value: String?) {
            taskOnValue = value
        }

        fun setAdsTask(value: String?) {
            taskAds = value
        }

        fun setLevelNo(value: String?) {
            taskLevel = value
        }

        fun setTaskString(value: String?) {
            taskText = value
        }

        fun setAdsType(value: String?) {
            taskAdsType = value
        }

        fun setAppSize(value: String?) {
            taskAppSize = value
        }

        fun getAdsTask(): String? = taskAds

        fun getAdsType(): String? = taskAdsType

        fun getSeconds(): String? = taskSeconds

        fun getUrl(): String? = taskUrl

        fun getTaskName(): String? = taskTitle

        fun getTaskOn(): String? = taskOnValue

        fun getLevelNo(): String? = taskLevel

        fun getTaskString(): String? = taskText

        fun getAppSize(): String? = taskAppSize
    }

    /**
     * Checks off the main thread whether the active network goes through a VPN and records the
     * result for isLoadingBlocked(); records the package name for appKey().
     */
    class StartupTask(context: Context) : AsyncTask<Void, Void, Boolean>() {
        /**
         * Only the application context is kept, so the background work holds no activity.
         */
        private val appContext = context.applicationContext

        init {
            // Set in the constructor, on the calling thread, so appKey is ready before the
            // background check even starts.
            packageKey = context.packageName
        }

        override fun doInBackground(vararg params: Void?): Boolean {
            val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            // No capabilities, as with no active network, counts as no VPN.
            return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }

        override fun onPostExecute(result: Boolean?) {
            // Runs on the main thread after the check; a null result counts as false.
            loadingBlocked = result == true
        }
    }
}
