// Stand-in for the 3011 channel SDK, a sign-in and billing service that cannot be had here.
package com.ixtalor.sdk.open.data;

public class AuthResult {
    private final String uid;
    private final String token;
    private final int code;

    public AuthResult(String uid, String token, int code) {
        this.uid = uid;
        this.token = token;
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AuthResult{uid=" + uid + ", code=" + code + "}";
    }
}
