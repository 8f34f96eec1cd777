package app.notification

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import kz.NorneNo.KaragandaRayan.R

/**
 * Receives the push messages and shows each as a notification on the app's channel, which opens the
 * app on the message's menu item.
 */
class PushMessagingService : FirebaseMessagingService() {

    companion object {
        private const val CHANNEL_ID = "push"
        private const val KEY_TITLE = "title"
        private const val KEY_TEXT = "text"
        private const val KEY_MENU_ITEM = "menu_item"
        private const val KEY_PUSH_TYPE = "push_type"
    }

    override fun onCreate() {
        super.onCreate()
        // Creating a channel that already exists only updates its name, so this runs on every
        // service start.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(getString(R.string.title_notifications))
                .build()
        )
    }

    /**
     * The item is a MenuTypeItem name, and an unknown or missing one opens the menu; the type is
     * named as in the server's answers ("notification", "order_status").
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // The name must match exactly, while the push type below is compared ignoring case.
        val item = MenuTypeItem.values().firstOrNull { it.name == data[KEY_MENU_ITEM] } ?: MenuTypeItem.MENU
        val type = PushType.values().firstOrNull { it.name.equals(data[KEY_PUSH_TYPE], ignoreCase = true) } ?: PushType.NOTIFICATION
        val notification = NotificationFactory(this).buildNotification(data[KEY_TITLE], data[KEY_TEXT], CHANNEL_ID, item, type)
        // The current time in milliseconds, cut to an Int, serves as the id, so each message gets
        // its own notification instead of replacing the last one. Two messages within the same
        // millisecond would share one.
        NotificationManagerCompat.from(this).notify(System.currentTimeMillis().toInt(), notification)
    }
}
