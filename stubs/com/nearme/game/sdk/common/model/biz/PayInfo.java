// Stand-in for the game-centre SDK: an order; amount in cents.
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
    private String order, attach, productDesc, productName, callbackUrl;
    private int amount;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public void setOrder(String order) { this.order = order; }
    public void setAmount(int amount) { this.amount = amount; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setCallbackUrl(String callbackUrl) { this.callbackUrl = callbackUrl; }
    public String getOrder() { return order; }
    public int getAmount() { return amount; }
}
