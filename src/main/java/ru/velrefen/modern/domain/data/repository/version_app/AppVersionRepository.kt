/*
 * Wraps the version-check API call in a cold Flow that calls checkVersionNew with the injected
 * router context once per collection and emits the raw Retrofit Response unchanged.
 */
package ru.velrefen.modern.domain.data.repository.version_app

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import retrofit2.Response

import ru.velrefen.domain.models.CheckVersionResultNew
import ru.velrefen.modern.domain.data.network.APIMethodsNew

@Singleton
class AppVersionRepository @Inject constructor(private val routerContext: String,
                                               private val apiService: APIMethodsNew
) {
    fun getCheckVersion(): Flow<Response<CheckVersionResultNew>> = flow {
        val res = apiService.checkVersionNew(routerContext)
        emit(res)
    }
}
