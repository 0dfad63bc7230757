/*
 * Listens for the broadcast sent when this app's own package is replaced, and offers a static
 * helper that builds the matching filter and hands registration to a separate task; the receiver
 * takes no action on it.
 */
package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import internal.app.module.core.base.common.support.receivers.RegisterReceiverTask
import java.util.concurrent.Executors

class AppUpgradedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        if (Intent.ACTION_MY_PACKAGE_REPLACED == intent.action) {
            // Nothing is done after an app upgrade.
        }
    }

    companion object {
        // Registers the receiver for package-replaced broadcasts on a background thread.
        @JvmStatic
        fun registerUpgradeReceiver(context: Context) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED)
            // Each call makes a new cached pool, and registration runs asynchronously, so it may
            // not be done when this method returns.
            Executors.newCachedThreadPool().execute(RegisterReceiverTask(context, AppUpgradedReceiver(), filter))
        }
    }
}
