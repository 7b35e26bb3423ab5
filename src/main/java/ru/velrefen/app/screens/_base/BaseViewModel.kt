/*
 * Holds the UI events that a BaseActivity observes: a loading flag, response errors, icon messages
 * and a logout signal. Every setter uses postValue, so it can be called from background threads.
 * handleError stops loading, then either logs out on code 401 or shows the error message. logout
 * clears local storage and reloads the toggle list, posting logOutEvent only if that load
 * succeeds.
 */
package ru.velrefen.app.screens._base

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.ResponseToggle

abstract class BaseViewModel : ViewModel() {
    /**
     * Being a plain MutableLiveData, it keeps the last error and hands it to each new observer.
     */
    var responseError = MutableLiveData<ModelError>()
    var isLoading = SingleLiveEvent<Boolean>()
    var iconMessage = SingleLiveEvent<String>()
    val logOutEvent = SingleLiveEvent<Boolean>()

    fun isLoading(isLoading: Boolean) {
        this.isLoading.postValue(isLoading)
    }

    fun showIconMessage(message: String) {
        iconMessage.postValue(message)
    }

    fun showResponseError(responseError: ModelError) {
        this.responseError.postValue(responseError)
    }

    /**
     * Example: code 401 triggers logout; code 500 shows modelError.message; code 500 with
     * dismissError = true only stops loading.
     */
    fun handleError(modelError: ModelError, dismissError: Boolean = false) {
        isLoading(false)
        if (modelError.code == 401) {
            logout()
        } else {
            if (!dismissError) {
                showIconMessage(modelError.message)
            }
        }
    }

    /**
     * On failure of the toggle load, the error is only logged and logOutEvent is not posted.
     */
    fun logout() {
        LocalRepository.getInstance().clear()
        LoginModel.loadToggleList({ toggleResponse: ResponseToggle? ->
            logOutEvent.postValue(
                true
            )
        },
            { responseError: ModelError ->
                Log.w(
                    this.javaClass.canonicalName,
                    "Cannot load toggles" + responseError.code + " " + responseError.errorMessage
                )
            })
    }
}
