/*
 * Retrofit endpoint that fetches mobile-app version data for a named instance, passing the name as
 * the instanceName query parameter.
 */
package ru.velrefen.modern.domain.data.network

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

import ru.velrefen.domain.models.CheckVersionResultNew

interface APIMethodsNew {
    @GET("/instances/mobile-app")
    suspend fun checkVersionNew(@Query("instanceName") instanceName: String): Response<CheckVersionResultNew>
}
