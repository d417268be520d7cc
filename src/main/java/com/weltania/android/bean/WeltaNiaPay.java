/*
 * Plain holder that the game fills through its public fields and a channel reads through the
 * getters; every field is a string and starts as null.
 */
package com.weltania.android.bean;

/**
 * A payment, filled by the game. The price is in fen.
 */
public class WeltaNiaPay {
    public String productName;
    public String productDesc;
    /**
     * The channel test pays 650 here and expects an SDK order price of 6, so the part below one
     * yuan is dropped.
     */
    public String productPrice;
    public String orderNum;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }
}
