package com.uservoice.uservoicesdk;

/**
 * What an app tells the portal about itself when it calls UserVoice.init.
 */
public interface NewConfigInterface {
    int getTopicID();

    int getForumID();

    int getPrimaryColor();

    String getAppCatalogName();
}
