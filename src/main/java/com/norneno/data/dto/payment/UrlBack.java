package com.norneno.data.dto.payment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The addresses the payment page goes back to when a card payment succeeds or fails; the web
 * payment screen watches for them.
 */
public class UrlBack implements Serializable {

    @SerializedName("success_url")
    private String successUrl;
    @SerializedName("fail_url")
    private String failUrl;

    /**
     * Both URLs stay null until they are set or parsed.
     */
    public UrlBack() {
    }

    /**
     * Either argument may be null; nothing here checks it.
     */
    public UrlBack(String successUrl, String failUrl) {
        this.successUrl = successUrl;
        this.failUrl = failUrl;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getFailUrl() {
        return failUrl;
    }
}
