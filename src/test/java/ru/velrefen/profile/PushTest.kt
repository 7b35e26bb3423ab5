package ru.velrefen.profile

import android.app.NotificationManager
import android.content.Context
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.newregistration.pincode.inputpincode.InputPinCodeActivity
import ru.velrefen.app.screens.newregistration.start.StartActivity
import ru.velrefen.app.screens.requests.details.RequestDetailsFragment
import ru.velrefen.app.widgets.PinView
import ru.velrefen.awaitMain
import ru.velrefen.data.LocalRepository
import ru.velrefen.notifications.fcm.NotificationMessagingService
import ru.velrefen.signInTenant

/** D8: a push is posted as a notification whose tap opens the screen it names; the push token reaches the server. */
@RunWith(AndroidJUnit4::class)
class PushTest : ServerTest() {

    private fun push(vararg data: Pair<String, String>): RemoteMessage =
        RemoteMessage.Builder("app@fcm.googleapis.com").setData(mapOf(*data) + mapOf("gcm.n.e" to "1",
            "gcm.n.title" to "Заявка 601", "gcm.n.body" to "Статус заявки изменён")).build()

    @Test
    fun requestPushOpensTheRequestAfterThePin() {
        signInTenant()
        LocalRepository.getInstance().pinCode = "2580"
        Robolectric.setupService(NotificationMessagingService::class.java)
            .onMessageReceived(push("type" to "TICKET", "entityId" to "601"))
        val nm = Screens.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(nm).allNotifications.single()
        assertEquals("Заявка 601", shadowOf(notification).contentTitle)
        assertEquals("Статус заявки изменён", shadowOf(notification).contentText)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(StartActivity::class.java.name, tap.component!!.className)
        assertEquals(601L, tap.getLongExtra("MainActivity.ENTITY_ID_TO_OPEN_EXTRA", -1))

        Screens.start(tap)
        val pin = Screens.next(15_000)
        assertEquals(InputPinCodeActivity::class.java, pin.javaClass)
        pin.findViewById<PinView>(R.id.pinView).setText("2580")
        val main = Screens.next() as MainActivity
        val shown = main.supportFragmentManager.findFragmentById(R.id.main_container)
        assertTrue(shown is RequestDetailsFragment)
        assertEquals(601L, shown!!.requireArguments().getLong("MainActivity.ENTITY_ID_TO_OPEN_EXTRA"))
        awaitMain { Screens.visibleText(main).any { it.contains("601") } }

        // opened later from the launcher, the app shows the main screen's own first section
        Screens.launch()
        val later = Screens.next(15_000)
        later.findViewById<PinView>(R.id.pinView).setText("2580")
        val again = Screens.next() as MainActivity
        assertTrue(again.supportFragmentManager.findFragmentById(R.id.main_container) !is RequestDetailsFragment)
    }

    /** D8: a meters push opens the meters of the address it names, not of the tenant's first address. */
    @Test
    fun metersPushOpensTheMetersOfItsAddress() {
        signInTenant("79002220001", "Meters1!")
        LocalRepository.getInstance().pinCode = "2580"
        Robolectric.setupService(NotificationMessagingService::class.java)
            .onMessageReceived(push("type" to "METERS_CONFIGURATION_ITEM", "entityId" to "132"))
        val nm = Screens.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Screens.start(shadowOf(shadowOf(nm).allNotifications.single().contentIntent).savedIntent)
        Screens.next(15_000).findViewById<PinView>(R.id.pinView).setText("2580")
        val main = Screens.next() as MainActivity
        awaitMain { Screens.visibleText(main).contains("№ 0713") }
        // the meter types count the meters awaiting a reading at that address: its one hot water meter
        awaitMain { Screens.visibleText(main).let { it[it.indexOf("Горячая вода") + 1] == "1" && it[it.indexOf("Холодная вода") + 1] != "1" } }
    }

    /** The main screen hands the device's push token to its controller, which stores it on the server. */
    @Test
    fun pushTokenIsStoredOnTheServer() {
        signInTenant(EDITED, "Profile1!")
        val main = ru.velrefen.openMain()
        // Firebase is not set up under Robolectric: the token is handed to the screen's controller where the library's listener hands it.
        val controller = MainActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(main)
        controller.javaClass.getMethod("sendDeviceAddress", String::class.java).apply { isAccessible = true }
            .invoke(controller, "device-token-7")
        awaitMain { serverUser().deviceAddress?.deviceAddress == "device-token-7" }
    }

    @Test
    fun pushWithoutDataPostsNothing() {
        Robolectric.setupService(NotificationMessagingService::class.java).onMessageReceived(push())
        val nm = Screens.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }
}
