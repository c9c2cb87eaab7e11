// Stand-in for the Google Mobile Ads SDK class VideoController: never has video.
package com.google.android.gms.ads;

public class VideoController {
    /** hasVideoContent */
    public boolean a() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        /** onVideoEnd */
        public void a() {
        }
    }
}
