/*
 * Tests the services tab of the main screen against the test server. The tab is reached either by
 * picking the bottom navigation item through mainAt() or, for the dashboard preset, by putting
 * extras into the main intent and then forcing the section. Each test first waits for a known
 * category name to be drawn, then checks either the screen intent queued in Screens or which texts
 * are visible.
 */
package ru.velrefen.services

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens._base.ui.dialog.DropDownDialog
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.widgets.NavigationSections
import ru.velrefen.app.screens.requests.new_request.NewRequestToolbarActivity
import ru.velrefen.app.screens.services.list.CategoryActivity
import ru.velrefen.app.screens.services.list.ServicesFragment
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.texts

/** I1: the services section of the main screen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class ServicesSectionTest : ServerTest() {

    /** I1: the roots of the catalogue with the children of the first; another root shows its own; a category opens its screen, a service its request form. */
    @Test
    fun rootCategoriesShowTheirChildrenAndOpenCategoryOrService() {
        val main = mainAt(R.id.navigation_services)
        val root = { main.window.decorView }
        awaitText(root, "Сантехнические работы")
        // All of these must be visible together: the selected address row, the root categories and
        // the children of the first root. The failing text is the assertion message.
        listOf("г. Москва, ул. Тверская, д. 8, кв. 31", "Ремонт и обслуживание", "Клининг", "Электрика", "Мебель").forEach { assertTrue(it, find(root(), it) != null) }
        tap(root(), "Сантехнические работы")
        val category = Screens.nextIntent()!!
        assertEquals(CategoryActivity::class.java.name, category.component!!.className)
        // Category 11 opens for the tenant's first address, 131.
        assertEquals(11L, category.getLongExtra(CategoryActivity.EXTRA_SERVICE_ID, -1))
        assertEquals(131L, category.getParcelableExtra<ConfigurationItem>("ServiceInfoActivity.EXTRA_ADDRESS")!!.id)

        // Tapping another root swaps the children below it: "Мытьё окон" must appear and the first
        // root's "Электрика" must be gone.
        tap(root(), "Клининг")
        awaitText(root, "Мытьё окон")
        assertFalse(texts(root()).contains("Электрика"))
        tap(root(), "Мытьё окон")
        val service = Screens.nextIntent()!!
        // A service tapped in the section opens the request form directly, not a service card.
        assertEquals(NewRequestToolbarActivity::class.java.name, service.component!!.className)
        assertEquals(22L, service.getLongExtra("NewRequestActivity.EXTRA_SERVICE_ID", -1))
    }

    /** I1: the dashboard's preset (a root category and an address in the main screen's intent) selects both. */
    @Test
    fun dashboardPresetSelectsRootCategoryAndAddress() {
        val main = mainAt(R.id.navigation_dashboard) as MainActivity
        // The extras go into the running activity's intent before forceSelectSection, so they are
        // present when the section is built.
        main.intent.putExtra(MainActivity.EXTRA_FOCUSED_SERVICE_ID, 2L)
        main.intent.putExtra(MainActivity.EXTRA_FOCUSED_ADDRESS_ID, 132L)
        main.forceSelectSection(NavigationSections.SERVICES)
        val root = { main.window.decorView }
        awaitText(root, "Мытьё окон")
        // Address 132 is shown by its "кв. 32" part, and root 2's child replaces the first root's
        // children.
        assertTrue(find(root(), "Тверская, д. 8, кв. 32") != null)
        assertFalse(texts(root()).contains("Сантехнические работы"))
    }

    /** I1: the address row opens the list of addresses; picking one reloads the catalogue for it. */
    @Test
    fun anotherAddressIsPickedFromTheDropDown() {
        val main = mainAt(R.id.navigation_services)
        val root = { main.window.decorView }
        awaitText(root, "Сантехнические работы")
        val section = shown(main) as ServicesFragment
        main.findViewById<android.view.View>(R.id.drop_down_button).performClick()
        // Gives the drop-down dialog time to be added before the fragment manager is searched.
        ru.velrefen.runMain(300)
        // single() fails if the dialog is missing or shown twice.
        val dialog = section.childFragmentManager.fragments.filterIsInstance<DropDownDialog>().single()
        tap(dialog.dialog!!.window!!.decorView, "г. Москва, ул. Тверская, д. 8, кв. 32")
        // The new address and then the reloaded catalogue must both be drawn.
        awaitText(root, "г. Москва, ул. Тверская, д. 8, кв. 32")
        awaitText(root, "Сантехнические работы")
    }
}
