/*
 * Signs a user in by phone number and password against a remote login endpoint, then opens the
 * notification screen. onCreate first builds random key and salt strings from a character set
 * supplied by native code. If a session already exists, it moves straight on. Otherwise it reads a
 * SIM or device identifier once phone-state permission is available. A login click validates the
 * number and derives a signature from it. performLogin then posts the number, password, device
 * identifier and a stored mixed key under parameter names returned by native methods, with the
 * signature in a header. The response callback writes the session through UserSession.
 */
package com.mivelin.pixatoon.cartoon.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.mivelin.pixatoon.activity.DashboardActivity
import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.mivelin.pixatoon.cartoon.helper.TaskCounter
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.mivelin.pixatoon.toast.ToastHelper
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.kaopiz.kprogresshud.KProgressHUD
import com.photoseff.effects.R
import org.json.JSONException
import org.json.JSONObject
import java.security.SecureRandom
import java.util.regex.Pattern

class LoginActivity : AppCompatActivity() {
    private lateinit var mobileField: EditText
    private lateinit var passwordField: EditText
    private lateinit var loginButton: Button
    private lateinit var registerLayout: LinearLayout
    private lateinit var registerText1: TextView
    private lateinit var registerText2: TextView
    private lateinit var loginTitle: TextView
    private lateinit var titleText: TextView
    private lateinit var prefsHelper: TaskCounter
    /**
     * Grows with every mixKey call, including its recursive ones, and its current text is what
     * mixedKey receives and TaskCounter stores.
     */
    private var mixedKeyString: String = ""
    private lateinit var mixedKey: String
    private lateinit var randomKey: String
    public lateinit var requestQueue: RequestQueue
    private lateinit var mobile: String
    private lateinit var password: String
    private lateinit var paramKeys: ArrayList<String>
    private lateinit var paramValues: ArrayList<String>
    /**
     * Recomputed on each valid login click; getHeaders reads the current value when Volley builds
     * the request.
     */
    var signature: String? = null
    private lateinit var randomSalt: String
    private var saltString: String = ""
    lateinit var keyChars: CharArray
    lateinit var randomKeyChars: CharArray

    lateinit var saltChars: CharArray
    lateinit var randomSaltChars: CharArray
    private var errorText: String? = null
    lateinit var success: String
    lateinit var  msg: String
    private lateinit var sessionHelper: UserSession

    companion object {
        // Loads the 'native-lib' library when this class is first used.
        init {
            System.loadLibrary("native-lib")
        }
    }
    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    external fun key(): String

    /**
     * keycombine() supplies the characters that generateKey and generateSalt sample from; K() is
     * combined with the mobile number into the request signature.
     */
    external fun keycombine():String

    external fun K():String

    /**
     * These four return the POST parameter names used in getParams, in this order: number,
     * password, device identifier, stored key.
     */
    external fun SigninId():String

    external fun SigninPw():String
    external fun UsrImei():String
    external fun Alter():String

    @SuppressLint("NewApi")
    override fun onBackPressed() {
        // Back always leads to DashboardActivity, and finish() removes this screen so it is not
        // returned to from there.
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }

    override fun onDestroy() {
        // requestQueue is assigned near the top of onCreate, before the logged-in early return, so
        // it is initialized here even when the activity finishes right away; stopping it halts its
        // dispatchers.
        requestQueue.stop()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_login)
        requestQueue = Volley.newRequestQueue(this)
        prefsHelper = TaskCounter(this)
        sessionHelper = UserSession(this)

        mobileField = findViewById(R.id.ed_mob)
        passwordField = findViewById(R.id.ed_pass)
        loginButton = findViewById(R.id.btn_login)
        registerLayout = findViewById(R.id.txt_register)
        registerText1 = findViewById(R.id.txt_register1)
        registerText2 = findViewById(R.id.txt_register2)
        loginTitle = findViewById(R.id.logintitel)
        titleText = findViewById(R.id.txttitel)

        // Both run before the logged-in check and before any listener is set, so randomKey and
        // randomSalt are set before mixKey or mixSalt can read them.
        generateKey()
        generateSalt()

        AppConfig.applyFont(mobileField, this)
        AppConfig.applyFont(passwordField, this)
        AppConfig.applyFont(loginButton, this)
        AppConfig.applyFont(registerText1, this)
        AppConfig.applyFont(registerText2, this)
        AppConfig.applyFont(loginTitle, this)
        AppConfig.applyFont(titleText, this)
        // finish() does not end onCreate, so it returns here before the permission request and
        // click listeners below.
        if (sessionHelper.isLoggedIn()){
            startActivity(Intent(this, NotificationAct::class.java))
            finish()
            return
        }

