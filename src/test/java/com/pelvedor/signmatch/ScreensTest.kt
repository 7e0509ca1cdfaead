/*
 * Checks the screens that work without a server: the splash timing and its choice of next screen,
 * sign-up capture with its boundary checks, and the preview's match verdict. It also covers code
 * verification's focus handling and the measuring screen. Each test launches an activity, draws
 * fixed point lists on Board views and clicks buttons, then reads the started intent, toasts,
 * dialogs or the singleton user model. The captured numbers, such as image size, center and point
 * ratio, follow from SIGN and MOVED_SIGN, so changing those lists changes the expected values.
 */
package com.pelvedor.signmatch

import android.graphics.Typeface
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import com.pelvedor.signmatch.activities.CodeVerificationActivity
import com.pelvedor.signmatch.activities.DashboardActivity
import com.pelvedor.signmatch.activities.MainActivity
import com.pelvedor.signmatch.activities.SignUpActivity
import com.pelvedor.signmatch.activities.SignaturePreviewActivity
import com.pelvedor.signmatch.activities.SignupProfileActivity
import com.pelvedor.signmatch.activities.SplashActivity
import com.pelvedor.signmatch.activities.VerificationActivity
import com.pelvedor.signmatch.activities.WelcomeActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.preferences.MyPreferences
import com.pelvedor.signmatch.views.Board
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The jobs that need no server: launch, sign-up capture and preview, code verification, measuring. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest : JobTest() {
    @Test
    fun launchWithoutStoredEmailOpensWelcomeAfterTheSplash() {
        val splash = launch(SplashActivity::class.java)
        // The splash delay lies between 1400 and 1500 ms: nothing is started at 1400, and 100 ms
        // more both starts the next screen and finishes the splash.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(splash.isFinishing)
        val welcome = splash.follow(WelcomeActivity::class.java)
        // The Application's default font reaches the inflated views.
        assertNotEquals(Typeface.DEFAULT, welcome.findViewById<TextView>(R.id.clear_tv).typeface)
    }

    @Test
    fun launchWithStoredEmailOpensTheDashboard() {
        // A stored email sends the splash to the dashboard and copies the email into the singleton
        // user model.
        MyPreferences(RuntimeEnvironment.getApplication()).saveStringInPreference("email", "ann@lee.co")
        val splash = launch(SplashActivity::class.java)
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, intent.component?.className)
        assertEquals("ann@lee.co", Singleton.userModel.email)
    }

    @Test
    fun signUpCaptureMeasuresBothSignsAndOpensThePreview() {
        val signUp = launch(WelcomeActivity::class.java).apply { click(R.id.signup_btn) }
            .follow(SignUpActivity::class.java)
        // SIGN and MOVED_SIGN go on the two boards; with these lists the capture reports a 100
        // percent match.
        signUp.draw(R.id.sign_board, SIGN)
        signUp.draw(R.id.resign_board, MOVED_SIGN)
        signUp.click(R.id.proceed_btn)

        signUp.follow(SignaturePreviewActivity::class.java)
        val user = Singleton.userModel
        // Both images come out 200 pixels wide. The 90-pixel height and the center (140, 85)
        // follow from SIGN. The point ratio is the mean of the per-point distances, one distance
        // for each SIGN point.
        assertEquals(200, user.signImage!!.width)
        assertEquals(90, user.signImage!!.height)
        assertEquals(200, user.resignImage!!.width)
        assertEquals(SIGN.size, user.signDistanceArray.size)
        assertEquals(100.0, user.signPercentage, 0.001)
        assertEquals(140, user.signCenterX)
        assertEquals(85, user.signCenterY)
        assertEquals(user.signDistanceArray.average(), user.signPointRatio, 0.001)
    }

    @Test
    fun signUpCaptureRefusesSignsOffTheBoard() {
        val signUp = launch(SignUpActivity::class.java)
        // With both boards empty, the sign board is checked first and named in the toast.
        signUp.click(R.id.proceed_btn)
        assertEquals("Sign is out of boundary", ShadowToast.getTextOfLatestToast())

        signUp.draw(R.id.sign_board, SIGN)
        // A two-point re-sign is refused even next to a valid sign, and the toast names the
        // re-sign board.
        signUp.draw(R.id.resign_board, listOf(40 to 40, 400 to 120))
        signUp.click(R.id.proceed_btn)
        assertEquals("Re-Sign is out of boundary", ShadowToast.getTextOfLatestToast())

        // Each clear link empties its own board's points; nothing was started and no image was
        // captured.
        signUp.click(R.id.clear_sign_tv)
        signUp.click(R.id.clear_resign_tv)
        assertTrue(signUp.findViewById<Board>(R.id.sign_board).points.isEmpty())
        assertTrue(signUp.findViewById<Board>(R.id.resign_board).points.isEmpty())
        assertNull(shadowOf(signUp).nextStartedActivity)
        assertNull(Singleton.userModel.signImage)
    }

    @Test
    fun matchingSignsLeadToTheProfile() {
        // The same list drawn on both boards counts as a match and leads on to the profile form.
        val preview = previewOf(SIGN, SIGN)
        assertEquals("Does everything looks good?", preview.findViewById<AppCompatTextView>(R.id.message_tv).text)
        assertEquals("Finish Sign Up", preview.findViewById<AppCompatButton>(R.id.complete_btn).text)
        preview.click(R.id.complete_btn)
        preview.follow(SignupProfileActivity::class.java)
    }

    @Test
    fun signsThatDoNotMatchGoBack() {
        // SIGN against OTHER_SIGN is a mismatch, so the button only finishes the preview and
        // starts nothing.
        val preview = previewOf(SIGN, OTHER_SIGN)
        assertEquals("Provided signatures doesn't match", preview.findViewById<AppCompatTextView>(R.id.message_tv).text)
        assertEquals("Let's try again", preview.findViewById<AppCompatButton>(R.id.complete_btn).text)
        preview.click(R.id.complete_btn)
        assertTrue(preview.isFinishing)
        assertNull(shadowOf(preview).nextStartedActivity)
    }

    /**
     * Starts at the sign-up screen directly, skipping the welcome screen, and returns the preview
     * so the caller can read its verdict.
     */
    private fun previewOf(sign: List<Pair<Int, Int>>, resign: List<Pair<Int, Int>>): SignaturePreviewActivity {
        val signUp = launch(SignUpActivity::class.java)
        signUp.draw(R.id.sign_board, sign)
        signUp.draw(R.id.resign_board, resign)
        signUp.click(R.id.proceed_btn)
        return signUp.follow(SignaturePreviewActivity::class.java)
    }

    @Test
    fun codeVerificationByPhoneMovesFocusAndOpensTheDashboard() {
        // The code screen stores the singleton's email on success, so the email is set before
        // launching.
        Singleton.userModel.email = "ann@lee.co"
        val verification = launch(VerificationActivity::class.java)
        verification.findViewById<AppCompatRadioButton>(R.id.mobile_rb).isChecked = true
        verification.click(R.id.verify_btn)
        val code = verification.follow(CodeVerificationActivity::class.java)
        assertTrue(code.findViewById<AppCompatTextView>(R.id.message_tv).text.endsWith("phone"))

        val one = code.findViewById<AppCompatEditText>(R.id.one_et)
        val two = code.findViewById<AppCompatEditText>(R.id.two_et)
        // Typing a digit moves focus forward to the next box, and clearing a box moves it back to
        // the previous one.
        one.requestFocus()
        one.setText("1")
        assertTrue(two.hasFocus())
        two.setText("2")
        assertTrue(code.findViewById<AppCompatEditText>(R.id.three_et).hasFocus())
        two.setText("")
        assertTrue(one.hasFocus())

        code.click(R.id.verify_btn)
        assertEquals(DashboardActivity::class.java.name, shadowOf(code).nextStartedActivity.component?.className)
        assertEquals("ann@lee.co", MyPreferences(code).getStringPreference("email", ""))
    }

    @Test
    fun codeVerificationWithNothingCheckedIsByEmail() {
        // With no radio button checked, the code is sent by email.
        val verification = launch(VerificationActivity::class.java)
        verification.click(R.id.verify_btn)
        val code = verification.follow(CodeVerificationActivity::class.java)
        assertTrue(code.findViewById<AppCompatTextView>(R.id.message_tv).text.endsWith("email"))
    }

    /** Native graphics, as on a device: the crop and the Canvas drawn on it are the framework's own. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun measuringASignCropsItAndRefusesAnEmptyBoardOrADot() {
        // A valid sign on the measuring screen shows no toast.
        val main = launch(MainActivity::class.java)
        main.draw(R.id.sign_board, SIGN)
        main.click(R.id.getBtn)
        assertNull(ShadowToast.getTextOfLatestToast())

        main.click(R.id.clear_tv)
        assertTrue(main.findViewById<Board>(R.id.sign_board).points.isEmpty())
        main.click(R.id.getBtn)
        assertEquals("Sign is out of boundary", ShadowToast.getTextOfLatestToast())
        // The dot is refused with a second toast; counting the toasts shows this without depending
        // on its text.
        main.draw(R.id.sign_board, listOf(60 to 60))
        main.click(R.id.getBtn)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
