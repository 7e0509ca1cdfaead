/*
 * Lets the user choose phone or email verification and opens CodeVerificationActivity with that
 * choice in the "verificationMethod" extra. This activity stays on the back stack, so leaving the
 * code screen returns here.
 */
package com.pelvedor.signmatch.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatRadioButton

import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.application.BaseActivity

class VerificationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)
        init()
    }

    private fun init() {
        findViewById<AppCompatImageButton>(R.id.back_ib).setOnClickListener {
            onBackPressed()
        }
        findViewById<AppCompatButton>(R.id.verify_btn).setOnClickListener {
            // Any state other than the mobile button being checked gives "email", including when
            // neither button is checked.
            val verificationMethod =
                if (findViewById<AppCompatRadioButton>(R.id.mobile_rb).isChecked) "phone" else "email"
            startActivity(
                Intent(
                    this@VerificationActivity,
                    CodeVerificationActivity::class.java
                ).putExtra(
                    "verificationMethod",
                    verificationMethod
                )
            )
        }
    }
}
