/*
 * Calls the data layer straight against the server replacement, with no screens involved.
 * findInstance asks the router for the instance address and blocks until the success callback
 * fills it in; the instance calls in the later tests rely on that address having been stored.
 * Callback results are captured in local variables and polled on the main looper, and an
 * unexpected callback throws AssertionError to fail the test.
 */
package ru.velrefen.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.TestServer
import ru.velrefen.awaitMain
import ru.velrefen.data.models.LoginModel
import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.models.ToggleType

/** The data layer against the server replacement: the router finds the instance, the instance answers. */
@RunWith(AndroidJUnit4::class)
class LoginModelTest : ServerTest() {

    /**
     * Uses App.getRouterContext() as the second argument; the error callback turns any router
     * failure into a failed test.
     */
    private fun findInstance(): String {
        var url: String? = null
        LoginModel.getInstancesByBrandName(App.getContext().getString(R.string.router_secret), App.getRouterContext(),
            { url = it }) { throw AssertionError(it.message) }
        awaitMain { url != null }
        return url!!
    }

    @Test
    fun findsTheInstanceByBrandAndLoadsItsToggles() {
        val url = findInstance()
        assertEquals(TestServer.url(), url)
        // Finding the instance also stores its address as the endpoint that later model calls use.
        assertEquals(url, LocalRepository.getInstance().endpoint)

        var loaded = false
        LoginModel.loadToggleList({ loaded = true }) { throw AssertionError(it.message) }
        awaitMain { loaded }
        // the server's values replace the defaults (AUTH_COMMON off, ANALYTICS on by default)
        assertTrue(LocalRepository.getInstance().getToggleEnabled(ToggleType.AUTH_COMMON))
        assertFalse(LocalRepository.getInstance().getToggleEnabled(ToggleType.ANALYTICS))
    }

    @Test
    fun anInstanceCallWithoutATokenComesBackAs401() {
        findInstance()
        var error: ModelError? = null
        // Comes after findInstance so the call reaches the instance, but with no token stored; the
        // success callback fails the test.
        UserModel().getUserInfo({ throw AssertionError("answered without a token") }) { error = it }
        awaitMain { error != null }
        assertEquals(401, error!!.code)
    }

    @Test
    fun anUnknownBrandIsAnError() {
        var error: ModelError? = null
        // The second argument, which findInstance takes from App.getRouterContext(), is replaced
        // by a name the router does not know.
        LoginModel.getInstancesByBrandName(App.getContext().getString(R.string.router_secret), "no-such-brand",
            { throw AssertionError("found $it") }) { error = it }
        awaitMain { error != null }
        assertEquals(404, error!!.code)
    }
}
