/*
 * Registers the given broadcast receiver for the given intent filter on the stored context only
 * when run, so whatever executes the task decides when registration happens.
 */
package internal.app.module.core.base.common.support.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

class RegisterReceiverTask(
    private val context: Context,
    private val receiver: BroadcastReceiver,
    private val filter: IntentFilter
) : Runnable {
    override fun run() {
        context.registerReceiver(receiver, filter)
    }
}
