/*
 * Keeps a paged list of articles for one catalog and language in a retained fragment with no view,
 * added to the activity's platform FragmentManager, so loaded pages outlive the screens that show
 * them. getFragment finds or creates the instance and resets it when the catalog or language
 * changes. requestLoadMore fetches the next page of 20 articles. Its callback stores the page,
 * rebuilds mArticleList from all pages in order with duplicates dropped, and forwards the result
 * to every registered callback. Read and viewed article ids are also kept here and are cleared
 * with the pages on reset.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.SparseArray;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.service.ArticleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Article loading Fragment
 */
public class LoadArticlesWorkFragment extends Fragment {

    private static final String TAG = LoadArticlesWorkFragment.class.getSimpleName();

    private ArticleService                     mArticleService;
    private String                             mAppCatalogName;
    private String                             mLanguage;
    /**
     * Set by loadMore and cleared when the newest page's callback runs or when reset is called;
     * while it is true, requestLoadMore does nothing.
     */
    private boolean                            mIsLoading;
    /**
     * Becomes true once updateArticleList meets a missing or short page; callers check it before
     * asking for more.
     */
    private boolean                            mIsEnd;
    /**
     * Every page received, keyed by its 1-based page number, including pages that arrived after a
     * newer request was made.
     */
    private SparseArray<ListArticles>          mPageIdArticlesMap  = new SparseArray<>();
    private List<Article>                      mArticleList        = new ArrayList<>();
    private List<String>                       mReadArticleIdList  = new ArrayList<>();
    private List<String>                       mViewedArticleIdList = new ArrayList<>();
    private List<EKMApiCallback<ListArticles>> mEKMCallbackList    = new ArrayList<>();

    /**
     * Number of the highest page requested. It is 0 before the first load, rises before each
     * request, and is lowered on failure or when updateArticleList finds the end.
     */
    private int                                mPageId             = 0;

    private static final int                   PER_PAGE_SIZE       = 20;

    public LoadArticlesWorkFragment() {

    }

    /**
     * Used by getFragment to build a ready instance; an instance made with the no-argument
     * constructor has no service until init runs.
     */
    public LoadArticlesWorkFragment(Activity activity, String appCatalogName, String language) {
        init(activity, appCatalogName, language);
    }

