/*
 * Opens the UserVoice feedback screen as soon as an instance is built. The constructor builds a
 * config, initializes the SDK with it and the given context, then launches the UI with the
 * application context.
 */
package com.teltario.rcamera.component;

import android.content.Context;
import android.graphics.Color;

import com.uservoice.uservoicesdk.NewConfigInterface;
import com.uservoice.uservoicesdk.UserVoice;

public class UserFeedback
{
    private NewConfigInterface getConfig()
    {
        NewConfigInterface config = new NewConfigInterface()
        {
            @Override
            public int getTopicID()
            {
                return 0;
            }

            @Override
            public int getForumID()
            {
                return 0;
            }

            @Override
            public int getPrimaryColor()
            {
                // A fully opaque color (alpha 255) built from the given red, green and blue
                // channels, returned as the SDK's primary color.
                int color = Color.argb(255, 60, 87, 116);
                return color;
            }

            @Override
            public String getAppCatalogName()
            {
                return "ZenUI-ZenWatchRemoteCamera";
            }
        };

        return config;
    }

    public UserFeedback(Context context)
    {
        final NewConfigInterface config = getConfig();
        UserVoice.init(config, context);
        UserVoice.launchUserVoice(context.getApplicationContext());
    }
}
