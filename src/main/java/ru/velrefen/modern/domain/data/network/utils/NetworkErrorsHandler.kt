/*
 * Converts a network failure into a localized message taken from the app's string resources.
 */
package ru.velrefen.modern.domain.data.network.utils

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import ru.velrefen.App
import ru.velrefen.R

class NetworkErrorsHandler {

    /**
     * An unknown host or refused connection, and a timeout, each get their own message. Any other
     * Throwable falls back to the parse_error string.
     */
    fun handleError(e: Throwable): String = when (e) {
        is UnknownHostException, is ConnectException -> App.getContext().getString(R.string.connection_error)
        is SocketTimeoutException -> App.getContext().getString(R.string.long_connection)
        else -> App.getContext().getString(R.string.parse_error)
    }
}
