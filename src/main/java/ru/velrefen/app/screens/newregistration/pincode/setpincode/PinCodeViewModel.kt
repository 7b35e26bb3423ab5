/*
 * setCode is called once per full entry. The first call keeps the code and asks for a repeat, and
 * later calls compare against it.
 */
package ru.velrefen.app.screens.newregistration.pincode.setpincode

import androidx.lifecycle.MutableLiveData
import ru.velrefen.app.screens._base.BaseViewModel
import ru.velrefen.data.LocalRepository

/**
 * A new PIN is entered twice; only a repeat that matches the first entry is stored.
 */
class PinCodeViewModel : BaseViewModel() {

    val repeatInputCode = MutableLiveData<Boolean>()
    val errorRepeatCode = MutableLiveData<Boolean>()
    val showMain = MutableLiveData<Boolean>()

    /**
     * This is null until the first entry and is never reset, so after a mismatch every later entry
     * is compared with the same first code.
     */
    private var firstCode: String? = null

    fun setCode(code: String) {
        val first = firstCode
        when {
            first == null -> {
                firstCode = code
                repeatInputCode.postValue(true)
            }
            first == code -> {
                LocalRepository.getInstance().setPinCode(code)
                showMain.postValue(true)
            }
            else -> errorRepeatCode.postValue(true)
        }
    }
}
