/*
 * Names product events and their parameters. Each nested class fixes one event name. Those taking
 * an argument put it under a single key in the parameter map, and the others keep the empty
 * default map. Values may be null, as the map type allows.
 */
package ru.velrefen.helpers.analytics

/**
 * Product events sent through AnalyticsHelper.trackEvent: a name and its parameters.
 */
sealed class AppEvent(val name: String, val params: Map<String, String?> = emptyMap()) {

    /**
     * These are classes, not objects, and none defines equals, so each event is a new instance
     * that compares by identity.
     */
    class MainOpen : AppEvent("main_open")
    class MainPopularService(service: String?) : AppEvent("main_popular_service", mapOf("service" to service))
    class MainAllNews : AppEvent("main_all_news")
    class MainAllBills : AppEvent("main_all_bills")
    class MainPayAll : AppEvent("main_pay_all")

    class ProfileOpen : AppEvent("profile_open")
    /**
     * The constant's name goes through Kotlin's locale-independent lowercase, so Source.PHONE is
     * sent as "phone".
     */
    class ProfileEdit(source: Source) : AppEvent("profile_edit", mapOf("source" to source.name.lowercase())) {
        enum class Source { NAME, PHONE, EMAIL }
    }

    class PaymentsAddresses : AppEvent("payments_addresses")
    class PaymentsServiceBills : AppEvent("payments_service_bills")
    class PaymentsScanQR : AppEvent("payments_scan_qr")
    class PaymentsPayAll : AppEvent("payments_pay_all")

    class ServiceOpen : AppEvent("service_open")
    class ServiceCategory(category: String?) : AppEvent("service_category", mapOf("category" to category))
    class ServiceSubcategory(subcategory: String?) : AppEvent("service_subcategory", mapOf("subcategory" to subcategory))
    class ServiceSelected(service: String?) : AppEvent("service_selected", mapOf("service" to service))
    class ServiceSearch(query: String?) : AppEvent("service_search", mapOf("query" to query))
    class ServiceSend : AppEvent("service_send")
    class ServiceCancel : AppEvent("service_cancel")
    class ServiceFiles : AppEvent("service_files")
    class ServiceAddToCard : AppEvent("service_add_to_card")
}
