/*
 * Holds one saved address in two forms: as Gson reads it from the server, with snake_case keys
 * mapped by SerializedName, and as a Parcelable that can travel in a Bundle or Intent.
 * writeToParcel writes all fifteen fields, and the private Parcel constructor reads them back in
 * the same order through CREATOR. A Parcel has no keys, so a field added to one list but not the
 * other shifts every later value.
 */
package com.norneno.data.dto.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A delivery address saved by the client (client/addresses/, and the body of client/address/).
 * Its parts match the address fields of the order form; type is the kind of place (home, work …).
 */
public class Address implements Parcelable {

    private int id;
    private String name;
    private String type;
    @SerializedName("city_id")
    private int cityId;
    @SerializedName("district_id")
    private int districtId;
    private String street;
    private String home;
    private String housing;
    private String entrance;
    @SerializedName("entrance_code")
    private String entranceCode;
    private String floor;
    private String apartment;
    @SerializedName("zip_code")
    private String zipCode;
    @SerializedName("address_line_1")
    private String addressLine1;
    @SerializedName("address_line_2")
    private String addressLine2;

    /**
     * Gson builds instances through this constructor, and fields missing from the JSON keep 0 or
     * null.
     */
    public Address() {
    }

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

    public String getType() {
        return type;
    }

    public int getDistrictId() {
        return districtId;
    }

    public String getStreet() {
        return street;
    }

    public String getHome() {
        return home;
    }

    public String getEntrance() {
        return entrance;
    }

    public String getFloor() {
        return floor;
    }

    public String getApartment() {
        return apartment;
    }

    // Parcelable -----------------------------------------------------------------------------

    private Address(Parcel in) {
        // Reads in exactly the order writeToParcel writes, with readInt for the int fields and
        // readString for the strings, each at its matching position.
        id = in.readInt();
        name = in.readString();
        type = in.readString();
        cityId = in.readInt();
        districtId = in.readInt();
        street = in.readString();
        home = in.readString();
        housing = in.readString();
        entrance = in.readString();
        entranceCode = in.readString();
        floor = in.readString();
        apartment = in.readString();
        zipCode = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // writeString accepts null and readString returns it as null, so address parts the client
        // left empty survive the round trip.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeInt(cityId);
        dest.writeInt(districtId);
        dest.writeString(street);
        dest.writeString(home);
        dest.writeString(housing);
        dest.writeString(entrance);
        dest.writeString(entranceCode);
        dest.writeString(floor);
        dest.writeString(apartment);
        dest.writeString(zipCode);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
    }

    /**
     * Android finds the public static CREATOR field by name to rebuild the object, for example
     * when an Address is read back from a Bundle.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            // Parcel uses this to make typed arrays of addresses, and every slot starts as null.
            return new Address[size];
        }
    };
}
