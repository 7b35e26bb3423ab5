package ru.velrefen.services

import android.app.Activity
import android.widget.EditText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.services.details.ServiceInfoActivity
import ru.velrefen.app.screens.services.list.ServicesFragment
import ru.velrefen.app.screens.services.list.SpecifiedServiceFragment
import ru.velrefen.app.screens.services.search.ServiceSearchFragment
import ru.velrefen.runMain

/** I4, I5: searching the catalogue from the services section. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class SearchTest : ServerTest() {

    /** The user opens the search from the section's menu and types [query]. */
    private fun search(query: String, phone: String = TENANT, password: String = PASSWORD): Activity {
        val main = mainAt(R.id.navigation_services, phone, password)
        awaitText({ main.window.decorView }, "Сантехнические работы")
        shadowOf(main).clickMenuItem(R.id.search)
        assertTrue(shown(main) is ServiceSearchFragment)
        main.findViewById<EditText>(R.id.search_src_text).setText(query)
        return main
    }

    /** I4: the services whose name or description holds the query; a service opens its card for the address. */
    @Test
    fun foundServiceOpensItsCard() {
        val main = search("мебел")
        val root = { main.window.decorView }
        awaitText(root, "Вынос мебели")
        assertTrue(find(root(), "Сборка мебели") != null && find(root(), "Мытьё окон") == null)
        tap(root(), "Вынос мебели")
        val card = Screens.nextIntent()!!
        assertEquals(ServiceInfoActivity::class.java.name, card.component!!.className)
        assertEquals(132L, card.getLongExtra("NewRequestActivity.EXTRA_SERVICE_ID", -1))
        assertEquals("SOURCE_SEARCH", card.getStringExtra("startSource"))
    }

    /** I4: under three letters nothing is searched; a query that finds nothing says so; the extra button leads back to the catalogue. */
    @Test
    fun shortQueryIsNotSearchedAndNothingFoundIsShown() {
        val main = search("ме")
        val root = { main.window.decorView }
        runMain(1_000)
        assertNull(find(root(), "Вынос мебели"))
        main.findViewById<EditText>(R.id.search_src_text).setText("вертолёт")
        awaitText(root, main.getString(R.string.services_nothing_found))
        main.findViewById<EditText>(R.id.search_src_text).setText("окон")
        awaitText(root, "Мытьё окон")
        val extra = (shown(main) as ServiceSearchFragment).requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.search_result_list)
        extra.findViewHolderForAdapterPosition(extra.adapter!!.itemCount - 1)!!.itemView.performClick()
        assertTrue(shown(main) is ServicesFragment)
    }

    /** I5: a category found by the search opens over the search with its own categories and services. */
    @Test
    fun foundCategoryOpensWithItsServices() {
        val main = search("мебел")
        val root = { main.window.decorView }
        awaitText(root, "Вынос мебели")
        tap(root(), "Мебель")
        awaitText(root, "Сборка шкафа")
        assertTrue(shown(main) is SpecifiedServiceFragment)
        assertTrue(find(root(), "Прочие услуги") != null && find(root(), "Клининг") == null)
        tap(root(), "Прочие услуги")
        runMain(300)
        assertNull(find(root(), "Сборка шкафа"))
        tap(root(), "Вынос мебели")
        assertEquals(132L, Screens.nextIntent()!!.getLongExtra("NewRequestActivity.EXTRA_SERVICE_ID", -1))
    }

    /** I4: with a single address there is no address row, and the search runs for that address. */
    @Test
    fun singleAddressSearchesWithoutAddressRow() {
        val main = search("окон", "79007654321", "Secret123")
        val root = { main.window.decorView }
        awaitText(root, "Мытьё окон")
        assertNull(find(root(), "кв. 12"))
    }
}
