/*
 * Runs the login, registration and instance-routing requests, each one enqueued on either the
 * current backend instance API (RetrofitManager.getAPIService) or the router API
 * (getRouterAPIMethods), with the outcome passed to the caller's listener objects. Most methods
 * only relay the response body, or relay failures to OnErrorListener; a few map 401/403/404 to a
 * wrong-code listener or 404 to a not-found listener. The shared state is LocalRepository, which
 * holds the endpoint, tokens, the registered phone and the toggles. Several paths store a new
 * endpoint and then call loadToggleList. Only checkAddress and esiaAuth call
 * RetrofitManager.initRetrofit between storing the endpoint and the next instance request.
 */
package ru.velrefen.data.models

import android.text.TextUtils
import android.util.Log
import java.util.ArrayList
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.LoginModelOperations
import ru.velrefen.domain.models.AccountData
import ru.velrefen.domain.models.AisAccounts
import ru.velrefen.domain.models.CheckAddressData
import ru.velrefen.domain.models.CheckOwnerData
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.ConfirmCode
import ru.velrefen.domain.models.EsiaAuth
import ru.velrefen.domain.models.FindAccountsData
import ru.velrefen.domain.models.FoundAccount
import ru.velrefen.domain.models.GetConfirmationCodeData
import ru.velrefen.domain.models.Instance
import ru.velrefen.domain.models.InstanceLs
import ru.velrefen.domain.models.LoginData
import ru.velrefen.domain.models.PageInfo
import ru.velrefen.domain.models.RegisterTenantInfo
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.RegistrationSettings
import ru.velrefen.domain.models.RequestRegistrationData
import ru.velrefen.domain.models.ResponseToggle
import ru.velrefen.domain.models.SumCorrectness
import ru.velrefen.domain.models.TenantStatus
import ru.velrefen.domain.models.Token
import ru.velrefen.domain.models.VerificationData
import ru.velrefen.domain.models.request.ConfirmPhoneRequest
import ru.velrefen.domain.models.request.EmailRequest
import ru.velrefen.domain.models.request.EsiaAuthRequest
import ru.velrefen.domain.models.request.LoginRequest
import ru.velrefen.domain.models.request.NewPassword
import ru.velrefen.domain.models.request.PasswordRequest
import ru.velrefen.domain.models.user.User
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.modern.domain.data.network.dto.registration.CheckConfirmCodeRequest
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType
import ru.velrefen.modern.domain.data.network.dto.registration.SendConfirmationCodeRequest
import ru.velrefen.modern.domain.data.network.dto.registration.SendConfirmationCodeResponse

/**
 * A Kotlin object, so there is only one instance; it has no fields, and every result is handed to
 * a listener or written to LocalRepository or RetrofitManager.
 */
object LoginModel : LoginModelOperations {

