// Stand-in for the channel framework: a purchase; money in cents.
package prj.chameleon.entity;

public class PayParam {
    private final int realPayMoney;
    private final String productName, orderId, notifyUrl, serverId, roleName;

    public PayParam(int realPayMoney, String productName, String orderId, String notifyUrl,
                    String serverId, String roleName) {
        this.realPayMoney = realPayMoney;
        this.productName = productName;
        this.orderId = orderId;
        this.notifyUrl = notifyUrl;
        this.serverId = serverId;
        this.roleName = roleName;
    }

    public int getRealPayMoney() { return realPayMoney; }
    public String getProductName() { return productName; }
    public String getOrderId() { return orderId; }
    public String getNotifyUrl() { return notifyUrl; }
    public String getServerId() { return serverId; }
    public String getRoleName() { return roleName; }
}
