/*
 * Builds ConfirmCodeViewModel for ViewModelProvider, wiring the LoginModel,
 * SingleConfigurationManager and CodeConfirmationChooserImpl objects together with the screen's
 * Bundle; requests for any other class are rejected.
 */
package ru.velrefen.app.screens.newregistration.confirmcode

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.velrefen.data.models.LoginModel
import ru.velrefen.modern.domain.usecase.configuration.SingleConfigurationManager
import ru.velrefen.modern.domain.usecase.registration.CodeConfirmationChooserImpl

class ConfirmCodeViewModelFactory(private val params: Bundle) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check guards the unchecked cast below; any other requested class fails with
        // IllegalArgumentException.
        if (modelClass.isAssignableFrom(ConfirmCodeViewModel::class.java)) {
            return ConfirmCodeViewModel(
                LoginModel,
                SingleConfigurationManager,
                CodeConfirmationChooserImpl,
                params,
            ) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
    }
}
