/*
 * Retrofit callback for plain replies wrapped in ResponseFormat that routes each outcome to a hook
 * and then calls end. A 2xx reply goes to successful, any other HTTP status goes to unsuccessful
 * with the error body text, and a transport failure goes to failure. end then receives the
 * matching STATE_ constant and whether the server code was 1000.
 */
package com.transsion.gamecore.bean;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CB<T> implements Callback<ResponseFormat<T>> {
    public static final int STATE_SUCCESSFUL = 1;
    public static final int STATE_UNSUCCESSFUL = 2;
    public static final int STATE_FAILURE = 3;
    public static final int CODE_SUCCESS = 1000;

    @Override
    public final void onFailure(Call<ResponseFormat<T>> call, Throwable t) {
        failure(call, t);
        end(STATE_FAILURE, false);
    }

    @Override
    public final void onResponse(Call<ResponseFormat<T>> call, Response<ResponseFormat<T>> response) {
        boolean success = response.isSuccessful();
        int code = response.code();
        boolean result = false;
        if (success) {
            ResponseFormat<T> format = response.body();
            // A missing body counts as code 0, so result is false and successful still runs, with
            // null data.
            int resultCode = format == null ? 0 : format.code;
            result = CODE_SUCCESS == resultCode;
            // The payload is passed only when the code equals CODE_SUCCESS, so the subclass sees
            // null otherwise.
            successful(result, resultCode, result ? format.result : null);
        } else {
            ResponseBody body = response.errorBody();
            String reason = response.message();
            String msg = null;
            if (body != null) {
                try {
                    // Reading the error body consumes it, and an IOException leaves msg null while
                    // unsuccessful still runs.
                    msg = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            unsuccessful(code, reason, msg);
        }
        end(success ? STATE_SUCCESSFUL : STATE_UNSUCCESSFUL, result);
    }

    public abstract void successful(boolean result, int requestCode, T data);

    public void unsuccessful(int responseCode, String responseMsg, String msg) {
    }

    public void failure(Call<ResponseFormat<T>> call, Throwable t) {
    }

    public void end(int httpState, boolean result) {
    }
}
