/*
 * Runs the sign-up screen: onCreate binds the form fields, prepares the session, key store and
 * Volley queue, and generates the secondary key that interleaveKeys later reads. Each button press
 * validates the fields in a fixed order, computes the signature kept in precise, and calls
 * sendRegistration only when AppConfig.isLoadingBlocked() returns false. sendRegistration makes
 * sure the key store holds an interleaved key, then posts a form whose parameter names come from
 * native functions and whose headers and params are read from this activity's fields. A reply with
 * success "true" saves uid, refcode, login state and mobile in UserSession and moves to
 * NotificationAct; every other outcome ends in a toast.
 */
package com.mivelin.pixatoon.cartoon.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.mivelin.pixatoon.cartoon.helper.TaskCounter
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.mivelin.pixatoon.toast.ToastHelper
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.Volley
import com.kaopiz.kprogresshud.KProgressHUD
import com.photoseff.effects.R
import org.json.JSONException
import org.json.JSONObject
import java.security.SecureRandom
import java.util.ArrayList
import java.util.HashMap

class RegisterActivity : AppCompatActivity() {
    private var referralField: EditText? = null
    private var nameField: EditText? = null
    private var mobileField: EditText? = null
    private var passwordField: EditText? = null
    private var confirmPassField: EditText? = null
    private var registerButton: Button? = null

    private var paramNames: ArrayList<String>? = null
    private var paramValues: ArrayList<String>? = null
    lateinit var queue: RequestQueue
    private var keyStore: TaskCounter? = null
    private var session: UserSession? = null

    /**
     * These hold the literal text "null" until the first button press, when each is overwritten
     * with its field's current text.
     */
    private var referral = "null"
    private var userName = "null"
    private var mobile = "null"
    private var password = "null"
    private var confirmPass = "null"

