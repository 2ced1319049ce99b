package com.uservoice.uservoicesdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The portal's settings, made by UserVoice.init from the app's NewConfigInterface. The app id is
 * the app's package; no title means the portal's own title is shown.
 */
public class Config {
    private final int mActionBarColor;
    private final String mAppCatalogName;
    private final int mForumId;
    private final String mAppId;
    private String mAppTitle;
    private String mAttachmentPath;
    private final Map<String, String> mCustomFields = new HashMap<String, String>();
    private boolean mShowKnowledgeBase = true;
    private boolean mShowContactUs = true;

    public Config(NewConfigInterface config, String appId) {
        mActionBarColor = config.getPrimaryColor();
        mAppCatalogName = config.getAppCatalogName();
        mForumId = config.getForumID();
        mAppId = appId;
    }

    public int getActionBarColor() {
        return mActionBarColor;
    }

    public String getAppCatalogName() {
        return mAppCatalogName;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppTitle() {
        return mAppTitle;
    }

    /** Values sent with every ticket, by field name; never null. */
    public Map<String, String> getCustomFields() {
        return mCustomFields;
    }

    public int getForumId() {
        return mForumId;
    }

    public boolean shouldShowKnowledgeBase() {
        return mShowKnowledgeBase;
    }

    public boolean shouldShowContactUs() {
        return mShowContactUs;
    }

    /** A log file to attach to tickets, or null. */
    public String getAttachmentPath() {
        return mAttachmentPath;
    }
}
