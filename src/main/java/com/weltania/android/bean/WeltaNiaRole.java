/*
 * Plain holder of a role that the game fills through its public fields and a channel reads through
 * the getters; every value is a string and starts as null.
 */
package com.weltania.android.bean;

/**
 * The player's role, filled by the game.
 */
public class WeltaNiaRole {
    public String serverId;
    public String serverName;
    /**
     * Left null, this makes the role upload fail in the channel test.
     */
    public String roleId;
    public String roleName;
    /**
     * Left null, this reaches the SDK as "0" in the channel test.
     */
    public String roleLevel;
    public String vipLevel;
    public String balance;
    public String reincarnation;
    public String rolePower;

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

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getBalance() {
        return balance;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public String getRolePower() {
        return rolePower;
    }
}
