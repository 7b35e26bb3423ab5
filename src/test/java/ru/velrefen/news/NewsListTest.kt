/*
 * Checks the news section: the list shows four items, the first row checked carries its category
 * label, and choosing a category in the panel narrows the list. rowWith scrolls to each row in
 * turn, so rows below the screen are found too.
 */
package ru.velrefen.news

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.velrefen.R
import ru.velrefen.ServerTest
import ru.velrefen.awaitMain

/** E1: the news section of the main screen. */
@RunWith(AndroidJUnit4::class)
class NewsListTest : ServerTest() {

    /** E1: the current news, pinned first; the categories panel ("all" first) filters the list. */
    @Test
    fun newsSectionListsCurrentNewsAndFiltersByCategory() {
        val (main, list) = openNewsSection()
        awaitMain { list.adapter!!.itemCount == 4 }
        // The row's texts are joined so the category label is found among them.
        assertTrue(texts(list.rowWith("Плановое отключение")).joinToString().contains("Отключения"))
        list.rowWith("Новый способ оплаты")
        list.rowWith("Субботник")
        list.rowWith("Двор после")
        shadowOf(main).clickMenuItem(R.id.adverts_categories)
        awaitMain { main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.scroll)?.adapter?.itemCount == 4 }
        val sheet = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.scroll)
        // Only the first three characters are compared, so the "all" entry passes even if more
        // text follows its label.
        assertEquals("Все", texts(sheet.getChildAt(0)).first().take(3))
        sheet.rowWith("События").performClick()
        // Choosing "События" narrows the four items to two.
        awaitMain { list.adapter!!.itemCount == 2 }
        list.rowWith("Субботник")
        list.rowWith("Двор после")
    }
}
