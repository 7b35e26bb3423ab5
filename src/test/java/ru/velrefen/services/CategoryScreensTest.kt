package ru.velrefen.services

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens.services.details.ServiceInfoActivity
import ru.velrefen.app.screens.services.list.CategoryActivity
import ru.velrefen.app.screens.services.subcategory.SubcategoryListFragment
import ru.velrefen.texts

/** I2, I3: a category with subcategories opens their list; a category without them opens its own screen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class CategoryScreensTest : ServerTest() {

    /** I2: the subcategories with the services outside them grouped as "other services"; that group opens its category screen. */
    @Test
    fun subcategoryListGroupsLooseServicesAndOpensTheirCategory() {
        val main = mainAt(R.id.navigation_services)
        val root = { main.window.decorView }
        awaitText(root, "Мебель")
        tap(root(), "Мебель")
        awaitText(root, "Сборка мебели")
        assertTrue(shown(main) is SubcategoryListFragment)
        tap(root(), "Прочие услуги")
        val intent = Screens.nextIntent()!!
        assertEquals(-1L, intent.getLongExtra(CategoryActivity.EXTRA_SERVICE_ID, 0))
        val category = Screens.start(intent)
        awaitText({ category.window.decorView }, "Вынос мебели")
    }

    /** I3: the category's name, lowest price and services; a service with an important description opens its card. */
    @Test
    fun categoryScreenShowsItsServicesAndOpensTheCard() {
        val main = mainAt(R.id.navigation_services)
        val root = { main.window.decorView }
        awaitText(root, "Мебель")
        tap(root(), "Мебель")
        awaitText(root, "Сборка мебели")
        tap(root(), "Сборка мебели")
        val category = Screens.next()
        val screen = { category.window.decorView }
        awaitText(screen, "Сборка стула")
        assertTrue(texts(screen()).toString(), find(screen(), "Сборка шкафа") != null && find(screen(), "400") != null)
        tap(screen(), "Сборка шкафа")
        val card = Screens.nextIntent()!!
        assertEquals(ServiceInfoActivity::class.java.name, card.component!!.className)
        assertEquals(1311L, card.getLongExtra("NewRequestActivity.EXTRA_SERVICE_ID", -1))
        assertEquals("SOURCE_SERVICES_LIST", card.getStringExtra("startSource"))
    }

    /** I3: a debtor tapping a service closed to debtors gets the notice instead of the card. */
    @Test
    fun debtorIsStoppedAtAServiceClosedToDebtors() {
        val main = mainAt(R.id.navigation_services, DEBTOR, DEBTOR_PASSWORD)
        val root = { main.window.decorView }
        awaitText(root, "Сантехнические работы")
        tap(root(), "Сантехнические работы")
        val category = Screens.next()
        val screen = { category.window.decorView }
        awaitText(screen, "Замена смесителя")
        tap(screen(), "Замена смесителя")
        ru.velrefen.runMain(300)
        assertNull(Screens.nextIntent(300))
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing && texts(notice).contains(category.getString(R.string.service_blocked_for_debtors)))
    }
}
