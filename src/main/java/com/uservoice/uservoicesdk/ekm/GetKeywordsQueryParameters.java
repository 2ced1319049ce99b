package com.uservoice.uservoicesdk.ekm;

/**
 * Parameters of the keyword list: catalog and language.
 */
public class GetKeywordsQueryParameters extends QueryParameters {

    public GetKeywordsQueryParameters() {
        addParameter(APP_CATALOG, null);
        addParameter(LANGUAGE, null);
    }
}
