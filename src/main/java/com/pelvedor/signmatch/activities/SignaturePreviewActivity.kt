/*
 * Shows the two cropped signatures stored by the sign-up screen and turns the stored percentage
 * into either a confirmation or a retry prompt. It reads Singleton.userModel only once, in init,
 * so the fields must already be set when this activity starts.
 */
package com.pelvedor.signmatch.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.application.BaseActivity
import com.pelvedor.signmatch.controllers.Singleton

class SignaturePreviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_preview)
        init()
    }

    private fun init() {
        findViewById<AppCompatImageView>(R.id.sign_iv).setImageBitmap(Singleton.userModel.signImage)
        findViewById<AppCompatImageView>(R.id.resign_tv).setImageBitmap(Singleton.userModel.resignImage)

        // A value of 100 means the two mean distances are equal; for example, avg 50 against
        // resignAvg 48 gives about 104.2, which passes.
        val percentage = Singleton.userModel.signPercentage

        // The range includes both ends, while NaN and Infinity fall outside it and take the retry
        // branch.
        if (percentage in 95.0..105.0) {
            findViewById<AppCompatTextView>(R.id.message_tv).text =
                "Does everything looks good?"
            findViewById<AppCompatButton>(R.id.complete_btn).text = "Finish Sign Up"
            findViewById<AppCompatButton>(R.id.complete_btn).background =
                ContextCompat.getDrawable(this, R.drawable.blue_btn)
        } else {
            findViewById<AppCompatTextView>(R.id.message_tv).text =
                "Provided signatures doesn't match"
            findViewById<AppCompatButton>(R.id.complete_btn).text =
                "Let's try again"
            findViewById<AppCompatButton>(R.id.complete_btn).background =
                ContextCompat.getDrawable(this, R.drawable.gray_btn)
        }

        findViewById<AppCompatImageButton>(R.id.back_ib).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatButton>(R.id.complete_btn).setOnClickListener {
            // The action depends on the label set above, so the two "Finish Sign Up" strings must
            // stay identical. Any other label makes the button go back.
            if (findViewById<AppCompatButton>(R.id.complete_btn).text == "Finish Sign Up")
                startActivity(
                    Intent(
                        this,
                        SignupProfileActivity::class.java
                    )
                )
            else
                onBackPressed()
        }
    }
}
