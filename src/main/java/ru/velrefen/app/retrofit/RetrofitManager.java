package ru.velrefen.app.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.velrefen.BuildConfig;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.modern.di.RetrofitModule;

/**
 * Holds the two APIMethods clients: the instance backend (base URL = LocalRepository's endpoint)
 * and the router (base URL = one of BuildConfig.ROUTER_ENDPOINT). Both use the OkHttp client and
 * Gson of RetrofitModule, so every call carries the same token, User-Agent and App-Version headers.
 */
public class RetrofitManager {

    private static OkHttpClient okHttpClient;
    private static Gson gson;
    private static APIMethods apiService;
    private static APIMethods routerAPIMethods;

    private RetrofitManager() {
    }

    /**
     * Null until an instance endpoint is set (LocalRepository.setEndpoint calls initRetrofit). An
     * instance endpoint stored by an earlier run counts as set.
     */
    public static APIMethods getAPIService() {
        if (apiService == null
                && !Arrays.asList(BuildConfig.ROUTER_ENDPOINT).contains(LocalRepository.getInstance().getEndpoint())) {
            initRetrofit();
        }
        return apiService;
    }

    public static APIMethods getRouterAPIMethods() {
        if (routerAPIMethods == null) {
            setNewRouterAPI(BuildConfig.ROUTER_ENDPOINT[0]);
        }
        return routerAPIMethods;
    }

    /**
     * Rebuilds the instance client on the endpoint stored now.
     */
    public static void initRetrofit() {
        apiService = createRetrofit(LocalRepository.getInstance().getEndpoint()).create(APIMethods.class);
    }

    public static void setNewRouterAPI(String baseUrl) {
        routerAPIMethods = createRetrofit(baseUrl).create(APIMethods.class);
    }

    /**
     * Reads an int that the server may send as a number or as a string ("12", "12.0"); an empty
     * or unparsable string reads as null, which leaves a primitive field at its default.
     */
    public static TypeAdapter<Integer> getStringToIntegerTypeAdapter() {
        return new TypeAdapter<Integer>() {
            @Override
            public void write(JsonWriter out, Integer value) throws IOException {
                out.value(value);
            }

            @Override
            public Integer read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                String value = in.nextString();
                try {
                    return Integer.valueOf(value);
                } catch (NumberFormatException e) {
                    try {
                        return (int) Double.parseDouble(value);
                    } catch (NumberFormatException notANumber) {
                        return null;
                    }
                }
            }
        };
    }

    private static synchronized Retrofit createRetrofit(String baseUrl) {
        if (okHttpClient == null) {
            RetrofitModule module = new RetrofitModule();
            okHttpClient = module.provideOkHttp(module.provideHttpLoggingInterceptor());
            gson = module.provideGson();
        }
        // Paths without a leading slash are resolved under the base URL only when it ends in "/".
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        // Callbacks run on the main thread, as Retrofit does by itself only when it recognises the
        // Android VM.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(url)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
