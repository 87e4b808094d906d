/*
 * Creates the global Preferences once at startup, before any activity or request can read it.
 */
package org.cyvolor.shikiapp

import android.app.Application
import org.cyvolor.shikiapp.di.Preferences
import org.cyvolor.shikiapp.di.preferences

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        preferences = Preferences(this)
    }
}
