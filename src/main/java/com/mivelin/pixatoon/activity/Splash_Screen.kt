/*
 * Decides what follows the splash layout. When AdIds reports ads enabled, it posts the package
 * name to the ad-id endpoint, stores six ids from the JSON reply in AdIds' class-level fields, and
 * then reads the published version name from the store page. A newer published version brings up a
 * blocking update dialog. Otherwise, or when no version is found, it shows the "Splash" ad, whose
 * callback in adListener opens DashboardActivity, or it opens the dashboard directly. A failed
 * request runs FallbackVersionCheckTask, which never shows the ad. onCreate sets currentVersion
 * before any of this starts.
 */
package com.mivelin.pixatoon.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.mivelin.pixatoon.config.AdIds
import com.mivelin.pixatoon.listener.AdActionListener
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.android.volley.toolbox.StringRequest
import com.photoseff.effects.R
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup
import java.io.IOException

class Splash_Screen : AppCompatActivity() {

    /**
     * Built in onCreate with adListener; the ad path and the isAdEnabled checks in every branch
     * read it.
     */
    lateinit var adManager: AdIds

    /**
     * Leaves the splash through the ad path: an action on element "Splash" opens the dashboard and
     * finishes the splash, so Back cannot return to it. onCreate also calls this directly when ads
     * are disabled.
     */
    private var adListener: AdActionListener = object : AdActionListener {
        override fun onAdAction(result: Int, element: String, id: String) {
            if (element.equals("Splash", ignoreCase = true)) {
                val intent = Intent(this@Splash_Screen, DashboardActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Stays null if the package lookup fails. Both onPostExecute methods need it non-null and
     * made of dot-separated numbers whenever an online version is found.
     */
    private var currentVersion: String? = null
    /**
     * Assigned each time an update dialog is built, so they hold only the latest dialog's buttons.
     */
    private lateinit var yesButton: Button
    private lateinit var noButton: Button

    /**
     * Called only from onCreate, and only when ads are enabled.
     */
    private fun fetchAdIds(){
        // The base URL from AppConfig plus a fixed path; the request is a form POST whose only
        // field is pkg_name.
        val adIdsUrl = AppConfig.getBaseUrl() + "iapeqeoyeeeanfwgow"

        val stringRequest = object : StringRequest(Request.Method.POST, adIdsUrl,
            Response.Listener { response ->

                Log.e("getadsIDcallingAPI", "response  ::  $response")

                try {

                    val jsonObj = JSONObject(response)

                    // getString throws JSONException when a key is absent, so a reply missing any
                    // of these six keys goes to the catch block. Ids assigned before the missing
                    // key keep their new values.
                    AdIds.fbBannerId =  jsonObj.getString("fbBanner")
                    AdIds.fbInterstitialId = jsonObj.getString("fbInterstial")
                    AdIds.bannerId = jsonObj.getString("banner")
                    AdIds.interstitialId = jsonObj.getString("interstial")
                    AdIds.nativeId = jsonObj.getString("native")
                    AdIds.subscribeId = jsonObj.getString("subscribe")

                    // The version check starts only after all six ids are stored.
                    VersionCheckTask().execute()


                } catch (ex: JSONException) {
                    ex.printStackTrace()

                    // After a bad reply the version check is skipped, and the splash moves on at
                    // once to the ad or the dashboard.
                    if(!adManager.isAdEnabled(applicationContext)){
                        val intent = Intent(this@Splash_Screen, DashboardActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    else adManager.showAd(0, "Splash", "0")
                }

            }, Response.ErrorListener {
                // A network or server error still runs the version check, through the variant that
                // opens the dashboard without an ad.
                FallbackVersionCheckTask().execute()
            }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["pkg_name"] = packageName

                return params
            }
        }

        // A new request queue is created on every call and stopped once its one request finishes.
        Volley.newRequestQueue(this@Splash_Screen).apply { addRequestFinishedListener<String> { stop() } }.add(stringRequest)

    }
    private inner class VersionCheckTask : AsyncTask<Void, String, String>() {

        /**
         * Runs off the main thread; the 30000 ms timeout limits how long connecting to and reading
         * the store page may take.
         */
        override fun doInBackground(vararg voids: Void): String? {
            var newVersion: String? = null
            try {
                val doc = Jsoup
                    .connect(AppConfig.getStoreUrl() + "$packageName&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                if (doc != null) {
                    // Takes the text of every sibling of every element whose own text contains
                    // "Current Version". Each assignment overwrites the previous one, so the last
                    // sibling of the last match wins. No match, or an IOException, returns null.
                    for (element in doc.getElementsContainingOwnText("Current Version")) {
                        if (element.siblingElements() != null) {
                            for (ownTxt in element.siblingElements()) {
                                newVersion = ownTxt.text()
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return newVersion

        }

        /**
         * Runs on the main thread, which lets it show the dialog or start an activity.
         */
        override fun onPostExecute(onlineVersion: String?) {
            super.onPostExecute(onlineVersion)
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                // Versions are compared part by part, so "1.10" is newer than "1.9" and "1.2.3"
                // reads as three parts.
                if (isOlder(currentVersion!!, onlineVersion)) {
                    val inflater = layoutInflater
                    val CustomDialogView = inflater.inflate(R.layout.dialogtitel, null)

                    noButton = CustomDialogView.findViewById(R.id.btnno)
                    yesButton = CustomDialogView.findViewById(R.id.btnyes)

                    val builder = AlertDialog.Builder(this@Splash_Screen)
                    builder.setView(CustomDialogView)
                    // Cannot be cancelled, so Back and outside touches do not skip the update
                    // prompt; only its two buttons end it.
                    builder.setCancelable(false)
                    val dialog = builder.create()
                    dialog.show()

                    noButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            dialog.dismiss()
                            finish()
                            finishAffinity()
                            // After the activities are finished, System.exit(0) also ends the
                            // process.
                            System.exit(0)

                        }
                    })

                    yesButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            dialog.dismiss()
                            // The splash is not finished here, so it stays under the store screen.
                            // If no app handles market links, openStorePage opens the web store
                            // page instead.
                            try { startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$packageName")
                                )
                            ) } catch (e: ActivityNotFoundException) { openStorePage() }
                        }
                    })

                } else {
                    // The installed version is current or newer, so this takes the same exit as
                    // the no-version case below.
                    if(adManager.isAdEnabled(applicationContext)) adManager.showAd(0, "Splash", "0")
                    else {
                        val intent = Intent(this@Splash_Screen, DashboardActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }
            else {
                if(adManager.isAdEnabled(applicationContext)) adManager.showAd(0, "Splash", "0")
                else{
                    val intent = Intent(this@Splash_Screen, DashboardActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            // Logged in every branch, after navigation has already started.
            Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion)


        }
    }

     /**
      * Does the same page read and update dialog as VersionCheckTask. It differs only when no
      * update is needed: it opens the dashboard directly with a fade and never shows the Splash
      * ad.
      */
     private inner class FallbackVersionCheckTask : AsyncTask<Void, String, String>() {

        override fun doInBackground(vararg voids: Void): String? {
            var newVersion: String? = null
            try {
                val doc = Jsoup
                    .connect(AppConfig.getStoreUrl() + "$packageName&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                if (doc != null) {
                    for (element in doc.getElementsContainingOwnText("Current Version")) {
                        if (element.siblingElements() != null) {
                            for (ownTxt in element.siblingElements()) {
                                newVersion = ownTxt.text()
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return newVersion

        }

        override fun onPostExecute(onlineVersion: String?) {
            super.onPostExecute(onlineVersion)
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                if (isOlder(currentVersion!!, onlineVersion)) {
                    val inflater = layoutInflater
                    val CustomDialogView = inflater.inflate(R.layout.dialogtitel, null)

                    noButton = CustomDialogView.findViewById(R.id.btnno)
                    yesButton = CustomDialogView.findViewById(R.id.btnyes)

                    val builder = AlertDialog.Builder(this@Splash_Screen)
                    builder.setView(CustomDialogView)
                    builder.setCancelable(false)
                    val dialog = builder.create()
                    dialog.show()

                    noButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            dialog.dismiss()
                            finish()
                            finishAffinity()
                            System.exit(0)

                        }
                    })

                    yesButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            dialog.dismiss()
                            try { startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$packageName")
                                )
                            ) } catch (e: ActivityNotFoundException) { openStorePage() }
                        }
                    })

                } else {
                    val intent = Intent(this@Splash_Screen, DashboardActivity::class.java)
                    startActivity(intent)
                    finish()
                    // Called right after finish, so the fade animations apply to leaving the
                    // splash.
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
               }
            }
            else {
                val intent = Intent(this@Splash_Screen, DashboardActivity::class.java)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
             }

            Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion)


        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_splash)

       try {
            // Flags 0 is enough because only versionName is read.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            currentVersion = pInfo.versionName
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }

        adManager = AdIds(this@Splash_Screen, adListener)
        // When ads are disabled, the id request and the version check are skipped and the
        // dashboard opens.
        if(adManager.isAdEnabled(applicationContext)) fetchAdIds()
        else adListener.onAdAction(0, "Splash", "0")
    }

    /** Without a store app, the update opens the store page that the version check reads. */
    private fun openStorePage() =
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getStoreUrl() + packageName)))

    /** Compares dotted versions part by part; a missing part counts as 0. */
    private fun isOlder(current: String, online: String): Boolean {
        // Example: current "2.0" and online "2" give [2, 0] and [2]. At index 1, 0 is compared
        // with the padded 0, so the result is false. Current "1.2" against "1.2.1" compares 0 with
        // 1 at index 2 and returns true.
        val mine = current.split(".").map { it.toInt() }
        val theirs = online.split(".").map { it.toInt() }
        for (i in 0 until maxOf(mine.size, theirs.size)) {
            val diff = mine.getOrElse(i) { 0 } - theirs.getOrElse(i) { 0 }
            // The first differing part decides. Equal lists fall through to false, so the same
            // version never counts as older.
            if (diff != 0) return diff < 0
        }
        return false
    }


}
