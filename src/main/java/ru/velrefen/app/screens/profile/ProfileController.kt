/*
 * Drives the profile screen: it loads app properties and user info when a view attaches, then
 * loads configuration items, and it routes edit, email, ESIA and delete actions to the user model.
 * Each request sends failures to handleError. cachedUser holds the user from the last successful
 * load and is passed to the edit dialogs and email calls, so it is null until that first load
 * completes. The loading dialog opened by updateUserInfo is closed only after the configuration
 * items arrive.
 */
package ru.velrefen.app.screens.profile

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.ConfigurationItemInfoModel
import ru.velrefen.data.models.PropertiesModel
import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.interactor.ConfigurationItemInfoModelOperations
import ru.velrefen.domain.interactor.UserModelOperations
import ru.velrefen.domain.models.ConfigurationItemsList
import ru.velrefen.domain.models.Properties
import ru.velrefen.domain.models.user.User
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.helpers.analytics.AppEvent

class ProfileController<V : ProfileViewOperations> : BaseController<V>() {

    private val tenantModel: UserModelOperations = UserModel()
    private val configurationItemInfoModel: ConfigurationItemInfoModelOperations =
        ConfigurationItemInfoModel()
    private var cachedUser: User? = null
    private var cachedConfigurationItems: ConfigurationItemsList? = null
    /**
     * Assigned only in the success callback of loadProperties. Reading it before that callback
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var properties: Properties

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)

        // Both requests start at once, and nothing orders which one completes first.
        loadProperties()
        updateUserInfo()
    }

    private fun loadProperties(): Unit =
        PropertiesModel().getProperties(
            {
                properties = it
                // A null flag is treated as disabled.
                view?.setVisibilityAddAccount(properties.isAccountSystemIntegrationEnable ?: false)
            }, ::handleError
        )

    /**
     * The user request and the configuration request run in sequence. The loading dialog stays up
     * until getConfigurationItems succeeds.
     */
    fun updateUserInfo() {
        view?.showLoadingDialog()
        tenantModel.getUserInfo(
            {
                setNewUserInfo(it.user)
                getConfigurationItems()
            }, ::handleError
        )
    }

    fun repeatLinkToEmail() {
        view?.showLoadingDialog()
        tenantModel.updateEmail(
            cachedUser?.newNotConfirmedEmail,
            {
                view?.hideLoadingDialog()
                view?.showSuccessRepeatSendEmail()
            }, ::handleError
        )
    }

    fun cancelUnapprovedEmail() {
        view?.showLoadingDialog()
        tenantModel.cancelUnapprovedEmail(cachedUser,
            {
                // Reloading the user refreshes the view, and the loading dialog shown above stays
                // open through that reload.
                updateUserInfo()
            }, ::handleError
        )
    }

    fun addPersonalAccountButtonClicked(){
        view?.addPersonalAccount()
    }

    fun editUserNameButtonClicked() {
        // cachedUser may still be null here when the first load has not finished.
        view?.showEditUserNameDialog(cachedUser)
        AnalyticsHelper.trackEvent(AppEvent.ProfileEdit(AppEvent.ProfileEdit.Source.NAME))
    }

    fun editPhoneButtonClicked() {
        view?.showEditPhoneDialog(cachedUser)
        AnalyticsHelper.trackEvent(AppEvent.ProfileEdit(AppEvent.ProfileEdit.Source.PHONE))
    }

    fun editEmailButtonClicked() {
        view?.showEditEmailDialog(cachedUser)
        AnalyticsHelper.trackEvent(AppEvent.ProfileEdit(AppEvent.ProfileEdit.Source.EMAIL))
    }

    private fun setNewUserInfo(user: User?) {
        cachedUser = user
        view?.showUserInfo(cachedUser)

        // A loaded user with a null esiaId leads to showUnbindEsia. A null user, or one that has
        // an esiaId, leads to showBindEsia.
        when {
            user != null && user.esiaId == null -> view?.showUnbindEsia()
            else -> view?.showBindEsia()
        }
    }

    private fun getConfigurationItems() {
        configurationItemInfoModel.loadConfigurationItemsList(
            {
                cachedConfigurationItems = it
                // The stored id is read when the list arrives, so the view receives the value
                // current at that moment.
                val userConfigurationItemId = LocalRepository.getInstance().userBaseConfigurationItemId
                view?.showConfigurationItemsInfo(cachedConfigurationItems, userConfigurationItemId)
                view?.hideLoadingDialog()
            }, ::handleError
        )
    }

    fun bindEsia(code: String, url: String) {
        // Unlike the other actions, bind and unbind show no loading dialog.
        tenantModel.bindEsia(code, url,
            {
                view?.showBindEsia()
            }, ::handleError
        )
    }

    fun unbindEsia() {
        tenantModel.unbindEsia(
            {
                view?.showUnbindEsia()
            }, ::handleError
        )
    }

    fun deleteProfile() {
        // The message text comes from application resources through App.context.
        view?.showLoadingDialog(App.context.resources.getString(R.string.profile_delete_profile_sent_request))
        tenantModel.deleteProfile(
            {
                // The view is told of the deletion before the loading dialog is hidden.
                view?.profileDeleted()
                view?.hideLoadingDialog()
            }, ::handleError
        )
    }

    /**
     * Delegates to isMoe and so always gives the same answer.
     */
    fun isShowEsia(): Boolean = isMoe()

    fun isMoe(): Boolean = "CityBusiness" == "MOE"

}
