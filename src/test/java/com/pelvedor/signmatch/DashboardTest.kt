/*
 * Drives the dashboard under Robolectric against rows on a Parse server. Each test registers a row
 * for the shared email and device, then opens the dashboard through the splash screen, and checks
 * both the screen and the row afterward. The dashboard helper resets the singleton user model and
 * stores the email before the splash launches, which is what sends the splash to the dashboard
 * instead of the welcome screen. Server answers arrive asynchronously, so results are polled with
 * waitFor rather than asserted straight after a click.
 */
package com.pelvedor.signmatch

import android.content.Intent
import android.graphics.BitmapFactory
import com.parse.ParseACL
import com.parse.ParseObject
import com.pelvedor.signmatch.activities.DashboardActivity
import com.pelvedor.signmatch.activities.SplashActivity
import com.pelvedor.signmatch.activities.WelcomeActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.models.UserModel
import com.pelvedor.signmatch.preferences.MyPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The dashboard's actions through the Parse server: update (J10), share (J11), the API (J12), sign out (J13). */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : JobTest() {
    /** Launches the app with this person's email stored, as after a sign-in, and waits for their row. */
    private fun dashboard(): DashboardActivity {
        // A fresh UserModel drops whatever an earlier test left in the shared singleton, so the
        // wait at the end cannot be satisfied by an older row.
        Singleton.userModel = UserModel()
        MyPreferences(RuntimeEnvironment.getApplication()).saveStringInPreference("email", email)
        val splash = launch(SplashActivity::class.java)
        // 1500 ms of main-looper time lets the splash delay run out; ScreensTest shows nothing is
        // started at 1400 ms and the next screen is started by 1500.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        val dashboard = splash.follow(DashboardActivity::class.java)
        // Reaching the dashboard is not enough, because its row is fetched asynchronously; the
        // tests act only once selectedObject has an id.
        waitFor("the row") { Singleton.userModel.selectedObject.objectId != null }
        return dashboard
    }

    @Test
    fun updatingTheSignReplacesItOnTheServer() {
        // The row starts with OTHER_SIGN, so the sign-in with SIGN at the end can only pass if the
        // update replaced the stored sign.
        val row = register(email, listOf(device), OTHER_SIGN)
        val dashboard = dashboard()
        dashboard.draw(R.id.sign_board, SIGN)
        dashboard.click(R.id.update_btn)
        assertEquals("Update", dialogTitle())
        clickDialog(R.id.btnPositive)
        waitFor("the answer") { dialogTitle() == "Success!" }
        assertEquals("Signature is updated successfully!\n", dialogMessage())

        // fetch refreshes the row from the server in place; once resignDistance is written, the
        // reads below see the updated fields.
        waitFor("the new sign") { row.fetch<ParseObject>().getJSONArray("resignDistance") != null }
        val distances = row.getJSONArray("signDistance")!!
        assertEquals(SIGN.size, distances.length())
        // The update stores the same distances as sign and resign, and signaturePointRatio is
        // their mean: distances 3, 4 and 5 would give 4.0.
        assertEquals(distances.toString(), row.getJSONArray("resignDistance").toString())
        assertEquals((0 until SIGN.size).map { distances.getDouble(it) }.average(), row.getDouble("signaturePointRatio"), 0.001)
        val sign = row.getParseFile("signFile")!!.data
        // The stored sign image decodes to 200 pixels wide, the same width the sign-up tests find.
        assertEquals(200, BitmapFactory.decodeByteArray(sign, 0, sign.size).width)

        // Signing in on the welcome screen with SIGN must now reach the dashboard, which proves
        // the new sign is the one being matched.
        val welcome = launch(WelcomeActivity::class.java)
        welcome.draw(R.id.sign_board, SIGN)
        welcome.click(R.id.signin_btn)
        waitFor("the dashboard") { shadowOf(welcome).peekNextStartedActivity() != null }
        welcome.follow(DashboardActivity::class.java)
    }

    @Test
    fun updatingWithAnEmptyBoardOrADotIsRefused() {
        register(email, listOf(device))
        val dashboard = dashboard()
        // An untouched board is refused with a dialog, while a single touch at (60, 60) gets past
        // that check and is refused with a toast instead.
        dashboard.click(R.id.update_btn)
        assertEquals("Please sign first!", dialogMessage())
        dashboard.draw(R.id.sign_board, listOf(60 to 60))
        dashboard.click(R.id.update_btn)
        assertEquals("Sign is out of boundary", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSignTheServerDoesNotSaveIsReportedAsAFailure() {
        val row = register(email, listOf(device))
        // A new ACL with only public read removes write access, so the dashboard can still load
        // the row but its save is rejected.
        row.acl = ParseACL().apply { publicReadAccess = true }
        row.save()
        val dashboard = dashboard()
        dashboard.draw(R.id.sign_board, SIGN)
        dashboard.click(R.id.update_btn)
        clickDialog(R.id.btnPositive)
        // Any title other than Update means the answer has arrived; the message then tells the
        // failure apart from success.
        waitFor("the answer") { dialogTitle() != "Update" }
        assertEquals("Having problem to update your signature.", dialogMessage())
    }

    @Test
    fun sharingOffersATextNamingThePersonAndTheirSignFile() {
        val row = register(email, listOf(device))
        val dashboard = dashboard()
        dashboard.click(R.id.menu_ib)
        clickDialog(R.id.export_btn)
        // Sharing goes through a chooser that wraps an ACTION_SEND intent, whose text greets the
        // registered full name and ends with the sign file's name.
        val chooser = shadowOf(dashboard).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Hi Ann Lee!") && text.endsWith(row.getParseFile("signFile")!!.name))
    }

    @Test
    fun applyingForTheApiMarksTheRowOnce() {
        val row = register(email, listOf(device))
        // The first application shows a toast and sets isAppliedForAPI on the row. A second
        // dashboard opened afterward reads the flag and refuses with a dialog.
        dashboard().click(R.id.menu_ib)
        clickDialog(R.id.apply_api_btn)
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Request is send to process!" }
        waitFor("the row") { row.fetch<ParseObject>().getBoolean("isAppliedForAPI") }

        dashboard().click(R.id.menu_ib)
        clickDialog(R.id.apply_api_btn)
        assertEquals("You have already applied for the API", dialogMessage())
    }

    @Test
    fun signingOutForgetsTheEmailUntilTheNextSignIn() {
        val row = register(email, listOf(device))
        val dashboard = dashboard()
        dashboard.click(R.id.signout_tv)
        clickDialog(R.id.btnPositive)
        // Signing out stores an empty email rather than removing the key, which is why the default
        // x must not come back.
        assertEquals("", MyPreferences(dashboard).getStringPreference("email", "x"))
        assertTrue(dashboard.isFinishing)
        dashboard.follow(WelcomeActivity::class.java)
        traces(row, "SignOut")

        // A fresh launch with the emptied email then goes to the welcome screen, not the
        // dashboard.
        val splash = launch(SplashActivity::class.java)
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        splash.follow(WelcomeActivity::class.java)
    }
}
