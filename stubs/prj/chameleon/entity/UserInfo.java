// Stand-in for the channel framework: the channel user.
package prj.chameleon.entity;

public class UserInfo {
    public String uid, name, sessionID;

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", name=" + name + ", sessionID=" + sessionID + "}";
    }
}
