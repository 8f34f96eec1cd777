package com.norneno.data.dto.payment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A 3-D Secure challenge returned by the payment service: the bank page (url) and the values to
 * post to it (PaReq, MD) with the page to return to (TermUrl).
 */
public class D3S implements Serializable {

    /**
     * The class is Serializable, so any field added must be serializable too, or writing the
     * object fails.
     */
    private String url;
    @SerializedName("pa_req")
    private String paReq;
    /**
     * No annotation: the key matches the field name.
     */
    private String md;
    @SerializedName("term_url")
    private String termUrl;

    public String getUrl() {
        return url;
    }

    public String getPaReq() {
        return paReq;
    }

    public String getMd() {
        return md;
    }

    public String getTermUrl() {
        return termUrl;
    }
}
