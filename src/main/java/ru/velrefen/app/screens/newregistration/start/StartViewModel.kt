/*
 * Decides which screen opens at app start, and turns a push-notification bundle into navigation
 * extras for the main screen. openFirstScreen chooses a setup path from the LocalRepository isMoe
 * flag: either probing router endpoints, or loading instances and toggles by brand name. Both
 * paths end in openScreen, which picks the new or old registration flow. Results reach the UI only
 * as postValue calls on the LiveData fields, which may be made from any thread.
 * setBundleFromNotification works on its own: it reads "entityId" and "type" from a bundle and
 * stores a prepared Bundle in notificationBundle, which only this class can assign.
 */
package ru.velrefen.app.screens.newregistration.start

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import ru.velrefen.App
import ru.velrefen.BuildConfig
import ru.velrefen.R
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.app.screens._base.PlaceholderFragment
import ru.velrefen.app.screens.bills.BillsTabFragment
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.widgets.NavigationSections
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.domain.models.TenantStatus
import ru.velrefen.notifications.fcm.PushAttributes
import ru.velrefen.utils.isCommonAuth
import ru.velrefen.utils.isMoeAuth

class StartViewModel : BaseViewModel() {

    /**
     * Refers to the LoginModel object itself; the status, router and instance requests below all
     * go through it.
     */
    private val loginModel = LoginModel
    var notificationBundle: Bundle? = null
        private set
    /**
     * Each Boolean field is a one-shot signal; this class only ever posts true to them.
     */
    val navigateToPinCode = MutableLiveData<Boolean>()
    val navigateToInputPhone = MutableLiveData<Boolean>()
    val navigateToMainScreen = MutableLiveData<Boolean>()
    val navigateToDemonstration = MutableLiveData<Boolean>()
    val errorFindUser = MutableLiveData<Boolean>()
    /**
     * Carries the TenantStatus token when the tenant must register again.
     */
    val navigateToReregistration = MutableLiveData<String>()
    val onPhoneActivity = MutableLiveData<Boolean>()

    fun openFirstScreen() {
        // The branch only changes the setup done before openScreen; both branches end by opening a
        // screen.
        if (LocalRepository.getInstance().isMoe) checkAvailableRouter() else getInstanceByBrandName()
    }

    // Tries the router endpoints from last to first until one of them responds, then opens the screen
    private fun checkAvailableRouter() {
        // Reversing makes the last configured endpoint the first one tried, e.g. [A, B, C] becomes
        // [C, B, A], and C is set before the thread starts so RetrofitManager already has an
        // endpoint while probing runs.
        val routersList = BuildConfig.ROUTER_ENDPOINT.toList().reversed()
        var availableRouter = false
        RetrofitManager.setNewRouterAPI(routersList[0])
        // Probing runs off the main thread, and openScreen is later called from this thread, so
        // every result must go out through postValue rather than setValue.
        Thread {
            synchronized(this) {
                routersList.forEach {
                    // Any endpoint reached after a success callback has set the flag is skipped.
                    // The success callback sets the API to that endpoint again, so it stays
                    // selected after later iterations.
                    if (!availableRouter) {
                        RetrofitManager.setNewRouterAPI(it)
                        loginModel.checkAvailableRouter({
                            RetrofitManager.setNewRouterAPI(it)
                            availableRouter = true
                        }) { _ ->
                            availableRouter = false
                        }
                    }
                }
                // Runs after the loop whether or not any endpoint answered.
                openScreen()
            }
        }.start()
    }


    private fun getInstanceByBrandName() {
        val brandName = App.getContext().getString(R.string.router_secret)
        val routerEndpoint = App.getRouterContext()
        // openScreen runs in every outcome: after the toggle list loads, after it fails, or when
        // the instance lookup fails, so startup goes on despite network errors here.
        loginModel.getInstancesByBrandName(brandName, routerEndpoint, {
            loginModel.loadToggleList({ openScreen() }) { openScreen() }
        }) { openScreen() }
    }

    private fun openScreen() {
        // If either auth check is true, the status-based flow runs; otherwise only the
        // isRegistered flag decides.
        if (isMoeAuth() || isCommonAuth()) startNewRegistration() else startOldRegistration()
    }

