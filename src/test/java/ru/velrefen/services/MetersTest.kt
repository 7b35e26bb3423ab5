/*
 * Robolectric tests of the meters section against the test server. Each opens the main screen on
 * the counters tab and waits for meter № 0711, then works the list, input, history and rename
 * screens through their views, checking text on screen and the saved readings through
 * records("meterValues"). The last test builds MeterChangeNameAdapter on its own and checks that
 * its change notifications keep a RecyclerView's count in step with itemCount.
 */
package ru.velrefen.services

import android.app.Activity
import android.widget.EditText
import android.view.ContextThemeWrapper
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.RadioButton
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.velrefen.R
import ru.velrefen.Screens
import ru.velrefen.ServerTest
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.app.screens.meters.changename.MeterChangeNameAdapter
import ru.velrefen.app.screens.meters.changename.MeterChangeNameFragment
import ru.velrefen.app.screens.meters.history.MeterHistoryFragment
import ru.velrefen.app.screens.meters.input.MeterInputFragment
import ru.velrefen.app.screens.meters.list.AddressSelectingDialog
import ru.velrefen.app.screens.meters.list.MeterListFragment
import ru.velrefen.app.screens.services.details.ServiceInfoActivity
import ru.velrefen.awaitMain
import ru.velrefen.domain.models.meters.Meter
import ru.velrefen.runMain
import ru.velrefen.texts

