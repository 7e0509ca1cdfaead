/*
 * Signs in on the welcome screen against rows on the Parse server and checks where the flow goes.
 * A match opens the dashboard, an empty board or no network gives a dialog, and repeated failures
 * lead to the forget-sign dialog. Traces written to each row are read back by event name to check
 * what the app recorded.
 */
package com.pelvedor.signmatch

import android.content.Context
import android.net.ConnectivityManager
import com.pelvedor.signmatch.activities.DashboardActivity
import com.pelvedor.signmatch.activities.WelcomeActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.preferences.MyPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-in by signature through the Parse server (J6), with the dashboard's trace (J5, J16). */
@RunWith(RobolectricTestRunner::class)
class SignInTest : JobTest() {
    @Test
    fun aMatchingSignOpensTheDashboard() {
        val row = register(email, listOf(device))
        // A second row on another device must not be fetched, which the objectId check below
        // confirms.
        register(unique("bob") + "@lee.co", listOf("other-device"))
        val welcome = launch(WelcomeActivity::class.java)
        // MOVED_SIGN is drawn against the row's registered sign and is still expected to reach the
        // dashboard.
        welcome.draw(R.id.sign_board, MOVED_SIGN)
        welcome.click(R.id.signin_btn)
        waitFor("the dashboard") { shadowOf(welcome).peekNextStartedActivity() != null }

        // Only the rows that list this device reach it.
        assertEquals(listOf(row.objectId), welcome.allParseObjects.map { it.objectId })

        assertEquals(email, MyPreferences(welcome).getStringPreference("email", ""))
        assertEquals(email, Singleton.userModel.email)
        welcome.follow(DashboardActivity::class.java)
        val traces = traces(row, "Found Device", "Sign Match", "SignIn")
        assertEquals("User sign in from android device.", traces["SignIn"]!!.getString("description"))
        assertEquals("Sign matched on android device", traces["Sign Match"]!!.getString("description"))
    }

    @Test
    fun signingInWithAnEmptyBoardOrOfflineIsRefused() {
        register(email, listOf(device))
        val welcome = launch(WelcomeActivity::class.java)
        welcome.click(R.id.signin_btn)
        assertEquals("Please sign first!", dialogMessage())

        val connectivity = welcome.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network makes the second refusal come from the connectivity check
        // rather than from the server.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        welcome.draw(R.id.sign_board, SIGN)
        welcome.click(R.id.signin_btn)
        assertEquals(
            "Internet is not connected. Please check your internet connection and try again!",
            dialogMessage()
        )
        assertNull(shadowOf(welcome).nextStartedActivity)
    }

    @Test
    fun threeSignsThatDoNotMatchLeadToForgetSign() {
        val row = register(email, listOf(device))
        val welcome = launch(WelcomeActivity::class.java)
        welcome.failThreeTimes()
        welcome.click(R.id.signin_btn)
        assertEquals("Forget Sign", dialogTitle())
        assertNull(shadowOf(welcome).nextStartedActivity)
        // Only Found Device and Sign Attempt traces exist, so failed attempts never record a Sign
        // Match or SignIn.
        assertEquals(setOf("Found Device", "Sign Attempt"), traces(row, "Sign Attempt").keys)
    }
}
