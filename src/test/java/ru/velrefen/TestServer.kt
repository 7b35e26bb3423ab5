package ru.velrefen

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import ru.velrefen.stubs.server.StubServer

/**
 * The server replacement, started once per test JVM on a free loopback port; the app's router setting
 * (BuildConfig.ROUTER_ENDPOINT, system property router.endpoint) points at it.
 */
object TestServer {
    val server: StubServer by lazy {
        StubServer().also {
            it.start(0)
            System.setProperty("router.endpoint", it.url())
            BuildConfig.ROUTER_ENDPOINT[0] = it.url()
        }
    }

    fun url(): String = server.url()
}

/** Base of the tests that talk to the server replacement: it is up before the app's code runs. */
abstract class ServerTest {
    @org.junit.Before
    fun startServer() {
        TestServer.server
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