    /**
     * Plain credential login: the Token body goes to the listener untouched and nothing is stored
     * locally, unlike the RegistrationData overload below.
     */
    override fun login(
        loginRequest: LoginRequest,
        listener: LoginModelOperations.LoginSuccessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // When getAPIService returns null, the ?. chain sends no request and neither listener is
        // ever called; most instance-API methods in this object behave the same way.
        RetrofitManager.getAPIService()?.login(loginRequest)?.enqueue(object : RetrofitCallback<Token>() {

            override fun onSuccess(call: Call<Token?>, response: Response<Token?>?) {
                // The listener can receive null, either when the response is null or when the body
                // is empty.
                listener.onSuccessed(response?.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * Login that follows registration: the callback stores the returned string against
     * registrationData.phone and reports 401, 403 and 404 as a wrong code rather than as a general
     * error.
     */
    override fun login(
        registrationData: RegistrationData,
        password: String,
        loginListener: LoginModelOperations.ActionSuccessListener,
        wrongCodeListener: LoginModelOperations.WrongCodeListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The LoginData constructor is chosen by configurationItem alone: for example, a phone
        // with a null configurationItem sends only phone and password, while a set
        // configurationItem sends the whole registrationData.
        val loginData =
            if (registrationData.configurationItem == null) LoginData(registrationData.phone, password) // без конфигурации
            else LoginData(registrationData, password) // с конфигурацией
        RetrofitManager.getAPIService()?.login(loginData)
            ?.enqueue(loginWithRegistrationCallback(registrationData, loginListener, wrongCodeListener, onErrorListener))
    }

    /**
     * Tenant status looked up by phone; getStatusEmail below does the same lookup by email, and
     * both report to the same GetStatusListener type.
     */
    override fun getStatus(phone: String, listener: LoginModelOperations.GetStatusListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.getStatus(phone)?.enqueue(object : RetrofitCallback<TenantStatus>() {
            override fun onSuccess(call: Call<TenantStatus?>, response: Response<TenantStatus?>?) {
                listener.onGetStatus(response?.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getStatusEmail(email: String, listener: LoginModelOperations.GetStatusListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.getStatusEmail(email)?.enqueue(object : RetrofitCallback<TenantStatus>() {
            override fun onSuccess(call: Call<TenantStatus?>, response: Response<TenantStatus?>?) {
                listener.onGetStatus(response?.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * The response body is discarded; the listener only learns that the account was added.
     */
    override fun addPersonalAccount(
        accountData: AccountData,
        accountSuccessListener: LoginModelOperations.AddAccountSuccessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.addPersonalAccount(accountData)?.enqueue(addPersonalAccountCallback(accountSuccessListener, onErrorListener))
    }

    /**
     * Two-step check: the router first resolves which backend instance serves the address, and
     * only then is the owner checked against that instance through checkAddressWithoutRouting.
     */
    override fun checkAddress(
        owner: CheckOwnerData,
        checkOwnerListener: LoginModelOperations.CheckOwnerListener,
        itemNotFoundListener: LoginModelOperations.ItemNotFoundListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Поиск Instance по адресу
        getInstanceByAddress(owner, object : LoginModelOperations.OnInstanceLoadListener {
            override fun onInstanceLoaded(endpoint: String?) {
                // getInstanceByAddressCallback already sends an empty url to itemNotFoundListener,
                // so only non-empty endpoints reach this point; if this check failed, no listener
                // would be called at all.
                if (!TextUtils.isEmpty(endpoint)) {
                    // Устанавливаем endpoint
                    LocalRepository.getInstance().setEndpoint(endpoint)
                    // The analytics endpoint is set here, on this path only; the other paths in
                    // this object that store an endpoint leave AnalyticsHelper unchanged.
                    AnalyticsHelper.setEndpoint(endpoint)
                    // initRetrofit runs after the endpoint is stored and before the owner check
                    // reads getAPIService, so the check is built only after the endpoint change.
                    RetrofitManager.initRetrofit()
                    // With null listeners, the toggles are only saved to LocalRepository and a
                    // failure is only logged. The request is enqueued alongside the owner check,
                    // and nothing orders the two.
                    loadToggleList(null, null)
                    checkAddressWithoutRouting(owner, checkOwnerListener, itemNotFoundListener, onErrorListener)
                }
            }
        }, itemNotFoundListener, onErrorListener)
    }

    /**
     * Address check on the current instance, with no routing step. Because itemNotFoundListener
     * may be null, a 404 then goes to onErrorListener and an empty body goes to
     * onOwnerChecked(null).
     */
    override fun checkAddress(
        addressData: CheckAddressData,
        checkAddressListener: LoginModelOperations.CheckOwnerListener,
        itemNotFoundListener: LoginModelOperations.ItemNotFoundListener?,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.checkAddress(addressData)?.enqueue(checkAddressCallback(checkAddressListener, itemNotFoundListener, onErrorListener))
    }

    /**
     * Each address part is trimmed with a predicate that drops leading and trailing characters
     * whose code is at or below a space. For example, "  Lenina\t" becomes "Lenina"; a null part
     * stays null and is passed as null.
     */
    private fun getInstanceByAddress(
        owner: CheckOwnerData,
        onInstanceLoadListener: LoginModelOperations.OnInstanceLoadListener,
        itemNotFoundListener: LoginModelOperations.ItemNotFoundListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The router context is forwarded unchanged as the last query argument.
        val routerContext = App.getRouterContext()
        val apiC = RetrofitManager.getRouterAPIMethods()
        val city = owner.city?.trim { it <= ' ' }
        val street = owner.street?.trim { it <= ' ' }
        val house = owner.house?.trim { it <= ' ' }
        val housing = owner.housing?.trim { it <= ' ' }
        // No null check is applied to the router API here, in contrast with the ?. used on
        // getAPIService elsewhere.
        val instanceCall = apiC.getInstanceByAddress(city, street, house, housing, routerContext)
        instanceCall.enqueue(getInstanceByAddressCallback(onInstanceLoadListener, itemNotFoundListener, onErrorListener))
    }

    /**
     * Sends the untrimmed CheckOwnerData to whatever instance is current. itemNotFoundListener is
     * non-null here, so both a 404 and an empty body are reported as not found.
     */
    private fun checkAddressWithoutRouting(
        owner: CheckOwnerData,
        checkOwnerListener: LoginModelOperations.CheckOwnerListener,
        itemNotFoundListener: LoginModelOperations.ItemNotFoundListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.checkOwner(owner)?.enqueue(checkAddressWithoutRoutingCallback(checkOwnerListener, itemNotFoundListener, onErrorListener))
    }

    /**
     * The listener receives the accounts list from the AisAccounts body.
     */
    override fun findAccounts(
        findAccountsData: FindAccountsData,
        findAccountsListener: LoginModelOperations.FindAccountsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.findAccounts(findAccountsData)?.enqueue(object : RetrofitCallback<AisAccounts>() {

            override fun onSuccess(call: Call<AisAccounts?>, response: Response<AisAccounts?>?) {
                // If the response itself is null, the listener is not called; if only the body is
                // null, the listener receives null.
                response?.let { findAccountsListener.onAccountFound(it.body()?.accounts) }
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * Single-account lookup whose result is partly overwritten with the caller's own data before
     * delivery.
     */
    override fun findAccount(
        data: AccountData,
        findAccountsListener: LoginModelOperations.FindAccountListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.findAccount(data)?.enqueue(object : RetrofitCallback<FoundAccount>() {

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }

            override fun onSuccess(call: Call<FoundAccount>, response: Response<FoundAccount>?) {
                val account = response?.body()
                // The sum and date come from the request, not from the server. For example, a null
                // utilitiesBalance becomes 0 and a null date becomes an empty string. When the
                // body is null, both assignments are skipped and the listener receives null.
                account?.sum = data.utilitiesBalance ?: 0
                account?.date = data.date ?: ""
                findAccountsListener.onAccountFound(account)
            }
        })
    }

    /**
     * The callback reduces the answer to a Boolean, and a missing body counts as false.
     */
    override fun checkAccountSum(
        verificationData: VerificationData,
        sumCorrectnessListener: LoginModelOperations.SumCorrectnessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.checkAccountSum(verificationData)?.enqueue(checkAccountSumCallback(sumCorrectnessListener, onErrorListener))
    }

    /**
     * Wraps the email in EmailRequest and passes the returned Token on untouched; nothing is
     * stored here.
     */
    override fun setShortEmail(email: String, listener: LoginModelOperations.SetShortEmailListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        val emailRequest = EmailRequest(email)
        RetrofitManager.getAPIService()?.setShortEmail(emailRequest)?.enqueue(object : RetrofitCallback<Token>() {
            override fun onSuccess(call: Call<Token?>, response: Response<Token?>?) {
                listener.onSetEmail(response?.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * Asks the router for the instance registered under this secret key and brand. The callback
     * stores its url as the endpoint but does not call initRetrofit.
     */
    override fun getInstancesByBrandName(
        secretKey: String,
        brandName: String,
        instancesByBrandNameListener: LoginModelOperations.InstancesByBrandNameListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val call = RetrofitManager.getRouterAPIMethods().getInstanceByBrand(secretKey, brandName)
        call?.enqueue(getInstancesByBrandNameCallback(instancesByBrandNameListener, onErrorListener))
    }

    /**
     * Authorization through an external code: the endpoint becomes instanceUrl, Retrofit is
     * rebuilt, and the code and redirectUrl are exchanged for a token.
     */
    override fun esiaAuth(
        instanceUrl: String,
        code: String,
        redirectUrl: String,
        onEsiaAuthListener: LoginModelOperations.OnEsiaAuthListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Устанавливаем endpoint
        LocalRepository.getInstance().setEndpoint(instanceUrl)
        // Runs between storing instanceUrl and reading getAPIService, so the auth request is built
        // after the endpoint change.
        RetrofitManager.initRetrofit()
        RetrofitManager.getAPIService()?.authEsia(EsiaAuthRequest(code, redirectUrl))
            ?.enqueue(object : RetrofitCallback<EsiaAuth>() {

                override fun onSuccess(call: Call<EsiaAuth?>, response: Response<EsiaAuth?>?) {
                    response?.let {
                        // A blank token such as "   " counts as no token, just like a missing
                        // body, and leads to onNotFinderToken. A null response calls neither
                        // listener.
                        if (it.body() != null && !it.body()!!.token.isBlank()) {
                            // The same token is written as both the temporary and the permanent
                            // auth token, and this happens before onFinderToken runs.
                            LocalRepository.getInstance().setTmpAuthToken(it.body()?.token)
                            LocalRepository.getInstance().setAuthToken(it.body()?.token)
                            onEsiaAuthListener.onFinderToken(it.body())
                        } else {
                            onEsiaAuthListener.onNotFinderToken()
                        }
                    }
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    /**
     * Uses the newRegister API call; the resulting Token is handed over by fullRegisterCallback
     * without being stored.
     */
    override fun fullRegister(
        registerTenantInfo: RegisterTenantInfo,
        registerListener: LoginModelOperations.FullRegisterListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.newRegister(registerTenantInfo)?.enqueue(fullRegisterCallback(registerListener, onErrorListener))
    }

    /**
     * The password is wrapped in NewPassword; success carries no data back.
     */
    override fun setNewPassword(password: String, setListener: LoginModelOperations.SetPasswordListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.setNewPassword(NewPassword(password))?.enqueue(setNewPasswordCallback(setListener, onErrorListener))
    }

    override fun register(
        registerTenantInfo: RegisterTenantInfo,
        registerTenantListener: LoginModelOperations.RegisterTenantListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The registered User body, possibly null, goes straight to the listener.
        RetrofitManager.getAPIService()?.register(registerTenantInfo)?.enqueue(object : RetrofitCallback<User>() {
            override fun onSuccess(call: Call<User?>, response: Response<User?>?) {
                registerTenantListener.onTenantRegistered(response?.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * Resolves the instance from the phone number through the router and uses only the first list
     * element's url.
     */
    override fun getInstancesByPhone(
        phone: String, instancesByPhoneListener: LoginModelOperations.InstancesByPhoneListener, onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val routerContext = App.getRouterContext()
        RetrofitManager.getRouterAPIMethods().getInstancesByPhone(phone, routerContext).enqueue(object : RetrofitCallback<List<Instance>>() {

            override fun onSuccess(call: Call<List<Instance>?>, response: Response<List<Instance>?>?) {
                response?.let {
                    // The success path needs a non-null, non-empty list whose first element has a
                    // non-empty url. For example, [A(url="x"), B] gives the endpoint "x". An empty
                    // list, a null first element or a null or empty url calls no listener at all,
                    // not even onErrorListener.
                    if (it.body() != null && it.body()!!.isNotEmpty() && it.body()!![0] != null && it.body()!![0]!!.url != null
                        && it.body()!![0]!!.url!!.isNotEmpty()
                    ) {
                        val endPoint = it.body()!![0]!!.url!!
                        // The endpoint is stored without initRetrofit, unlike checkAddress and
                        // esiaAuth.
                        LocalRepository.getInstance().setEndpoint(endPoint)

                        // The listener is notified before the toggle request is enqueued.
                        instancesByPhoneListener.onInstanceReceived()

                        loadToggleList(null, null)
                    }
                }
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun setShortPassword(
        password: String, listener: LoginModelOperations.SetShortPasswordListener, onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val passwordRequest = PasswordRequest(password)
        // Wraps the password in PasswordRequest and relays the returned Token without storing it.
        RetrofitManager.getAPIService()?.setShortPassword(passwordRequest)?.enqueue(object : RetrofitCallback<Token>() {
            override fun onSuccess(call: Call<Token?>, response: Response<Token?>?) {
                listener.onSetPassword(response?.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun checkConfirmationCode(
        code: String,
        uaEvent: UserActionEvent,
        listener: LoginModelOperations.CheckConfirmationCodeListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Sends the code together with the user-action event.
        RetrofitManager
            .getAPIService()
            ?.checkConfirmationCode(CheckConfirmCodeRequest(code, uaEvent))
            ?.enqueue(object : RetrofitCallback<ConfirmCode>() {

                override fun onSuccess(call: Call<ConfirmCode?>, response: Response<ConfirmCode?>?) {
                    // The confirm token is stored as the temporary auth token before the listener
                    // runs; when there is no body, null is passed to setTmpAuthToken.
                    LocalRepository.getInstance().setTmpAuthToken(response?.body()?.token)
                    listener.onCheckCode(response?.body())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    override fun sendRequestConnection(
        data: RequestRegistrationData,
        listener: LoginModelOperations.OnRequestConnectListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Both connection-request variants use the same success handling; they differ only in the
        // API call.
        RetrofitManager.getAPIService()?.sendRequestConnection(data)?.enqueue(sendRequestConnectionCallback(listener, onErrorListener))
    }

    override fun sendNewRequestConnection(
        data: RequestRegistrationData,
        listener: LoginModelOperations.OnRequestConnectListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.sendNewRequestConnection(data)?.enqueue(sendNewRequestConnectionCallback(listener, onErrorListener))
    }

    override fun sendConfirmationCode(
        phone: String,
        codeConfirmationType: CodeConfirmationType,
        uaEvent: UserActionEvent,
        confirmationCodeListener: LoginModelOperations.ConfirmationCodeListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Unlike most methods here, this one uses !!, so a missing instance service throws instead
        // of skipping the request silently.
        RetrofitManager
            .getAPIService()!!
            .sendConfirmationCode(SendConfirmationCodeRequest(phone, codeConfirmationType, uaEvent))
            .enqueue(object : RetrofitCallback<SendConfirmationCodeResponse>() {

                override fun onSuccess(call: Call<SendConfirmationCodeResponse?>, response: Response<SendConfirmationCodeResponse?>?) {
                    // As with checkConfirmationCode, the returned token becomes the temporary auth
                    // token before the listener runs.
                    LocalRepository.getInstance().setTmpAuthToken(response?.body()?.token)
                    confirmationCodeListener.onCodeSent(response?.body())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    override fun getRegistrationSettings(
        secretKey: String,
        brandName: String,
        onRegistrationSettingsListener: LoginModelOperations.OnRegistrationSettingsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Router-side settings, looked up by secret key and brand.
        val apiC = RetrofitManager.getRouterAPIMethods()
        val registrationSettingsCall = apiC.getRegistrationSettings(secretKey, brandName)
        registrationSettingsCall.enqueue(object : RetrofitCallback<RegistrationSettings>() {

            override fun onSuccess(call: Call<RegistrationSettings>, response: Response<RegistrationSettings>?) {
                val registrationSettings = response?.body()
                // Only a non-null settings object with a non-empty url changes the endpoint and
                // reloads the toggles; initRetrofit is not called.
                if (registrationSettings != null && !TextUtils.isEmpty(registrationSettings.url)) {
                    LocalRepository.getInstance().setEndpoint(registrationSettings.url)
                    loadToggleList(null, null)
                }
                // Called on every success, including when the settings are null or have no url, so
                // the listener must cope with null.
                onRegistrationSettingsListener.onRegistrationSettingsLoaded(registrationSettings)
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * Reads the settings from the current instance and changes no endpoint.
     */
    override fun getRegistrationSettings(listener: LoginModelOperations.GetRegistrationSettings, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        RetrofitManager.getAPIService()?.getRegistrationSettings()?.enqueue(object : RetrofitCallback<RegistrationSettings>() {
            override fun onSuccess(call: Call<RegistrationSettings?>, response: Response<RegistrationSettings?>?) {
                listener.onGetRegistrationSettings(response?.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getRegistrationSettingsAccordingToBackendInstance(
        secretKey: String, brandName: String, listener: LoginModelOperations.GetRegistrationSettings, onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The source depends on whether an instance API service exists: for example, before any
        // endpoint is set the router is asked by secretKey and brandName; after that, the instance
        // answers without them. Neither branch stores the endpoint from the result.
        val call = if (RetrofitManager.getAPIService() == null) { // бэкэнд инстанс еще не задан, запрашиваем настройки с роутера
            val apiC = RetrofitManager.getRouterAPIMethods()
            apiC!!.getRegistrationSettings(secretKey, brandName)
        } else { // используем настройки с бэкэнд инстанса
            RetrofitManager.getAPIService()!!.getRegistrationSettings()
        }
        call?.enqueue(object : RetrofitCallback<RegistrationSettings>() {
            override fun onSuccess(call: Call<RegistrationSettings?>, response: Response<RegistrationSettings?>) {
                // This callback takes a non-null Response, unlike the overload above.
                listener.onGetRegistrationSettings(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    override fun getRegistrationAddresses(
        secretKey: String,
        brandName: String,
        page: Int,
        size: Int,
        onRegistrationAddressesListener: LoginModelOperations.OnRegistrationAddressesListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // page and size go to the router unchanged; the callback turns a missing body into an
        // empty list with no further pages.
        RetrofitManager.getRouterAPIMethods().getRegistrationAddresses(secretKey, brandName, page, size)
            .enqueue(getRegistrationAddressesCallback(onRegistrationAddressesListener, onErrorListener))
    }

    override fun confirmCodeForUpdatePhone(
        phone: String,
        code: String,
        successListener: LoginModelOperations.ActionSuccessListener,
        wrongCodeListener: LoginModelOperations.WrongCodeListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Uses !!, so a missing instance service throws. The code is wrapped in
        // ConfirmPhoneRequest, while the phone is kept only for the local store.
        RetrofitManager.getAPIService()!!.confirmPhone(ConfirmPhoneRequest(code)).enqueue(object : RetrofitCallback<String>() {
            override fun onSuccess(call: Call<String?>, response: Response<String?>?) {
                // Saves the returned string together with the new phone before reporting success.
                LocalRepository.getInstance().setRegistered(phone, response?.body())

                successListener.onSuccessed()
            }

            override fun onError(responseError: ModelError) {
                // 401, 403 and 404 are all treated as a wrong code; every other code goes to
                // onErrorListener.
                when (responseError.code) {
                    401 -> wrongCodeListener.onWrongCode()
                    403 -> wrongCodeListener.onWrongCode()
                    404 -> wrongCodeListener.onWrongCode()
                    else -> onErrorListener.onError(responseError)
                }
            }
        })
    }

    /**
     * Checks whether the router is reachable by fetching its instance list synchronously; both
     * listeners are optional.
     */
    override fun checkAvailableRouter(
        requestConnectListener: LoginModelOperations.OnRequestConnectListener?, onErrorListener: MVC.ModelOperations.OnErrorListener?
    ) {
        val call = RetrofitManager.getRouterAPIMethods().getInstanceList()
        try {
            // execute() blocks the calling thread until the router answers or the call fails.
            val response: Response<ArrayList<Instance>> = call.execute()
            // Only a successful response marks the router as available; a failure never stores
            // false here.
            if (response.isSuccessful) {
                LocalRepository.getInstance().setAvailableRouter(true)
                requestConnectListener?.onSendRequest()
            } else {
                // A non-successful response is reported as onError(null), so the listener gets no
                // ModelError, code or message.
                onErrorListener?.onError(null)
            }
        } catch (e: Exception) {
            // Every exception thrown by execute(), including network errors, maps to the same null
            // error.
            onErrorListener?.onError(null)
        }
    }

    /**
     * Fetches the feature toggles from the current instance. Other methods call this with null
     * listeners after an endpoint change, purely for the side effect of saving the toggles.
     */
    override fun loadToggleList(getTogglesListener: LoginModelOperations.GetTogglesListener?, onErrorListener: MVC.ModelOperations.OnErrorListener?) {
        // Uses !!, so calling this before any instance API exists throws instead of skipping the
        // request.
        val call = RetrofitManager.getAPIService()!!.loadToggles()
        call?.enqueue(object : RetrofitCallback<ResponseToggle>() {
            override fun onSuccess(call: Call<ResponseToggle>, response: Response<ResponseToggle>) {
                response.body()
                // The toggles are saved to LocalRepository first, and a null body saves null; the
                // optional listener hears only afterwards.
                LocalRepository.getInstance().saveToggleList(response.body()?.toggles)
                getTogglesListener?.onGetToggleListener(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener?.onError(responseError)
                // Logs under a fixed tag even when an error listener is present, so errors stay
                // visible on the null-listener paths.
                Log.e("TOGGLE_LIST_LOAD_ERROR", responseError.message)
            }
        })
    }

    override fun getInstanceByLs(lsnumber: String, brandName: String, listener: LoginModelOperations.GetInstanceByLsListener, onErrorListener: MVC.ModelOperations.OnErrorListener) {
        // Looks up the instance by the account number and brand on the current instance API, and
        // relays the InstanceLs body.
        RetrofitManager.getAPIService()?.getInstanceByLs(lsnumber, brandName)?.enqueue(getInstanceByLsCallback(listener, onErrorListener))
    }

    override fun getOldConfirmationCode(
        phone: String,
        confirmationCodeListener: LoginModelOperations.ConfirmationCodeOldListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Uses !!, so a missing instance service throws; the phone goes in
        // GetConfirmationCodeData.
        RetrofitManager
            .getAPIService()!!
            .getOldConfirmationCode(GetConfirmationCodeData(phone))
            .enqueue(getOldConfirmationCodeCallback(confirmationCodeListener, onErrorListener))
    }

    // Callback factories for the methods above.

    /**
     * The v1 login answers with the tenant token as a JSON string; it is stored with the phone.
     * As in confirmCodeForUpdatePhone, 401, 403 and 404 mean a wrong code.
     */
    private fun loginWithRegistrationCallback(
        registrationData: RegistrationData,
        loginListener: LoginModelOperations.ActionSuccessListener,
        wrongCodeListener: LoginModelOperations.WrongCodeListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<String> = object : RetrofitCallback<String>() {
        // This callback is reached only from the RegistrationData login, which supplies the phone
        // that the token is stored under.
        override fun onSuccess(call: Call<String>, response: Response<String>) {
            LocalRepository.getInstance().setRegistered(registrationData.phone, response.body())
            loginListener.onSuccessed()
        }

        override fun onError(responseError: ModelError) {
            when (responseError.code) {
                401, 403, 404 -> wrongCodeListener.onWrongCode()
                else -> onErrorListener.onError(responseError)
            }
        }
    }

    private fun addPersonalAccountCallback(
        listener: LoginModelOperations.AddAccountSuccessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<ResponseBody> = object : RetrofitCallback<ResponseBody>() {
        // Success carries no data; the ResponseBody is never read.
        override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            listener.onAddedSuccessed()
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    /**
     * An address the server does not know (404, or an empty answer) goes to the not-found listener
     * when there is one.
     */
    private fun checkAddressCallback(
        listener: LoginModelOperations.CheckOwnerListener,
        itemNotFoundListener: LoginModelOperations.ItemNotFoundListener?,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<ConfigurationItem> = object : RetrofitCallback<ConfigurationItem>() {
        override fun onSuccess(call: Call<ConfigurationItem>, response: Response<ConfigurationItem>) {
            val item = response.body()
            // A null item with no not-found listener is delivered as onOwnerChecked(null).
            if (item == null && itemNotFoundListener != null) itemNotFoundListener.onItemNotFound()
            else listener.onOwnerChecked(item)
        }

        override fun onError(responseError: ModelError) {
            // Only 404 counts as not found, and only when a not-found listener exists; any other
            // code, or a null listener, goes to onErrorListener.
            if (responseError.code == 404 && itemNotFoundListener != null) itemNotFoundListener.onItemNotFound()
            else onErrorListener.onError(responseError)
        }
    }

    /**
     * Delegates to checkAddressCallback; because its not-found listener is non-null, 404 and an
     * empty body always reach onItemNotFound.
     */
    private fun checkAddressWithoutRoutingCallback(
        listener: LoginModelOperations.CheckOwnerListener,
        itemNotFoundListener: LoginModelOperations.ItemNotFoundListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<ConfigurationItem> = checkAddressCallback(listener, itemNotFoundListener, onErrorListener)

    /**
     * The router names no instance for an unknown address: 404 or an empty url.
     */
    private fun getInstanceByAddressCallback(
        onInstanceLoadListener: LoginModelOperations.OnInstanceLoadListener,
        itemNotFoundListener: LoginModelOperations.ItemNotFoundListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<Instance> = object : RetrofitCallback<Instance>() {
        override fun onSuccess(call: Call<Instance>, response: Response<Instance>) {
            val url = response.body()?.url
            // An empty url counts as not found just like a 404, so onInstanceLoaded only ever
            // receives a non-empty url.
            if (TextUtils.isEmpty(url)) itemNotFoundListener.onItemNotFound()
            else onInstanceLoadListener.onInstanceLoaded(url)
        }

        override fun onError(responseError: ModelError) {
            if (responseError.code == 404) itemNotFoundListener.onItemNotFound()
            else onErrorListener.onError(responseError)
        }
    }

    private fun checkAccountSumCallback(
        listener: LoginModelOperations.SumCorrectnessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<SumCorrectness> = object : RetrofitCallback<SumCorrectness>() {
        override fun onSuccess(call: Call<SumCorrectness>, response: Response<SumCorrectness>) {
            // A null body or a missing flag both become false.
            listener.onSumChecked(response.body()?.isSumCorrect ?: false)
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    /**
     * The instance the router names for this brand becomes the endpoint before the listener hears
     * of it. An answer without a url is an error, since no instance API can be used then.
     */
    private fun getInstancesByBrandNameCallback(
        listener: LoginModelOperations.InstancesByBrandNameListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<Instance> = object : RetrofitCallback<Instance>() {
        override fun onSuccess(call: Call<Instance>, response: Response<Instance>) {
            val url = response.body()?.url
            if (TextUtils.isEmpty(url)) {
                // The error uses the server_error string and the response's own status code, which
                // here is a success code, since onSuccess was called.
                onErrorListener.onError(ModelError(App.getContext().getString(R.string.server_error), response.code()))
            } else {
                // The endpoint is stored before the listener runs; initRetrofit and the toggle
                // reload are left out on this path.
                LocalRepository.getInstance().setEndpoint(url)
                listener.onInstanceReceived(url)
            }
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    private fun fullRegisterCallback(
        listener: LoginModelOperations.FullRegisterListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<Token> = object : RetrofitCallback<Token>() {
        override fun onSuccess(call: Call<Token>, response: Response<Token>) {
            // The Token is delivered as is, possibly null, and nothing is stored locally.
            listener.onRegistered(response.body())
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    private fun setNewPasswordCallback(
        listener: LoginModelOperations.SetPasswordListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<ResponseBody> = object : RetrofitCallback<ResponseBody>() {
        override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Success carries no data.
            listener.onSetPassword()
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    private fun sendRequestConnectionCallback(
        listener: LoginModelOperations.OnRequestConnectListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<ResponseBody> = object : RetrofitCallback<ResponseBody>() {
        override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Shared by both connection-request methods; the body is never read.
            listener.onSendRequest()
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    /**
     * Returns the same handling as sendRequestConnectionCallback, so both request types report
     * identically.
     */
    private fun sendNewRequestConnectionCallback(
        listener: LoginModelOperations.OnRequestConnectListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<ResponseBody> = sendRequestConnectionCallback(listener, onErrorListener)

    private fun getRegistrationAddressesCallback(
        listener: LoginModelOperations.OnRegistrationAddressesListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<PageInfo<ConfigurationItem>> = object : RetrofitCallback<PageInfo<ConfigurationItem>>() {
        override fun onSuccess(call: Call<PageInfo<ConfigurationItem>>, response: Response<PageInfo<ConfigurationItem>>) {
            // A missing body becomes an empty list with hasMore false, so the listener never
            // receives null items.
            listener.onRegistrationItemsLoaded(response.body()?.results ?: emptyList(), response.body()?.isHasMore ?: false)
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    private fun getInstanceByLsCallback(
        listener: LoginModelOperations.GetInstanceByLsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<InstanceLs> = object : RetrofitCallback<InstanceLs>() {
        override fun onSuccess(call: Call<InstanceLs>, response: Response<InstanceLs>) {
            // The InstanceLs body, possibly null, is passed on without any endpoint change.
            listener.onGetInstance(response.body())
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    private fun getOldConfirmationCodeCallback(
        listener: LoginModelOperations.ConfirmationCodeOldListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<ResponseBody> = object : RetrofitCallback<ResponseBody>() {
        override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Success carries no data; the ResponseBody is not read.
            listener.onCodeSent()
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }
}
