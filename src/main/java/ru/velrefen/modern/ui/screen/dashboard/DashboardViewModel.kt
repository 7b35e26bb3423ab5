/*
 * Checks the app version as soon as the view model is built. The repository flow runs on the IO
 * dispatcher, and the body of each successful response is posted to checkVersionResult. Any error
 * the flow throws becomes a message in errorMessage. Observers read only the two LiveData fields.
 */
package ru.velrefen.modern.ui.screen.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import ru.velrefen.domain.models.CheckVersionResultNew
import ru.velrefen.modern.domain.data.network.utils.NetworkErrorsHandler
import ru.velrefen.modern.domain.data.repository.version_app.AppVersionRepository

@HiltViewModel
class DashboardViewModel @Inject constructor(
    private val appVersionRepository: AppVersionRepository,
) : ViewModel() {

    private val _checkVersionResult = MutableLiveData<CheckVersionResultNew>()
    val checkVersionResult: LiveData<CheckVersionResultNew> = _checkVersionResult

    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    init {
        // Runs once per view model instance, so observers that re-subscribe get the stored result
        // instead of a new request.
        checkVersion()
    }

    private fun checkVersion() {
        viewModelScope.launch {
            try {
                appVersionRepository.getCheckVersion()
                    .flowOn(Dispatchers.IO)
                    .filter { it.isSuccessful }
                    .collect { _checkVersionResult.postValue(it.body()) }
            } catch (e: Throwable) {
                _errorMessage.value = NetworkErrorsHandler().handleError(e)
            }
        }
    }

}
