/*
 * Covers the sign-in paths that end in a dialog asking for an email: a device the row does not
 * list, one device shared by several rows, and a sign forgotten after failed attempts. Each test
 * registers rows on the Parse server and signs in on the welcome screen. It then answers the
 * dialogs in order and checks the row or the mailbox afterward. The signIn extension waits for
 * whichever dialog the server's rows lead to, because that answer arrives asynchronously.
 */
package com.pelvedor.signmatch

import android.graphics.BitmapFactory
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.GreenMailUtil
import com.icegreen.greenmail.util.ServerSetupTest
import com.parse.ParseObject
import com.pelvedor.signmatch.activities.DashboardActivity
import com.pelvedor.signmatch.activities.WelcomeActivity
import com.pelvedor.signmatch.controllers.Singleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A new device (J7), several accounts on one device (J8) and a forgotten sign by email (J9). */
@RunWith(RobolectricTestRunner::class)
class OtherSignInTest : JobTest() {
    /** Signs in with SIGN and waits for the dialog the server's rows lead to. */
    private fun WelcomeActivity.signIn() {
        draw(R.id.sign_board, SIGN)
        click(R.id.signin_btn)
        // The wait is for any showing dialog rather than a fixed title, so each caller can then
        // assert which dialog it got.
        waitFor("the answer") { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun aNewDeviceIsAddedToTheRowAndThenSignsIn() {
        // The row lists only old-device, so this device is unknown and the first dialog offered is
        // New Device Login.
        val row = register(email, listOf("old-device"), OTHER_SIGN)
        val welcome = launch(WelcomeActivity::class.java)
        welcome.signIn()
        assertEquals("New Device Login", dialogTitle())
        clickDialog(R.id.btnPositive)
        ShadowDialog.getLatestDialog().enterEmail(email)
        waitFor("the device") { dialogTitle() == "Success!" }
        assertEquals("Device is registered successfully!\nPlease sign again to login.", dialogMessage())
        clickDialog(R.id.btnPositive)

        // The device is appended after old-device, so the array grows to two entries with this
        // device at index 1.
        waitFor("the row") { row.fetch<ParseObject>().getJSONArray("uuid")!!.length() == 2 }
        assertEquals(device, row.getJSONArray("uuid")!!.getString(1))
        val sign = row.getParseFile("signFile")!!.data
        assertEquals(200, BitmapFactory.decodeByteArray(sign, 0, sign.size).width)
        // With the device now listed, signing again with SIGN reaches the dashboard for this
        // email.
        welcome.draw(R.id.sign_board, SIGN)
        welcome.click(R.id.signin_btn)
        waitFor("the dashboard") { shadowOf(welcome).peekNextStartedActivity() != null }
        welcome.follow(DashboardActivity::class.java)
        assertEquals(email, Singleton.userModel.email)
    }

    @Test
    fun theEmailDialogRefusesEmptyInvalidAndUnknownEmails() {
        register(email, listOf("old-device"))
        val welcome = launch(WelcomeActivity::class.java)
        welcome.signIn()
        clickDialog(R.id.btnPositive)
        val emailDialog = ShadowDialog.getLatestDialog()
        // The inputs are refused in turn: an empty one, one with no dot after the at sign, and a
        // well-formed address that has no row.
        for ((input, message) in listOf(
            "" to "Please enter your email address",
            "ann@lee" to "Please enter valid email address",
            unique("nobody") + "@lee.co" to "Email does not exist. Please try again!",
        )) {
            emailDialog.enterEmail(input)
            // Each error dialog opens over the email dialog, so the wait looks for a different
            // dialog that is showing; confirming it returns to the same email dialog.
            waitFor("the answer") { ShadowDialog.getLatestDialog().let { it !== emailDialog && it.isShowing } }
            assertEquals(message, dialogMessage())
            clickDialog(R.id.btnPositive)
        }
        assertTrue(emailDialog.isShowing)
        // After all three refusals the email dialog is still open, and the row still lists only
        // old-device.
        assertEquals(1, rows("SignData", "email", email).single().getJSONArray("uuid")!!.length())
    }

    @Test
    fun withSeveralAccountsTheEmailPicksTheRowToMatch() {
        val other = unique("bob") + "@lee.co"
        register(other, listOf(device), OTHER_SIGN)
        // Both rows list this device, so the device alone cannot pick a row and the app asks for
        // an email; the entered email selects Ann's row, whose sign is SIGN.
        register(email, listOf(device), SIGN)
        val welcome = launch(WelcomeActivity::class.java)
        welcome.signIn()
        assertEquals("Multiple Accounts", dialogTitle())
        clickDialog(R.id.btnPositive)
        ShadowDialog.getLatestDialog().enterEmail(email)
        waitFor("the dashboard") { shadowOf(welcome).peekNextStartedActivity() != null }
        assertEquals(email, Singleton.userModel.email)
    }

    @Test
    fun aForgottenSignIsMailedToItsOwner() {
        // GreenMail runs a local SMTP server on its test port, and the properties below point
        // MailSender's JavaMail session at it; the finally block stops the server even when an
        // assertion fails.
        val mail = GreenMail(ServerSetupTest.SMTP).apply { start() }
        try {
            System.setProperty("mail.smtp.host", "127.0.0.1")
            System.setProperty("mail.smtp.port", ServerSetupTest.SMTP.port.toString())
            System.setProperty("mail.from", "signmatch@localhost")
            val row = register(email, listOf(device))
            val welcome = launch(WelcomeActivity::class.java)
            // After three failed attempts the next sign-in click offers the forget-sign dialog,
            // and confirming it leads to the email dialog.
            welcome.failThreeTimes()
            welcome.click(R.id.signin_btn)
            clickDialog(R.id.btnPositive)
            ShadowDialog.getLatestDialog().enterEmail(email)

            // MailSender blocks until the send finishes, so the toast and the received message can
            // be checked at once without waitFor.
            assertEquals("Sign is sent to your email address!", ShadowToast.getTextOfLatestToast())
            val message = mail.receivedMessages.single()
            assertEquals("SignMatch", message.subject)
            assertEquals(email, message.allRecipients.single().toString())
            val body = GreenMailUtil.getBody(message)
            assertTrue(body, body.contains("Ann Lee") && body.contains(row.getParseFile("signFile")!!.name))
            // Mailing the sign leaves the flow on the welcome screen.
            assertNull(shadowOf(welcome).nextStartedActivity)
        } finally {
            mail.stop()
        }
    }
}
