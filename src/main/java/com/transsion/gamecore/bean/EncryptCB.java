/*
 * Retrofit callback for EncryptResponseFormat replies that maps status "success" to code 1000 and
 * parses the data string into the subclass's type argument through DataParse.responseParse. As in
 * CB, a 2xx reply calls successful, any other status calls unsuccessful with the error body text,
 * and a transport failure calls failure. end follows each of these with a STATE_ constant and the
 * result flag. Subclasses need a concrete type argument on their direct superclass, because the
 * payload type is read from it.
 */
package com.transsion.gamecore.bean;

import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class EncryptCB<T> implements Callback<EncryptResponseFormat> {
    public static final int STATE_SUCCESSFUL = 1;
    public static final int STATE_UNSUCCESSFUL = 2;
    public static final int STATE_FAILURE = 3;
    public static final int CODE_SUCCESS = 1000;

    @Override
    public final void onFailure(Call<EncryptResponseFormat> call, Throwable t) {
        failure(call, t);
        end(STATE_FAILURE, false);
    }

    @Override
    public final void onResponse(Call<EncryptResponseFormat> call, Response<EncryptResponseFormat> response) {
        boolean success = response.isSuccessful();
        int code = response.code();
        boolean result = false;
        if (success) {
            EncryptResponseFormat format = response.body();
            // The code is synthesized: only status "success" yields CODE_SUCCESS, and any other
            // status or a null body yields 0.
            int resultCode = format != null && format.status.equals("success") ? CODE_SUCCESS : 0;
            T resultData = null;
            // Data is parsed whatever the status, so a reply without success can still hand a
            // parsed payload to successful. Blank or missing data leaves it null.
            if (format != null && format.data != null && format.data.trim().length() > 0) {
                // the payload type is the subclass's type argument
                Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                resultData = (T) DataParse.responseParse(type, format.data, call.request().url().toString());
            }
            result = CODE_SUCCESS == resultCode;
            if (!result) {
                if (format != null) {
                    GameSDKUtils.LOG.e("Network error, url:" + call.request().url() + " status:" + format.status + " msg:" + format.data);
                }
            }
            successful(result, resultCode, resultData);
            GameSDKUtils.LOG.i("Response success: result = " + (resultData == null ? "null" : resultData.toString()));

        } else {
            ResponseBody body = response.errorBody();
            String reason = response.message();
            String msg = null;
            if (body != null) {
                try {
                    msg = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            GameSDKUtils.LOG.i("Response error: message = " + reason + " body = " + msg);
            unsuccessful(code, reason, msg);
        }
        // Any 2xx reply reports STATE_SUCCESSFUL, even when result is false because the status was
        // not success.
        end(success ? STATE_SUCCESSFUL : STATE_UNSUCCESSFUL,
                result);
    }

    public abstract void successful(boolean result, int requestCode, T data);

    public void unsuccessful(int responseCode, String responseMsg, String msg) {
    }

    /**
     * An override of failure that does not call super drops this log line.
     */
    public void failure(Call<EncryptResponseFormat> call, Throwable t) {
        GameSDKUtils.LOG.e("Request failed: " + call.request().url() + " " + t.getMessage());
    }

    public void end(int httpState, boolean result) {
    }
}
