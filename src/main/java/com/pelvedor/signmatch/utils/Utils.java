/*
 * Static helpers for activities and contexts: hiding the soft keyboard, showing an error dialog,
 * matching an email pattern, reading the secure device identifier and checking the active network.
 */
package com.pelvedor.signmatch.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvedor.signmatch.dialogs.InfoDialog;

public class Utils {

    /**
     * Function to hide keyboard
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        // The call to hide the keyboard needs a window token. With no focused view, a new View
        // that is not attached is used, so the token passed is null.
        if (view == null) {
            view = new View(activity);
        }

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Function to show input error
     */
    public static void showInputErrorDialog(Context context, String message) {
        // The dialog can be dismissed by the user, shows no cancel button, and is titled "Input
        // Error".
        new InfoDialog(context).cancelable(true)
                .showCancel(false)
                .setText("Input Error", message)
                .show();
    }


    /**
     * Function to validate email
     */
    public static boolean isEmailValid(CharSequence email) {
        // The matcher's matches() call requires the whole sequence to fit the pattern, not just
        // part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Function to get device ID
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Function to check network connection
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so the null test
        // comes before isConnected. The lookup is made twice.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
