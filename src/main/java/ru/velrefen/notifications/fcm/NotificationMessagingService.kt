/*
 * Turns incoming Firebase data messages into system notifications that open the app at a screen
 * chosen by the message's type. onMessageReceived reads the type, the entity id and the
 * notification text from the message, maps the type to a PushAttributes.Type, and picks one
 * make…Intent builder. Each builder returns an Intent for StartActivity whose extras, keyed by
 * MainActivity constants, say which section, tab and entity to open. showNotification then wraps
 * that Intent in a PendingIntent, makes sure the notification channel exists, and posts the
 * notification.
 */
package ru.velrefen.notifications.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.random.Random
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.PlaceholderFragment
import ru.velrefen.app.screens.bills.BillsTabFragment
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.newregistration.start.StartActivity
import ru.velrefen.app.widgets.NavigationSections
import ru.velrefen.domain.models.PaymentInfo

class NotificationMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Not read anywhere else in this class.
         */
        const val NEW_CHAT_MESSAGE_ACTION = "ru.velrefen.app.pushes.NotificationService.NEW_CHAT_MESSAGE_ACTION"

        /**
         * Key names shared by the incoming data map and the outgoing Intent extras, so the type
         * string the server sent is passed on unchanged as the PUSH_TYPE extra.
         */
        const val PUSH_TYPE = "type"
        const val ENTITY_ID = "entityId"
    }

    /**
     * Only used to look up the fallback title string when the message carries no notification
     * title.
     */
    private val context: Context = App.getContext()

    /**
     * Only defers to the base class; the new token is not stored or sent anywhere here.
     */
    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)
    }

    /**
     * Messages with an empty data map are logged and dropped, even if they carry a notification
     * title or body. Otherwise exactly one notification is posted per message.
     */
    override fun onMessageReceived(push: RemoteMessage) {
        super.onMessageReceived(push)
        Log.d("PUSH_FCM_NOTIFICATION", "RECEIVED")

        if (push.data.isEmpty()) {
            Log.d("PUSH_FCM_NOTIFICATION", "EMPTY")
            return
        }

        // A missing type becomes "", which valueOf rejects, so it lands in UNDEFINED and the else
        // branch.
        val type = push.data[PUSH_TYPE] as String? ?: ""
        val pushText = push.notification?.body ?: ""
        val title = push.notification?.title ?: context.getString(R.string.notification)
        // The default "0" keeps the builders' entityId.toLong() from seeing null, and a missing id
        // becomes entity 0. The id must be a decimal number for toLong to succeed.
        val entityId = push.data[ENTITY_ID] as String? ?: "0"
        // Enum valueOf matches names exactly and is case-sensitive, so "ticket" or an unknown name
        // throws and is caught here as UNDEFINED. For example, "BILL" selects BILL, while "Bill"
        // selects UNDEFINED.
        val pushType = try {
            PushAttributes.Type.valueOf(type)
        } catch (exception: Exception) {
            PushAttributes.Type.UNDEFINED
        }
        when (pushType) {
            PushAttributes.Type.TICKET -> {
                showNotification(makeTicketIntent(entityId), pushText, title)
            }

            PushAttributes.Type.TICKET_MESSAGE -> {
                showNotification(makeTicketMessageIntent(entityId), pushText, title)
            }

            PushAttributes.Type.NEWS -> {
                showNotification(makeNewsIntent(entityId), pushText, title)
            }

            PushAttributes.Type.NEWS_COMMENT -> {
                showNotification(makeNewsCommentIntent(entityId), pushText, title)
            }

            PushAttributes.Type.BILL -> {
                showNotification(makeBillIntent(entityId), pushText, title)
            }

            PushAttributes.Type.BILLS -> {
                showNotification(makeBillsIntent(), pushText, title)
            }

            PushAttributes.Type.PERSONAL_ACCOUNT_UTILITIES -> {
                showNotification(makePersonalAccountUtilitiesIntent(entityId), pushText, title)
            }

            PushAttributes.Type.PERSONAL_ACCOUNT_REPAIRS -> {
                showNotification(makePersonalAccountRepairsIntent(entityId), pushText, title)
            }

            PushAttributes.Type.METERS_CONFIGURATION_ITEM -> {
                showNotification(makeMetersConfigurationItemIntent(entityId), pushText, title)
            }

            PushAttributes.Type.METER_VALUE_FIRST_DATE -> {
                showNotification(makeMetersFirstDate(entityId), pushText, title)
            }

            PushAttributes.Type.NEW_DOCUMENT -> {
                showNotification(makeNewDocumentIntent(), pushText, title)
            }

            else -> {
                // Any type without its own builder opens StartActivity with no push extras, so the
                // app starts normally.
                val dashboardNavigationIntent = Intent(this, StartActivity::class.java)
                showNotification(dashboardNavigationIntent, pushText, title)
            }
        }
    }

    /**
     * All notifications share request code 0. PendingIntent.getActivity treats two Intents as the
     * same when their action, component and data match, and extras don't count. The builders
     * therefore put the entity id into the action, so that pushes for different entities keep
     * separate PendingIntents. With FLAG_UPDATE_CURRENT, a repeat of the same action replaces the
     * extras of the earlier PendingIntent.
     */
    private fun showNotification(intent: Intent, pushText: String, title: String) {
        // From Android 12 (S) on, every PendingIntent must declare whether it is mutable.
        // IMMUTABLE is added only there, so older versions keep a plain UPDATE_CURRENT.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        } else {
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }

        // The channel id string must match the id used for NotificationChannel below. On Android 8
        // and later, a notification aimed at a channel that doesn't exist is not shown.
        val notificationBuilder =
            NotificationCompat.Builder(this, "ru.velrefen.matreshkacity.android")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_default_service)
                .setContentTitle(title)
                .setContentText(pushText)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel that already exists makes no new channel, so calling this on every
        // push is harmless. The importance set here only takes effect the first time the channel
        // is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "ru.velrefen.matreshkacity.android",
                "CityBusiness Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        // A fresh random id per call means a new notification normally appears next to earlier
        // ones instead of replacing them.
        notificationManager
            .notify(Random(System.currentTimeMillis()).nextInt(), notificationBuilder.build())
    }

    /**
     * Opens the request screen on tab 0 for the given ticket id. CLEAR_TOP removes any activities
     * above an existing StartActivity in the task, so the push starts from that screen.
     */
    private fun makeTicketIntent(entityId: String): Intent =
        Intent(this, StartActivity::class.java).apply {
            // Type name plus id gives a per-entity action. For example, TICKET with id "42" gives
            // "TICKET42", which keeps it apart from TICKET with id "43" in showNotification's
            // PendingIntent matching.
            action = PushAttributes.Type.TICKET.toString() + entityId
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.TICKET.toString())
            putExtra(
                MainActivity.SCREEN_NAVIGATION_EXTRA,
                PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_REQUEST_INFO.ordinal,
            )
            // Differs from makeTicketMessageIntent only in this tab index (0 versus 1) and in the
            // type.
            putExtra(MainActivity.TAB_NAVIGATION_EXTRA, 0)
            // Throws NumberFormatException if the id has any non-digit content, for example "12a".
            putExtra(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    /**
     * Same request screen as a ticket push, but on tab 1.
     */
    private fun makeTicketMessageIntent(entityId: String): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.TICKET_MESSAGE.toString() + entityId
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.TICKET_MESSAGE.toString())
            putExtra(
                MainActivity.SCREEN_NAVIGATION_EXTRA,
                PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_REQUEST_INFO.ordinal,
            )
            putExtra(MainActivity.TAB_NAVIGATION_EXTRA, 1)
            putExtra(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    /**
     * Both news builders open the DASHBOARD section and differ only in the tab value and the type.
     * The tab values are literal numbers here, not enum ordinals.
     */
    private fun makeNewsIntent(entityId: String): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.NEWS.toString() + entityId
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.NEWS.toString())
            putExtra(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.DASHBOARD.ordinal)
            // The receiving side must know this exact literal, because no shared constant ties the
            // two together.
            putExtra(MainActivity.TAB_NAVIGATION_EXTRA, 232)
            putExtra(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    private fun makeNewsCommentIntent(entityId: String): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.NEWS_COMMENT.toString() + entityId
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.NEWS_COMMENT.toString())
            putExtra(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.DASHBOARD.ordinal)
            putExtra(MainActivity.TAB_NAVIGATION_EXTRA, 235)
            putExtra(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    /**
     * Opens the BILLS section and tab for a single bill. Enum ordinals are passed as plain ints,
     * so reordering NavigationSections or BillsTabFragment.Tabs changes which screen these pushes
     * open.
     */
    private fun makeBillIntent(entityId: String): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.BILL.toString() + entityId
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.BILL.toString())
            putExtra(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.BILLS.ordinal)
            putExtra(MainActivity.TAB_NAVIGATION_EXTRA, BillsTabFragment.Tabs.BILLS.ordinal)
            // The inner section here is a literal, while the personal-account builders pass a
            // PaymentInfo.Type ordinal in the same extra.
            putExtra(MainActivity.INNER_SECTION_NAVIGATION_EXTRA, 546)
            putExtra(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }


    /**
     * No entity id is sent, and the action is the bare type name. Every BILLS push therefore
     * shares one PendingIntent, and the newest one overwrites its extras.
     */
    private fun makeBillsIntent(): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.BILLS.toString()
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.BILLS.toString())
            putExtra(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.BILLS.ordinal)
            putExtra(MainActivity.TAB_NAVIGATION_EXTRA, BillsTabFragment.Tabs.BILLS.ordinal)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    /**
     * Opens the SUMMARY tab of BILLS, with the inner section set to the UTILITIES ordinal of
     * PaymentInfo.Type. It differs from the repairs builder only in that ordinal and in the type.
     */
    private fun makePersonalAccountUtilitiesIntent(entityId: String): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.PERSONAL_ACCOUNT_UTILITIES.toString() + entityId
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.PERSONAL_ACCOUNT_UTILITIES.toString())
            putExtra(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.BILLS.ordinal)
            putExtra(MainActivity.TAB_NAVIGATION_EXTRA, BillsTabFragment.Tabs.SUMMARY.ordinal)
            // This is an ordinal, so inserting a value before UTILITIES in PaymentInfo.Type would
            // point the push at a different payment type.
            putExtra(MainActivity.INNER_SECTION_NAVIGATION_EXTRA, PaymentInfo.Type.UTILITIES.ordinal)
            putExtra(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    private fun makePersonalAccountRepairsIntent(entityId: String): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.PERSONAL_ACCOUNT_REPAIRS.toString() + entityId
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.PERSONAL_ACCOUNT_REPAIRS.toString())
            putExtra(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.BILLS.ordinal)
            putExtra(MainActivity.TAB_NAVIGATION_EXTRA, BillsTabFragment.Tabs.SUMMARY.ordinal)
            putExtra(MainActivity.INNER_SECTION_NAVIGATION_EXTRA, PaymentInfo.Type.REPAIR.ordinal)
            putExtra(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    /**
     * Meter pushes set only the COUNTERS section and the entity. They put no tab extra, so the
     * receiver's default tab applies.
     */
    private fun makeMetersConfigurationItemIntent(entityId: String): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.METERS_CONFIGURATION_ITEM.toString() + entityId
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.METERS_CONFIGURATION_ITEM.toString())
            putExtra(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.COUNTERS.ordinal)
            putExtra(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    /**
     * Same extras as makeMetersConfigurationItemIntent, apart from the action and the PUSH_TYPE
     * value.
     */
    private fun makeMetersFirstDate(entityId: String): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.METER_VALUE_FIRST_DATE.toString() + entityId
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.METER_VALUE_FIRST_DATE.toString())
            putExtra(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.COUNTERS.ordinal)
            putExtra(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

    /**
     * Like makeBillsIntent, this uses a bare type name as the action and sends no entity id, so
     * repeat pushes share one PendingIntent.
     */
    private fun makeNewDocumentIntent(): Intent =
        Intent(this, StartActivity::class.java).apply {
            action = PushAttributes.Type.NEW_DOCUMENT.toString()
            putExtra(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
            putExtra(PUSH_TYPE, PushAttributes.Type.NEW_DOCUMENT.toString())
            putExtra(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.DASHBOARD.ordinal)
            // A literal tab value in the DASHBOARD section, set the same way as in the news
            // builders.
            putExtra(MainActivity.TAB_NAVIGATION_EXTRA, 547)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
}
