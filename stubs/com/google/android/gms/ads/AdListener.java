// Stand-in for the Google Mobile Ads SDK class AdListener: d() loaded, a(int) failed, a() closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void d() {
    }

    public void a(int errorCode) {
    }

    public void a() {
    }
}
