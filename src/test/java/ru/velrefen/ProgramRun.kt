package ru.velrefen

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Starts the program: the server replacement, then the launcher activity under Robolectric; follows the
 * screens the program opens by itself and prints each one with its visible text. Run by the README's command
 * (not part of the test suite: the name does not end in Test).
 */
@RunWith(AndroidJUnit4::class)
class ProgramRun : ServerTest() {
    @Test
    fun run() {
        println("server replacement: ${TestServer.url()}")
        var screen = Screens.launch()
        while (true) {
            runMain(1_500)
            println("screen: ${screen.javaClass.name}")
            Screens.visibleText(screen).forEach { println("  $it") }
            screen = Screens.start(Screens.nextIntent(5_000) ?: break)
        }
    }
}
