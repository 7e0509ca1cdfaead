package com.pelvedor.signmatch

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.pelvedor.signmatch.views.Board
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A signature: a zigzag well inside a board. */
val SIGN = listOf(40 to 40, 80 to 120, 120 to 50, 160 to 130, 200 to 60, 240 to 110)

/** The same zigzag, drawn smaller: its distances are far from SIGN's. */
val OTHER_SIGN = SIGN.map { (x, y) -> x / 2 + 20 to y / 2 + 20 }

/** Gives this device an id, which Robolectric leaves null. */
fun setDeviceId(id: String) {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, id)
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

/** Starts the activity that `from` started last, as the system would, and checks its class. */
fun <T : Activity> Activity.follow(expected: Class<T>): T {
    val intent: Intent = shadowOf(this).nextStartedActivity
    assertEquals(expected.name, intent.component?.className)
    return Robolectric.buildActivity(expected, intent).setup().get()
}

fun <T : Activity> launch(activity: Class<T>): T = Robolectric.buildActivity(activity).setup().get()

/** The latest dialog's message (InfoDialog's tvMessage). */
fun dialogMessage(): String =
    ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString()

/** Taps a button of the latest dialog. */
fun clickDialog(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    idle()
}
