// Stand-in for the 3011 channel SDK, a sign-in and billing service that cannot be had here.
package com.ixtalor.sdk.open.data;

public class RoleBody {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVipLevel;
    private String roleGold;
    private String roleDiamond;
    private String roleProfession;
    private String reincarnationLevel;
    private String combat;
    private String extend;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public void setRoleGold(String roleGold) {
        this.roleGold = roleGold;
    }

    public void setRoleDiamond(String roleDiamond) {
        this.roleDiamond = roleDiamond;
    }

    public void setRoleProfession(String roleProfession) {
        this.roleProfession = roleProfession;
    }

    public void setReincarnationLevel(String reincarnationLevel) {
        this.reincarnationLevel = reincarnationLevel;
    }

    public void setCombat(String combat) {
        this.combat = combat;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
