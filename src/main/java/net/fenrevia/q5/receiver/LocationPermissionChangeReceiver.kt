/*
 * A broadcast receiver whose onReceive takes no action with the context or the intent.
 */
package net.fenrevia.q5.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 监听权限的改变
 */
class LocationPermissionChangeReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
    }
}
