/*
 * Creates an RBS widget payment order by picking, from the payment type in the settings, which
 * create-order endpoint to call. The three single-service types convert the settings with
 * toData(), and the three common types use toCommonData(). The resulting Observable is returned
 * untouched.
 */
package ru.velrefen.data.models

import io.reactivex.Observable

import ru.velrefen.app.retrofit.APIMethods
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.domain.interactor.RbsModelOperations
import ru.velrefen.domain.models.RbsSettingsDomain
import ru.velrefen.domain.models.ResponseRbs
import ru.velrefen.domain.models.TypePayment
import ru.velrefen.domain.models.toCommonData
import ru.velrefen.domain.models.toData

class RbsModel : RbsModelOperations {

    /**
     * The service is looked up lazily once and reused by every later call on this instance.
     */
    val apiMethods: APIMethods by lazy {
        RetrofitManager.getAPIService()
    }

    /**
     * This when expression has no else branch, so it must cover every TypePayment value, and a new
     * type needs its own branch here. For example, type REPAIR converts the settings with toData()
     * and calls the repairs create-order endpoint.
     */
    override fun getRbsWidget(rbsSettingsDomain: RbsSettingsDomain): Observable<ResponseRbs> =
        when (rbsSettingsDomain.type) {
            TypePayment.UTILITIES ->
                apiMethods.getRbsCreateOrderForUtilitiesPayment(rbsSettingsDomain.toData())
            TypePayment.UTILITIES_WITH_INSURANCE ->
                apiMethods.getRbsCreateOrderForUtilitiesWithInsurancePayment(rbsSettingsDomain.toData())
            TypePayment.REPAIR ->
                apiMethods.getRbsCreateOrderForRepairsPayment(rbsSettingsDomain.toData())
            TypePayment.COMMON_BY_ACCOUNTS ->
                apiMethods.getRbsCreateOrderCommonByAccountsPayment(rbsSettingsDomain.toCommonData())
            TypePayment.COMMON_UTILITIES ->
                apiMethods.getRbsCreateOrderCommonUtilitiesPayment(rbsSettingsDomain.toCommonData())
            TypePayment.COMMON_REPAIRS ->
                apiMethods.getRbsCreateOrderCommonRepairsPayment(rbsSettingsDomain.toCommonData())
        }

}
