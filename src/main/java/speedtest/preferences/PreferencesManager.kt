/*
 * Persists whether tests may use cellular data in the private "speedtest" preferences file; it
 * reads false until first set, and each write is saved in the background through apply.
 */
package speedtest.preferences

import android.content.Context

class PreferencesManager(context: Context) {
    private val preferences = context.getSharedPreferences("speedtest", Context.MODE_PRIVATE)

    var isCellularAllowed: Boolean
        get() = preferences.getBoolean(CELLULAR_ALLOWED, false)
        set(value) = preferences.edit().putBoolean(CELLULAR_ALLOWED, value).apply()

    private companion object {
        const val CELLULAR_ALLOWED = "cellular_allowed"
    }
}
