/*
 * Loads city and street suggestions from the router API as plain strings and wraps each one in a
 * City or a Street. Each request is asynchronous. Its result or error goes to the matching
 * callback given by the caller.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.App
import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.AddressAutocompleteModelOperations
import ru.velrefen.domain.models.City
import ru.velrefen.domain.models.Street

/**
 * City and street suggestions come from the router, for this app's brand.
 */
class AddressAutocompleteModel : AddressAutocompleteModelOperations {

    override fun getCities(
        query: String?,
        onOperationSuccess: (List<City>) -> Unit,
        onOperationFailure: (ModelError) -> Unit
    ) {
        // The router context from App goes with the query, so the router can scope the
        // suggestions.
        RetrofitManager.getRouterAPIMethods().getCitiesVariants(App.getRouterContext(), query)
            .enqueue(object : RetrofitCallback<List<String>>() {
                override fun onSuccess(call: Call<List<String>>, response: Response<List<String>>) {
                    // A missing body is treated as no suggestions. The callback gets an empty
                    // list, not null.
                    onOperationSuccess.invoke(response.body().orEmpty().map { City(it) })
                }

                // Errors are passed on as the ModelError built by RetrofitCallback, without
                // changes.
                override fun onError(responseError: ModelError) = onOperationFailure.invoke(responseError)
            })
    }

    override fun getStreets(
        city: String?,
        query: String?,
        onOperationSuccess: (List<Street>) -> Unit,
        onOperationFailure: (ModelError) -> Unit
    ) {
        // The city is sent together with the query, so street suggestions are narrowed to that
        // city.
        RetrofitManager.getRouterAPIMethods().getStreetsVariants(city, App.getRouterContext(), query)
            .enqueue(object : RetrofitCallback<List<String>>() {
                override fun onSuccess(call: Call<List<String>>, response: Response<List<String>>) {
                    onOperationSuccess.invoke(response.body().orEmpty().map { Street(it) })
                }

                override fun onError(responseError: ModelError) = onOperationFailure.invoke(responseError)
            })
    }
}
