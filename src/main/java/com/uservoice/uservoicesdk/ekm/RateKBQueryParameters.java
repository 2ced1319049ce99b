package com.uservoice.uservoicesdk.ekm;

/**
 * Parameters of an article's rating, with the device that rates it.
 */
public class RateKBQueryParameters extends QueryParameters {

    public RateKBQueryParameters() {
        addParameter(KB_NO, null);
        addParameter(SCORE, null);
        addParameter(LANGUAGE, null);
        addParameter(DEVICE_BRAND, null);
        addParameter(DEVICE_MODEL, null);
        addParameter(COUNTRY, null);
        addParameter(SERIAL_NUMBER, null);
    }
}
