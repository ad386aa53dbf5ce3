package app.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback that parses a 2xx JSON body into T (the subclass's type argument) with Gson and answers
 * on the main thread: onSuccess(T), whose default hands on to onResult(T);
 * a body that does not parse: onDataError(response); no connection or a failed read: onNetworkError();
 * both default to onError(), which defaults to onFailure(); any other status (no data to parse):
 * onResponse(response).
 */
public abstract class ResultCallback<T> implements Callback {

    private final Handler main = new Handler(Looper.getMainLooper());

    private final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    @Override
    public void onFailure(Call call, IOException e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                onNetworkError();
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) {
        if (!response.isSuccessful()) {
            response.close();
            main.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(response);
                }
            });
            return;
        }
        T result = null;
        try {
            result = new Gson().fromJson(response.body().string(), type);
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } catch (RuntimeException e) {
            // not JSON of T: result stays null
        }
        final T data = result;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    onDataError(response);
                } else {
                    onSuccess(data);
                }
            }
        });
    }

    public void onSuccess(T response) {
        onResult(response);
    }

    public void onResult(T response) {
    }

    public void onResponse(Response response) {
    }

    public void onDataError(Response response) {
        onError();
    }

    public void onNetworkError() {
        onError();
    }

    public void onError() {
        onFailure();
    }

    public void onFailure() {
    }
}
