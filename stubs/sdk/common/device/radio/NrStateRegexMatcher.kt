// Stand-in for the measurement SDK's NR state matcher.
package sdk.common.device.radio

import android.telephony.ServiceState

class NrStateRegexMatcher {
    /** The value after key= in the service state's text, as a number or an NR state name. */
    fun match(serviceState: ServiceState, key: String): Int? =
        Regex(Regex.escape(key) + "=(\\w+)").find(serviceState.toString())?.groupValues?.get(1)?.let {
            it.toIntOrNull() ?: NR_STATES.indexOf(it).takeIf { index -> index >= 0 }
        }

    private companion object {
        val NR_STATES = listOf("NONE", "RESTRICTED", "NOT_RESTRICTED", "CONNECTED")
    }
}
