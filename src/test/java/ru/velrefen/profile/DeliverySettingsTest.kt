// In the sheet's package: its controllers are package-private, built by the sheet that shows them.
package ru.velrefen.app.screens.bills.finance_summary.bottom_delivery_settings

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.bills.finance_summary.email_agreement.EmailAgreementControllerOperations
import ru.velrefen.app.screens.bills.finance_summary.email_agreement.EmailAgreementViewOperations
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.pay.Shown
import ru.velrefen.profile.EDITED
import ru.velrefen.profile.address
import ru.velrefen.profile.serverUser
import ru.velrefen.signInTenant

/** G4: receipts by e-mail after the e-mail agreement (the delivery sheet's controllers; no sheet in the tree shows them). */
@RunWith(AndroidJUnit4::class)
class DeliverySettingsTest : ServerTest() {

    private fun sheet(item: ConfigurationItem): Pair<DeliverySettingsBottomController<DeliverySettingsBottomViewOperations>, Shown<DeliverySettingsBottomViewOperations>> {
        val shown = Shown(DeliverySettingsBottomViewOperations::class.java)
        val controller = DeliverySettingsBottomController<DeliverySettingsBottomViewOperations>(item)
        controller.onTakeView(shown.view, false)
        return controller to shown
    }

    @Test
    fun emailDeliveryIsSavedAfterTheAgreement() {
        signInTenant(EDITED, "Profile1!")
        val item = address(107)
        val (sheet, shown) = sheet(item)
        sheet.setReceiveReceiptByMail(false)
        sheet.setEmail("orlov@example.com")
        sheet.saveSettings()
        val (agreed, email) = shown.await("showEmailAgreement")

        val agreementShown = Shown(EmailAgreementViewOperations::class.java)
        @Suppress("UNCHECKED_CAST")
        val agreement = Class.forName("ru.velrefen.app.screens.bills.finance_summary.email_agreement.EmailAgreementController")
            .getDeclaredConstructor(ConfigurationItem::class.java, String::class.java).apply { isAccessible = true }
            .newInstance(agreed, email) as EmailAgreementControllerOperations<EmailAgreementViewOperations>
        agreement.onTakeView(agreementShown.view, false)
        val text = agreementShown.await("setContent")[0] as String
        for (part in listOf(serverUser().fullName, "г. Москва, ул. Садовая, д. 4, кв. 21", "1001021", "orlov@example.com")) assertTrue(text, text.contains(part))
        agreement.agreePressed()
        agreementShown.await("closeAgreement")

        sheet.agreementAccepted()
        shown.await("onSettingsSaved")
        val account = address(107).personalAccount
        assertEquals(false, account.receiveReceiptByMail)
        assertEquals("orlov@example.com", account.receiptsEmail)
    }

    @Test
    fun malformedEmailIsMarkedAndPaperNeedsNoAgreement() {
        signInTenant(EDITED, "Profile1!")
        val (sheet, shown) = sheet(address(107))
        sheet.setReceiveReceiptByMail(false)
        sheet.setEmail("orlov.example.com")
        assertTrue(shown.has("showEmailInputError"))
        sheet.setEmail("orlov@example.com")
        sheet.setReceiveReceiptByMail(true)
        shown.calls.clear()
        sheet.saveSettings()
        shown.await("onSettingsSaved")
        assertTrue(!shown.has("showEmailAgreement"))
        assertEquals(true, address(107).personalAccount.receiveReceiptByMail)
    }
}
