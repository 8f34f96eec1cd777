package com.norneno.data.dto.message;

import com.google.gson.annotations.SerializedName;

/**
 * The chain's own "order sent" texts, one for each case of paid or not and open or closed; an
 * empty text keeps the default one.
 */
public class CustomTexts {

    /**
     * Each text may also be null when its key is missing, not only empty.
     */
    @SerializedName("prepayment_and_not_work")
    private String prepaymentAndNotWork;
    @SerializedName("prepayment_and_work")
    private String prepaymentAndWork;
    @SerializedName("not_work")
    private String notWork;
    /**
     * No annotation is needed because the key matches the field name.
     */
    private String work;

    public String getPrepaymentAndNotWork() {
        return prepaymentAndNotWork;
    }

    public String getPrepaymentAndWork() {
        return prepaymentAndWork;
    }

    public String getNotWork() {
        return notWork;
    }

    public String getWork() {
        return work;
    }
}
