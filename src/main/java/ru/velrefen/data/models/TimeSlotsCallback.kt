package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.ServiceModelOperations
import ru.velrefen.domain.models.DatesTimeSlot

/**
 * Free time slots of a service, day by day. A missing body reads as no free slots.
 */
class TimeSlotsCallback(
    private val timeSlotListener: ServiceModelOperations.TimeSlotListener,
    private val onErrorListener: MVC.ModelOperations.OnErrorListener
) : RetrofitCallback<List<DatesTimeSlot>>() {

    override fun onSuccess(call: Call<List<DatesTimeSlot>>, response: Response<List<DatesTimeSlot>>) {
        timeSlotListener.onTimeSlotsLoaded(response.body() ?: emptyList())
    }

    override fun onError(responseError: ModelError) = onErrorListener.onError(responseError)

}
