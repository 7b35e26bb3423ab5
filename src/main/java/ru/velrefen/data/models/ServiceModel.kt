/*
 * Wraps the server API calls about services. Each method takes the API service from
 * RetrofitManager and enqueues the call asynchronously, so the result reaches the caller later
 * through the given listener, and failures go to the OnErrorListener. Most methods hand both
 * listeners to a named callback class. The full service tree and the single-service info are
 * handled inline, so the loaded data can be adjusted before it is delivered. Sending a review has
 * two stages: addReview prepares the file parts, and sendReview posts them with the review data.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.ServiceModelOperations
import ru.velrefen.domain.models.AttachedFile
import ru.velrefen.domain.models.ReviewData
import ru.velrefen.domain.models.Service
import ru.velrefen.domain.models.request.FilterTimeSlot

import okhttp3.MultipartBody

class ServiceModel : ServiceModelOperations {

    // получение таймслотов с сервера
    override fun getTimeSlots(serviceId: Long, from: String, to: String, timeSlotListener: ServiceModelOperations.TimeSlotListener, onErrorListener: MVC.ModelOperations.OnErrorListener)  {
        // The from and to strings are wrapped into a FilterTimeSlot that is sent as the request
        // filter. If getAPIService returns null, the safe calls skip the request and neither
        // listener is invoked.
        RetrofitManager.getAPIService()?.getTimeSlots(serviceId, FilterTimeSlot(from, to))?.enqueue(TimeSlotsCallback(timeSlotListener, onErrorListener))
    }

    // получение популярных услуг
    override fun getPopularServices(popularServicesListener: ServiceModelOperations.PopularServicesListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.popularServices()?.enqueue(PopularServicesCallback(popularServicesListener, onErrorListener))
    }

    // получение услуг для раздела коммуналки
    override fun getServicesForUtilities(servicesListener: ServiceModelOperations.ServicesListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.servicesForUtilities()?.enqueue(ServicesForUtilitiesCallback(servicesListener, onErrorListener))
    }

    // получение всех услуг
    override fun getServices(clientId: Long, servicesListener: ServiceModelOperations.ServicesListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.services(clientId)?.enqueue(object : RetrofitCallback<Service>() {
            override fun onSuccess(call: Call<Service>?, response: Response<Service>?) {
                // A response without a body calls neither listener, so the caller gets no notice
                // in that case.
                response?.body()?.also { service ->
                    // вложенные услуги наследуют вид плиток от родительской
                    service.children?.filterNotNull()?.forEach { serviceFirstLevel ->
                        serviceFirstLevel.children?.filterNotNull()?.forEach {
                            // Only the second level of the tree is changed. For a first-level
                            // service with tilesView X and two non-null children, both children
                            // get X. Null entries are skipped by filterNotNull, and the root's own
                            // tilesView and any deeper levels stay as loaded.
                            it.tilesView = serviceFirstLevel.tilesView
                        }
                    }
                    // The listener is called only after the tile views are copied, so it receives
                    // the adjusted tree.
                    servicesListener.onServicesLoaded(service)
                }
            }

            override fun onError(responseError: ModelError) {
                // Failures are passed unchanged to the caller's error listener.
                onErrorListener.onError(responseError)
            }
        })
    }

    // получение услуг для конкретной категории
    override fun getServices(configurationId: Long, categoryId: Long, onSuccess: ServiceModelOperations.ServicesListener, onError: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.services(configurationId, categoryId)?.enqueue(ServicesByCategoryCallback(onSuccess, onError))
    }

    // получение полной информации об услуге
    override fun getServiceFullInfo(serviceId: Long, serviceFullInfoListener: ServiceModelOperations.ServiceFullInfoListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.service(serviceId)?.enqueue(object : RetrofitCallback<Service>() {
            override fun onSuccess(call: Call<Service>?, response: Response<Service>?) {
                response?.body()?.also {
                    // processDynamicFields runs before the listener is called, so the listener
                    // receives the service after that processing.
                    it.processDynamicFields()
                    serviceFullInfoListener.onServiceFullInfoLoaded(it)
                }
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    // получение информации о системной услуге по названию услуги
    override fun getSystemServiceInfo(serviceName: String, serviceListener: ServiceModelOperations.ServiceListener,
                                      onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.systemServiceInfo(serviceName)?.enqueue(SystemServiceInfoCallback(serviceListener, onErrorListener))
    }


    // получение конфигурационной единицы, к которой привязана услуга
    override fun getConnectedConfigurationItem(serviceId: Long,
                                              listener: ServiceModelOperations.ConnectedConfigurationItemListener,
                                               onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.getConnectedConfigurationItem(serviceId)?.enqueue(ConnectedConfigurationItemCallback(listener, onErrorListener))
    }

    // добавление отзыва о услуге
    override fun addReview(attachedPhotoFiles: List<AttachedFile>, reviewData: ReviewData,
                           sendReviewListener: ServiceModelOperations.SendReviewListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        val files: MutableList<MultipartBody.Part> = mutableListOf()    // массив для загрузки файлов
        // If no attachment has a uri, no task is created and the review goes straight to
        // sendReview with an empty part list.
        if (attachedPhotoFiles.any { it.uri != null }) {
            for (i in 0 until attachedPhotoFiles.size) {
                if (attachedPhotoFiles[i].uri != null) {
                    // One AddReviewTask is started for each attachment that has a uri. Every task
                    // gets the same shared files list, the whole attachment list, this model and
                    // both listeners. With three attachments of which two have a uri, two tasks
                    // run against one list.
                    AddReviewTask(attachedPhotoFiles[i], files, attachedPhotoFiles, this, reviewData,
                            sendReviewListener, onErrorListener).execute()
                }
            }
        } else {
            sendReview(files, reviewData, sendReviewListener, onErrorListener)
        }
    }

    // работа с сервером - отправка отзыва
    internal fun sendReview(files: List<MultipartBody.Part>, reviewData: ReviewData, sendReviewListener: ServiceModelOperations.SendReviewListener?,
                            onErrorListener: MVC.ModelOperations.OnErrorListener) {
        // This method is internal rather than private, so other code in the module can post the
        // review once the parts are ready. The review listener may be null here, unlike in
        // addReview.
        RetrofitManager.getAPIService()?.addReview(files, reviewData)?.enqueue(SendReviewCallback(sendReviewListener, onErrorListener))
    }
}
