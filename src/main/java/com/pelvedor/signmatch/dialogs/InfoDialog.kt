/*
 * Shows a title, a message and up to two buttons in a non-cancelable dialog, configured through
 * chained setters that each return the dialog. Both buttons dismiss before acting. The positive
 * button runs its callback; if there is no callback and finish(true) was set, it finishes the host
 * Activity instead. Tapping the background dismisses only after cancelable(true), which also
 * re-enables normal dialog cancel.
 */
package com.pelvedor.signmatch.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.pelvedor.signmatch.R

class InfoDialog(context: Context) : Dialog(context, R.style.ThemeDialog) {

    private var mView: View
    private var positiveClickCallback: ClickCallback? = null
    private var negativeClickCallback: ClickCallback? = null
    private var showCancel = false
    /**
     * Read by the root tap listener; cancelable() keeps it in step with setCancelable.
     */
    private var cancel: Boolean = false
    private var isFinishable: Boolean = false

    init {
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_info, null)
        setContentView(mView)
        setCancelable(false)
        mView.findViewById<AppCompatTextView>(R.id.btnPositive).setOnClickListener {
            dismiss()
            // A set callback takes precedence, so finish(true) has no effect once positiveButton
            // has been called.
            if (positiveClickCallback != null) {
                positiveClickCallback!!.onClick()
            } else if (isFinishable) {
                (context as Activity).finish()
            }
        }

        mView.findViewById<AppCompatTextView>(R.id.btnNegative).setOnClickListener {
            dismiss()
            if (negativeClickCallback != null) {
                negativeClickCallback!!.onClick()
            }
        }

        mView.findViewById<RelativeLayout>(R.id.root).setOnClickListener {
            if (cancel) {
                dismiss()
            }
        }
    }


    /**
     * An empty title keeps the layout's title, but the message is always replaced, even by an
     * empty string.
     */
    fun setText(title: String, message: String): InfoDialog {
        if (title.isNotEmpty()) {
            mView.findViewById<AppCompatTextView>(R.id.tvTitle).text = title
        }
        mView.findViewById<AppCompatTextView>(R.id.tvMessage).text = message
        return this
    }

    fun positiveButton(text: String, clickCallback: ClickCallback): InfoDialog {
        if (text.isNotEmpty()) {
            mView.findViewById<AppCompatTextView>(R.id.btnPositive).text = text
        }
        this.positiveClickCallback = clickCallback
        return this
    }

    fun negativeButton(text: String, clickCallback: ClickCallback): InfoDialog {
        if (text.isNotEmpty()) {
            mView.findViewById<AppCompatTextView>(R.id.btnNegative).text = text
        }
        this.negativeClickCallback = clickCallback
        return this
    }

    fun cancelable(isCancelable: Boolean): InfoDialog {
        this.setCancelable(isCancelable)
        this.cancel = isCancelable
        return this
    }

    fun finish(isFinishable: Boolean): InfoDialog {
        this.isFinishable = isFinishable
        return this
    }

    /**
     * This only hides the negative button and its divider line; passing true leaves their current
     * visibility unchanged.
     */
    fun showCancel(showCancel: Boolean): InfoDialog {
        this.showCancel = showCancel
        if (!showCancel) {
            mView.findViewById<AppCompatTextView>(R.id.btnNegative).visibility = View.GONE
            mView.findViewById<View>(R.id.line).visibility = View.GONE
        }
        return this
    }

    fun interface ClickCallback {
        fun onClick()
    }

}
