/*
 * Declares loaders of payment terminal commission settings as Observables; the utilities and
 * repair variants are keyed by an item id.
 */
package ru.velrefen.domain.interactor

import io.reactivex.Observable
import ru.velrefen.domain.models.PaymentTerminalCommission

interface PaymentTerminalModelOperations {

    fun loadFreeTerminalSettings(): Observable<PaymentTerminalCommission>

    fun loadUtilitiesTerminalSettings(itemId: Long) : Observable<PaymentTerminalCommission>

    fun loadRepairTerminalSettings(itemId: Long): Observable<PaymentTerminalCommission>
}
