package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Stand-in for the maker SDK host's product details: a product as OrderInfo.regProduct registered it. */
public class SkuDetailsInfo {
    private final String productId;
    private final String name;
    private final float price;
    private final int payType;
    private final Map<String, String> sdkPids;

    SkuDetailsInfo(String productId, String name, float price, int payType, Map<String, String> sdkPids) {
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.payType = payType;
        this.sdkPids = sdkPids;
    }

    public static JSONObject obj2Json(SkuDetailsInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", info.productId).put("name", info.name).put("price", info.price)
                    .put("payType", info.payType);
            if (info.sdkPids != null) {
                json.put("sdkPids", new JSONObject(info.sdkPids));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
