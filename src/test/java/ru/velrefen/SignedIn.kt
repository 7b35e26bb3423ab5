package ru.velrefen

import android.app.Activity
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.models.request.LoginRequest

/** A tenant signed in through the app's own models: the router finds the instance, the server issues the token. */
fun signInTenant(phone: String = "79001234567", password: String = "Passw0rd!") {
    var url: String? = null
    LoginModel.getInstancesByBrandName(App.getContext().getString(R.string.router_secret), App.getRouterContext(),
        { url = it }) { throw AssertionError(it.message) }
    awaitMain { url != null }
    var token: String? = null
    LoginModel.login(LoginRequest("+$phone", null, password, null), { token = it?.token }) { throw AssertionError(it.message) }
    awaitMain { token != null }
    LocalRepository.getInstance().setRegistered("+$phone", token)
}

/** The main screen of the signed-in tenant, as the sign-in flow opens it. */
fun openMain(): Activity {
    ru.velrefen.app.screens.main.MainActivity.open(App.getContext())
    return Screens.next()
}
