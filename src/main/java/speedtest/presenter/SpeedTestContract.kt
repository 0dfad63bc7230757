/*
 * Presenter surface the fragment drives: a callback, binding per context, and start, whose false
 * reply makes the fragment re-enable its button.
 */
package speedtest.presenter

import android.content.Context

interface SpeedTestContract {
    fun setCallback(callback: SpeedTestContractListener)
    fun bind(context: Context)
    fun unbind(context: Context)
    fun start(): Boolean

    interface SpeedTestContractListener
}
