// Stand-in for the 3011 channel SDK, a sign-in and billing service that cannot be had here.
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

public interface OnAuthCallbacks {
    void onAuthSuccess(AuthResult result);

    void onAuthFailure(String msg);

    void onDeclinePrivacyAgreement();
}
