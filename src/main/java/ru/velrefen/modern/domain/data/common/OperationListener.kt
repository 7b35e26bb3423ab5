/*
 * Callback for an operation: success delivers T, failure delivers R.
 */
package ru.velrefen.modern.domain.data.common

interface OperationListener<T, R> {
    fun onSuccessOperation(result: T)
    fun onErrorOperation(error: R)
}
