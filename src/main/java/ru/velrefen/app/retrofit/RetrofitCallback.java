package ru.velrefen.app.retrofit;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.data.ModelError;
import ru.velrefen.modern.domain.data.network.utils.NetworkErrorsHandler;

/**
 * Splits a Retrofit answer in two: a 2xx response goes to onSuccess (its body may be null), any
 * other response and any failure become one ModelError for onError.
 */
public abstract class RetrofitCallback<T> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onError(ModelError responseError);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onError(errorFromResponse(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // No answer came, so there is no HTTP code: the error keeps code 0.
        onError(new ModelError(new NetworkErrorsHandler().handleError(t)));
    }

    /**
     * The code is the HTTP status. The body's message (or errorMessage) is the text; a body without
     * one is kept whole as the message, so callers can read data sent with an error (the ESIA 404
     * carries the tenant's data that way).
     */
    private static ModelError errorFromResponse(Response<?> response) {
        String body = null;
        try {
            if (response.errorBody() != null) {
                body = response.errorBody().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ErrorBody errorBody = null;
        try {
            errorBody = new Gson().fromJson(body, ErrorBody.class);
        } catch (RuntimeException e) {
            // not a JSON object: the body is used as plain text
        }
        String serverMessage = null;
        List<ModelError.Error> errors = null;
        if (errorBody != null) {
            serverMessage = errorBody.message != null ? errorBody.message : errorBody.errorMessage;
            errors = errorBody.errors;
        }
        String message = serverMessage;
        if (message == null) {
            message = TextUtils.isEmpty(body) ? App.getContext().getString(R.string.server_error) : body;
        }
        String errorMessage = errorBody != null && errorBody.errorMessage != null ? errorBody.errorMessage : message;
        return new ModelError(message, response.code(), errorMessage, errors);
    }

    private static class ErrorBody {
        private String message;
        private String errorMessage;
        private List<ModelError.Error> errors;
    }
}
