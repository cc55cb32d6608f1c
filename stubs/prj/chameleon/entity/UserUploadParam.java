// Stand-in for the channel framework: uploaded role data.
package prj.chameleon.entity;

public class UserUploadParam {
    private final int actionType;
    private final String roleId, roleName, serverId, serverName;
    private final long roleLevel, roleCreateTime;

    public UserUploadParam(int actionType, String roleId, String roleName, long roleLevel,
                           long roleCreateTime, String serverId, String serverName) {
        this.actionType = actionType;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.roleCreateTime = roleCreateTime;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public int getActionType() { return actionType; }
    public String getRoleId() { return roleId; }
    public String getRoleName() { return roleName; }
    public long getRoleLevel() { return roleLevel; }
    public long getRoleCreateTime() { return roleCreateTime; }
    public String getServerId() { return serverId; }
    public String getServerName() { return serverName; }
}
