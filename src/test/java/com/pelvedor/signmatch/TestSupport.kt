package com.pelvedor.signmatch

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Point
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.pelvedor.signmatch.activities.WelcomeActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.models.UserModel
import com.pelvedor.signmatch.views.Board
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each test starts with no user and a device id, and names its own device and person. */
abstract class JobTest {
    protected val device = unique("device-")
    protected val email = unique("ann") + "@lee.co"

    @Before
    fun resetUser() {
        Singleton.userModel = UserModel()
        setDeviceId(device)
    }
}

/** A signature: a zigzag well inside a board. */
val SIGN = listOf(40 to 40, 80 to 120, 120 to 50, 160 to 130, 200 to 60, 240 to 110)

/** The same zigzag, drawn elsewhere on the board: its distances are SIGN's. */
val MOVED_SIGN = SIGN.map { (x, y) -> x + 50 to y + 20 }

/** The same zigzag, drawn smaller: its distances are far from SIGN's. */
val OTHER_SIGN = SIGN.map { (x, y) -> x / 2 + 20 to y / 2 + 20 }

/** Gives this device an id, which Robolectric leaves null. */
fun setDeviceId(id: String) {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, id)
}

/** A name no other test uses, so that rows on the shared server don't meet. */
fun unique(prefix: String) = prefix + System.nanoTime()

/** The rows of a class on the server whose key equals value. */
fun rows(className: String, key: String, value: Any): List<ParseObject> =
    ParseQuery.getQuery<ParseObject>(className).whereEqualTo(key, value).find()

/** Waits until the row's TrackUsage rows hold each usage, and returns them by usage. */
fun traces(row: ParseObject, vararg usages: String): Map<String, ParseObject> {
    var found = mapOf<String, ParseObject>()
    waitFor("traces ${usages.toList()}") {
        found = rows("TrackUsage", "signID", row).associateBy { it.getString("usage")!! }
        found.keys.containsAll(usages.toList())
    }
    return found
}

/**
 * Saves a SignData row for a person whose sign is `sign`, measured as SignUpActivity measures it
 * (distances from the center of the sign's crop on the board), listing the given devices.
 */
fun register(email: String, devices: List<String>, sign: List<Pair<Int, Int>> = SIGN): ParseObject {
    val points = ArrayList(sign.map { (x, y) -> Point(x, y) })
    val box = Singleton.getPointValues(points)
    val center = Point((box["xMin"]!! + box["xMax"]!!) / 2, (box["yMin"]!! + box["yMax"]!!) / 2)
    val distances = Singleton.getDistance(center, points)
    val row = ParseObject("SignData")
    row.put("uuid", JSONArray(devices))
    row.put("email", email)
    row.put("phone", "+1" + System.nanoTime())
    row.put("fullName", "Ann Lee")
    row.put("signDistance", distances)
    row.put("signaturePointRatio", distances.average())
    row.put("signFile", ParseFile("signFile.png", byteArrayOf(1, 2, 3)))
    row.save()
    return row
}

/** Draws the points on the board as one stroke: down, moves, up. */
fun Activity.draw(boardId: Int, points: List<Pair<Int, Int>>) {
    val board = findViewById<Board>(boardId)
    val time = SystemClock.uptimeMillis()
    points.forEachIndexed { i, (x, y) ->
        val action = when (i) {
            0 -> MotionEvent.ACTION_DOWN
            points.size - 1 -> MotionEvent.ACTION_UP
            else -> MotionEvent.ACTION_MOVE
        }
        val event = MotionEvent.obtain(time, time + i, action, x.toFloat(), y.toFloat(), 0)
        board.dispatchTouchEvent(event)
        event.recycle()
    }
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper, where Parse posts its callbacks, until done() holds. */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        idle()
        Thread.sleep(20)
    }
}

/** Starts the activity that this one started last, as the system would, and checks its class. */
fun <T : Activity> Activity.follow(expected: Class<T>): T {
    val intent: Intent = shadowOf(this).nextStartedActivity
    assertEquals(expected.name, intent.component?.className)
    return Robolectric.buildActivity(expected, intent).setup().get()
}

fun <T : Activity> launch(activity: Class<T>): T = Robolectric.buildActivity(activity).setup().get()

/** The latest dialog's message (InfoDialog's tvMessage). */
fun dialogMessage(): String =
    ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage)?.text.toString()

/** The latest dialog's title (InfoDialog's tvTitle). */
fun dialogTitle(): String =
    ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle)?.text.toString()

/** Signs in three times with a sign that does not match this device's row. */
fun WelcomeActivity.failThreeTimes() {
    draw(R.id.sign_board, OTHER_SIGN)
    repeat(3) {
        click(R.id.signin_btn)
        waitFor("the answer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Sign does not match. Please try again!", dialogMessage())
        clickDialog(R.id.btnPositive)
    }
}

/** Types the email into the email dialog and proceeds. */
fun Dialog.enterEmail(email: String) {
    findViewById<EditText>(R.id.email_et).setText(email)
    findViewById<View>(R.id.proceed_btn).performClick()
    idle()
}

/** Taps a button of the latest dialog. */
fun clickDialog(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    idle()
}
