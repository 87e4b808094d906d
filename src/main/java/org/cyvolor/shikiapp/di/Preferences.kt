/*
 * Keeps the sign-in token and the start page in a private SharedPreferences file. App assigns the
 * global instance at startup, and the network interceptor reads token on every request.
 */
package org.cyvolor.shikiapp.di

import android.content.Context
import androidx.core.content.edit
import org.cyvolor.shikiapp.utils.enums.Menu

/**
 * lateinit: reading it before App.onCreate assigns it throws.
 */
lateinit var preferences: Preferences

/** The app's stored settings: the sign-in token and the start page. */
class Preferences(context: Context) {
    private val store = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Setting null removes the key, so later requests go out without an Authorization header.
     */
    var token: String?
        get() = store.getString("token", null)
        set(value) = store.edit { putString("token", value) }

    /**
     * Stored by enum name; when no value is stored it falls back to CATALOG.
     */
    var startPage: Menu
        get() = Menu.valueOf(store.getString("start_page", null) ?: Menu.CATALOG.name)
        set(value) = store.edit { putString("start_page", value.name) }
}
