package com.uservoice.uservoicesdk.ekm;

/**
 * Parameters of the knowledge-base list: catalog, fields, language, order, paging, query text, display and status.
 */
public class KBListQueryParameters extends QueryParameters {

    public KBListQueryParameters() {
        addParameter(APP_CATALOG, null);
        addParameter(FIELD, null);
        addParameter(LANGUAGE, null);
        addParameter(SORT, null);
        addParameter(PAGE, null);
        addParameter(PER_PAGE, null);
        addParameter(QUERY, null);
        addParameter(DISPLAY, null);
        addParameter(STATUS, null);
    }
}
