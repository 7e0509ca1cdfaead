/*
 * Collects the user's name, business name, email and phone, checks them, and registers a
 * "SignData" record on the Parse backend from the shared Singleton.userModel. Tapping Finish runs
 * inputValidation first; only if it passes are the fields copied into the model and, when online,
 * getDevice runs. getDevice looks up rows for this device id and stops with a dialog when the
 * matched row already holds the same email or phone; otherwise createObject uploads both signature
 * images and the signature metrics already stored in the model. A successful save stores the email
 * in preferences and finishes this activity and those below it before opening the dashboard.
 */
package com.pelvedor.signmatch.activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton

import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.application.BaseActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.dialogs.InfoDialog
import com.pelvedor.signmatch.preferences.MyPreferences
import com.pelvedor.signmatch.utils.TextChangeListener
import com.pelvedor.signmatch.utils.Utils
import com.hbb20.CountryCodePicker
import com.parse.FindCallback
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery

import java.io.ByteArrayOutputStream

import org.json.JSONArray

class SignupProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_profile)
        init()
    }

    private fun init() {
        findViewById<AppCompatImageButton>(R.id.back_ib).setOnClickListener { onBackPressed() }
        // The model fields are written before the network check, so tapping Finish again after an
        // offline error simply overwrites them.
        findViewById<AppCompatButton>(R.id.finish_btn).setOnClickListener {
            if (inputValidation()) {
                Singleton.userModel.fullName = findViewById<AppCompatEditText>(R.id.name_et).text.toString()
                Singleton.userModel.businessName =
                    findViewById<AppCompatEditText>(R.id.business_name_et).text.toString()
                Singleton.userModel.email = findViewById<AppCompatEditText>(R.id.email_et).text.toString()
                val ccp = findViewById<CountryCodePicker>(R.id.ccp)
                // The country code digits and the typed number are joined and then prefixed with
                // "+", e.g. code 1 and text 5551234567 give "+15551234567".
                val text = "${ccp.selectedCountryCode}${findViewById<AppCompatEditText>(R.id.phone_et).text}"
                Singleton.userModel.phoneNumber = "+$text"
                // The OK button has an empty action, so the user must tap Finish again once
                // connected.
                if (!Utils.isNetworkConnected(this)) {
                    InfoDialog(this)
                            .cancelable(false)
                            .positiveButton("OK") {

                            }
                            .setText(
                                "Error",
                                "Internet is not connected. Please check your internet connection and try again!"
                            )
                            .showCancel(false)
                            .show()
                } else {
                    getDevice()
                }
            }
        }
        findViewById<AppCompatEditText>(R.id.phone_et).addTextChangedListener(
            TextChangeListener(
                this,
                findViewById(R.id.phone_et)
            )
        )
    }

    /**
     * Checks run in a fixed order, and only the first failing check shows its message before false
     * is returned.
     */
    private fun inputValidation(): Boolean {
        // A name needs at least two parts when the trimmed text is split on single spaces: "Ann"
        // fails and "Ann Lee" passes.
        if (findViewById<AppCompatEditText>(R.id.name_et).text.toString()
                .trim().isEmpty() || findViewById<AppCompatEditText>(R.id.name_et).text.toString()
                .trim()
                .split(" ").size < 2
        ) {
            Utils.showInputErrorDialog(this, "Please enter your full name")
            return false
        }
        // The same two-part rule applies to the business name, so a one-word name such as "Acme"
        // is rejected.
        if (findViewById<AppCompatEditText>(R.id.business_name_et).text.toString()
                .trim().isEmpty() || findViewById<AppCompatEditText>(R.id.business_name_et).text.toString()
                .trim()
                .split(" ").size < 2
        ) {
            Utils.showInputErrorDialog(this, "Please enter your business name")
            return false
        }

        if (findViewById<AppCompatEditText>(R.id.email_et).text.toString().trim().isEmpty()) {
            Utils.showInputErrorDialog(this, "Please enter your email address")
            return false
        }
        if (!Utils.isEmailValid(findViewById<AppCompatEditText>(R.id.email_et).text.toString().trim())) {
            Utils.showInputErrorDialog(this, "Please enter valid email address")
            return false
        }
        if (findViewById<AppCompatEditText>(R.id.phone_et).text.toString().trim().isEmpty()) {
            Utils.showInputErrorDialog(this, "Please enter your contact number")
            return false
        }
        // This is a character count of the trimmed text, not a digit count, so any nine characters
        // fail and any ten pass.
        if (findViewById<AppCompatEditText>(R.id.phone_et).text.toString().trim().length < 10) {
            Utils.showInputErrorDialog(this, "Please enter valid phone number")
            return false
        }
        return true
    }

    private fun getDevice() {
        // The loading layout is hidden again either before the duplicate dialog, when the query
        // fails, or in the save callback of createObject.
        findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.VISIBLE
        // With no device id, the duplicate lookup is skipped and the record is created directly.
        val androidId: String? = Utils.getDeviceId(this)
        if (androidId == null) {
            createObject()
            return
        }
        val query = ParseQuery.getQuery<ParseObject>("SignData")
        /*Only fetch the records registered with the current device id*/
        query.whereEqualTo("uuid", androidId)
        // Only the three fields read below are fetched.
        query.selectKeys(listOf("uuid", "email", "phone"))
        query.findInBackground(FindCallback { objects, e ->
            if (e == null) {
                // Placeholder only. It is read below only when deviceFound is true, and by then it
                // holds the matching record.
                var userObject = ParseObject("")
                var deviceFound = false
                // The loop exits at the first row whose "uuid" array contains androidId, leaving
                // userObject on that row.
                for (row in objects) {
                    userObject = row
                    if (userObject.has("uuid")) {
                        val uuids = userObject.getJSONArray("uuid")!!
                        /*Look if current device id has been present in database*/
                        for (k in 0 until uuids.length()) {
                            // Array elements are compared with androidId by equality, so only
                            // elements stored as matching strings count.
                            if (uuids.get(k) == androidId) {
                                deviceFound = true
                                break
                            }
                        }
                        if (deviceFound) {
                            break
                        }
                    }
                }

                if (deviceFound) {
                    val email: String = userObject.getString("email")
                    val phone: String = userObject.getString("phone")
                    // Only the row matched by device id is compared, and a match on either email
                    // or phone is enough to block the signup.
                    if (Singleton.userModel.email == email || Singleton.userModel.phoneNumber == phone) {
                        findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
                        InfoDialog(this@SignupProfileActivity)
                            .cancelable(false)
                            .positiveButton("OK") {

                            }
                            .setText(
                                "Info",
                                "Your email or phone number already exists. Please try again with different email and phone number!"
                            )
                            .showCancel(false)
                            .show()
                    } else {
                        // A known device with a new email and a new phone still gets a new record.
                        createObject()
                    }

                } else {
                    createObject()
                }
            } else {
                // When the query fails, nothing is created; the loading view is hidden and a toast
                // is shown.
                findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
                Toast.makeText(
                    this,
                    "Something is wrong with registration, please try again later!", Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * Builds one SignData object from userModel and saves it in the background. Callers have
     * already shown the loading view, and the save callback hides it.
     */
    private fun createObject() {
        val parseObject = ParseObject("SignData")
        val signStream = ByteArrayOutputStream()
        // The signature images must have been set earlier in the signup flow, or the non-null
        // assertion throws here.
        val signImage =
            Singleton.userModel.signImage!!
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        signImage.compress(Bitmap.CompressFormat.PNG, 100, signStream)
        parseObject.put("signFile", ParseFile("signFile.png", signStream.toByteArray()))
        val resignStream = ByteArrayOutputStream()
        val resignImage = Singleton.userModel.resignImage!!
        resignImage.compress(Bitmap.CompressFormat.PNG, 100, resignStream)
        parseObject.put("resignFile", ParseFile("resignFile.png", resignStream.toByteArray()))
        // The device id is stored as a one-element array, which matches how getDevice reads "uuid"
        // and scans its elements.
        val deviceIdArray = JSONArray()
        deviceIdArray.put(Singleton.userModel.deviceId)
        parseObject.put("uuid", deviceIdArray)
        parseObject.put("accuracy", Singleton.userModel.signPercentage)
        parseObject.put("fullName", Singleton.userModel.fullName)
        parseObject.put("businessName", Singleton.userModel.businessName)
        parseObject.put("email", Singleton.userModel.email)
        parseObject.put("phone", Singleton.userModel.phoneNumber)
        parseObject.put("xCoordinate", Singleton.userModel.signCenterX)
        parseObject.put("yCoordinate", Singleton.userModel.signCenterY)
        parseObject.put("signaturePointRatio", Singleton.userModel.signPointRatio)
        parseObject.put("signDistance", Singleton.userModel.signDistanceArray)
        parseObject.put("resignDistance", Singleton.userModel.resignDistanceArray)
        parseObject.put("platform", "android")
        parseObject.saveInBackground {
            findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
            // A null exception means the save succeeded.
            if (it == null) {
                // This saved email is what SplashActivity checks on the next launch to go straight
                // to the dashboard.
                MyPreferences(this@SignupProfileActivity).saveStringInPreference("email",Singleton.userModel.email)
                val intent = Intent(this@SignupProfileActivity, DashboardActivity::class.java)
                intent.putExtra("fromRegister", true)
                startActivity(intent)
                // The signup screens are removed from the task, so pressing Back on the dashboard
                // does not return to them.
                finishAffinity()
            } else {
                Toast.makeText(
                    this,
                    "Something is wrong with registration, please try again later!", Toast.LENGTH_SHORT
                ).show()
                Log.e("Check", it.toString())
            }
        }
    }


}
