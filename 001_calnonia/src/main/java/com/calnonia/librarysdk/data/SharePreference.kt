/*
 * Persists a terminal-management host, a port and a session key in one private SharedPreferences
 * file, exposing them as typed properties built on the DataStore get and put methods that other
 * components also call.
 */
package com.calnonia.librarysdk.data

import android.content.Context
import android.content.SharedPreferences

import com.kelux.medusa.lib.repository.DataStore

class SharePreference(private val context: Context): DataStore {

    /**
     * Reads fall back to a fixed host name when the key is absent, since getString returns null
     * for missing keys.
     */
    var tmsIp: String
        get() = getString(TMS_IP_KEY)?: "tms-host.example"
        set(value) = putString(TMS_IP_KEY, value)

    var tmsPort: Int
        get() = getInt(TMS_PORT_KEY)
        set(value) = putInt(TMS_PORT_KEY, value)

    var sessionKey: String
        get() = getString(SESSION_KEY)?: ""
        set(value) = putString(SESSION_KEY, value)

    /**
     * Lazy, so the preferences file is opened on first access rather than at construction.
     */
    private val sharePreference: SharedPreferences by lazy { getSharePref() }

    override fun putString(key: String, value: String?) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following get sees the new value.
        sharePreference.edit().putString(key, value).apply()
    }

    override fun putInt(key: String, value: Int) {
        sharePreference.edit().putInt(key, value).apply()
    }

    override fun getString(key: String): String? = sharePreference.getString(key, null)

    override fun getInt(key: String): Int = sharePreference.getInt(key, 0)

    companion object {
        private const val PREF_KEY = "shared_pref_key"
        private const val TMS_IP_KEY = "PREF_NIBSS_IP"
        private const val TMS_PORT_KEY = "PREF_NIBSS_PORT"
        private const val SESSION_KEY = "PREF_SESSION_KEY"
    }

    private fun getSharePref(): SharedPreferences {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
    }
}
