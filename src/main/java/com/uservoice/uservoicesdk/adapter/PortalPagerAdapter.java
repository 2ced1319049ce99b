/*
 * Supplies the fragment pages of a ViewPager. Each position maps to a page type, with static pages
 * first and then dynamic ones. The static list holds the FAQ type only when the global config
 * exists and says to show the knowledge base. computeDynamicPage leaves the dynamic list empty.
 * getItem and getPageTitle both go from position to type to fragment or title. getItemPosition
 * returns POSITION_NONE, so each notifyDataSetChanged makes the pager rebuild all pages.
 * setPrimaryItem records the fragment currently shown.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.fragment.FAQFragment;

import java.util.ArrayList;

public class PortalPagerAdapter extends FragmentPagerAdapter {

	public static final int TYPE_NONE = -1;
	public static final int TYPE_FAQ = 1;

	private Context mContext;
	private Fragment mCurrentFragment = null;
	private ArrayList<Integer> mStaticPage;
	private ArrayList<Integer> mDynamicPage;

	public PortalPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
		computeStaticPage();
		computeDynamicPage();
	}

	@Override
	public Fragment getItem(int position) {
		int type = getTypeByPosition(position);
		return getFragment(type);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		int type = getTypeByPosition(position);
		return getPageTitlebyType(type);
	}

	@Override
	public int getCount() {
		return mStaticPage.size() + mDynamicPage.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private Fragment getFragment(int type) {
		// Any type other than FAQ, including TYPE_NONE, gets no fragment and the title "Unknown".
		if (type == TYPE_FAQ) return FAQFragment.getInstance(FAQFragment.class);
		return null;
	}

	private CharSequence getPageTitlebyType(int type) {
		if (type == TYPE_FAQ) return mContext.getResources().getString(R.string.uf_sdk_faq);
		return "Unknown";
	}

	/**
	 * With static [FAQ] and no dynamic pages, position 0 gives FAQ. Position 1 shifts to 0, which
	 * is not below the dynamic size of 0, so it gives TYPE_NONE, as does any negative position.
	 */
	private int getTypeByPosition(int position) {
		int out = TYPE_NONE;
		if (position >= mStaticPage.size()) {
			int newPosition = position - mStaticPage.size();
			if (newPosition < mDynamicPage.size()) {
				out = mDynamicPage.get(newPosition);
			}
		} else {
			if (position >= 0)
				out = mStaticPage.get(position);
		}
		return out;
	}

	private void computeStaticPage() {
		mStaticPage = new ArrayList<>();

		// Without a config, no static page is added and the pager has zero pages.
		if (UserVoice.getConfig() != null && UserVoice.getConfig().shouldShowKnowledgeBase()) {
			mStaticPage.add(TYPE_FAQ);
		}
	}

	/**
	 * Resets the dynamic list to empty. The pager sees the change only after notifyDataSetChanged.
	 */
	public void computeDynamicPage() {
		mDynamicPage = new ArrayList<>();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Keeps the fragment the pager reports as current, for getPrimaryItem, before delegating
		// to the base class.
		if (mCurrentFragment != object) {
			mCurrentFragment = ((Fragment) object);
		}
		super.setPrimaryItem(container, position, object);
	}

	public Fragment getPrimaryItem() {
		return mCurrentFragment;
	}

}
