/*
 * Fetches pages of float ads for FloatAdCache. It encrypts an AdListRequest, posts it through
 * AdListApi and lets FloatAdResponseCallback turn the reply into a cache response and a tracking
 * result. successful() only stores the parsed reply, and end() reads that stored state to deliver
 * to the cache. The optional FloatAdRequestListener hears onRequestStart after the call is queued,
 * and hears onRequestResult from unsuccessful() or from end() when a list arrived.
 */
package com.transsion.gamead.proguard;

import android.util.Log;

import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.bean.AdListRequest;
import com.transsion.gamead.bean.FloatAdInfoResponse;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.DeviceParams;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class FloatAdLoader implements FloatAdCache.Fetcher {
    private final String appKey;
    private final FloatAdRequestListener callback;

    public FloatAdLoader(String appKey, FloatAdRequestListener callback) {
        this.appKey = appKey;
        this.callback = callback;
    }

    @Override
    public void loadFloatAds(final FloatAdCache.LoadCallback callback, int requestPage, int requestCount) {
        GameSDKUtils.LOG.d("Float: start request float ad info.  appKey = " + appKey + " , offset = " + requestPage + " , size = " + requestCount);
        String mcc = DeviceParams.mcc(null, null, null);
        // This local shadows the field, so the request uses the initializer's current app key, and
        // the field only appears in the log above.
        String appKey = GameCoreInitializer.get().appKey;

        GcmEncryptResult gcmEncryptResult = DataParse.requestFormat(
                new AdListRequest(appKey, mcc, requestPage, requestCount));

        Call<EncryptResponseFormat> call = RetrofitHelper.create(AdListApi.class)
                .requestAdList(gcmEncryptResult.requestFormat);
        // The call is asynchronous, so onRequestStart below is reported after the request has been
        // queued, not after it has finished.
        call.enqueue(new FloatAdResponseCallback(callback, requestCount, this.callback));
        if(this.callback != null){
            this.callback.onRequestStart(requestPage, requestCount);
        }
    }

    private static class FloatAdResponseCallback extends EncryptCB<FloatAdInfoResponse> {
        private final FloatAdCache.LoadCallback<AdInfo> listener;
        private final FloatAdRequestListener fallbackCallback;
        private final int pageSize;
        private FloatAdInfoResponse response;
        /**
         * This is set only when successful() got a true result with a body. end() relies on it to
         * tell a parsed reply from a connection or parse failure.
         */
        private boolean responseReceived;

        @Override
        public void successful(boolean result, int requestCode, FloatAdInfoResponse adInfoResponse) {
            // Only a successful, non-null result counts as received; otherwise end() reports null
            // data.
            if (result && adInfoResponse != null) {
                responseReceived = true;
                response = adInfoResponse;
                // This value is only logged here; end() works out the switch again from the status
                // and the list.
                final boolean adEnabled = response.status == 1;
                if(FloatAd.DEBUG) Log.v("GameFloatAd", "successful()-> ad switch enable = " + adEnabled);
            }
        }

        @Override
        public void unsuccessful(int responseCode, String responseMsg, String msg) {
            if(fallbackCallback != null){
                // The failure reaches the tracker with the server's response message and no data.
                fallbackCallback.onRequestResult(new AdResult<>(false, responseMsg, null));
            }
        }

        @Override
        public void end(int httpState, boolean result) {
            if(FloatAd.DEBUG) Log.v("GameFloatAd", "end()-> status = " + httpState);
            //connect / parse exception => data is null
            if (!responseReceived || response == null || response.list == null) {
                ((FloatAdCache.ResponseCallback) listener).onResponse(null, null, -1);
                // Returning here skips onRequestResult, so a reply without a list reaches the
                // request listener only if unsuccessful() reported it.
                return;
            }

            GameSDKUtils.LOG.d("Float:  get float ad list."
                    + "  status  = " + response.status + " , total = " + response.total + " , size = " + response.list.size());

            // Example: total 0 with 20 items becomes total 20, while total 0 with 150 items stays
            // 0.
            if(response.total == 0 && response.list.size() <= 100){
                //no total given for a small list: treat the list as the whole set
                response.total = response.list.size();
            }

            int status = response.status;
            boolean adEnabled = status == 1;

            // A reply that claims items but sends an empty page is treated as disabled: total 5
            // with 0 items turns adEnabled off.
            if (response.total > 0 && response.list.size() == 0) {
                adEnabled = false;
            }

            List<AdInfo> list = response.list;
            final int size = list == null ? 0 : list.size();
            // When the ad is disabled, the cache gets an empty list and total -1 but still the
            // real status, unlike the null status sent for a failed reply.
            if (adEnabled) {
                ((FloatAdCache.ResponseCallback) listener).onResponse(status, list, response.total);
            } else {
                GameSDKUtils.LOG.e("Float: AD is disable");
                ((FloatAdCache.ResponseCallback) listener).onResponse(status, Collections.<AdInfo>emptyList(), -1);
            }
            if(fallbackCallback != null){
                // The tracker hears success with adEnabled and the raw list size, even when the ad
                // was found to be disabled.
                fallbackCallback.onRequestResult(new AdResult<>(true, null, new FloatAdListResult(adEnabled, size)));
            }
        }

        private FloatAdResponseCallback(final FloatAdCache.LoadCallback<AdInfo> listener, int pageSize, FloatAdRequestListener fallbackCallback) {
            super();
            this.listener = listener;
            this.fallbackCallback = fallbackCallback;
            this.pageSize = pageSize;
        }
    }
}
