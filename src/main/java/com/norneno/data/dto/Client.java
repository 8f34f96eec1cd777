package com.norneno.data.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in client as the server knows it (client/?action=info). date_of_birth is the
 * server's "yyyy-MM-dd" text, kept as received; gender is "male" or "female".
 */
public class Client {

    /**
     * Gson fills the fields from the JSON. A missing number stays 0.
     */
    private int id;
    private String name;
    private String phone;
    @SerializedName("date_of_birth")
    private String dateOfBirth;
    /**
     * Null when the server sends no gender, or a value other than "male" or "female".
     */
    private Gender gender;
    /**
     * Zero, not null, when the server omits it, because the field is a primitive.
     */
    private double balance;
    @SerializedName("referral_code")
    private String referralCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public Gender getGender() {
        return gender;
    }

    /**
     * Bonus balance of the client.
     */
    public double getBalance() {
        return balance;
    }
}
