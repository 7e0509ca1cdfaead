/*
 * Runs sign-up end to end against the Parse server. The profile helper walks from the welcome
 * screen through capture and preview to the profile form, and each test fills the form with fill
 * before pressing finish. The first test reads the saved row back field by field, then follows
 * into the dashboard and its device list. The others check that form errors, an email already on
 * this device and a missing network each stop before a row is written.
 */
package com.pelvedor.signmatch

import android.content.Context
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.hbb20.CountryCodePicker
import com.pelvedor.signmatch.activities.DashboardActivity
import com.pelvedor.signmatch.activities.SignUpActivity
import com.pelvedor.signmatch.activities.SignaturePreviewActivity
import com.pelvedor.signmatch.activities.SignupProfileActivity
import com.pelvedor.signmatch.activities.WelcomeActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.preferences.MyPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sign-up through the Parse server (J4), the dashboard it opens (J5) and their traces (J16). */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : JobTest() {
    /** Welcome, sign-up capture and preview, as a person goes: returns the profile screen. */
    private fun profile(): SignupProfileActivity {
        val signUp = launch(WelcomeActivity::class.java).apply { click(R.id.signup_btn) }
            .follow(SignUpActivity::class.java)
        signUp.draw(R.id.sign_board, SIGN)
        // The same SIGN on both boards makes the preview offer Finish Sign Up, whose button leads
        // to the profile form.
        signUp.draw(R.id.resign_board, SIGN)
        signUp.click(R.id.proceed_btn)
        val preview = signUp.follow(SignaturePreviewActivity::class.java)
        preview.click(R.id.complete_btn)
        return preview.follow(SignupProfileActivity::class.java)
    }

    private fun SignupProfileActivity.fill(name: String, business: String, email: String, phone: String) {
        findViewById<AppCompatEditText>(R.id.name_et).setText(name)
        findViewById<AppCompatEditText>(R.id.business_name_et).setText(business)
        findViewById<AppCompatEditText>(R.id.email_et).setText(email)
        findViewById<AppCompatEditText>(R.id.phone_et).setText(phone)
    }

    @Test
    fun signUpSavesTheRowAndOpensTheDashboardWithThisDevice() {
        val profile = profile()
        profile.fill("Ann Lee", "Lee Signs", email, "5551234567")
        // The picker's selected country code is read rather than assumed, because the stored phone
        // is that code with a plus, followed by the typed number.
        val code = profile.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
        profile.click(R.id.finish_btn)
        waitFor("the dashboard") { shadowOf(profile).peekNextStartedActivity() != null }

        val row = rows("SignData", "email", email).single()
        // The new row lists only this device.
        assertEquals(listOf(device), (0 until row.getJSONArray("uuid")!!.length()).map { row.getJSONArray("uuid")!!.getString(it) })
        assertEquals("Ann Lee", row.getString("fullName"))
        assertEquals("Lee Signs", row.getString("businessName"))
        assertEquals("+$code" + profile.findViewById<AppCompatEditText>(R.id.phone_et).text, row.getString("phone"))
        assertTrue(row.getString("phone")!!.filter { it.isDigit() }.endsWith("5551234567"))
        // With identical sign and re-sign the accuracy is 100, and the center (140, 85) matches
        // the one ScreensTest captures from SIGN.
        assertEquals(100.0, row.getDouble("accuracy"), 0.001)
        assertEquals(140, row.getInt("xCoordinate"))
        assertEquals(85, row.getInt("yCoordinate"))
        assertEquals(SIGN.size, row.getJSONArray("signDistance")!!.length())
        assertEquals(SIGN.size, row.getJSONArray("resignDistance")!!.length())
        assertEquals(Singleton.userModel.signPointRatio, row.getDouble("signaturePointRatio"), 0.001)
        assertEquals("android", row.getString("platform"))
        for (file in listOf("signFile", "resignFile")) {
            val image = row.getParseFile(file)!!.data
            assertEquals(200, BitmapFactory.decodeByteArray(image, 0, image.size).width)
        }
        assertEquals(email, MyPreferences(profile).getStringPreference("email", ""))

        // J5: the dashboard loads the row and lists this device; J16: it traces the registration.
        val dashboard = profile.follow(DashboardActivity::class.java)
        // fromRegister tells the dashboard it was opened by sign-up.
        assertTrue(dashboard.intent.getBooleanExtra("fromRegister", false))
        val devices = dashboard.findViewById<RecyclerView>(R.id.devicesRV)
        // The device list fills only after the row loads, so its child count is polled.
        waitFor("the devices") { devices.childCount == 1 }
        assertEquals(device, devices.getChildAt(0).findViewById<TextView>(R.id.deviceTV).text)
        val register = traces(row, "Register")["Register"]!!
        assertEquals("User register the android device", register.getString("description"))
        assertEquals("android", register.getString("platform"))
    }

    @Test
    fun eachFieldCheckShowsItsInputError() {
        val profile = profile()
        // Each case breaks exactly one field: a one-word name, a one-word business name, a blank
        // email, an email with no dot after the at sign, an empty phone and a five-digit phone.
        val cases = listOf(
            listOf("Ann", "Lee Signs", "ann@lee.co", "5551234567") to "Please enter your full name",
            listOf("Ann Lee", "Lee", "ann@lee.co", "5551234567") to "Please enter your business name",
            listOf("Ann Lee", "Lee Signs", " ", "5551234567") to "Please enter your email address",
            listOf("Ann Lee", "Lee Signs", "ann@lee", "5551234567") to "Please enter valid email address",
            listOf("Ann Lee", "Lee Signs", "ann@lee.co", "") to "Please enter your contact number",
            listOf("Ann Lee", "Lee Signs", "ann@lee.co", "55512") to "Please enter valid phone number",
        )
        for ((fields, message) in cases) {
            profile.fill(fields[0], fields[1], fields[2], fields[3])
            profile.click(R.id.finish_btn)
            assertEquals(message, dialogMessage())
            // Each error dialog is dismissed before the next case fills the form again.
            ShadowDialog.getLatestDialog().dismiss()
        }
        assertNull(shadowOf(profile).nextStartedActivity)
    }

    @Test
    fun thisDeviceWithTheSameEmailIsRefused() {
        // The existing row lists this device among others, so the sign-up with the same email is
        // refused and the row count stays at one.
        register(email, listOf("other-device", device))
        val profile = profile()
        profile.fill("Ann Lee", "Lee Signs", email, "5551234567")
        profile.click(R.id.finish_btn)
        // Visibility 0 is View.VISIBLE, so the wait ends once the loading overlay is no longer
        // visible.
        waitFor("the answer") { profile.findViewById<RelativeLayout>(R.id.loadingLayout).visibility != 0 }
        assertEquals(
            "Your email or phone number already exists. Please try again with different email and phone number!",
            dialogMessage()
        )
        assertEquals(1, rows("SignData", "email", email).size)
        assertNull(shadowOf(profile).nextStartedActivity)
    }

    @Test
    fun offlineSignUpSavesNothing() {
        val profile = profile()
        val connectivity = profile.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network the refusal comes before any request, so no row exists for
        // this email afterward.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        profile.fill("Ann Lee", "Lee Signs", email, "5551234567")
        profile.click(R.id.finish_btn)
        assertEquals(
            "Internet is not connected. Please check your internet connection and try again!",
            dialogMessage()
        )
        assertTrue(rows("SignData", "email", email).isEmpty())
    }
}
