// Stand-in for the 3011 channel SDK, a sign-in and billing service that cannot be had here.
package com.ixtalor.sdk.open.data;

public class OrderBody {
    private String productName;
    private String productDesc;
    private int productPrice;
    private String cpNumber;
    private String gameServerId;
    private String gameServerName;
    private String roleId;
    private String roleName;

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /**
     * In yuan.
     */
    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
