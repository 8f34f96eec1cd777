package com.norneno.domain.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.presentation.feature.locations.activity.LocationActivity

/**
 * Receives the taps and dismissals of push notifications. A tap opens the app on the notification's
 * menu item through the launcher screen, which goes straight on to that item once a location is
 * known; a dismissal is only recorded.
 */
class NotificationStateChangeReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "NotificationState"

        /**
         * onReceive tells opens from dismissals only by these actions; an intent with any other
         * action is ignored.
         */
        private const val ACTION_OPEN = "kz.NorneNo.KaragandaRayan.action.NOTIFICATION_OPEN"
        private const val ACTION_DISMISS = "kz.NorneNo.KaragandaRayan.action.NOTIFICATION_DISMISS"

        private const val EXTRA_MENU_ITEM = "EXTRA_MENU_ITEM"
        private const val EXTRA_PUSH_TYPE = "EXTRA_PUSH_TYPE"

        /**
         * The key LocationActivity reads the menu item name from (its EXTRA_TYPE_ITEM).
         */
        private const val LOCATION_EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"

        /**
         * The item and type are also written into the intent data, so notifications for different
         * items get different pending intents instead of sharing the first one's extras.
         */
        fun createOpenIntent(context: Context, item: MenuTypeItem, type: PushType): Intent =
            Intent(context, NotificationStateChangeReceiver::class.java)
                .setAction(ACTION_OPEN)
                .setData(notificationUri(context, "open", type, item))
                .putExtra(EXTRA_MENU_ITEM, item.name)
                .putExtra(EXTRA_PUSH_TYPE, type.toString())

        /**
         * The path "dismiss" keeps this intent's data apart from the open intent's, so the two get
         * separate pending intents.
         */
        fun createDismissIntent(context: Context, type: PushType): Intent =
            Intent(context, NotificationStateChangeReceiver::class.java)
                .setAction(ACTION_DISMISS)
                .setData(notificationUri(context, "dismiss", type, null))
                .putExtra(EXTRA_PUSH_TYPE, type.toString())

        private fun notificationUri(context: Context, action: String, type: PushType, item: MenuTypeItem?): Uri =
            Uri.Builder()
                .scheme("notification")
                .authority(context.packageName)
                .appendPath(action)
                .appendPath(type.toString())
                .apply { item?.let { appendPath(it.name) } }
                .build()
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The push type is only logged; it does not change what is opened.
        val type = intent.getStringExtra(EXTRA_PUSH_TYPE)
        when (intent.action) {
            ACTION_OPEN -> {
                Log.d(TAG, "opened type=$type item=${intent.getStringExtra(EXTRA_MENU_ITEM)}")
                openApp(context, intent.getStringExtra(EXTRA_MENU_ITEM))
            }
            ACTION_DISMISS -> Log.d(TAG, "dismissed type=$type")
        }
    }

    /**
     * Starts the launcher screen as a new task with the item's name; an unknown name falls back to
     * the menu.
     */
    private fun openApp(context: Context, itemName: String?) {
        // The name must match a MenuTypeItem constant exactly; a missing or unknown name opens
        // MENU.
        val item = MenuTypeItem.values().firstOrNull { it.name == itemName } ?: MenuTypeItem.MENU
        // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK drops
        // the app's current task, so the launcher screen starts afresh.
        val intent = Intent(context, LocationActivity::class.java)
            .putExtra(LOCATION_EXTRA_TYPE_ITEM, item.name)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
