/*
 * Loads the tenant's bills from the API service. One call lists a page of bills and the other
 * fetches a single bill by its id. Each method enqueues one asynchronous request and reports to
 * one of its two listeners. Nothing is stored between calls.
 */
package ru.velrefen.data.models

import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.InvoiceModelOperations
import ru.velrefen.domain.models.Invoice
import ru.velrefen.domain.models.PageInfo

/**
 * Service bills of the tenant, page by page, and one bill with its details.
 */
class InvoiceModel : InvoiceModelOperations {

    /**
     * page and size go to the server unchanged. The listener receives the page's bills and a flag
     * that says whether more pages follow, so the caller should ask for the next page only while
     * that flag is true.
     */
    override fun getBillings(
        page: Int,
        size: Int,
        listener: InvoiceModelOperations.InvoicesListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // If getAPIService() returns null, the safe calls skip the request entirely and neither
        // listener is called.
        RetrofitManager.getAPIService()?.getBillings(page, size)?.enqueue(object : RetrofitCallback<PageInfo<Invoice>>() {
            override fun onSuccess(call: Call<PageInfo<Invoice>>, response: Response<PageInfo<Invoice>>) {
                // A missing body reads as an empty last page.
                listener.onInvoicesLoaded(response.body()?.results ?: emptyList(), response.body()?.isHasMore ?: false)
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * The bill reaches the listener as the raw body, so it is null when the server sends no body.
     */
    override fun getBillingInfo(
        invoiceId: Long,
        listener: InvoiceModelOperations.InvoiceListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.getBilling(invoiceId)?.enqueue(object : RetrofitCallback<Invoice>() {
            override fun onSuccess(call: Call<Invoice>, response: Response<Invoice>) {
                listener.onInvoiceLoaded(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }
}
