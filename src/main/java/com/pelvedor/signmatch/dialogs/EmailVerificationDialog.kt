/*
 * Asks the user for an email address in a non-cancelable dialog and passes a trimmed, validated
 * address to a callback the caller supplies. Callers chain positiveButton and negativeButton after
 * construction to set labels and callbacks. Until they do, Proceed validates but does nothing
 * further, and Cancel only dismisses.
 */
package com.pelvedor.signmatch.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.pelvedor.signmatch.R
import com.pelvedor.signmatch.utils.Utils

class EmailVerificationDialog(context: Context) : Dialog(context, R.style.ThemeDialog) {

    private var mView: View
    private var positiveClickCallback: ClickCallback? = null
    private var negativeClickCallback: ClickCallback? = null

    init {
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_email_verification, null)
        setContentView(mView)
        setCancelable(false)

        mView.findViewById<AppCompatButton>(R.id.cancel_btn).setOnClickListener {
            dismiss()
            // The dialog dismisses before the callback runs, and the callback receives an empty
            // email string.
            negativeClickCallback?.onClick("", this)
        }
        // Proceed never dismisses the dialog itself; the positive callback receives the dialog so
        // it can dismiss when done. Empty or malformed input stops here with an error dialog
        // instead.
        mView.findViewById<AppCompatButton>(R.id.proceed_btn).setOnClickListener {
            val emailET = mView.findViewById<AppCompatEditText>(R.id.email_et)
            val email = emailET.text.toString().trim()
            when {
                email.isEmpty() -> {
                    Utils.showInputErrorDialog(context, "Please enter your email address")
                }
                !Utils.isEmailValid(email) -> {
                    Utils.showInputErrorDialog(context, "Please enter valid email address")
                }
                else -> positiveClickCallback?.onClick(email, this)
            }
        }

        // Tapping the root layout dismisses without calling either callback, even though
        // setCancelable(false) blocks the back key.
        mView.findViewById<RelativeLayout>(R.id.root).setOnClickListener {
            dismiss()
        }
    }


    /**
     * Empty text keeps the label from the layout.
     */
    fun positiveButton(text: String, clickCallback: ClickCallback): EmailVerificationDialog {
        if (text.isNotEmpty()) {
            mView.findViewById<AppCompatButton>(R.id.proceed_btn).text = text
        }
        this.positiveClickCallback = clickCallback
        return this
    }

    fun negativeButton(text: String, clickCallback: ClickCallback): EmailVerificationDialog {
        if (text.isNotEmpty()) {
            mView.findViewById<AppCompatButton>(R.id.cancel_btn).text = text
        }
        this.negativeClickCallback = clickCallback
        return this
    }

    interface ClickCallback {
        fun onClick(email: String, dialog: EmailVerificationDialog)
    }

}
