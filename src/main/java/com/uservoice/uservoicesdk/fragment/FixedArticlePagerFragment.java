/*
 * Pages through a fixed list of articles handed over in the fragment arguments, one
 * ArticleFragment per page. init reads the list and the start position and sizes two flag arrays
 * to the list. setupEvent installs a page listener and then moves to the start position. Each page
 * selection reports the read to ArticleService, marks the article read through UserVoice the first
 * time it is viewed in this instance, and tells a host activity that implements
 * OnArticleSelectedListener. Child pages share the read flags through a ReadListener bound to
 * their index.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FixedArticlePagerFragment extends UserVoiceBaseFragment {

    private final static String POSITION = "position";

    private PagerAdapter articlePagerAdapter;
    private ViewPager viewPager;
    private int position;
    private List<Article> mListArticles;
    /**
     * Per-position flags indexed like mListArticles. mReadList is set by the child pages and is
     * kept across state saving; mViewedList guards the one-time markArticleRead call and is not
     * saved.
     */
    private boolean[] mReadList;
    private boolean[] mViewedList;

    /**
     * Copies the list into a new ArrayList so it can be stored as a parcelable list keyed by the
     * Article class name, which init reads back.
     */
    public static FixedArticlePagerFragment getInstance(List<Article> listArticles, int postion) {
        FixedArticlePagerFragment articlePagerFragment = new FixedArticlePagerFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(POSITION, postion);
        bundle.putParcelableArrayList(Article.class.getName(), new ArrayList<Article>(listArticles));
        articlePagerFragment.setArguments(bundle);
        return articlePagerFragment;
    }

    /**
     * The fragment is added to the back stack, so pressing back returns to the previous fragment
     * in containerId with the close animations.
     */
    public static void startArticlePagerFragment(FragmentActivity activity, int containerId, List<Article> listArticles, int postion) {
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(containerId, getInstance(listArticles, postion), FixedArticlePagerFragment.class.getName())
                .addToBackStack(FixedArticlePagerFragment.class.getName())
                .commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the read flags are saved; after recreation the viewed flags start again as all
        // false.
        outState.putBooleanArray("readList", mReadList);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        // init keeps a restored array and allocates new arrays only when they are still null, so
        // the restored length must match the article list.
        mReadList = outState.getBooleanArray("readList");
    }

    @Override
    protected void init() {
        position = getArguments().getInt(POSITION);
        mListArticles = getArguments().getParcelableArrayList(Article.class.getName());
        if (mReadList == null) {
            mReadList = new boolean[mListArticles.size()];
        }
        if (mViewedList == null) {
            mViewedList = new boolean[mListArticles.size()];
        }
    }

    @Override
    protected void setupView(View view) {
        viewPager = (ViewPager) findViewById(com.uservoice.uservoicesdk.R.id.pager);
    }

    @Override
    protected void setupAdapter() {

        // Uses the child fragment manager so the article pages belong to this fragment and are
        // removed with it.
        articlePagerAdapter = new ArticlePagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(articlePagerAdapter);

    }

    @Override
    protected void setupEvent() {

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(final int position) {
                final Article article = mListArticles.get(position);
                ArticleService articleService = new ArticleService(getActivity());
                // Sent on every selection, including returns to a page already seen; the callbacks
                // only log the outcome.
                articleService.reportArticleRead(article.getId(), article.getLanguageCode(), new EKMApiCallback<Article>() {
                    @Override
                    public void onSuccess(Article object) {
                        LogUtils.d(TAG, "Success report article read", object.getId());
                    }

                    @Override
                    public void onFail(Response response) {
                        LogUtils.w(TAG, "Failed to report article read!");
                    }
                });
                // markArticleRead runs once per position per fragment instance; article.getTopic()
                // must be non-null here.
                if(!isViewed(position)){
                    setView(position,true);
                    UserVoice.markArticleRead(getApplicationContext(), article.getTopic().getName(), article.getId(), true);
                }

                Activity activity = getActivity();
                // The host is told only when it implements OnArticleSelectedListener;
                // getActivity() returns null once the fragment is detached.
                if (activity != null && activity instanceof OnArticleSelectedListener) {
                    ((OnArticleSelectedListener) activity).onArticleSelected(article.getTitle(), article.getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };

        viewPager.setOnPageChangeListener(listener);

        // setCurrentItem(0) does not fire onPageSelected, so trigger it manually
        if (position == 0) {
            listener.onPageSelected(position);
        }

        // For any position other than 0, this call fires onPageSelected through the listener set
        // above, so the listener must be installed first.
        viewPager.setCurrentItem(position);
    }

    @Override
    protected int setupLayout() {
        return com.uservoice.uservoicesdk.R.layout.uv_fragment_article_pager;
    }


    /**
     * Positions outside 0 to list size minus one throw ArrayIndexOutOfBoundsException; child pages
     * pass the index their adapter item was built for.
     */
    public void setRead(int position, boolean wasRead) {
        mReadList[position] = wasRead;
    }

    public boolean isRead(int position) {
        return mReadList[position];
    }

    public void setView(int position, boolean isViewed){
        mViewedList[position] = isViewed;
    }

    public boolean isViewed(int position){
        return mViewedList[position];
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }

    public interface OnArticleSelectedListener {
        public void onArticleSelected(String title, String id);
    }


    /**
     * FragmentStatePagerAdapter destroys and recreates pages as the user swipes. Each page's read
     * state therefore lives in this fragment's arrays rather than in the page.
     */
    private class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // The listener captures position, so a page at index 2 reads and writes mReadList[2]
            // however often it is recreated.
            ArticleFragment fragment = ArticleFragment.getInstance(mListArticles.get(position));
            fragment.setReadListener(new ArticleFragment.ReadListener() {
                @Override
                public void setRead() {
                    FixedArticlePagerFragment.this.setRead(position, true);
                }

                @Override
                public boolean isRead() {
                    return FixedArticlePagerFragment.this.isRead(position);
                }
            });
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mListArticles.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return mListArticles.size();
        }
    }

}
