// Stand-in for the 3011 channel SDK, a sign-in and billing service that cannot be had here.
package com.ixtalor.sdk.open.data;

public class RealNameResult {
    private final String uid;
    private final String realName;
    private final String idCard;

    public RealNameResult(String uid, String realName, String idCard) {
        this.uid = uid;
        this.realName = realName;
        this.idCard = idCard;
    }

    public String getUid() {
        return uid;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }
}
