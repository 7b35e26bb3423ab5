/*
 * Retrofit lookups of instances either by brand, authenticated with an X-Auth-Token header, or by
 * phone and brand name.
 */
package ru.velrefen.modern.domain.data.network

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

import ru.velrefen.domain.models.Instance

interface RouterApi {

    @GET("instances/by-brand")
    suspend fun getInstanceByBrand(
        @Header("X-Auth-Token") secretKey: String,
        @Query("brand") brand: String,
    ): Response<Instance>

    /**
     * Sends no auth header and, unlike the brand lookup, returns a list of instances.
     */
    @GET("phones/instance")
    suspend fun getInstancesByPhone(
        @Query("phone") phone: String,
        @Query("brandName") brandName: String
    ): Response<List<Instance>>

}