    private fun getStatus() {
        // A missing phone is sent as an empty string. On failure, only errorFindUser is posted,
        // and no navigation signal is sent.
        loginModel.getStatus(LocalRepository.getInstance().userPhone ?: "", { tenantStatus: TenantStatus ->
            if (tenantStatus.reregistrationRequired) navigateToReregistration.postValue(tenantStatus.token)
            else nextScreen()
        }) {
            errorFindUser.postValue(true)
        }
    }

    fun setBundleFromNotification(bundle: Bundle) {
        // entityId defaults to "0"; in that case the Long extra is used when non-zero. For
        // example, no "entityId" key but an ENTITY_ID_TO_OPEN_EXTRA of 42 gives "42".
        var entityId = if (bundle.getString("entityId", "0") == null) "0" else bundle.getString("entityId", "0")
        val mainActivityEntityId: Long = bundle.getLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA)
        if ("0" == entityId && 0L != mainActivityEntityId) entityId = mainActivityEntityId.toString()

        val typeString = if (bundle.getString("type", PushAttributes.Type.UNDEFINED.toString()) == null) PushAttributes.Type.UNDEFINED.toString() else bundle.getString("type", PushAttributes.Type.UNDEFINED.toString())
        var type: PushAttributes.Type = PushAttributes.Type.UNDEFINED
        // A type name that matches no enum constant makes valueOf throw, which is caught, so the
        // type stays UNDEFINED.
        try {
            type = PushAttributes.Type.valueOf(typeString!!)
        } catch (ignore: Exception) {
        }
        // Builders that take entityId call toLong on it, so a non-numeric id throws
        // NumberFormatException here. BILLS and NEW_DOCUMENT ignore the id. Any other type stores
        // an empty Bundle.
        notificationBundle = when (type) {
            PushAttributes.Type.TICKET -> makeTicketIntent(entityId!!)
            PushAttributes.Type.TICKET_MESSAGE -> makeTicketMessageIntent(entityId!!)
            PushAttributes.Type.NEWS -> makeNewsIntent(entityId!!)
            PushAttributes.Type.NEWS_COMMENT -> makeNewsCommentIntent(entityId!!)
            PushAttributes.Type.BILL -> makeBillIntent(entityId!!)
            PushAttributes.Type.BILLS -> makeBillsIntent()
            PushAttributes.Type.PERSONAL_ACCOUNT_UTILITIES -> makePersonalAccountUtilitiesIntent(entityId!!)
            PushAttributes.Type.PERSONAL_ACCOUNT_REPAIRS -> makePersonalAccountRepairsIntent(entityId!!)
            PushAttributes.Type.METERS_CONFIGURATION_ITEM -> makeMetersConfigurationItemIntent(entityId!!)
            PushAttributes.Type.METER_VALUE_FIRST_DATE -> makeMetersFirstDate(entityId!!)
            PushAttributes.Type.NEW_DOCUMENT -> makeNewDocumentIntent()
            else -> Bundle()
        }
    }

    private fun nextScreen() {
        // A null or empty pin code leads to phone input; otherwise the user goes to the pin
        // screen.
        if (LocalRepository.getInstance().pinCode.isNullOrEmpty()) navigateToInputPhone.postValue(true) else navigateToPinCode.postValue(true)
    }

    private fun startNewRegistration() {
        // Registered users have their tenant status checked first; others go to the phone
        // activity.
        if (LocalRepository.getInstance().isRegistered) getStatus() else onPhoneActivity.postValue(true)
    }

    private fun startOldRegistration() {
        // The old flow makes no network call; the isRegistered flag alone picks the main screen or
        // the demonstration.
        if (LocalRepository.getInstance().isRegistered) navigateToMainScreen.postValue(true) else navigateToDemonstration.postValue(true)
    }

    /**
     * Every builder sets OPEN_FROM_PUSH_EXTRA to true and "type" to the enum name, then the
     * navigation ints that MainActivity reads. Several values are enum ordinals, so reordering
     * those enums changes where a push leads.
     */
    private fun makeTicketIntent(entityId: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.TICKET.toString())
        bundle.putInt(MainActivity.SCREEN_NAVIGATION_EXTRA, PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_REQUEST_INFO.ordinal)
        // Ticket and ticket-message bundles use SCREEN_NAVIGATION_EXTRA instead of a bottom
        // section, and differ only in type and tab: 0 here, 1 for messages.
        bundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, 0)
        bundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
        return bundle
    }

    private fun makeTicketMessageIntent(entityId: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.TICKET_MESSAGE.toString())
        bundle.putInt(MainActivity.SCREEN_NAVIGATION_EXTRA, PlaceholderFragment.NavigationFragmentScreen.FRAGMENT_REQUEST_INFO.ordinal)
        bundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, 1)
        bundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
        return bundle
    }

    private fun makeNewsIntent(entityId: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.NEWS.toString())
        bundle.putInt(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.DASHBOARD.ordinal)
        // News and news comment share the DASHBOARD section and differ in type and this tab value.
        bundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, 232)
        bundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
        return bundle
    }

    private fun makeNewsCommentIntent(entityId: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.NEWS_COMMENT.toString())
        bundle.putInt(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.DASHBOARD.ordinal)
        bundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, 235)
        bundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
        return bundle
    }

    private fun makeBillIntent(entityId: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.BILL.toString())
        bundle.putInt(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.BILLS.ordinal)
        bundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, BillsTabFragment.Tabs.BILLS.ordinal)
        // BILL is the only bills builder whose inner section is a literal; the personal-account
        // builders use PaymentInfo.Type ordinals.
        bundle.putInt(MainActivity.INNER_SECTION_NAVIGATION_EXTRA, 546)
        bundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
        return bundle
    }

    /**
     * Opens the bills tab without an entity id, so no ENTITY_ID_TO_OPEN_EXTRA is set.
     */
    private fun makeBillsIntent(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.BILLS.toString())
        bundle.putInt(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.BILLS.ordinal)
        bundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, BillsTabFragment.Tabs.BILLS.ordinal)
        return bundle
    }

    /**
     * Utilities and repairs bundles differ only in type and in the PaymentInfo.Type ordinal used
     * as the inner section.
     */
    private fun makePersonalAccountUtilitiesIntent(entityId: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.PERSONAL_ACCOUNT_UTILITIES.toString())
        bundle.putInt(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.BILLS.ordinal)
        bundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, BillsTabFragment.Tabs.SUMMARY.ordinal)
        bundle.putInt(MainActivity.INNER_SECTION_NAVIGATION_EXTRA, PaymentInfo.Type.UTILITIES.ordinal)
        bundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
        return bundle
    }

    private fun makePersonalAccountRepairsIntent(entityId: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.PERSONAL_ACCOUNT_REPAIRS.toString())
        bundle.putInt(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.BILLS.ordinal)
        bundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, BillsTabFragment.Tabs.SUMMARY.ordinal)
        bundle.putInt(MainActivity.INNER_SECTION_NAVIGATION_EXTRA, PaymentInfo.Type.REPAIR.ordinal)
        bundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
        return bundle
    }

    /**
     * Meter bundles set no tab extra; only the COUNTERS section and the entity id lead the
     * navigation.
     */
    private fun makeMetersConfigurationItemIntent(entityId: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.METERS_CONFIGURATION_ITEM.toString())
        bundle.putInt(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.COUNTERS.ordinal)
        bundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
        return bundle
    }

    private fun makeMetersFirstDate(entityId: String): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.METER_VALUE_FIRST_DATE.toString())
        bundle.putInt(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.COUNTERS.ordinal)
        bundle.putLong(MainActivity.ENTITY_ID_TO_OPEN_EXTRA, entityId.toLong())
        return bundle
    }

    /**
     * Goes to the DASHBOARD section with no entity id.
     */
    private fun makeNewDocumentIntent(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(MainActivity.OPEN_FROM_PUSH_EXTRA, true)
        bundle.putString("type", PushAttributes.Type.NEW_DOCUMENT.toString())
        bundle.putInt(MainActivity.BOTTOM_SECTION_NAVIGATION_EXTRA, NavigationSections.DASHBOARD.ordinal)
        bundle.putInt(MainActivity.TAB_NAVIGATION_EXTRA, 547)
        return bundle
    }
}