/** J1–J4: the meters section of the main screen and the screens it opens. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class MetersTest : ServerTest() {

    /**
     * Every test starts from a loaded list: the tab is opened and meter № 0711 awaited.
     */
    private fun meters(): Activity {
        val main = mainAt(R.id.navigation_counters)
        awaitText({ main.window.decorView }, "№ 0711")
        return main
    }

    /** The user picks [address] in the address dialog opened from [fragment]. */
    private fun pickAddress(fragment: androidx.fragment.app.Fragment, address: String) {
        fragment.requireView().findViewById<android.view.View>(R.id.buttonAddressSelecting).performClick()
        // The dialog is looked up by AddressSelectingDialog.TAG in the fragment's child manager
        // only after the main thread has run.
        runMain(300)
        val dialog = fragment.childFragmentManager.findFragmentByTag(AddressSelectingDialog.TAG) as AddressSelectingDialog
        val view = dialog.requireView()
        (find(view, address)!! as RadioButton).performClick()
        view.findViewById<android.view.View>(R.id.buttonOk).performClick()
    }

    /** J1: the meters of the address, filtered by type; another address shows its own. */
    @Test
    fun metersOfTheAddressByTypeAndOfAnotherAddress() {
        val main = meters()
        val root = { main.window.decorView }
        // The first address shows both meters and the flat "кв. 31".
        assertTrue(find(root(), "№ 0712") != null && find(root(), "кв. 31") != null)
        // The electricity filter keeps № 0712 and hides № 0711; "Все" brings it back.
        tap(main.findViewById(R.id.viewsMeterType), "Электроэнергия")
        awaitMain { find(root(), "№ 0711") == null && find(root(), "№ 0712") != null }
        tap(main.findViewById(R.id.viewsMeterType), "Все")
        awaitText(root, "№ 0711")
        // Another address replaces the list: № 0711 goes and № 0713 appears.
        pickAddress(shown(main)!!, "кв. 32")
        awaitMain { find(root(), "№ 0711") == null && find(root(), "№ 0713") != null }
    }

    /** J1: a tenant without a confirmed address is asked to confirm it; the button opens the confirmation service. */
    @Test
    fun unverifiedTenantIsSentToTheVerificationService() {
        // This tenant has no confirmed address, so a notice is awaited instead of a list.
        val main = mainAt(R.id.navigation_counters, "79002220002", "Meters2!")
        awaitMain { main.findViewById<android.view.View>(R.id.layoutProfileNotVerified).isShown }
        main.findViewById<android.view.View>(R.id.buttonReturnMainAddress).performClick()
        val card = Screens.nextIntent()!!
        assertEquals(ServiceInfoActivity::class.java.name, card.component!!.className)
        // Starting the card leads straight to the request form for the "VERIFICATION" system
        // service.
        Screens.start(card)
        val form = Screens.nextIntent()!!
        assertEquals("VERIFICATION", form.getStringExtra("NewRequestActivity.EXTRA_SYSTEM_SERVICE_NAME"))
    }

    /** J2: a reading typed into the whole and fractional fields is sent; the user sees the success dialog and returns to the list. */
    @Test
    fun readingIsSentAndTheListIsShownAgain() {
        val main = meters()
        // Each meter row has its own enter-value button; row finds the row by its number.
        row(main.window.decorView, R.id.recyclerViewMeters, "№ 0711").findViewById<android.view.View>(R.id.buttonEnterMeterValue).performClick()
        awaitMain { shown(main) is MeterInputFragment }
        val input = shown(main)!!
        val view = input.requireView()
        // The input screen shows the last reading, 45.500.
        assertTrue(find(view, "45.500") != null)
        // Whole part 50 and fractional part 25 are stored as 50.25 in tariff1 of meter 711.
        view.findViewById<EditText>(R.id.editMeterMainValueTariffOne).setText("50")
        view.findViewById<EditText>(R.id.editMeterLastValueTariffOne).setText("25")
        runMain(100)
        view.findViewById<android.view.View>(R.id.buttonEnterMeterValue).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog).contains(main.getString(R.string.counter_screen_send_new_value_success)))
        assertTrue(records("meterValues").any { it.get("_meter").asLong == 711L && it.getAsJsonObject("tariff1").get("value").asDouble == 50.25 })
        dialog.findViewById<android.view.View>(R.id.buttonPositive).performClick()
        runMain(300)
        assertTrue(shown(main) is MeterListFragment)
    }

    /** J2: the fields take as many digits as the meter's capacity; a reading below the last one is refused on the field. */
    @Test
    fun capacityBoundsTheFieldsAndALowerReadingIsRefused() {
        val main = meters()
        row(main.window.decorView, R.id.recyclerViewMeters, "№ 0711").findViewById<android.view.View>(R.id.buttonEnterMeterValue).performClick()
        awaitMain { shown(main) is MeterInputFragment }
        val view = shown(main)!!.requireView()
        val whole = view.findViewById<EditText>(R.id.editMeterMainValueTariffOne)
        // A capacity of five digits keeps the first five: 1234567 becomes 12345.
        whole.setText("1234567")
        assertEquals("12345", whole.text.toString())
        // 1 is below the last reading 45.500, so the field shows the error and no reading of 1.0
        // is saved.
        whole.setText("1")
        runMain(100)
        view.findViewById<android.view.View>(R.id.buttonEnterMeterValue).performClick()
        awaitText({ view }, "Показание меньше предыдущего")
        assertTrue(records("meterValues").none { it.get("_meter").asLong == 711L && it.getAsJsonObject("tariff1").get("value").asDouble == 1.0 })
    }

    /** J2: a two-tariff reading far above the usual use is questioned; the user sends it anyway. */
    @Test
    fun unusuallyHighReadingIsSentAfterTheWarning() {
        val main = meters()
        row(main.window.decorView, R.id.recyclerViewMeters, "№ 0712").findViewById<android.view.View>(R.id.buttonEnterMeterValue).performClick()
        awaitMain { shown(main) is MeterInputFragment }
        val view = shown(main)!!.requireView()
        // For № 0712, 9000 on tariff one and 450 on tariff two draw the warning.
        view.findViewById<EditText>(R.id.editMeterMainValueTariffOne).setText("9000")
        view.findViewById<EditText>(R.id.editMeterMainValueTariffTwo).setText("450")
        runMain(100)
        view.findViewById<android.view.View>(R.id.buttonEnterMeterValue).performClick()
        awaitMain { ShadowDialog.getLatestDialog()?.let { it.isShowing && texts(it).any { t -> t.contains("больше обычного") } } == true }
        // Nothing is saved while the warning is open; the positive button sends it.
        assertTrue(records("meterValues").none { it.get("_meter").asLong == 712L && it.getAsJsonObject("tariff1").get("value").asDouble == 9000.0 })
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.buttonPositive).performClick()
        // Records without tariff2 give null through ?. and so never match 450.0.
        awaitMain { records("meterValues").any { it.get("_meter").asLong == 712L && it.getAsJsonObject("tariff2")?.get("value")?.asDouble == 450.0 } }
    }

    /** J3: the readings of a meter, newest first, under their years. */
    @Test
    fun historyShowsReadingsUnderTheirYears() {
        val main = meters()
        row(main.window.decorView, R.id.recyclerViewMeters, "№ 0711").findViewById<android.view.View>(R.id.buttonMetersHistory).performClick()
        awaitMain { shown(main) is MeterHistoryFragment }
        val view = { shown(main)!!.requireView() }
        // 40.000 is an older reading; once it shows, the history is loaded.
        awaitText(view, "40.000")
        val shownTexts = texts(view())
        // If "2024" were missing, indexOf gives -1 and the range 0 until -1 is empty, so the check
        // needs both years with 2025 first.
        assertTrue(shownTexts.toString(), shownTexts.indexOf("2025") in 0 until shownTexts.indexOf("2024"))
        assertTrue(find(view(), "45.500") != null)
    }

    /** J4: a meter renamed on the phone shows its new name in the list. */
    @Test
    fun renamedMeterShowsItsNewName() {
        val main = meters()
        main.findViewById<android.view.View>(R.id.buttonEditMeterList).performClick()
        awaitMain { shown(main) is MeterChangeNameFragment }
        val rename = shown(main)!!
        awaitText({ rename.requireView() }, "№ 0711")
        val line = row(rename.requireView(), R.id.recyclerViewMeterName, "№ 0711")
        line.findViewById<EditText>(R.id.editMeterName).setText("Кухня")
        // Each row saves its own name with its own button before going back.
        line.findViewById<android.view.View>(R.id.buttonSaveName).performClick()
        rename.requireView().findViewById<android.view.View>(R.id.buttonBack).performClick()
        // Going back returns to the list, which must show the new name.
        awaitText({ main.window.decorView }, "Кухня")
    }

    /** J4: names given at one address stay when meters of another address are renamed. */
    @Test
    fun namesOfOtherAddressesStayWhenRenaming() {
        val main = meters()
        main.findViewById<android.view.View>(R.id.buttonEditMeterList).performClick()
        awaitMain { shown(main) is MeterChangeNameFragment }
        val rename = shown(main)!!
        awaitText({ rename.requireView() }, "№ 0712")
        row(rename.requireView(), R.id.recyclerViewMeterName, "№ 0712").apply {
            findViewById<EditText>(R.id.editMeterName).setText("Щиток")
            findViewById<android.view.View>(R.id.buttonSaveName).performClick()
        }
        // After naming № 0712, the address changes and № 0713 is renamed there.
        pickAddress(rename, "кв. 32")
        awaitText({ rename.requireView() }, "№ 0713")
        row(rename.requireView(), R.id.recyclerViewMeterName, "№ 0713").apply {
            findViewById<EditText>(R.id.editMeterName).setText("Ванная")
            findViewById<android.view.View>(R.id.buttonSaveName).performClick()
        }
        rename.requireView().findViewById<android.view.View>(R.id.buttonBack).performClick()
        // The list reached by back must still show the name given at the first address.
        awaitText({ main.window.decorView }, "Щиток")
    }

    /** The meter lists keep the rows they tell the list of in step with their count: a next page loading, then an empty or a failed reply. */
    @Test
    fun listRowsStayInStepThroughLoadingEmptyAndFailedReplies() {
        // The adapter is built outside any screen, in a context themed with AppTheme so its rows
        // can inflate.
        val context = ContextThemeWrapper(Screens.app, R.style.AppTheme)
        val adapter = MeterChangeNameAdapter(context, "Нет счётчиков", object : ItemClick<Meter> { override fun onItemClick(item: Meter) {} })
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // told follows itemCount as a RecyclerView would from notifications: a full change resets
        // it, inserts add and removals subtract.
        var told = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { told = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        val meters = (1L..3L).map { Meter(id = it, name = "Счётчик $it") }
        // The sequence is a page of three, loading, an empty reply, a refresh, the page again,
        // loading, then null.
        listOf({ adapter.show(meters) }, { adapter.loading() }, { adapter.show(emptyList()) }, { adapter.refresh() },
            { adapter.show(meters) }, { adapter.loading() }, { adapter.show(null) }).forEach { change ->
            change()
            // Measuring and laying out the list makes it bind against the adapter after each
            // change.
            list.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1400, MeasureSpec.EXACTLY))
            list.layout(0, 0, 400, 1400)
            // If the count went from 3 to 4 with no insert notified, told would stay 3 and this
            // fails.
            assertEquals(adapter.itemCount, told)
        }
    }
}
