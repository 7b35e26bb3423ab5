package ru.velrefen.app.screens.newregistration.pincode.inputpincode

import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.data.LocalRepository

/**
 * Unlock with the PIN stored on this device. Forgetting it drops the local session, so the app
 * starts over with sign-in.
 */
class InputCodeViewModel : BaseViewModel() {

    val restart = MutableLiveData<Boolean>()
    val startMain = MutableLiveData<Boolean>()
    val errorPin = MutableLiveData<Boolean>()

    fun checkCode(code: String) {
        if (code == LocalRepository.getInstance().pinCode) {
            startMain.postValue(true)
        } else {
            errorPin.postValue(true)
        }
    }

    fun reset() {
        LocalRepository.getInstance().clear()
        restart.postValue(true)
    }
}
