/*
 * Hosts the portal's fragments in one container and routes the system's search and Back key to
 * them. onCreate colours the action bar from the UserVoice config and adds the first fragment.
 * onNewIntent hands search intents to subscribers of the default EventBus. onBackPressed lets the
 * fragment in the container consume Back before the activity handles it.
 */
package com.uservoice.uservoicesdk.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.fragment.BaseFragment;
import com.uservoice.uservoicesdk.fragment.TabPortalCardFragment;

import de.greenrobot.event.EventBus;

/**
 * The help and feedback portal. It shows TabPortalCardFragment first; a search the system hands
 * in goes out on the EventBus to the fragment that searches, and Back asks the top fragment
 * first.
 */
public class PortalActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uv_activity_uservoice);
        // Both checks are needed: with no action bar or no config yet, the bar keeps its default
        // colour instead of failing.
        if (getActionBar() != null && UserVoice.getConfig() != null) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(UserVoice.getConfig().getActionBarColor()));
        }
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TabPortalCardFragment.getInstance(), TabPortalCardFragment.class.getName())
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only search intents that carry query text are posted, and the whole intent is the event.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && intent.hasExtra(SearchManager.QUERY)) {
            EventBus.getDefault().post(intent);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
        // A true result means the fragment handled Back itself, so the activity neither pops nor
        // finishes.
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