        // Below Android M, or when the permission is already held, the identifier is read
        // immediately; otherwise it is read only if the user grants request code 0 in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 0)
        } else {
            readPhoneId()
        }

        registerLayout.setOnClickListener {
            // finish() drops the login screen, so leaving RegisterActivity does not return here.
            val intent = Intent(this, RegisterActivity::class.java)
            startActivity(intent)
            finish()
        }

        loginButton.setOnClickListener {
            mobile = mobileField.text.toString()
            password = passwordField.text.toString()

            // If AppConfig.isLoadingBlocked() returns true the click does nothing, with no
            // message. Only the number is validated; the password is sent as typed, even when
            // empty.
            if (AppConfig.isNetworkAvailable(this)) {
                if (!AppConfig.isLoadingBlocked()) {
                    if (isValidMobile(mobile)) {
                        // signature must be set before mixSalt, which reads it, and before the
                        // request's getHeaders.
                        signature = AppConfig.createSignature(mobile, K())
                        mixSalt()
                        performLogin(mobile, password)
                    } else {
                        mobileField.error = "Please Enter Number"
                    }
                }
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A denied or cancelled request leaves the identifier unread; login still proceeds with
        // whatever AppConfig.getDeviceId() returns.
        if (requestCode == 0 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            readPhoneId()
        }
    }

    @SuppressLint("MissingPermission")
    private fun readPhoneId() {
        // From Android Q on, saveDeviceId is called once per active subscription in list order
        // with its ICCID, and a null list yields no calls. Earlier versions save the
        // TelephonyManager device ID once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            val km = getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            val subscriptionInfoList = km.activeSubscriptionInfoList
            for (info in subscriptionInfoList.orEmpty()) {
                val id = info.iccId
                AppConfig.saveDeviceId(id)
            }
        } else {
            val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val id = telephonyManager.deviceId
            AppConfig.saveDeviceId(id)
        }
    }

    private fun isValidMobile(str: String): Boolean {
        // Accepts exactly ten digits and nothing else: 9876543210 passes, while 98765 43210,
        // +919876543210 or a nine-digit number fail.
        val pattern = Pattern.compile("^[0-9]{10}$")
        return pattern.matcher(str).matches()
    }

    /**
     * Builds a string as long as keycombine() by drawing characters from it at random with
     * replacement, so repeats are possible. nextFloat() lies in [0, 1), so with 8 characters a
     * draw of 0.99 gives 7.92, truncated to index 7, never past the end. An empty keycombine()
     * gives an empty salt.
     */
    private fun generateSalt(): String {
        val keys = keycombine()

        val builder = StringBuilder()
        val random = SecureRandom()
        while (builder.length < keys.length) {
            val index = (random.nextFloat() * keys.length).toInt()
            builder.append(keys[index])
        }
        randomSalt = builder.toString()
        return randomSalt
    }

    /**
     * Same sampling as generateSalt, kept in randomKey for mixKey.
     */
    private fun generateKey(): String {
        val keys = keycombine()

        val builder = StringBuilder()
        val random = SecureRandom()
        while (builder.length < keys.length) {
            val index = (random.nextFloat() * keys.length).toInt()
            builder.append(keys[index])
        }
        randomKey = builder.toString()
        return randomKey
    }

    /**
     * Interleaves key() with randomKey character by character: key "ab" with randomKey "xyz" gives
     * "axby", and randomKey characters past the length of key() are dropped. The result is
     * persisted through TaskCounter and read back; if the read compares equal to an empty string,
     * the method runs again, appending to the existing mixedKeyString.
     */
    private fun mixKey() {
        keyChars = key().toCharArray()
        randomKeyChars = randomKey.toCharArray()
        for (i in keyChars.indices) {
            mixedKeyString += ""
            mixedKeyString += keyChars[i]
            if (i < randomKeyChars.size) {
                mixedKeyString += ""
                mixedKeyString += randomKeyChars[i]
            }
        }
        mixedKey = mixedKeyString
        prefsHelper.storeKey(mixedKey)
        if (prefsHelper.getStoredKey().equals("", ignoreCase = true)) {
            mixKey()
        }
    }

    private fun mixSalt() {
        saltChars = signature.toString().toCharArray()
        randomSaltChars = randomSalt.toCharArray()
        // Same interleave as mixKey, using signature and randomSalt. saltString keeps growing
        // on each login click until the response or error callback clears it.
        for (i in saltChars.indices) {
            saltString += ""
            saltString += saltChars[i]
            if (i < randomSaltChars.size) {
                saltString += ""
                saltString += randomSaltChars[i]
            }
        }
    }

    private fun performLogin(mobileNumber: String, passwordValue: String) {
        // The HUD cannot be cancelled by the user; only the response and error callbacks below
        // dismiss it.
        val progressHud = KProgressHUD.create(this)
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        progressHud.setCancellable(false)
        progressHud.setWindowColor(resources.getColor(R.color.background))
        progressHud.setAnimationSpeed(2)
        progressHud.setDimAmount(0.5f)
        progressHud.show()

        if (AppConfig.isNetworkAvailable(this)) {
            // The stored key is sent as a parameter, so it is created here, before the request
            // object exists, the first time a login runs with none stored.
            if (prefsHelper.getStoredKey().equals("", ignoreCase = true)) {
                mixKey()
            }

            // Posts to AppConfig's base URL joined with the login endpoint; Volley delivers both
            // callbacks on the main thread, which is why they can show toasts and start activities
            // directly.
            val request: StringRequest = object : StringRequest(
                Method.POST, AppConfig.getBaseUrl() + AppConfig.getLoginEndpoint(),
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        progressHud.dismiss()
                        try {
                            // Both fields are cleared before parsing, so they are reset even when
                            // the body is not valid JSON.
                            errorText = ""
                            saltString = ""
                            val jsonObject = JSONObject(response)
                            // getString throws JSONException when "success" or "msg" is missing,
                            // which lands in the catch below before any session data is written.
                            success = jsonObject.getString("success")
                             msg = jsonObject.getString("msg")

                            // A "success" other than "true" or "false" shows nothing. A
                            // JSONException shows a toast after the HUD is already dismissed.
                            if (success.equals("true", ignoreCase = true)) {
                                // refcode and uid are optional; without them setRefCode and setUid
                                // are simply not called, and the user is still logged in.
                                if (jsonObject.has("refcode")) {
                                    val refCode = jsonObject.getString("refcode")
                                    sessionHelper.setRefCode(refCode)
                                }
                                if (jsonObject.has("uid")) {
                                    val uid = jsonObject.getString("uid")
                                    sessionHelper.setUid(uid)
                                }
                                // Once this flag is stored, the isLoggedIn check in onCreate sends
                                // later launches of this screen straight to NotificationAct.
                                sessionHelper.setLoggedIn(true)
                                sessionHelper.setMobile(mobileNumber)

                                ToastHelper.makeCustomText(this@LoginActivity, msg, Toast.LENGTH_SHORT, true).show()
                                val intent = Intent(this@LoginActivity, NotificationAct::class.java)
                                startActivity(intent)
                                finish()
                            } else if (success.equals("false", ignoreCase = true)){
                                ToastHelper.makeText(this@LoginActivity, msg, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: JSONException) {
                            ToastHelper.makeText(this@LoginActivity, "Something went wrong", Toast.LENGTH_LONG).show()
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        // Network failures, timeouts and HTTP error statuses arrive here. The same
                        // reset and generic toast apply, and the error is only written to the
                        // debug log.
                        errorText = ""
                        saltString = ""
                        progressHud.dismiss()
                        Log.d("Error.Response", error.toString())
                        ToastHelper.makeText(this@LoginActivity, "Something went wrong", Toast.LENGTH_LONG).show()
                    }
                }) {
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    // signature.toString() yields the text "null" if no signature was set; on the
                    // click path it is always set just before performLogin.
                    headers["precise"] = signature.toString()
                    return headers
                }

                override fun getParams(): Map<String, String> {
                    // Both lists are rebuilt on every call, so repeated calls by Volley do not
                    // accumulate entries; keys and values are added in matching pairs.
                    paramKeys = ArrayList()
                    paramValues = ArrayList()
                    paramKeys.add(SigninId())
                    paramValues.add(mobileNumber)
                    paramKeys.add(SigninPw())
                    paramValues.add(passwordValue)
                    paramKeys.add(UsrImei())
                    paramValues.add(AppConfig.getDeviceId())
                    paramKeys.add(Alter())
                    // Read at send time, so it reflects the key mixKey stored before the request
                    // was queued.
                    paramValues.add(prefsHelper.getStoredKey())

                    val params = HashMap<String, String>()
                    // The lists hold four entries each, so index i pairs each native name with its
                    // value; if two names are equal, the later value replaces the earlier one in
                    // the map.
                    for (i in paramKeys.indices) {
                        try {
                            params[paramKeys[i]] = paramValues[i]
                        } catch (e: Exception) {
                        }
                    }
                    return params
                }
            }

            requestQueue.add(request)
        }
    }
}