    lateinit var msg: String
    lateinit var success: String
    private var tempSuccess: String? = null
    private var tempMsg: String? = null
    /**
     * Holds the value from AppConfig.createSignature, which getHeaders sends as the "precise"
     * header.
     */
    var precise: String? = null
    private var randomKey: String? = null
    private var secondaryKey: String? = null
    lateinit var keyChars: CharArray
    lateinit var secondaryKeyChars: CharArray
    private var combined: String? = null
    /**
     * Never reset, so each interleaveKeys call appends to what earlier calls built.
     */
    private var accumulated: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_register)
        AppConfig.StartupTask(this).execute()

        session = UserSession(this)
        keyStore = TaskCounter(this)
        queue = Volley.newRequestQueue(this)

        referralField = findViewById<View>(R.id.ed_referal) as EditText
        nameField = findViewById<View>(R.id.ed_name) as EditText
        mobileField = findViewById<View>(R.id.ed_mob) as EditText
        passwordField = findViewById<View>(R.id.ed_pass) as EditText
        confirmPassField = findViewById<View>(R.id.ed_cpass) as EditText
        registerButton = findViewById<View>(R.id.btn_register) as Button

        // generateSecondaryKey must run before any interleaveKeys call, because interleaveKeys
        // reads secondaryKey with a non-null assertion; this call happens before the click
        // listener exists.
        generateSecondaryKey()
        generateRandomKey()

        AppConfig.applyFont(referralField!!, this)
        AppConfig.applyFont(nameField!!, this)
        AppConfig.applyFont(mobileField!!, this)
        AppConfig.applyFont(passwordField!!, this)
        AppConfig.applyFont(confirmPassField!!, this)
        AppConfig.applyFont(registerButton!!, this)

        registerButton!!.setOnClickListener {
            referral = referralField!!.text.toString()
            userName = nameField!!.text.toString()
            password = passwordField!!.text.toString()
            mobile = mobileField!!.text.toString()
            confirmPass = confirmPassField!!.text.toString()

            // The checks are nested, so only the first failing field gets an error and later
            // fields are not checked; with an empty name and a five-digit mobile, only nameField
            // shows an error.
            if (referral.isNotEmpty()) {
                if (userName.isNotEmpty()) {
                    if (matchesMobilePattern(mobile)) {
                        if (password.isNotEmpty()) {
                            if (stringsEqual(password, confirmPass)) {
                                // The request is only sent when AppConfig.isLoadingBlocked() returns false.
                                // precise is set here because getHeaders() reads it when the
                                // request is built.
                                if (!AppConfig.isLoadingBlocked()) {
                                    precise = AppConfig.createSignature(mobile, K())
                                    sendRegistration(referral, userName, password, mobile)
                                }
                            } else confirmPassField!!.error = "Password not match"
                        } else passwordField!!.error = "Please enter password"
                    } else mobileField!!.error = "Please enter mobile number"
                } else nameField!!.error = "Please enter name"
            } else referralField!!.error = "Please enter refferal code"
        }
    }

    /**
     * These are resolved from the native-lib library loaded in the companion object; their strings
     * serve as key material and as request parameter names.
     */
    external fun keycombine(): String
    external fun key(): String
    external fun K(): String
    external fun Alt(): String
    external fun Fnm(): String
    external fun Param5(): String
    external fun Pwd(): String
    external fun Ref(): String
    external fun UIMEI(): String
    external fun Uid(): String

    // Shuffles the characters of keycombine() into a random string of the same length
    private fun generateRandomKey(): String {
        // Characters are drawn with replacement, so the result has the source's length but may
        // repeat some characters and omit others.
        val bit = keycombine()
        val sb = StringBuilder()
        val rng = SecureRandom()
        while (sb.length < bit.length) {
            // nextFloat() lies in [0, 1), so the index stays in range: with a length of 8 and a
            // draw of 0.99, 7.92 truncates to 7.
            val index = (rng.nextFloat() * bit.length).toInt()
            sb.append(bit[index])
        }
        randomKey = sb.toString()
        return randomKey as String
    }

    /**
     * Uses the same sampling as generateRandomKey; its result is what interleaveKeys weaves into
     * the stored key.
     */
    private fun generateSecondaryKey(): String {
        val bit = keycombine()
        val sb = StringBuilder()
        val rng = SecureRandom()
        while (sb.length < bit.length) {
            val index = (rng.nextFloat() * bit.length).toInt()
            sb.append(bit[index])
        }
        secondaryKey = sb.toString()
        return secondaryKey as String
    }

    // Alternates the characters of the native key and the secondary key and stores the result
    private fun interleaveKeys() {
        keyChars = key().toCharArray()
        secondaryKeyChars = secondaryKey!!.toCharArray()

        // Iterates over the native key's length only, so surplus secondary characters are dropped:
        // key "abc" with secondary "xy" gives "axbyc", and key "ab" with secondary "xyz" gives
        // "axby".
        for (i in keyChars.indices) {
            accumulated += "" + keyChars[i]
            if (i < secondaryKeyChars.size) accumulated += "" + secondaryKeyChars[i]
        }

        combined = accumulated
        keyStore!!.storeKey(combined!!)
        // When the store reads back an empty value after storing, the interleave runs again.
        if (keyStore!!.getStoredKey() == "") interleaveKeys()
    }

    /**
     * Plain case-sensitive equality: "Abc" and "abc" do not match, and an empty confirmation
     * matches only an empty password.
     */
    private fun stringsEqual(a: String?, b: String?): Boolean = a == b

    /**
     * The anchored pattern accepts exactly ten ASCII digits: "0123456789" passes, while "12345" or
     * any input with spaces or a leading plus fails.
     */
    private fun matchesMobilePattern(input: String?): Boolean =
        "^[0-9]{10}$".toRegex().matches(input!!)

    private fun sendRegistration(
        referral: String,
        userName: String,
        password: String,
        mobile: String
    ) {
        // Without a network nothing happens: no dialog, no toast and no request.
        if (AppConfig.isNetworkAvailable(this)) {
            val progressDialog = KProgressHUD.create(this)
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            progressDialog.a(false)
            progressDialog.b(resources.getColor(R.color.background))
            progressDialog.a(2)
            progressDialog.a(0.5f)
            progressDialog.c()

            // The interleaved key is built only when the store is empty, so later registrations
            // reuse the stored value that getParams sends.
            if (keyStore!!.getStoredKey() == "") interleaveKeys()

            // An anonymous StringRequest subclass, so the header and form overrides can read this
            // activity's precise and keyStore; Volley delivers both listeners on the main thread.
            val stringRequest = object : com.android.volley.toolbox.StringRequest(
                Request.Method.POST,
                AppConfig.getBaseUrl() + AppConfig.getRegisterEndpoint(),
                Response.Listener { response ->
                    progressDialog.a()
                    // A JSONException from a missing "success" or "msg" is printed and shown as a
                    // toast, since the dialog is already dismissed.
                    tempSuccess = ""
                    tempMsg = ""
                    try {
                        val jsonObject = JSONObject(response)
                        // getString throws JSONException when the key is missing, which sends
                        // control to the catch below.
                        success = jsonObject.getString("success")
                        msg = jsonObject.getString("msg")
                        // The comparison ignores case, so "TRUE" also counts; a value that is
                        // neither "true" nor "false" produces no toast at all.
                        if (success.equals("true", ignoreCase = true)) {
                            // uid and refcode are optional in the reply and stored only when
                            // present; login state and mobile are stored in every success.
                            if (jsonObject.has("uid"))
                                session!!.setUid(jsonObject.getString("uid"))
                            if (jsonObject.has("refcode"))
                                session!!.setRefCode(jsonObject.getString("refcode"))
                            session!!.setLoggedIn(true)
                            session!!.setMobile(mobile)

                            ToastHelper.makeCustomText(this, msg, Toast.LENGTH_SHORT, true).show()
                            // finish() removes this screen, so Back from NotificationAct does not
                            // return to the form.
                            startActivity(Intent(this@RegisterActivity, NotificationAct::class.java))
                            finish()
                        } else if (success.equals("false", ignoreCase = true)) {
                            ToastHelper.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        ToastHelper.makeText(applicationContext, "Something went wrong", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    tempSuccess = ""
                    tempMsg = ""
                    progressDialog.a()
                    Log.d("Error.Response", error.toString())
                    ToastHelper.makeText(applicationContext, "Something went wrong", Toast.LENGTH_LONG).show()
                }
            ) {
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    // toString() on a null precise yields the text "null" rather than throwing.
                    params["precise"] = precise.toString()
                    return params
                }

                override fun getParams(): Map<String, String> {
                    // The lists are rebuilt on each call, so repeated getParams calls do not stack
                    // up entries.
                    paramNames = ArrayList()
                    paramValues = ArrayList()

                    // Names and values are paired by list position, giving seven pairs; if two
                    // native names are equal, the later value overwrites the earlier in the map.
                    paramNames!!.add(Ref())
                    paramValues!!.add(referral)
                    paramNames!!.add(Fnm())
                    paramValues!!.add(userName)
                    paramNames!!.add(Pwd())
                    paramValues!!.add(password)
                    paramNames!!.add(UIMEI())
                    paramValues!!.add(AppConfig.getDeviceId())
                    paramNames!!.add(Uid())
                    paramValues!!.add(mobile)
                    paramNames!!.add(Alt())
                    paramValues!!.add(keyStore!!.getStoredKey())
                    paramNames!!.add(Param5())
                    paramValues!!.add(AppConfig.appKey())

                    val params = HashMap<String, String>()
                    for (i in paramNames!!.indices) {
                        try {
                            params[paramNames!![i]] = paramValues!![i]
                        } catch (e: Exception) {
                        }
                    }
                    return params
                }
            }

            // The retry policy is assigned before the request is added to the queue.
            stringRequest.retryPolicy = DefaultRetryPolicy(0, 1, 1.0f)
            queue.add(stringRequest)
        }
    }

    /**
     * Back always opens LoginActivity and closes this screen instead of the default back behavior.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are not dispatched after
        // the activity is gone.
        queue.stop()
        super.onDestroy()
    }

    companion object {
        /**
         * Runs when the class is initialized, before any external function above can be called.
         */
        init {
            System.loadLibrary("native-lib")
        }
    }
}
