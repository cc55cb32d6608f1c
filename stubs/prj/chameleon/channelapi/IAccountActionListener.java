// Stand-in for the channel framework: logout listener.
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
