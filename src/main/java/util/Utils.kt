/*
 * Small helpers: the operator name as non-null text, and error logging that includes the
 * exception's stack trace.
 */
package util

import android.telephony.TelephonyManager
import android.util.Log

object Utils {
    fun getNetworkName(telephonyManager: TelephonyManager): String =
        telephonyManager.networkOperatorName.orEmpty()

    fun logException(tag: String, e: Exception) {
        Log.e(tag, e.message, e)
    }
}
