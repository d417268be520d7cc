// Stand-in for the 3011 channel SDK, a sign-in and billing service that cannot be had here.
package com.ixtalor.sdk.open.api;

public interface OnRechargeCallbacks {
    void onRechargeEnd(int code);
}
