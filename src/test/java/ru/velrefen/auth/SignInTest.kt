package ru.velrefen.auth

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.newregistration.phone.PhoneActivity
import ru.velrefen.data.LocalRepository
import ru.velrefen.domain.models.ToggleType

/** A1: the launcher, as the host starts it, against the server replacement. */
@RunWith(AndroidJUnit4::class)
class SignInTest : ServerTest() {

    /** A1: a fresh install loads the toggles from the server and is routed to phone entry (common auth on). */
    @Test
    fun freshInstallIsRoutedToPhoneEntryWithTogglesLoaded() {
        Screens.launch()
        val next = Screens.next()
        assertEquals(PhoneActivity::class.java, next.javaClass)
        assertTrue(LocalRepository.getInstance().getToggleEnabled(ToggleType.AUTH_COMMON))
    }
}
