package com.transsion.athena.config.data.model;

/** The config of one tid (tracking id): its value and the event it stands for. */
public class TidConfigBean {
    private final TidConfig tidConfig;
    private final String event;

    /**
     * Both values are fixed at construction.
     */
    public TidConfigBean(long tid, String event) {
        this.tidConfig = new TidConfig(tid);
        this.event = event;
    }

    public long getTid() {
        return tidConfig.getValue();
    }

    public String getEvent() {
        return event;
    }

    public TidConfig getTidConfig() {
        return tidConfig;
    }

    public static class TidConfig {
        private final long value;

        /**
         * Package-private, so a TidConfig is only made inside this package.
         */
        TidConfig(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }
}
