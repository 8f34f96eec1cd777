/*
 * Builds one Android notification for a push message. A null title or text gets a fallback, and
 * the body uses an expandable big-text style. Tapping or dismissing the notification fires
 * broadcasts that NotificationStateChangeReceiver builds from the given menu item and push type.
 * The caller supplies the channel id, and this class does not create the channel.
 */
package app.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import app.ui.helpers.getAccentColor
import app.ui.helpers.StringResources
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.receiver.NotificationStateChangeReceiver
import kz.NorneNo.KaragandaRayan.R

internal class NotificationFactory(private val context: Context) {

    fun buildNotification(title: String?, text: String?, channelId: String, item: MenuTypeItem, type: PushType): Notification {
        val mBuilder = NotificationCompat.Builder(context, channelId)
        // A null title falls back to the app name. A null text becomes an empty string, and the
        // expanded big-text style shows that same empty string.
        val titleMsg = title ?: StringResources.getString(R.string.app_name)
        val textMsg = text ?: ""
        mBuilder.setContentTitle(titleMsg)
        mBuilder.setContentText(textMsg)
        mBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(textMsg))
        mBuilder.setContentIntent(createContentIntent(item, type))
        mBuilder.setDeleteIntent(createDeleteIntent(type))
        mBuilder.setColor(getAccentColor(context))
        mBuilder.setSmallIcon(getSmallIconRes())
        // DEFAULT_ALL applies the system default sound, vibration and lights. Auto-cancel removes
        // the notification once it is tapped.
        mBuilder.setDefaults(Notification.DEFAULT_ALL)
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        mBuilder.setAutoCancel(true)
        return mBuilder.build()
    }

    /**
     * From Lollipop (API 21) on, the dedicated push drawable is used; older versions fall back to
     * the launcher mipmap icon.
     */
    private fun getSmallIconRes() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.ic_push_notification else R.mipmap.ic_icon

    private fun createContentIntent(item: MenuTypeItem, type: PushType): PendingIntent {
        val resultIntent = NotificationStateChangeReceiver.createOpenIntent(context, item, type)
        // The open intent is delivered as a broadcast rather than started as an activity.
        return PendingIntent.getBroadcast(context, 0, resultIntent, 0)
    }

    private fun createDeleteIntent(type: PushType): PendingIntent {
        // The dismiss intent carries only the push type, not the menu item.
        val resultIntent = NotificationStateChangeReceiver.createDismissIntent(context, type)
        return PendingIntent.getBroadcast(context, 0, resultIntent, 0)
    }
}
