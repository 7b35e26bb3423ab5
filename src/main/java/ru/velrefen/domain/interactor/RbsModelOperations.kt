/*
 * Model contract extending MVC.ModelOperations that maps RbsSettingsDomain settings to an
 * Observable of ResponseRbs.
 */
package ru.velrefen.domain.interactor

import io.reactivex.Observable
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.domain.models.RbsSettingsDomain
import ru.velrefen.domain.models.ResponseRbs

interface RbsModelOperations: MVC.ModelOperations {
    fun getRbsWidget(rbsSettingsDomain: RbsSettingsDomain): Observable<ResponseRbs>
}
