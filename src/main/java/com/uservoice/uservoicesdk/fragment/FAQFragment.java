/*
 * Shows a scrolling FAQ list whose articles come from a shared LoadArticlesWorkFragment, which
 * keeps the loaded pages between screens. onCreate looks up that worker for the configured
 * catalog. onResume copies the worker's current list into the adapter and registers
 * mLoadMoreCallback, and onPause unregisters it so no results reach a paused fragment. Scrolling
 * to the end of the list asks the worker for the next page, and each answer refreshes the adapter
 * from the worker's whole list and toggles the empty view and progress bar. Tapping an item opens
 * an article pager at that position.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.FAQAdapter;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.util.LogUtils;

public class FAQFragment extends UserVoiceBaseFragment {

    private FAQAdapter mPortalAdapter;

    private UListView mListView;
    private TextView mEmptyView;
    private View      mLoadingBar;

    /**
     * Builds a fresh adapter on each call; setupAdapter calls it only while mPortalAdapter is
     * still null, so one adapter is kept per fragment instance.
     */
    public FAQAdapter getFAQAdapter() {
        return new FAQAdapter(getActivity());
    }

    private LoadArticlesWorkFragment mWorkFragment;

    /**
     * One shared instance, so loadContent and onPause register and remove the same object. On
     * success the adapter is reloaded from the worker's full accumulated list, not from the single
     * page passed in; on failure the adapter keeps its current rows.
     */
    EKMApiCallback<ListArticles> mLoadMoreCallback = new EKMApiCallback<ListArticles>() {
        @Override
        public void onSuccess(ListArticles object) {
            mPortalAdapter.setArticles(mWorkFragment.getArticleList());
            mListView.onLoadMoreComplete();
            checkAndShowEmptyView();
            showProgressBar(false);
        }

        @Override
        public void onFail(Response response) {
            mListView.onLoadMoreComplete();
            checkAndShowEmptyView();
            showProgressBar(false);
        }
    };

    /**
     * Creates the fragment reflectively through the class's no-argument constructor. If that
     * throws, a plain FAQFragment is returned instead, so the caller still gets a fragment.
     */
    public static FAQFragment getInstance(Class<? extends FAQFragment> fragmentClass) {
        FAQFragment portalFragment = null;
        try {
            portalFragment = fragmentClass.newInstance();
        } catch (Exception e) {
            portalFragment = new FAQFragment();
            LogUtils.e(TAG, "getInstance() - failed", e);
        }
        return portalFragment;
    }

    /**
     * Replaces whatever is in containerId without adding to the back stack, and tags the fragment
     * with FAQFragment's class name even when a subclass is shown.
     */
    public static void startFAQFragment(FragmentActivity activity, Class<? extends FAQFragment> fragmentClass, int containerId) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, getInstance(fragmentClass), FAQFragment.class.getName())
                .commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here, before onResume, because loadContent and the load-more listener both use
        // mWorkFragment; getFragment may reset the worker if the catalog or language changed.
        mWorkFragment = LoadArticlesWorkFragment.getFragment(getActivity(), UserVoice.getConfig().getAppCatalogName());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
    }

    @Override
    protected void init() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the adapter is refreshed from the worker each time the fragment
        // comes back.
        loadContent();
    }


    @Override
    public void onPause() {
        // Removed before pausing so the worker stops calling into this fragment; loadContent
        // registers it again on the next resume.
        mWorkFragment.unregisterCallback(mLoadMoreCallback);
        super.onPause();
    }


    @Override
    protected void setupView(View view) {

        mListView = (UListView) findViewById(R.id.uv_portal_list);

        mEmptyView = (TextView) findViewById(R.id.empty_view);

        mLoadingBar = findViewById(R.id.loading_bar);

    }

    @Override
    protected void setupAdapter() {
        if (mPortalAdapter == null) {
            mPortalAdapter = getFAQAdapter();
        }

        // Reuses the adapter kept from an earlier view, so its articles stay when the view is
        // rebuilt.
        mListView.setAdapter(mPortalAdapter);
    }

    @Override
    protected void setupEvent() {
        mListView.setOnLoadMoreListener(new UListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Once the worker has seen a short or missing page, no further request is sent;
                // requestLoadMore also ignores calls while a page is loading.
                if (mWorkFragment != null && !mWorkFragment.isEnd()) {
                    mWorkFragment.requestLoadMore();
                }

            }
        });

        // mPortalAdapter must already exist here, so setupAdapter has to run before setupEvent.
        mPortalAdapter.setListener(new FAQAdapter.OnPortalItemClick() {
            @Override
            public void OnArticleItemClick(Article article, int position) {

                toArticleFragment(position, article);

            }
        });

    }

    @Override
    protected int setupLayout() {
        return R.layout.uf_sdk_fragment_faq;
    }


    @Override
    protected boolean enableEventBus() {
        return false;
    }


    private void loadContent() {

        // Shows whatever the worker already holds, such as pages kept from before a pause, before
        // deciding whether to fetch.
        mPortalAdapter.setArticles(mWorkFragment.getArticleList());

        mWorkFragment.registerCallback(mLoadMoreCallback);

        // An empty adapter means nothing has been loaded yet, so the first page is requested with
        // the progress bar showing; otherwise the list's load-more state is finished and the bar
        // hidden.
        if (mPortalAdapter.getCount() <= 0) {
            showProgressBar(true);
            mWorkFragment.requestLoadMore();
        }
        else {

            mListView.onLoadMoreComplete();

            showProgressBar(false);
        }

    }

    private void showProgressBar(boolean show) {
        // mLoadingBar is null when the layout has no loading_bar view, and then nothing is
        // toggled.
        if (mLoadingBar == null) {
            return;
        }

        if (show) {
            mLoadingBar.setVisibility(View.VISIBLE);
        }
        else {
            mLoadingBar.setVisibility(View.GONE);
        }
    }

    private void checkAndShowEmptyView() {

        boolean showEmptyView = true;

        // A missing adapter counts as empty, so the empty view shows and the list hides.
        if (mPortalAdapter != null && mPortalAdapter.getCount() > 0) {
            showEmptyView = false;
        }

        if (showEmptyView) {
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

    }

    private void toArticleFragment(int postion, Article article) {

        // Taps are ignored while the adapter is empty; only the position is passed on to the
        // pager.
        if (mPortalAdapter.getCount() > 0) {
            MoreArticlePagerFragment.startArticlePagerFragment(getActivity(), R.id.container, postion);
        }

    }

}
