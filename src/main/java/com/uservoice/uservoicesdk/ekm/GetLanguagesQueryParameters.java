package com.uservoice.uservoicesdk.ekm;

/**
 * Parameters of the supported-language list: only the app's credentials.
 */
public class GetLanguagesQueryParameters extends QueryParameters {

    public GetLanguagesQueryParameters() {
    }
}
