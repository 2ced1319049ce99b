/*
 * Shows a swipeable pager of articles that a shared LoadArticlesWorkFragment loads page by page,
 * opening at the position passed in. On resume it copies the work fragment's current list,
 * registers mLoadMoreCallback, and then either asks for the first page or positions the pager;
 * onPause unregisters the callback. Selecting a page reports the read to the server, marks the
 * article viewed locally once, tells the host activity if it implements OnArticleSelectedListener,
 * and prefetches more near the end. The inner adapter builds one ArticleFragment per article and
 * keeps its read state in the work fragment.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.CommonUtils;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreArticlePagerFragment extends UserVoiceBaseFragment {
    private static final String POSITION = "position";
    private static final String TAG = "MoreArticlePagerFragment";
    /**
     * How close to the end of the list, in pages, the selected page must be before the next page
     * of articles is requested.
     */
    private static final int LOAD_MORE_PAGE = 5;

    private ViewPager mViewPager;
    private int mPosition;
    private List<Article> mArticleList = new ArrayList<>();
    private LoadArticlesWorkFragment mWorkFragment;
    /**
     * Set after the first positioning in loadMoreComplete, so later page loads never move the
     * pager again.
     */
    private boolean mIsPoistionInit;

    private ArticlePagerAdapter mArticlePagerAdapter;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    /**
     * Implemented by the host activity to learn the title and id of each article the user lands
     * on.
     */
    public interface OnArticleSelectedListener {
        void onArticleSelected(String selectedArticleName, String msgId);
    }

    /**
     * The start position travels in the arguments so it survives the fragment being recreated.
     */
    public static MoreArticlePagerFragment getInstance(int position) {
        MoreArticlePagerFragment articlePagerFragment = new MoreArticlePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        articlePagerFragment.setArguments(bundle);
        return articlePagerFragment;
    }

    public static void startArticlePagerFragment(FragmentActivity parent, int containerId, int position) {
        FragmentTransaction ft = parent.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit);
        ft.replace(containerId, getInstance(position), MoreArticlePagerFragment.class.getName());
        ft.addToBackStack(MoreArticlePagerFragment.class.getName());
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments().getInt(POSITION);
        // The work fragment is looked up per activity and catalog name, so the loaded list and
        // viewed or read marks outlive this pager fragment.
        mWorkFragment = LoadArticlesWorkFragment.getFragment(getActivity(), UserVoice.getConfig()
                .getAppCatalogName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(POSITION, mPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mPosition = savedInstanceState.getInt(POSITION);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContent();
    }

    @Override
    public void onPause() {
        // Paired with the registration in loadContent, so a load that finishes while paused does
        // not touch the pager.
        mWorkFragment.unregisterCallback(mLoadMoreCallback);
        super.onPause();
    }

    @Override
    protected void init() {
    }

    @Override
    protected void setupView(View rootView) {
        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void setupAdapter() {
        mArticlePagerAdapter = new ArticlePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mArticlePagerAdapter);
    }

    @Override
    protected void setupEvent() {
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Called both by the ViewPager and directly from loadMoreComplete, so position
                // must already be valid in mArticleList.
                final Article article = mArticleList.get(position);
                ArticleService articleService = new ArticleService(getActivity());
                articleService.reportArticleRead(article.getId(), article.getLanguageCode(), new EKMApiCallback<Article>() {
                    @Override
                    public void onSuccess(Article result) {
                        LogUtils.d(TAG, "Success report article read", result.getId());
                    }

                    @Override
                    public void onFail(Response response) {
                        LogUtils.w(TAG, "Failed to report article read!");
                    }
                });

                // The server report above is sent on every selection, but the local read mark is
                // only written the first time an article is viewed.
                if (!mWorkFragment.isViewed(article)) {
                    mWorkFragment.setViewed(article);
                    UserVoice.markArticleRead(getApplicationContext(), article.getTopic().getName(), article.getId(), true);
                }

                Activity activity = getActivity();
                if (activity != null && activity instanceof OnArticleSelectedListener) {
                    ((OnArticleSelectedListener) activity).onArticleSelected(article.getTitle(), article.getId());
                }

                mPosition = position;
                // Prefetch the next page when getting close to the end of the list
                if (position > mArticleList.size() - LOAD_MORE_PAGE && !mWorkFragment.isEnd()) {
                    // With 20 articles, positions 16 to 19 satisfy position > 15 and trigger a
                    // request unless the work fragment reports the end.
                    mWorkFragment.requestLoadMore();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * Needs mArticlePagerAdapter and mOnPageChangeListener to be set already, because setArticles
     * notifies the adapter and loadMoreComplete may call the listener.
     */
    private void loadContent() {
        setArticles(mWorkFragment.getArticleList());
        mWorkFragment.registerCallback(mLoadMoreCallback);
        if (mArticleList.size() <= 0) {
            mWorkFragment.requestLoadMore();
        } else {
            // The list is already loaded, so the pager is positioned at once without waiting for
            // the callback.
            loadMoreComplete();
        }
    }

    /**
     * Rebuilds the whole list from the work fragment on each successful load; failures leave the
     * current list and pager as they are.
     */
    EKMApiCallback<ListArticles> mLoadMoreCallback = new EKMApiCallback<ListArticles>() {
        @Override
        public void onSuccess(ListArticles result) {
            setArticles(mWorkFragment.getArticleList());
            loadMoreComplete();
        }

        @Override
        public void onFail(Response response) {
        }
    };

    private void loadMoreComplete() {
        if (!mIsPoistionInit) {
            if (!CommonUtils.isCollectionEmpty(mArticleList)) {
                if (mPosition >= mArticleList.size()) {
                    mPosition = 0;
                }

                // setCurrentItem(0) does not fire onPageSelected for the initial page
                if (mPosition == 0) {
                    mOnPageChangeListener.onPageSelected(mPosition);
                }

                // If mPosition was 7 but only 5 articles loaded, it is reset to 0 above, the
                // listener is fired by hand, and the pager opens on the first page.
                mViewPager.setCurrentItem(mPosition);
            }

            // Set even when the list is empty, so positioning happens at most once per fragment
            // instance.
            mIsPoistionInit = true;
        }
    }

    private void setArticles(List<Article> articleList) {
        mArticleList.clear();
        mArticleList.addAll(articleList);
        // Copying into the existing list keeps the same instance the adapter and listener read
        // from.
        mArticlePagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article_pager;
    }

    @Override
    protected void reset() {
        // The listener is null until setupEvent has run.
        if (mOnPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
    }

    private class ArticlePagerAdapter extends FragmentStatePagerAdapter {
        public ArticlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            final Article article = mArticleList.get(position);
            ArticleFragment fragment = ArticleFragment.getInstance(article, UserVoice.ArticleType.FAQ);
            // The listener captures this page's article, so read marks go to the work fragment
            // rather than the page.
            fragment.setReadListener(new ArticleFragment.ReadListener() {
                @Override
                public void setRead() {
                    if (mWorkFragment != null) {
                        mWorkFragment.setRead(article);
                    }
                }

                @Override
                public boolean isRead() {
                    return mWorkFragment == null ? false : mWorkFragment.isRead(article);
                }
            });
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            ArticleFragment fragment = (ArticleFragment) object;
            Article article = fragment.getArticle();
            int index = mArticleList.indexOf(article);
            // Pages whose article is still in the list keep their fragment at its new index;
            // POSITION_NONE makes the pager drop and rebuild that page.
            return index < 0 ? POSITION_NONE : index;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mArticleList.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return mArticleList.size();
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no page fragment state is saved along with the pager's own
            // state.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
