package com.uservoice.uservoicesdk.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of the contact form that the client config defines: free text, or one of its
 * predefined values. Names and values show translated where the app has a string resource
 * named after them ("uf_sdk_" and the text in lower case, other characters as "_").
 */
public class CustomField {
    private int id;
    private String name;
    @SerializedName("allow_blank")
    private boolean allowBlank = true;
    @SerializedName("possible_values")
    private List<String> predefinedValues = new ArrayList<String>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public boolean isPredefined() {
        return predefinedValues != null && !predefinedValues.isEmpty();
    }

    public List<String> getPredefinedValues() {
        return predefinedValues;
    }

    public String getResourceName(Context context) {
        return translate(context, name);
    }

    public List<String> getResourcePredefinedValues(Context context) {
        List<String> values = new ArrayList<String>();
        for (String value : predefinedValues) {
            values.add(translate(context, value));
        }
        return values;
    }

    private static String translate(Context context, String text) {
        int resId = context.getResources().getIdentifier(
                "uf_sdk_" + text.toLowerCase().replaceAll("[^a-z0-9]", "_"), "string",
                context.getPackageName());
        return resId == 0 ? text : context.getString(resId);
    }
}
