/*
 * Wraps one private SharedPreferences file and offers typed save and get calls. Each save commits
 * synchronously and catches any exception, logging it, so a failed write never reaches the caller.
 * Getters return the caller's default when a key is missing, while getKeySet returns null instead.
 */
package com.pelvedor.signmatch.preferences

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.pelvedor.signmatch.R

class MyPreferences(pContext: Context) {
    private var prefName: String=""

    private var context: Context? = null
    private lateinit var pref: SharedPreferences
    private val TAG = "MyPreferences"

    init {
        this.context = pContext
        // The file name comes from the app_name string resource, so changing that string switches
        // to a different file and earlier values are no longer found.
        prefName = pContext.resources.getString(R.string.app_name)
        pref = context!!.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    }

    fun saveStringInPreference(pRef: String, value: String) {
        try {
            val editor = pref.edit()
            editor.putString(pRef, value)
            // commit writes on the calling thread and returns a success flag, which is ignored
            // here.
            editor.commit()
        } catch (e: Exception) {
            Log.e(TAG + "", "" + e.message)
        }


    }

    fun saveBooleanFlagInPreference(key: String, value: Boolean) {
        try {
            val editor = pref.edit()
            editor.putBoolean(key, value)
            editor.commit()
        } catch (e: Exception) {
            Log.e(TAG, "" + e.message)
        }
    }

    fun getBooleanFlagPreference(key: String, defaultVal: Boolean): Boolean {
        // Unlike the save methods, this read has no try block, so a key holding another type
        // throws ClassCastException to the caller.
        return pref.getBoolean(key, defaultVal)
    }

    fun getStringPreference(pRef: String, defaultValue: String): String? {
        // The return type is nullable even though a non-null default is passed, because getString
        // is declared nullable.
        return pref.getString(pRef, defaultValue)
    }


    fun saveIntegerInPreference(pRef: String, value: Int) {
        try {
            val editor = pref.edit()
            editor.putInt(pRef, value)
            editor.commit()
        } catch (e: Exception) {
            Log.e(TAG, "" + e.message)
        }
    }


    fun getIntegerPreference(pRef: String, defaultValue: Int): Int {
        return pref.getInt(pRef, defaultValue)
    }

    fun saveLongInPreference(pRef: String, value: Long) {
        try {
            val editor = pref.edit()
            editor.putLong(pRef, value)
            editor.commit()
        } catch (e: Exception) {
            Log.e(TAG, "" + e.message)

        }
    }

    fun getLongPreference(pRef: String, defaultValue: Long): Long {
        return pref.getLong(pRef, defaultValue)
    }

    fun setKeySet(pRef: String, values: List<String>) {
        try {
            // Copying the list into a HashSet drops duplicates and order, so ["a","a","b"] is
            // stored as {"a","b"}.
            val set = HashSet<String>()
            set.addAll(values)
            val editor = pref.edit()
            editor.putStringSet(pRef, set)
            editor.commit()
        } catch (e: Exception) {
            Log.e(TAG, "" + e.message)
        }
    }

    fun getKeySet(pRef: String): Set<String>? {
        // Passing null as the default means a missing key returns null, not an empty set.
        return pref.getStringSet(pRef, null)
    }

}
