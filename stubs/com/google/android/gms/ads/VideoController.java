package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, an outside ad service (no ads are fetched here). */
public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    /** The stand-in's ads are still pictures. */
    public boolean hasVideoContent() {
        return false;
    }

    /**
     * Never called back here, as nothing plays.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }

        public void onVideoMute(boolean muted) {
        }
    }
}
