package ru.velrefen

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import ru.velrefen.stubs.server.StubServer

/**
 * The server replacement on a loopback port (free at first, then kept); the app's router setting
 * (BuildConfig.ROUTER_ENDPOINT, system property router.endpoint) points at it. Each test class gets a server
 * fresh from the seed, on the same port, so that what one class changes on the server never reaches another.
 */
object TestServer {
    private var current: StubServer? = null
    private var owner: Class<*>? = null
    private var port = 0

    val server: StubServer
        get() = current ?: StubServer().also {
            port = it.start(port)
            // the wait before a new code ends on the clock of the app's countdown, which the tests run on
            it.clock { android.os.SystemClock.elapsedRealtime() }
            current = it
            System.setProperty("router.endpoint", it.url())
            BuildConfig.ROUTER_ENDPOINT[0] = it.url()
        }

    fun url(): String = server.url()

    /**
     * The first test of [testClass] starts on a server fresh from the seed. The sessions of the earlier classes
     * stay known, so that their late calls are not answered 401 (which would sign the new test out).
     */
    fun freshFor(testClass: Class<*>) {
        if (testClass == owner) return
        owner = testClass
        val old = current ?: return
        old.stop()
        current = null
        @Suppress("UNCHECKED_CAST")
        for (name in listOf("tenantTokens", "sessions"))
            (stateOf(server, name) as MutableMap<String, Any>).putAll(stateOf(old, name) as Map<String, Any>)
    }

    /** The server's in-memory state (its lock), for tests that set up or read what the server holds. */
    val state: Any get() = stateOf(server, null)

    /** A field of the running server's state ("cfg" holds the seed's settings; "items", "tenants"... the records). */
    fun state(name: String): Any = stateOf(server, name)

    private fun stateOf(s: StubServer, name: String?): Any {
        val state = StubServer::class.java.getDeclaredField("state").apply { isAccessible = true }.get(s)
        return if (name == null) state else state.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(state)
    }
}

/** Base of the tests that talk to the server replacement: it is up before the app's code runs. */
abstract class ServerTest {
    @org.junit.Before
    fun startServer() {
        TestServer.freshFor(javaClass)
        TestServer.server
    }

    /**
     * The app's calls still on their way (OkHttp names its thread after the URL while it runs one, whichever client
     * made it) are answered in the test that made them: handed to the next test, a reply there could end its session.
     */
    @org.junit.After
    fun settleCalls() {
        val end = System.currentTimeMillis() + 3_000
        var quiet = 0
        while (quiet < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            quiet = if (Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }) 0 else quiet + 1
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Runs the main looper, its clock going on with real time, until [done] holds: server replies arrive on
 * OkHttp's threads and are posted back, and delayed messages come due.
 */
fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for the app" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper for [ms] of real time, its clock going on with it. */
fun runMain(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(5)
    }
}
