/*
 * Runs the signed-in user's dashboard. It loads the user's SignData row from the Parse server,
 * lists that row's uuid array, and lets the user redraw, share or apply for API access.
 * Singleton.userModel.selectedObject is the state that all of these share: getData must fill it
 * before updateSign, applyForApi or shareSign can use its objectId or fields, and each successful
 * write replaces it with the fetched row. Each server call shows loadingLayout before it runs in
 * the background, and its callback hides it. Sign-out blanks the stored email and resets
 * selectedObject to an empty ParseObject.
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
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.adapters.DevicesAdapter
import com.pelvedor.signmatch.application.BaseActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.dialogs.InfoDialog
import com.pelvedor.signmatch.dialogs.MenuDialog
import com.pelvedor.signmatch.preferences.MyPreferences
import com.pelvedor.signmatch.views.Board
import com.parse.FindCallback
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import java.io.ByteArrayOutputStream

/**
 * Activity started with an optional fromRegister extra; all setup happens in init, called from
 * onCreate once the layout is set.
 */
class DashboardActivity : BaseActivity() {

    /**
     * Created in setDevicesRV, which init calls before getData, so the query callback always finds
     * an adapter to fill.
     */
    private lateinit var devicesAdapter: DevicesAdapter
    /**
     * Read from the launching Intent; it only decides whether a successful load is traced as
     * Register or SignIn.
     */
    private var fromRegister: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        init()
    }

    private fun init() {
        fromRegister = intent.getBooleanExtra("fromRegister", false)

        findViewById<AppCompatButton>(R.id.update_btn).setOnClickListener {
            updateSign()
        }

        // A new menu dialog is built on each tap, with one callback for export and one for the API
        // application.
        findViewById<AppCompatImageButton>(R.id.menu_ib).setOnClickListener {

            MenuDialog(this@DashboardActivity).exportButton(object : MenuDialog.ClickCallback {
                override fun onClick() {
                    shareSign()
                }
            }).apiApplyButton(object : MenuDialog.ClickCallback {
                override fun onClick() {

                    // This reads the flag from the cached selectedObject, which applyForApi
                    // replaces, rather than querying the server.
                    if (!Singleton.userModel.selectedObject.getBoolean("isAppliedForAPI")) {
                        applyForApi()
                    } else {
                        // Already applied: an info dialog with a do-nothing OK button and no
                        // cancel button.
                        InfoDialog(this@DashboardActivity).cancelable(true)
                            .setText(
                                "Alert",
                                "You have already applied for the API"
                            ).positiveButton("OK", object : InfoDialog.ClickCallback {
                                override fun onClick() {
                                }

                            }).showCancel(false)
                            .show()
                    }
                }
            }).show()

        }

        findViewById<TextView>(R.id.clear_tv).setOnClickListener {
            findViewById<Board>(R.id.sign_board).clearCanvas()
        }

        findViewById<AppCompatTextView>(R.id.signout_tv).setOnClickListener {
            InfoDialog(this).cancelable(true).setText(
                "Sign Out",
                "Are you sure, you want to sign out from this application?"
            ).positiveButton("Sign Out", object : InfoDialog.ClickCallback {
                // The trace is sent before the stored email is blanked and the screen changes, and
                // selectedObject is reset last, after the task is finished.
                override fun onClick() {
                    Singleton.saveTrace("SignOut", "User sign out from android device.")
                    MyPreferences(this@DashboardActivity).saveStringInPreference("email", "")
                    startActivity(Intent(this@DashboardActivity, WelcomeActivity::class.java))
                    // finishAffinity closes this activity and those below it in the task, so Back
                    // cannot return to the dashboard after sign-out.
                    finishAffinity()
                    Singleton.userModel.selectedObject=ParseObject("")
                }

            }).show()
        }

        // The adapter must exist before getData runs, because getData's callback calls
        // devicesAdapter.setData.
        setDevicesRV()
        getData()
    }

    private fun setDevicesRV() {
        findViewById<RecyclerView>(R.id.devicesRV).layoutManager = LinearLayoutManager(this)
        devicesAdapter = DevicesAdapter()
        findViewById<RecyclerView>(R.id.devicesRV).adapter = devicesAdapter
    }

    /**
     * Fetches the SignData rows whose email matches the cached user's email. On success it caches
     * the first row, shows its uuid array and logs a trace. An error or an empty result shows a
     * non-cancelable error dialog instead.
     */
    private fun getData() {
        findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.VISIBLE
        val query: ParseQuery<ParseObject> = ParseQuery.getQuery("SignData")
        query.whereEqualTo("email", Singleton.userModel.email)
            .findInBackground(object : FindCallback<ParseObject> {
                override fun done(objects: MutableList<ParseObject>?, e: ParseException?) {
                    // Hidden on every outcome, before the result is checked.
                    findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
                    if (e == null && !objects.isNullOrEmpty()) {
                        // Only the first SignData row for the user's email is used.
                        Singleton.userModel.selectedObject = objects[0]
                        devicesAdapter.setData(Singleton.userModel.selectedObject.getJSONArray("uuid")!!)

                        if (fromRegister){
                            Singleton.saveTrace("Register", "User register the android device")
                        } else {
                            Singleton.saveTrace("SignIn", "User sign in from android device.")
                        }
                    } else {
                        InfoDialog(this@DashboardActivity).cancelable(false)
                            .positiveButton("OK") {}
                            .setText("Error", "Having problem to find your data.")
                            .showCancel(false)
                            .show()
                    }
                }
            })
    }

    /**
     * Refetches the selected SignData row by objectId, sets isAppliedForAPI to true and starts
     * saving it without waiting. A fetch error only hides the overlay, and no message is shown.
     */
    internal fun applyForApi() {
        findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.VISIBLE
        val query: ParseQuery<ParseObject> = ParseQuery.getQuery("SignData")
        query.getInBackground(Singleton.userModel.selectedObject.objectId, object :
            GetCallback<ParseObject> {
            override fun done(user: ParseObject?, e: ParseException?) {
                findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
                if (e == null) {
                    user!!.put("isAppliedForAPI", true)
                    user.saveInBackground()
                    // Cached as soon as the save starts, so the menu's check sees the flag at
                    // once, even before the server confirms it.
                    Singleton.userModel.selectedObject = user
                    Toast.makeText(
                        this@DashboardActivity,
                        "Request is send to process!",
                        Toast.LENGTH_SHORT
                    ).show()

                    Singleton.saveTrace("Applied API", "User applied for the API")
                }
            }
        })
    }

    /**
     * Checks that the board has points and crops the board bitmap to their bounding box. It then
     * gets each point's distance from the crop center and their mean. After the user confirms, it
     * writes these with the PNG crop to the selected row.
     */
    private fun updateSign() {
        val points = findViewById<Board>(R.id.sign_board).points

        // points is null or empty before anything is drawn; both cases stop here with a dialog.
        if (points == null || points.isEmpty()) {
            InfoDialog(this).cancelable(false)
                .positiveButton(
                    "OK",
                    object : InfoDialog.ClickCallback {
                        override fun onClick() {
                        }
                    }
                )
                .setText(
                    "Error",
                    "Please sign first!"
                )
                .showCancel(false)
                .show()

        } else {

            // signature bitmap drawn on the board
            val bitmap = findViewById<Board>(R.id.sign_board).sign!!

            // The crop box comes from the four values that getPointValues returns under the keys
            // xMax, xMin, yMax and yMin; each is asserted non-null below.
            val pValues = Singleton.getPointValues(points)
            val xMax = pValues["xMax"]
            val xMin = pValues["xMin"]
            val yMax = pValues["yMax"]
            val yMin = pValues["yMin"]

            // Points from x 20 to 220 and y 30 to 110 give w = 200 and h = 80, which matches the
            // center example below.
            val w = xMax!! - xMin!!
            val h = yMax!! - yMin!!

            // crop to the bounding box of the drawn points; a dot or a straight line has a zero
            // width or height, which createBitmap refuses
            val croppedImage = try {
                Bitmap.createBitmap(bitmap, xMin, yMin, w, h)
            } catch (e: Exception) {
                Toast.makeText(this, "Sign is out of boundary", Toast.LENGTH_SHORT).show()
                // Returns from updateSign, so nothing is sent to the server.
                return
            }

            val center = Point()
            // The center is the crop's center on the board, where the points are, so a 200 x 80
            // crop at (20, 30) gives (120, 70).
            center.x = xMin + croppedImage.width / 2
            center.y = yMin + croppedImage.height / 2

            // Gets one value per point relative to center; avg is their arithmetic mean, so
            // distances 10, 20 and 30 give 20.0.
            val distances = Singleton.getDistance(center, points)

            val avg = distances.average()

            // Cancelling leaves the board and the server untouched; the crop, distances and avg
            // are captured by the callback below.
            InfoDialog(this).cancelable(true)
                .setText(
                    "Update",
                    "Are you sure, you want to update your signature?"
                ).positiveButton(
                    "Update",
                    object : InfoDialog.ClickCallback {
                        override fun onClick() {
                    // The overlay stays visible until the save callback or the error branch hides
                    // it.
                    findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.VISIBLE
                    val query: ParseQuery<ParseObject> = ParseQuery.getQuery("SignData")

                    query.getInBackground(Singleton.userModel.selectedObject.objectId, object :
                        GetCallback<ParseObject> {
                        override fun done(user: ParseObject?, e: ParseException?) {

                            if (e == null) {

                                user!!.put("platform", "android")

                                user.put("signaturePointRatio", avg)
                                // The same distances list is stored under both signDistance and
                                // resignDistance, and avg goes under signaturePointRatio.
                                user.put("signDistance", distances)

                                user.put("resignDistance", distances)

                                val stream = ByteArrayOutputStream()

                                // PNG is lossless, so the quality argument 100 has no effect on
                                // the output.
                                croppedImage.compress(Bitmap.CompressFormat.PNG, 100, stream)

                                // Wraps the PNG bytes; Parse uploads an unsaved file when the
                                // object that holds it is saved.
                                val image = ParseFile("signFile.png", stream.toByteArray())

                                user.put("signFile", image)

                                // The canvas is cleared and the success dialog is shown once the
                                // save has finished; a failed save is reported as a failed fetch.
                                user.saveInBackground { saveError ->
                                    if (saveError != null) return@saveInBackground done(null, saveError)

                                    // Caching the saved row points shareSign at the new signFile
                                    // name.
                                    Singleton.userModel.selectedObject = user

                                    findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE

                                    findViewById<Board>(R.id.sign_board).clearCanvas()

                                    InfoDialog(this@DashboardActivity).cancelable(false)
                                        .positiveButton(
                                            "OK",
                                            object : InfoDialog.ClickCallback {
                                                override fun onClick() {
                                                }
                                            }
                                        )
                                        .setText(
                                            "Success!",
                                            "Signature is updated successfully!\n"
                                        )
                                        .showCancel(false)
                                        .show()

                                    Singleton.saveTrace(
                                        "Update Sign",
                                        "User updated the sign from android device."
                                    )
                                }
                            } else {

                                // Reached for a fetch error and, through the save callback above,
                                // for a save error as well.
                                findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
                                Singleton.saveTrace("Sign Update Failed", e.toString())

                                InfoDialog(this@DashboardActivity).cancelable(false)
                                    .positiveButton(
                                        "OK",
                                        object : InfoDialog.ClickCallback {
                                            override fun onClick() {
                                            }
                                        }
                                    )
                                    .setText(
                                        "Error",
                                        "Having problem to update your signature."
                                    )
                                    .showCancel(false)
                                    .show()
                            }
                        }
                    })
                }
            }).show()
        }
    }

    /**
     * Builds a plain-text message with the user's fullName and a link ending in the stored
     * signFile name, and offers it through the system share chooser. Any exception, including a
     * null signFile at the !!, is only logged.
     */
    internal fun shareSign() {
        try {
            val sFile: ParseFile =
                Singleton.userModel.selectedObject.getParseFile("signFile")!!
            // Only the stored file's name goes into the shared message, so nothing is downloaded.
            val fName = sFile.name

            val shareMessage = "Hi " +
                    Singleton.userModel.selectedObject.getString("fullName") + "!\n" +
                    "Please open the URL below to trace back your signature.\n\n\n" +
                    "https://parsefiles.back4app.com/YOUR_APP_ID/" + fName

            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            shareIntent.type = "text/plain"
            // createChooser shows the picker every time, titled with the app name.
            startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)))

            // Logged as soon as the chooser starts, whether or not the user picks a target.
            Singleton.saveTrace("Share Sign", "User share the signature from android device.")

        } catch (e: Exception) {
            Log.e("Ex", e.toString())
        }

    }
}
