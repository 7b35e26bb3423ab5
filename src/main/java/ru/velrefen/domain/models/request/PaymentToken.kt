package ru.velrefen.domain.models.request

/**
 * Google Pay's PaymentData JSON as Gson reads it; it is passed on unchanged in the payment
 * request. Keys: apiVersion, apiVersionMinor, paymentMethodData{description, type,
 * info{cardNetwork, cardDetails}, tokenizationData{type, token}}.
 */
data class PaymentToken(
    val apiVersion: Int? = null,
    val apiVersionMinor: Int? = null,
    val paymentMethodData: PaymentMethodData? = null
) {
    data class PaymentMethodData(
        val description: String? = null,
        val type: String? = null,
        val info: Info? = null,
        val tokenizationData: TokenizationData? = null
    )

    data class Info(
        val cardNetwork: String? = null,
        val cardDetails: String? = null
    )

    data class TokenizationData(
        val type: String? = null,
        val token: String? = null
    )
}
