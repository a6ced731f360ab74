/*
 * Each level method reads the Builder's switch per call, so getBuilder().setLogSwitch(false)
 * silences later messages.
 */
package com.transsion.core.log;

import android.util.Log;

/** Stand-in for the outside core library's tagged logger: writes through android.util.Log while its switch is on. */
public class ObjectLogUtils {
    private final Builder builder;

    public ObjectLogUtils(String tag) {
        builder = new Builder(tag);
    }

    public Builder getBuilder() {
        return builder;
    }

    public void v(String msg) {
        if (builder.logSwitch) Log.v(builder.tag, msg);
    }

    public void d(String msg) {
        if (builder.logSwitch) Log.d(builder.tag, msg);
    }

    public void i(String msg) {
        if (builder.logSwitch) Log.i(builder.tag, msg);
    }

    public void w(String msg) {
        if (builder.logSwitch) Log.w(builder.tag, msg);
    }

    public void e(String msg) {
        if (builder.logSwitch) Log.e(builder.tag, msg);
    }

    public static class Builder {
        private final String tag;
        private boolean logSwitch = true;

        Builder(String tag) {
            this.tag = tag;
        }

        public Builder setLogSwitch(boolean on) {
            logSwitch = on;
            return this;
        }
    }
}
