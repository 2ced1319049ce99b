package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

/** A suggestion's status, such as "planned", and the colour it shows in. */
public class Status {
    private String name;
    @SerializedName("hex_color")
    private String hexColor;

    public String getName() {
        return name;
    }

    public String getHexColor() {
        return hexColor;
    }
}
