package com.netease.ntunisdk.base;

import java.util.Map;

/**
 * Stand-in for the maker SDK host's order: what the game asks to buy, and the status the billing
 * service (SdkMgr) answers in it. Products registered here are the ones SdkMgr can describe.
 */
public class OrderInfo {
    private final String productId;
    private String orderId;
    private String orderDesc;
    private String orderEtc;
    private String orderCurrency;
    int orderStatus;
    String orderErrReason = "";
    String payChannel = "";

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public static void regProduct(String pid, String name, float price, int payType) {
        regProduct(pid, name, price, payType, null);
    }

    public static void regProduct(String pid, String name, float price, int payType, Map<String, String> sdkPids) {
        SdkMgr.getInst().products.put(pid, new SkuDetailsInfo(pid, name, price, payType, sdkPids));
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public String getPayChannel() {
        return payChannel;
    }
}
