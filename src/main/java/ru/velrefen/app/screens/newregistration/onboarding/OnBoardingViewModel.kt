/*
 * Holds onboarding screen state. At creation it sends a screen analytics event and reads the
 * QR-button flag from LocalRepository. Later, a login click decides which screen comes next. The
 * activity observes the three LiveData fields.
 */
package ru.velrefen.app.screens.newregistration.onboarding

import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.data.LocalRepository
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.utils.isCommonAuth
import ru.velrefen.utils.isMoeAuth

class OnBoardingViewModel : BaseViewModel() {

    val showQrButton = MutableLiveData<Boolean>()
    /**
     * Used as one-shot signals: only the emission matters, not the value.
     */
    val onPhoneActivity = MutableLiveData<Boolean>()
    val onLoginActivity = MutableLiveData<Boolean>()


    init {
        AnalyticsHelper.sendScreenEvent("Приветствие")
        // postValue delivers the flag once the activity starts observing.
        showQrButton.postValue(LocalRepository.getInstance().isShowScanQrButtonOnStart)
    }

    fun onNextScreen() {
        // If either auth check passes, the phone screen comes next; otherwise the login screen.
        if (isMoeAuth() || isCommonAuth()) {
            onPhoneActivity.postValue(true)
        } else {
            onLoginActivity.postValue(true)
        }
    }

}
