package com.uservoice.uservoicesdk.ekm;

/**
 * Parameters of one article's detail, with the device that reads it.
 */
public class KBDetailQueryParameters extends QueryParameters {

    public KBDetailQueryParameters() {
        addParameter(KB_NO, null);
        addParameter(FIELD, null);
        addParameter(LANGUAGE, null);
        addParameter(DEVICE_BRAND, null);
        addParameter(DEVICE_MODEL, null);
        addParameter(COUNTRY, null);
        addParameter(SERIAL_NUMBER, null);
    }
}
