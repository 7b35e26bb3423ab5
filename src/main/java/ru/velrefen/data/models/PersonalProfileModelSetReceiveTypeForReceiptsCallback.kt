/*
 * Adapts a Retrofit callback to two lambdas: a successful reply passes its PersonalAccount body to
 * successAction, and an error passes its ModelError to errorAction.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.data.ModelError
import ru.velrefen.domain.models.PersonalAccount

class PersonalProfileModelSetReceiveTypeForReceiptsCallback(
    private val successAction: ((PersonalAccount) -> Unit),
    private val errorAction: ((ModelError) -> Unit)
) : RetrofitCallback<PersonalAccount>() {

    override fun onSuccess(
        call: Call<PersonalAccount>,
        response: Response<PersonalAccount>
    ) {
        // The body must be non-null, because !! throws instead of calling either action.
        successAction.invoke(response.body()!!)
    }

    override fun onError(responseError: ModelError) = errorAction.invoke(responseError)

}
