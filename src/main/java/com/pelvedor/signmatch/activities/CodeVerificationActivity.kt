/*
 * Shows a verification-code screen with four code fields and a verify button. A watcher on each
 * field moves focus as it is filled or cleared, and the last field hides the keyboard once it has
 * text. Pressing verify saves the email from Singleton.userModel in preferences, opens
 * DashboardActivity and closes the activities beneath it in the task.
 */
package com.pelvedor.signmatch.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.application.BaseActivity
import com.pelvedor.signmatch.controllers.Singleton
import com.pelvedor.signmatch.preferences.MyPreferences
import com.pelvedor.signmatch.utils.Utils

class CodeVerificationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_verification)
        init()
    }

    private fun init() {
        val messageTV = findViewById<AppCompatTextView>(R.id.message_tv)
        // The extra's value is appended after whatever text the layout already gives message_tv.
        val verificationMethod = intent.getStringExtra("verificationMethod")
        messageTV.append(verificationMethod)
        findViewById<AppCompatImageButton>(R.id.back_ib).setOnClickListener {
            onBackPressed()
        }
        findViewById<AppCompatButton>(R.id.verify_btn).setOnClickListener {
            // The email is stored under the key "email" before the dashboard starts.
            MyPreferences(this).saveStringInPreference("email", Singleton.userModel.email)
            startActivity(Intent(this, DashboardActivity::class.java))
            // finishAffinity closes this screen and the activities below it of the same affinity,
            // so pressing back from the dashboard does not return here.
            finishAffinity()
        }
//        code Verification listener for otp fields
        findViewById<AppCompatEditText>(R.id.one_et).addTextChangedListener(
            textWatcher(
                findViewById<AppCompatEditText>(
                    R.id.one_et
                )
            )
        )
        findViewById<AppCompatEditText>(R.id.two_et).addTextChangedListener(
            textWatcher(
                findViewById<AppCompatEditText>(
                    R.id.two_et
                )
            )
        )
        findViewById<AppCompatEditText>(R.id.three_et).addTextChangedListener(
            textWatcher(
                findViewById<AppCompatEditText>(
                    R.id.three_et
                )
            )
        )
        findViewById<AppCompatEditText>(R.id.four_et).addTextChangedListener(
            textWatcher(
                findViewById<AppCompatEditText>(
                    R.id.four_et
                )
            )
        )
    }


//   text watcher for auto focus
    private fun textWatcher(view: View): TextWatcher {
        // Each call builds a separate watcher bound to one field, and that field's id picks the
        // branch in afterTextChanged.
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val text = s.toString()

                when (view.id) {
                    // The first field only moves forward, so clearing it leaves focus where it is;
                    // text of length two or more, such as a paste, moves focus nowhere.
                    R.id.one_et -> if (text.length == 1) {
                        findViewById<AppCompatEditText>(R.id.two_et).requestFocus()
                    }
                    // For example, typing 7 into two_et gives length 1 and focus jumps to
                    // three_et; deleting it leaves empty text and focus returns to one_et.
                    R.id.two_et -> if (text.length == 1) {
                        findViewById<AppCompatEditText>(R.id.three_et).requestFocus()
                    } else if (text.isEmpty()) {
                        findViewById<AppCompatEditText>(R.id.one_et).requestFocus()
                    }
                    R.id.three_et -> if (text.length == 1) {
                        findViewById<AppCompatEditText>(R.id.four_et).requestFocus()
                    } else if (text.isEmpty()) {
                        findViewById<AppCompatEditText>(R.id.two_et).requestFocus()
                    }
                    // As the last field, four_et has no next field, so any non-empty text hides
                    // the keyboard instead of moving focus.
                    R.id.four_et -> if (text.isEmpty()) {
                        findViewById<AppCompatEditText>(R.id.three_et).requestFocus()
                    } else {
                        Utils.hideKeyboard(this@CodeVerificationActivity)
                    }
                }
            }
        }
    }

}
