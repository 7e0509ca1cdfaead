/*
 * Shows a menu dialog that cannot be cancelled and has two action buttons. Each button closes the
 * dialog and then runs the callback set through the chaining setters; if no callback is set, it
 * only closes. Tapping the root layout closes the dialog without running either callback.
 */
package com.pelvedor.signmatch.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton

import com.pelvedor.signmatch.R

class MenuDialog(context: Context) : Dialog(context, R.style.ThemeDialog) {

    private var exportClickCallback: ClickCallback? = null
    private var apiClickCallback: ClickCallback? = null
    private lateinit var mView: View

    init {
        mView = LayoutInflater.from(context).inflate(R.layout.dialog_menu, null)
        setContentView(mView)
        // The back key will not close the dialog, so the buttons and the root layout are the only
        // ways to close it.
        setCancelable(false)


        mView.findViewById<AppCompatButton>(R.id.export_btn).setOnClickListener {
            // The dialog is dismissed before the callback runs.
            dismiss()
            exportClickCallback?.onClick()
        }
        mView.findViewById<AppCompatButton>(R.id.apply_api_btn).setOnClickListener {
            dismiss()
            apiClickCallback?.onClick()
        }

        // Tapping anywhere on the root layout closes the dialog without running either callback.
        mView.findViewById<RelativeLayout>(R.id.root).setOnClickListener {
            dismiss()

        }

    }

    /**
     * Returns this, so calls can be chained with apiApplyButton and show().
     */
    fun exportButton(clickCallback: ClickCallback): MenuDialog {
        this.exportClickCallback = clickCallback
        return this
    }

    fun apiApplyButton(clickCallback: ClickCallback): MenuDialog {
        this.apiClickCallback = clickCallback
        return this
    }


    interface ClickCallback {
        fun onClick()
    }


}
