package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The feedback site's settings for this client: the contact form's custom fields. */
public class ClientConfig {
    @SerializedName("custom_fields")
    private List<CustomField> customFields = new ArrayList<CustomField>();

    public List<CustomField> getCustomFields() {
        return customFields;
    }
}