    public static LoadArticlesWorkFragment getFragment(Activity activity, String appCatalogName) {
        FragmentManager fm = activity.getFragmentManager();

        LoadArticlesWorkFragment fragment = (LoadArticlesWorkFragment) fm.findFragmentByTag(TAG);

        // The language is recomputed on every call and compared with the stored one, so a
        // different result resets the kept pages.
        String language = ArticleService.assertLanguage(activity, null);

        if (fragment == null) {
            fragment = new LoadArticlesWorkFragment(activity, appCatalogName, language);
            // Added without a container, so the fragment has no view and only holds data; onCreate
            // makes it retained.
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        else {
            // An instance without a service was never set up through init, such as one recreated
            // by the framework, so it is initialised instead of compared.
            if (fragment.isFragmentAvailable()) {
                if (fragment.needToReset(appCatalogName, language)) {
                    fragment.reset(appCatalogName, language);
                }
            }
            else {
                fragment.init(activity, appCatalogName, language);
            }
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the fields, including the loaded pages, survive activity recreation.
        setRetainInstance(true);
    }

    private void init(Activity activity, String appCatalogName, String language) {
        mArticleService = new ArticleService(activity);
        mAppCatalogName = appCatalogName;
        mLanguage = language;
    }

    private boolean isFragmentAvailable() {
        return mArticleService != null;
    }

    private boolean needToReset(String appCatalogName, String language) {
        // A null argument never forces a reset. Example: with stored catalog "faq" and language
        // "en", a call with "faq" and "de" returns true.
        return (appCatalogName != null && !appCatalogName.equals(mAppCatalogName)) ||
                (language != null && !language.equals(mLanguage));
    }

    private void reset(String appCatalogName, String language) {

        mAppCatalogName = appCatalogName;
        mLanguage = language;

        mPageIdArticlesMap.clear();
        // Callbacks are dropped too, so a screen must register again after a reset. Requests still
        // in flight are ignored through their callbacks' own needToReset check.
        mEKMCallbackList.clear();
        mArticleList.clear();
        mReadArticleIdList.clear();
        mViewedArticleIdList.clear();

        mPageId = 0;
        mIsLoading = false;
        mIsEnd = false;
    }


    public List<Article> getArticleList() {
        // Returns the live list that updateArticleList clears and refills, not a copy; FAQFragment
        // passes it straight to its adapter.
        return mArticleList;
    }

    public void setRead(Article article) {
        // The same id can be added more than once; isRead only tests membership.
        mReadArticleIdList.add(article.getId());
    }

    public boolean isRead(Article article) {
        return mReadArticleIdList.contains(article.getId());
    }

    public void setViewed(Article article) {
        mViewedArticleIdList.add(article.getId());
    }

    public boolean isViewed(Article article) {
        return mViewedArticleIdList.contains(article.getId());
    }

    public void requestLoadMore() {
        // Blocks a second request while one is pending, so pages are requested one at a time.
        if (!mIsLoading) {
            loadMore();
        }
    }

    public void registerCallback(EKMApiCallback<ListArticles> callback) {
        if (!mEKMCallbackList.contains(callback)) {
            mEKMCallbackList.add(callback);
        }
    }

    public void unregisterCallback(EKMApiCallback<ListArticles> callback) {
        mEKMCallbackList.remove(callback);
    }

    public boolean isEnd() {
        return mIsEnd;
    }


    private void loadMore() {

        mIsLoading = true;

        // Page numbers start at 1: the first call requests page 1.
        mPageId++;

        Map<String, Object> options = new HashMap<>();
        options.put(QueryParameters.PAGE, mPageId);
        options.put(QueryParameters.PER_PAGE, PER_PAGE_SIZE);

        // The callback captures the catalog, language and page number current at request time, so
        // late answers can be matched against them.
        mArticleService.getArticlesList(
            mAppCatalogName,
            QueryParameters.ARTICLE_FIELDS_STANDARD,
            mLanguage,
            options,
            newLoadMoreCallback(mAppCatalogName, mLanguage, mPageId));

    }

    /**
     * Uses a SparseArray to keep loaded pages in memory.
     * Each load more request increases the page id.
     * If the loaded data page id does not equal the current page id, a newer
     * request has been made, so the list is not rebuilt (pageId increases faster than data comes back).
     */
    private EKMApiCallback<ListArticles> newLoadMoreCallback(final String appCatalogName, final String language, final int pageId) {
        return new EKMApiCallback<ListArticles>() {
            @Override
            public void onSuccess(ListArticles articles) {

                // An answer for an older catalog or language is dropped without being stored and
                // without touching mIsLoading.
                if (needToReset(appCatalogName, language)) {
                    return;
                }

                mPageIdArticlesMap.put(pageId, articles);

                // The page is stored first, but only the answer to the newest request rebuilds the
                // list and notifies callbacks.
                if (LoadArticlesWorkFragment.this.mPageId != pageId) {
                    return;
                }

                updateArticleList();

                mIsLoading = false;

                for (EKMApiCallback<ListArticles> ekmCallback : mEKMCallbackList) {
                    // Each callback receives only this page; FAQFragment reads the merged list
                    // through getArticleList.
                    ekmCallback.onSuccess(articles);
                }

            }

            @Override
            public void onFail(Response response) {

                if (needToReset(appCatalogName, language)) {
                    return;
                }

                if (LoadArticlesWorkFragment.this.mPageId != pageId) {
                    return;
                }

                mIsLoading = false;

                // Stepping back lets the next request retry the same page. If page 3 fails,
                // mPageId becomes 2 and loadMore asks for page 3 again.
                mPageId--;

                for (EKMApiCallback<ListArticles> ekmCallback : mEKMCallbackList) {
                    ekmCallback.onFail(response);
                }

            }
        };
    }

    private void updateArticleList() {

        // The list is rebuilt from scratch each time, so pages are merged in page order whatever
        // order they arrived in.
        mArticleList.clear();
        mIsEnd = false;

        for (int i = 1; i <= mPageId; i++) {

            ListArticles lastSuccess = mPageIdArticlesMap.get(i);

            if (lastSuccess == null || lastSuccess.getArticles() == null) {
                // a missing page ends the list
                mPageId = i;
                mIsEnd = true;
                break;
            }

            List<Article> recyclerViewArticles = lastSuccess.getArticles();

            //Filter duplicated items
            addUniqueArticles(mArticleList, recyclerViewArticles);

            //A page shorter than a full page means there are no more articles
            if (recyclerViewArticles.size() < PER_PAGE_SIZE) {
                // Example: page 1 holds 20 articles and page 2 holds 7, so the list has up to 27
                // entries, mPageId stays 2 and mIsEnd becomes true. The test uses the page's raw
                // size, before duplicates are removed.
                mPageId = i;
                mIsEnd = true;
                break;
            }
        }

    }

    /**
     * Keeps the first article seen for each id and appends the rest in order. Ids repeated inside
     * subset are filtered too, because set grows as items are added. Each new item is checked by a
     * linear scan.
     */
    private void addUniqueArticles(List<Article> set, List<Article> subset) {

        for (Article subitem : subset) {
            String id = subitem.getId();
            boolean needAdd = true;

            for (Article item : set) {
                if (item.getId().equals(id)) {
                    needAdd = false;
                    break;
                }
            }

            if (needAdd) {
                set.add(subitem);
            }
        }
    }

}
