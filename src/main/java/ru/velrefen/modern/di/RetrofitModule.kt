/*
 * Builds the app-wide Hilt singletons for the HTTP stack: one OkHttpClient, a Gson, a Retrofit
 * bound to the first router endpoint, and the APIMethodsNew service with an AppVersionRepository
 * built on it. Each request passes through the interceptors in the order they are added:
 * AuthInterceptor adds token headers, UserAgentInterceptor adds client identification, then the
 * logger records the result. Tokens are read from LocalRepository on every request, so a stored
 * login or logout affects the next call without rebuilding the client.
 */
package ru.velrefen.modern.di

import android.text.TextUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.velrefen.App
import ru.velrefen.BuildConfig
import ru.velrefen.R
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.data.LocalRepository
import ru.velrefen.helpers.DeviceHelper
import ru.velrefen.modern.domain.data.network.APIMethodsNew
import ru.velrefen.modern.domain.data.repository.version_app.AppVersionRepository

@Module
@InstallIn(SingletonComponent::class)
class RetrofitModule {
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient, gson: Gson): Retrofit {
        // The base URL is the first element of BuildConfig.ROUTER_ENDPOINT, and Retrofit's build()
        // throws unless it ends in a slash.
        return Retrofit.Builder()
            .baseUrl(BuildConfig.ROUTER_ENDPOINT[0])
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .build()
    }

    @Provides
    @Singleton
    fun provideOkHttp(
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        // Application interceptors run in insertion order, so the logger, added last, sees the
        // headers both earlier ones set. callTimeout caps the whole call at one minute, from
        // connecting through reading the body.
        return OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor())
            .addInterceptor(UserAgentInterceptor())
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .callTimeout(1, TimeUnit.MINUTES)
            .build()
    }

    @Provides
    @Singleton
    fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().apply {
            // BODY logs the headers and full bodies of both requests and responses.
            level = HttpLoggingInterceptor.Level.BODY
            // Keep auth tokens out of the logs
            redactHeader("X-Authorization")
            redactHeader("X-Auth-Tenant-Token")
        }
    }

    @Provides
    @Singleton
    fun provideGson(): Gson {
        return GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean = false

                override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
            })
            .registerTypeAdapter(Int::class.java, RetrofitManager.getStringToIntegerTypeAdapter())
            .create()
    }

    @Provides
    @Singleton
    fun provideApiMethods(retrofit: Retrofit): APIMethodsNew {
        return retrofit.create(APIMethodsNew::class.java)
    }

    @Provides
    @Singleton
    fun provideAppVersionRepository(
        routerContext: String,
        apiService: APIMethodsNew
    ): AppVersionRepository {
        return AppVersionRepository(routerContext, apiService)
    }


    inner class AuthInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val builder = original.newBuilder()

            // Both tokens are fetched again for every request instead of being cached in the
            // interceptor.
            val tmpAuthToken = LocalRepository.getInstance().tmpAuthToken
            val authToken = LocalRepository.getInstance().authToken

            // TextUtils.isEmpty is true for both null and "", so a missing token just omits its
            // header; header() replaces any value of that name the caller already set.
            if (!TextUtils.isEmpty(tmpAuthToken)) {
                builder.header("X-Authorization", tmpAuthToken)
            }

            if (!TextUtils.isEmpty(authToken)) {
                builder.header("X-Auth-Tenant-Token", authToken)
            }

            builder.method(original.method, original.body)
            val request = builder.build()
            return chain.proceed(request)
        }

    }

    inner class UserAgentInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val builder = original.newBuilder()

            // The string resource user_agent is formatted with OS version, device name, app id and
            // app version, in that argument order.
            val context = App.getContext()
            val userAgent = context.getString(
                R.string.user_agent,
                DeviceHelper.getOsVersion(),
                DeviceHelper.getDeviceName(),
                DeviceHelper.getAppId(),
                DeviceHelper.getAppVersion(context)
            )
            builder.header(USER_AGENT_HEADER, userAgent)

            val appVersion = DeviceHelper.getAppVersion(context)
            // The app version is also sent on its own, separately from its copy inside User-Agent.
            builder.header(APP_VERSION_HEADER, appVersion)

            builder.method(original.method, original.body)
            val request = builder.build()
            return chain.proceed(request)
        }
    }

    companion object {
        private const val USER_AGENT_HEADER = "User-Agent"
        private const val APP_VERSION_HEADER = "App-Version"
    }
}
