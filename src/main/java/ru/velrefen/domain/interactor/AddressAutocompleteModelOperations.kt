package ru.velrefen.domain.interactor

import ru.velrefen.data.ModelError
import ru.velrefen.domain.models.City
import ru.velrefen.domain.models.Street

/**
 * City and street suggestions from the router for the address typed so far.
 */
interface AddressAutocompleteModelOperations {

    fun getCities(
        query: String?,
        onOperationSuccess: (List<City>) -> Unit,
        onOperationFailure: (ModelError) -> Unit
    )

    fun getStreets(
        city: String?,
        query: String?,
        onOperationSuccess: (List<Street>) -> Unit,
        onOperationFailure: (ModelError) -> Unit
    )
}
