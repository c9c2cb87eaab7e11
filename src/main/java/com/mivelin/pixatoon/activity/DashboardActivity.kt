/*
 * Serves as the app's home screen: it requests camera and storage permissions, loads a banner, and
 * wires five buttons that open other screens, the store app or a share sheet. The More and Album
 * buttons do not navigate by themselves; they call AdIds.showAd with an element string, and the
 * adListener given to AdIds in onCreate opens the screen that matches that string. Start shows an
 * interstitial when one is ready and then opens MainActivity. Back is replaced by an exit dialog,
 * and a refused permission closes the screen.
 */
package com.mivelin.pixatoon.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.mivelin.pixatoon.cartoon.activity.LoginActivity
import com.mivelin.pixatoon.cartoon.helper.UserSession
import androidx.core.content.ContextCompat
import com.mivelin.pixatoon.config.AdIds
import com.mivelin.pixatoon.interstitial.InterstitialHelper
import com.mivelin.pixatoon.listener.AdActionListener
import com.photoseff.effects.R

class DashboardActivity : Activity() {

    /**
     * Built in onCreate with adListener; it must be assigned before setupClickListeners runs,
     * because that method loads the banner through it at once.
     */
    lateinit var adManager: AdIds
    private lateinit var adsLayout : LinearLayout
    private lateinit var rateLayout : RelativeLayout
    private lateinit var startLayout : RelativeLayout
    private lateinit var albumLayout : RelativeLayout
    /**
     * Read only when Share is tapped, to decide whether the shared text starts with the user's
     * referral code.
     */
    lateinit var referralHelper: UserSession

    /**
     * Routes by the element string, ignoring case: "more" opens LoginActivity and "album" opens
     * CloneAlbumActivity. result and id are not read, and any other element does nothing. The More
     * and Album clicks below pass exactly these strings to showAd.
     */
    private var adListener: AdActionListener = object : AdActionListener {
        override fun onAdAction(result: Int, element: String, id: String) {

            val navIntent : Intent?

            if (element.equals("more", ignoreCase = true)) {

                navIntent = Intent(applicationContext, LoginActivity::class.java)
                    startActivity(navIntent)

            }
            else if (element.equals("album", ignoreCase = true)) {
                navIntent = Intent(applicationContext, CloneAlbumActivity::class.java)
                startActivity(navIntent)
            }
        }
    }

    /**
     * Finds each button and attaches its handler; setContentView must already have run, and
     * adManager and referralHelper must already be assigned.
     */
    private fun setupClickListeners(){
        //More Button
        adsLayout = findViewById(R.id.rl_ads)
        adManager.loadBanner(adsLayout)

        findViewById<RelativeLayout>(R.id.txt_more).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {

                adManager.showAd(0, "more", "0")

            }
        })

        // Start Button
        startLayout = findViewById(R.id.rl_start)
        startLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openMainActivity()
            }
        })

        //Album Button
        albumLayout = findViewById(R.id.rl_album)
        albumLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                adManager.showAd(0, "album", "0")
            }
        })

        //Rate Button
        rateLayout = findViewById(R.id.rl_rate_us)
        rateLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only an installed store app handles the market scheme; without one,
                // startActivity throws ActivityNotFoundException and a toast is shown instead.
                val uri = Uri.parse("market://details?id=" + packageName)
                val goToMarketIntent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(goToMarketIntent)
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(this@DashboardActivity, " unable to find market app", Toast.LENGTH_LONG).show()
                }
            }
        })

        //Share Button
        findViewById<RelativeLayout>(R.id.txt_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    // Stays empty for a signed-out user, so the message then begins with the space
                    // before "I Just Love this App"; for a signed-in user it begins with the
                    // referral sentence.
                    var header: String? = ""
                    if (referralHelper.isLoggedIn()) {
                        header = "Here is my referal code, " + referralHelper.getReferralCode()
                    }
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(
                        Intent.EXTRA_TEXT, header +
                                " I Just Love this App:" + getString(R.string.app_name) + " " + "Try it Now : https://play.google.com/store/apps/details?id=" + packageName
                    )
                    sendIntent.type = "text/plain"
                    startActivity(sendIntent)
                } catch (e: Exception) {
                }
            }
        })

    }

   /**
    * The interstitial is shown only when the helper reports it ready, and MainActivity starts
    * right after in either case, so a missing ad never blocks Start.
    */
   private fun openMainActivity(){
        if(InterstitialHelper.isInterstitialReady(applicationContext)) InterstitialHelper.showInterstitial(applicationContext)

        val navIntent = Intent(applicationContext, MainActivity::class.java)

            startActivity(navIntent)
        }

    fun requestCameraPermissions() {
        // Runtime permissions exist only from Marshmallow on, so older versions skip the check; on
        // newer ones both permissions are requested if either is missing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            val PERMISSIONS = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED
            ) {

                // Request code 2 is the value onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 2)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 2) {
            // Closes the screen unless both results equal PERMISSION_GRANTED (0). An interrupted
            // request can return fewer than two results, which also closes it, and the size check
            // keeps the index reads in range.
            if (grantResults.size < 2 || (grantResults[0] != 0 || grantResults[1] != 0)) {
                finish()
            }
        }
    }

    /**
     * Does not call super, so Back never closes the screen directly. The dialog cannot be
     * cancelled, so its two buttons are the only way to close it.
     */
    override fun onBackPressed() {
        val inflater = layoutInflater
        val CustomDialogView = inflater.inflate(R.layout.exit_dialog, null)

        val exitBtn = CustomDialogView.findViewById<Button>(R.id.btn_exit)
        val stayBtn = CustomDialogView.findViewById<Button>(R.id.btn_stay)

        val builder = AlertDialog.Builder(this)
        builder.setView(CustomDialogView)
        builder.setCancelable(false)
        val dialog = builder.create()
        val window = dialog.window
        // A transparent window background lets the exit_dialog layout supply the visible shape.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        stayBtn.setOnClickListener(DismissDialogListener(dialog))

        exitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity, not only the dashboard.
                finishAffinity()
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.dash_board_layout)

        requestCameraPermissions()
        referralHelper = UserSession(this)

        adManager = AdIds(this@DashboardActivity, adListener)
        setupClickListeners()
   }

    companion object
}
