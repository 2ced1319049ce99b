/*
 * Shows the feedback portal as pages in a ViewPager with a tab strip, using the config for the
 * title, the tab color and whether contact is offered. init sets the title, finds the pager and
 * styles the strip. setupAdapter depends on the pager found in init and attaches the portal
 * adapter. onResume has that adapter recompute its dynamic page and redraw. The menu opens search,
 * which is put on the back stack, or contact.
 */
package com.uservoice.uservoicesdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.PortalPagerAdapter;
import com.uservoice.uservoicesdk.util.Utils;

public class TabPortalCardFragment extends UserVoiceBaseFragment {
	private PortalPagerAdapter mPortalAdapter;
	private ViewPager mViewPager;
	
	public static TabPortalCardFragment getInstance() {
		TabPortalCardFragment tabPortalCardFrg = new TabPortalCardFragment();
		return tabPortalCardFrg;
	}
	
	/**
	 * Sets the title again once the activity exists, using the default string when there is no
	 * config or no title, and enables the options menu.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String title = null;
		// The config is null-checked here, as in init.
		if (UserVoice.getConfig() != null) {
			title = UserVoice.getConfig().getAppTitle();
		}
		if (title != null) {
			setTitle(title);
		} else {
			setTitle(R.string.uf_sdk_feedback_and_help);
		}
        setHasOptionsMenu(true);
        }

	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.uv_menu_portal, menu);
        MenuItem item = menu.findItem(R.id.uv_action_contact);
        // With no config, the contact item is hidden as well.
        if (item != null) {
            // The contact item is hidden when the config disables it or is not there.
            if (UserVoice.getConfig() == null || !UserVoice.getConfig().shouldShowContactUs()) item.setVisible(false);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Both actions replace the main container; super runs for every item, including these two.
		if (item.getItemId() == R.id.uv_action_search) {
			SearchFragment.startSearchFragment(getActivity(), R.id.container, false);
		} else if (item.getItemId() == R.id.uv_action_contact) {
			ContactFragment.startContactFragment(getActivity(), R.id.container);
		}
		return super.onOptionsItemSelected(item);
    }

	@Override
	protected void init() {
		if (UserVoice.getConfig() != null && UserVoice.getConfig().getAppTitle() != null) {
			setTitle(UserVoice.getConfig().getAppTitle());
		} else {
			setTitle(R.string.uf_sdk_feedback_and_help);
		}
		
		mViewPager = (ViewPager) findViewById(R.id.uf_sdk_view_pager);
		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.uf_sdk_pager_tab);
		
		int color = UserVoice.getConfig() != null ? UserVoice.getConfig().getActionBarColor() : Color.WHITE;
		// A near-white action bar color, or white without a config, is swapped for dark gray so the
		// tab text and indicator stay visible.
		if (Utils.isSimilarToWhite(color)) {
			color = Color.parseColor("#505050");
		}
		pagerTabStrip.setTabIndicatorColor(color);
		// Text size is fixed at 17sp; the color picked above is used for both the text and the
		// indicator.
		pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		pagerTabStrip.setTextColor(color);
		
	}
	
	/**
	 * The dynamic page is recomputed on every resume, for example when coming back from search or
	 * contact.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mPortalAdapter.computeDynamicPage();
		mPortalAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void setupView(View rootView) {

	}

	@Override
	protected void setupAdapter() {
		mPortalAdapter = new PortalPagerAdapter(getChildFragmentManager(), getActivity());
		mViewPager.setAdapter(mPortalAdapter);
	}

	@Override
	protected void setupEvent() {
		
	}

	@Override
	protected void reset() {
	}

	@Override
	protected int setupLayout() {
		return R.layout.uf_sdk_fragment_tab_portal_card;
	}

	/**
	 * With no event bus registration, posted Intents never reach this fragment's onNewIntent.
	 */
	@Override
	protected boolean enableEventBus() {
		return false;
	}
}
