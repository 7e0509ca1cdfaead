/*
 * Signs a user in by comparing a signature drawn on the Board view with signature data stored in
 * the Parse class SignData. A sign-in click fetches the rows listing this device id, keeps the
 * matches in matchedParseObjects, and passes one row to signMatch; when several rows match, or
 * none do, it asks for an email instead. signMatch either compares the drawn sign's average
 * distance with the stored one and opens the dashboard, or, for a device not yet listed, saves the
 * device and the new sign through updateDeviceId. After three failed attempts, a further mismatch
 * offers email verification, and sendEmail mails sign information.
 */
package com.pelvedor.signmatch.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.application.BaseActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.dialogs.EmailVerificationDialog
import com.pelvedor.signmatch.dialogs.InfoDialog
import com.pelvedor.signmatch.email.MailSender
import com.pelvedor.signmatch.preferences.MyPreferences
import com.pelvedor.signmatch.utils.Utils
import com.pelvedor.signmatch.views.Board
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery

import java.io.ByteArrayOutputStream

/**
 * Shared state lives in Singleton.userModel (deviceId, selectedObject, email) and in the fields
 * below, which persist across clicks so a later sign-in click can reuse earlier matches without a
 * new query.
 */
class WelcomeActivity : BaseActivity() {
    /**
     * Counts mismatched signs. Values 0 to 2 give a retry error and an increment, while 3 or more
     * offers email verification; it is reset only after a mail is sent.
     */
    private var forgetCounter = 0
    /**
     * Rows whose uuid array contains this device id, rebuilt by each successful getData; the
     * sign-in button uses them directly when the list is non-empty.
     */
    var matchedParseObjects = ArrayList<ParseObject>()
    /**
     * Every row returned by the last getData query; on the new-device path it goes to
     * showEmailVerificationDialog, which may append rows fetched by email.
     */
    var allParseObjects = ArrayList<ParseObject>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        init()
    }

    private fun init() {
        // The device id is stored before any click so updateDeviceId can append it to a row's uuid
        // array.
        Singleton.userModel.deviceId = Utils.getDeviceId(this)
        findViewById<AppCompatButton>(R.id.signin_btn).setOnClickListener {
            val points = findViewById<Board>(R.id.sign_board).points
            // Cases are tried in order: an empty sign is rejected first, cached matches skip the
            // connectivity check and the query, and only then is the network required for getData.
            when {
                points == null || points.isEmpty() -> InfoDialog(this@WelcomeActivity)
                        .cancelable(false)
                        .positiveButton("OK", {})
                        .setText("Error", "Please sign first!")
                        .showCancel(false)
                        .show()
                matchedParseObjects.size > 0 -> {
                    when (matchedParseObjects.size) {
                        1 -> {
                            // One cached row is compared directly, with deviceExist true so its
                            // stored distances are used.
                            signMatch(matchedParseObjects.get(0), true, true)
                        }
                        else -> {
                            // Several cached rows mean the user's email must pick one before
                            // comparing.
                            showDeviceDialog(matchedParseObjects)
                        }

                    }
                }
                !Utils.isNetworkConnected(this@WelcomeActivity) -> InfoDialog(this@WelcomeActivity)
                        .cancelable(false)
                        .positiveButton("OK", {})
                        .setText("Error", "Internet is not connected. Please check your internet connection and try again!")
                        .showCancel(false)
                        .show()
                else -> {
                    getData()
                }
            }

        }
        findViewById<AppCompatButton>(R.id.signup_btn).setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        }

        findViewById<TextView>(R.id.clear_tv).setOnClickListener {
            findViewById<Board>(R.id.sign_board).clearCanvas()
        }
    }

    /**
     * Queries SignData by this device id, re-checks each row's uuid array locally and routes by
     * the number of matches: one goes to signMatch, several go to showDeviceDialog, and none leads
     * to email verification as a new device. A query error shows the login-not-found dialog.
     */
    private fun getData() {
        findViewById<RelativeLayout>(R.id.loadingLayout).setVisibility(View.VISIBLE)
        // Only the rows that list this device are fetched; a new device's row is looked up by
        // its email in showEmailVerificationDialog.
        val deviceId = Utils.getDeviceId(this)
        val query = ParseQuery.getQuery<ParseObject>("SignData").whereEqualTo("uuid", deviceId)
        query.findInBackground { signData, e ->
            findViewById<RelativeLayout>(R.id.loadingLayout).setVisibility(View.GONE)
            if (e == null) {
                // Both lists are replaced rather than cleared in place, so matches from an earlier
                // query never linger.
                matchedParseObjects = ArrayList<ParseObject>()
                allParseObjects = ArrayList<ParseObject>()
                allParseObjects.addAll(signData)
                // On an empty result the range 0..-1 is empty and nothing is matched; a row whose
                // uuid array lists the id more than once is added once per occurrence.
                for (i in 0..allParseObjects.size - 1) {
                    val parseObject: ParseObject = allParseObjects.get(i)
                    if (parseObject.has("uuid")) {
                        val uuids = parseObject.getJSONArray("uuid")
                        for (j in 0..uuids.length() - 1) {
                            if (uuids.get(j).equals(deviceId)) {
                                matchedParseObjects.add(parseObject)
                            }
                        }
                    }
                }
                if (matchedParseObjects.size > 0) {
                    if (matchedParseObjects.size == 1) {
                        val parseObject = matchedParseObjects.get(0)
                        Singleton.userModel.selectedObject = parseObject
                        Singleton.saveTrace("Found Device","Found android device with id")
                        signMatch(parseObject, true, true)

                    } else {
                        showDeviceDialog(matchedParseObjects)
                    }
                } else {
                    // No row lists this device. After OK, the email dialog gets allParseObjects
                    // with matchSign true and deviceExist false, so a found email leads signMatch
                    // to register the device.
                    InfoDialog(this@WelcomeActivity)
                            .cancelable(false)
                            .positiveButton("OK", {
                                showEmailVerificationDialog(allParseObjects, true, false)
                            })
                            .setText("New Device Login", "We notice that you have logged in with new device please verify your email to continue.")
                            .showCancel(false)
                            .show()
                }
            } else {
                loginNotFoundDialog()
            }
        }
    }

    /**
     * Crops the drawn bitmap to the points' bounding box and reduces the sign to one number, the
     * average of the distances Singleton.getDistance returns for the crop's center and the points.
     * With deviceExist it compares that number with the row's stored signDistance; otherwise, with
     * emailExist, it saves the sign and this device on the row. Any exception, such as
     * createBitmap rejecting a zero-sized or out-of-range box or a missing value hitting !!, ends
     * in the out-of-boundary toast.
     */
    internal fun signMatch(parseObject: ParseObject, deviceExist: Boolean, emailExist: Boolean) {
        try {
            Singleton.userModel.selectedObject = parseObject
            val points: ArrayList<Point> = findViewById<Board>(R.id.sign_board).points
            val bitmap = findViewById<Board>(R.id.sign_board).sign!!
            val pointValue = Singleton.getPointValues(points)
            val xMax = pointValue["xMax"]!!
            val xMin = pointValue["xMin"]!!
            val yMax = pointValue["yMax"]!!
            val yMin = pointValue["yMin"]!!
            // Crop the drawn sign to the bounding box of its points
            val croppedImage = Bitmap.createBitmap(bitmap, xMin, yMin, xMax - xMin, yMax - yMin)
            // The center is in board coordinates: with xMin 40 and xMax 240 the crop is 200 wide,
            // so center.x is 40 + 100 = 140.
            val center = Point()
            center.x = xMin + croppedImage.width / 2
            center.y = yMin + croppedImage.height / 2
            val distances = Singleton.getDistance(center, points)
            // An empty distance list averages to NaN, and every comparison with NaN below is
            // false, so such a sign never matches.
            val distanceRatio = distances.average()
            // deviceExist is checked first, so when both flags are true the sign is only compared,
            // never saved; the emailExist branch runs only for a device not yet listed.
            when {
                deviceExist -> {
                    val storedDistances: MutableList<Double> = ArrayList<Double>()
                    // A row with an empty signDistance array also averages to NaN and always gives
                    // a mismatch.
                    val signDistance = parseObject.getJSONArray("signDistance")
                    var i = 0
                    while (i < signDistance.length()) {
                        storedDistances.add(signDistance.getDouble(i))
                        i++
                    }
                    // The sign matches when its average distance is within 5% of the stored one
                    val per = distanceRatio / storedDistances.average() * 100
                    // per is the drawn average as a percentage of the stored average: 98 against
                    // 100 gives 98 and matches, while 110 against 100 gives 110 and fails.
                    if (per >= 95 && per <= 105) {
                        Singleton.saveTrace("Sign Match","Sign matched on android device")
                        // The matched row's email is kept in userModel and in preferences before
                        // the dashboard opens; finishAffinity then closes this activity and those
                        // below it in the task.
                        Singleton.userModel.email = parseObject.getString("email")!!
                        MyPreferences(this).saveStringInPreference("email", Singleton.userModel.email)
                        startActivity(Intent(this, DashboardActivity::class.java))
                        finishAffinity()

                    } else {
                        // Counter values 0, 1 and 2 give three retry errors; the trace records the
                        // value before the increment.
                        if (forgetCounter < 3) {
                            Singleton.saveTrace("Sign Attempt","Sign attempt $forgetCounter on android device but unsuccessful.")
                            forgetCounter++
                            InfoDialog(this)
                                    .cancelable(false)
                                    .positiveButton("OK", {})
                                    .setText("Error", "Sign does not match. Please try again!")
                                    .showCancel(false)
                                    .show()
                        } else {
                            // From the fourth mismatch on, the dialog offers verification with
                            // matchSign false, so a found email sends mail instead of comparing
                            // again.
                            InfoDialog(this)
                                    .cancelable(true)
                                    .setText("Forget Sign", "Seems you forgot your sign. Please verify email to get your sign!")
                                    .positiveButton("Verify Email", {
                                        Singleton.saveTrace("Forget Sign","Sign does not match and user forgot the signs. $forgetCounter attempts are completed.")
                                        showEmailVerificationDialog(matchedParseObjects, false, true)
                                    })
                                    .show()
                        }


                    }
                }
                emailExist -> {
                    // Registering needs the network; without it nothing is saved and the sign
                    // stays on the board.
                    if (!Utils.isNetworkConnected(this)) {
                        InfoDialog(this)
                                .cancelable(false)
                                .positiveButton("OK", {})
                                .setText("Error", "Internet is not connected. Please check your internet connection and try again!")
                                .showCancel(false)
                                .show()
                    } else {
                        val stream = ByteArrayOutputStream()
                        // The crop is encoded as PNG, which is lossless and ignores the quality
                        // argument.
                        croppedImage.compress(Bitmap.CompressFormat.PNG, 100, stream)
                        updateDeviceId(parseObject, distanceRatio, distances, stream)
                    }
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this@WelcomeActivity, "Sign is out of boundary", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shown when the device query fails; OK only closes the dialog.
     */
    internal fun loginNotFoundDialog() {
        InfoDialog(this@WelcomeActivity)
                .cancelable(false)
                .positiveButton("OK", {})
                .setText("Error", "Login not found")
                .showCancel(false)
                .show()
    }

    /**
     * Shown when no row, whether local or fetched, has the entered email.
     */
    internal fun emailNotFoundDialog() {
        InfoDialog(this@WelcomeActivity)
                .cancelable(false)
                .setText("Error", "Email does not exist. Please try again!")
                .showCancel(false)
                .positiveButton("OK", {})
                .show()
    }

    /**
     * Appends this device id to the given row's uuid array and fetches the row again by objectId.
     * It then writes that array, the platform, the average, the distance list and the PNG crop
     * into the fetched copy and saves it. The loading overlay stays up until the save finishes or
     * the fetch fails. matchedParseObjects stays empty on the new-device path, so the next sign-in
     * click runs getData again, which now finds the row by this device id.
     */
    private fun updateDeviceId(obj: ParseObject, signaturePointRatio: Double, distances: ArrayList<Double>, stream: ByteArrayOutputStream) {
        findViewById<RelativeLayout>(R.id.loadingLayout).setVisibility(View.VISIBLE)
        val jsonArray = obj.getJSONArray("uuid")
        // The id is appended to the array read from the passed row, not from the fetched one, so
        // the saved uuid list is the passed row's list plus this device.
        jsonArray.put(Singleton.userModel.deviceId)
        ParseQuery.getQuery<ParseObject>("SignData").getInBackground(obj.objectId, object : GetCallback<ParseObject> {
            override fun done(parseObject: ParseObject?, e: ParseException?) {
                if (e == null) {

                    parseObject!!.put("uuid", jsonArray)
                    parseObject.put("platform", "android")
                    parseObject.put("signaturePointRatio", signaturePointRatio)
                    // signDistance and resignDistance get the same list, so the next comparison in
                    // signMatch uses these distances.
                    parseObject.put("signDistance", distances)
                    parseObject.put("resignDistance", distances)
                    parseObject.put("signFile", ParseFile("signFile.png", stream.toByteArray()))
                    // Success is shown once the save has finished; a failed save is reported as a
                    // failed fetch.
                    parseObject.saveInBackground { saveError ->
                        if (saveError != null) return@saveInBackground done(null, saveError)
                        findViewById<RelativeLayout>(R.id.loadingLayout).setVisibility(View.GONE)
                        findViewById<Board>(R.id.sign_board).clearCanvas()
                        InfoDialog(this@WelcomeActivity)
                                .cancelable(false)
                                .positiveButton("OK", {

                                })
                                .setText("Success!", "Device is registered successfully!\nPlease sign again to login.")
                                .showCancel(false)
                                .show()
                        // selectedObject is set to the passed row, not to the fetched copy that
                        // was saved.
                        Singleton.userModel.selectedObject = obj
                        Singleton.saveTrace("Update Sign","User updated the sign from android device.")
                    }
                } else {
                    // Reached for a fetch error and, through the save callback, for a save error;
                    // both hide the overlay and show the same message.
                    findViewById<RelativeLayout>(R.id.loadingLayout).setVisibility(View.GONE)
                    Singleton.saveTrace("Device Update Failed",e.toString())
                    InfoDialog(this@WelcomeActivity)
                            .cancelable(false)
                            .positiveButton("OK", {})
                            .setText("Error", "Having problem to find your data.")
                            .showCancel(false)
                            .show()


                }
            }
        })
    }

    /**
     * Several rows list this device, and the entered email picks one; matchSign and deviceExist
     * are true, so the sign is compared, not re-registered.
     */
    internal fun showDeviceDialog(matchedParseObjects: ArrayList<ParseObject>) {
        InfoDialog(this)
                .cancelable(true)
                .setText("Multiple Accounts", "We notice that your device has registered with multiple email so please enter your email to continue.")
                .positiveButton("Verify Email", {
                    showEmailVerificationDialog(matchedParseObjects, true, true)
                })
                .show()
    }


    /**
     * Finds the first row in parseObjects whose email equals the entered one, then runs signMatch
     * with it when matchSign is true, or mails sign information when it is false. Only when
     * deviceExist is false is an email missing from the list looked up on the server first.
     */
    internal fun showEmailVerificationDialog(parseObjects: ArrayList<ParseObject>, matchSign: Boolean, deviceExist: Boolean) {
        EmailVerificationDialog(this)
                .positiveButton("Proceed", object : EmailVerificationDialog.ClickCallback {
                    override fun onClick(email: String, dialog: EmailVerificationDialog) {
                        // The lookup runs only on the new-device path; on the multiple-account and
                        // forgot-sign paths an unknown email goes straight to emailNotFoundDialog.
                        if (!deviceExist && parseObjects.none { it.getString("email") == email }) {
                            // No row lists a new device yet, so the row with this email is
                            // fetched from the server first.
                            ParseQuery.getQuery<ParseObject>("SignData").whereEqualTo("email", email).findInBackground { rows, _ ->
                                if (rows.isNullOrEmpty()) {
                                    // A query error arrives as null rows and ends here as well.
                                    emailNotFoundDialog()
                                } else {
                                    // parseObjects is the caller's list, so fetched rows stay in
                                    // it for later clicks.
                                    parseObjects.addAll(rows)
                                    // The email is now in the list, so this second call skips the
                                    // lookup and goes on to the loop below.
                                    onClick(email, dialog)
                                }
                            }
                            return
                        }
                        var exists = false
                        var parseObject = ParseObject("")
                        // The first row with an equal email wins; the dialog is dismissed here
                        // only when a row is found.
                        for (row in parseObjects) {
                            if (row.has("email") && row.getString("email") == email) {
                                exists = true
                                parseObject = row
                                break
                            }
                        }
                        if (exists) {
                            Singleton.userModel.selectedObject = parseObject
                            dialog.dismiss()
                            if (matchSign) {
                                // exists is always true here, so signMatch gets emailExist true;
                                // with deviceExist false it registers the device.
                                signMatch(parseObject, deviceExist, exists)
                                Singleton.saveTrace("Email Found","User email is found.")
                            } else {
                                sendEmail(parseObject)
                                Singleton.saveTrace("Email Sent","Sign is sent to user on email due to forgot sign.")
                            }
                        } else {
                            emailNotFoundDialog()
                        }
                    }
                })
                .show()
    }

    /**
     * Builds a mail from the row's fullName and its signFile name and sends it to the row's email
     * through MailSender. On success the board is cleared and forgetCounter is reset, giving three
     * new attempts. A mail exception is logged, the overlay is hidden and the counter is left
     * unchanged.
     */
    private fun sendEmail(parseObject: ParseObject) {
        // Only the file's name goes into the mail, so nothing is downloaded.
        val name = parseObject.getParseFile("signFile")!!.name
        val fullName: String = parseObject.getString("fullName")!!
        val email: String? = parseObject.getString("email")
        // The work is posted to the UI thread, where the overlay, board and toast are touched.
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.loadingLayout).setVisibility(View.VISIBLE)
            try {
                val mail = MailSender()
                mail.setBody(fullName, name)
                mail.sendMail(getString(R.string.app_name), email)
                findViewById<RelativeLayout>(R.id.loadingLayout).setVisibility(View.GONE)
                findViewById<Board>(R.id.sign_board).clearCanvas()
                forgetCounter = 0
                Toast.makeText(this, "Sign is sent to your email address!", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                findViewById<RelativeLayout>(R.id.loadingLayout).setVisibility(View.GONE)
                Log.e("SendMail", e.message, e)
            }

        }
    }
}
