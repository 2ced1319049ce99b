/*
 * Runs an article search screen. A query submitted in the action bar search view is fetched page
 * by page from the article service, and each page is merged into one adapter behind a list with
 * load-more. On submit, search() resets the counters and adapter, sets up a load-more listener and
 * asks for page 1. Each searchPage callback merges its page only if that page is newer than
 * mNowPageLoaded and its query still equals mNowQueryString. One action bar tab shows the running
 * article count. The query and the loaded list are kept in the instance state bundle and pushed
 * back into the search view and adapter when the menu is built.
 */
package com.uservoice.uservoicesdk.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.adapter.SearchAdapter;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.ga.GAManager;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.ui.UListView;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFragment extends UserVoiceBaseFragment {
	private static final String TAG = "SearchFragment";
	
	public static final String CROSS_SEARCH = "cross_search";
	
	/**
	 * Articles restored from saved state, kept so setupSearchView can load them into the adapter
	 * if the adapter did not exist at restore time.
	 */
	private ListArticles mSavedListArticles;
	/**
	 * Highest page merged for the current query; 0 means none yet, and responses for pages at or
	 * below it are dropped.
	 */
	private int mNowPageLoaded = 0;
	/**
	 * True while the last merged page was full, so load-more may fetch another page and the tab
	 * count shows a plus.
	 */
	private boolean mMorePageToLoad;
	
	private UListView searchListView;
	private View emptyHint;
	private View progressBar;
	
	private SearchAdapter mSearchAdapter;
	private ArticleService mArticleService;
	private SearchView mSearchView;

    private ActionBar.Tab articlesTab;
    
    /**
     * Only the article flag is read here; it decides whether the progress bar shows.
     */
    private boolean mIsArticlesDataReady = false;
    private boolean mIsSuggestionsDataReady = false;
    
    private boolean startFragment;
    private boolean mIsCrossSearch = false;

    /**
     * Last submitted query; page callbacks compare against it to drop responses for an earlier
     * query.
     */
    private String mNowQueryString;

	public static SearchFragment getInstance(boolean isCrossSearch) {
		SearchFragment searchFrg = new SearchFragment();
		Bundle args = new Bundle();
		args.putBoolean(CROSS_SEARCH, isCrossSearch);
		searchFrg.setArguments(args);
		return searchFrg;
	}
	
    /**
     * A cross search replaces the container with no back stack entry. Otherwise the search is put
     * on the back stack, and collapsing the search view pops back to the previous fragment.
     */
    public static void startSearchFragment(FragmentActivity activity, int containerViewId, boolean isCrossSearch) {
    	if (isCrossSearch) {
    		activity.getSupportFragmentManager().beginTransaction().replace(containerViewId,
    				getInstance(isCrossSearch), SearchFragment.class.getName()).commit();
    	} else {
    		activity.getSupportFragmentManager().beginTransaction().replace(containerViewId,
    				getInstance(isCrossSearch), SearchFragment.class.getName()).addToBackStack(SearchFragment.class.getName()).commit();
    	}
    }
    
    /**
     * Each value is stored only when present, so restore may read null for the list, the query or
     * both.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	LogUtils.v(TAG, "onSaveInstanceState @", toString());
		if (mSearchAdapter != null) {
	    	ListArticles now = mSearchAdapter.getListArticles();
	    	if (now != null){
	    		outState.putParcelable(ListArticles.class.getName(), now);
	    	}
		}
		if (mNowQueryString != null) {
			outState.putString(SearchView.class.getName(), mNowQueryString);
		}
    }
    
    /**
     * The adapter may not exist yet, so the restored list is also kept in mSavedListArticles for
     * setupSearchView to apply later.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	LogUtils.v(TAG, "onRestoreInstanceState @", toString());
    	mSavedListArticles = savedInstanceState.getParcelable(ListArticles.class.getName());
    	if (mSearchAdapter != null) {
    		mSearchAdapter.refreshArticles(mSavedListArticles);
    	}
    	mNowQueryString = savedInstanceState.getString(SearchView.class.getName());
    	updateTabCouter();
    }
	
    /**
     * Expanding the action view right away opens the search field as soon as the menu appears;
     * collapsing it leaves the screen through popBackStack.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.uv_menu_search, menu);  
        MenuItem item = menu.findItem(R.id.uv_action_search);
        item.expandActionView();
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return false;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                popBackStack();
                return false;
            }
        });
        setupSearchView((SearchView) item.getActionView());
    }
    
	/**
	 * A search intent with a non-empty query is submitted through the search view, so it takes the
	 * same listener path as a typed query; if the menu has not been built yet, the intent is
	 * ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
    	LogUtils.v(TAG, "onNewIntent @", toString());
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(query)) {
            	if (mSearchView != null) {
            		mSearchView.setQuery(query, true);
            	}
            }
        }
	}

	/**
	 * Binds the view to the activity's searchable configuration and widens it to the full bar. A
	 * query kept from saved state is shown without being submitted, and the saved articles are
	 * shown instead of searching again.
	 */
	private void setupSearchView(SearchView searchView) {		
		mSearchView = searchView;
		
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		ViewGroup.LayoutParams params = mSearchView.getLayoutParams();
		if (params != null) {
		    params.width = ViewGroup.LayoutParams.MATCH_PARENT; 
		}

		if (!TextUtils.isEmpty(mNowQueryString)) {
			mSearchView.setQuery(mNowQueryString, false);
			mSearchView.clearFocus();
			if (this.mSavedListArticles != null) {
				if (this.mSearchAdapter != null) {
					mSearchAdapter.refreshArticles(this.mSavedListArticles);
				}
			}
			updateTabCouter();
		}
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				
				// This phrase, in any case, also shows the SDK version in a toast; the search
				// still runs afterwards.
				if (TextUtils.equals(query.toLowerCase(), "sdk version")) {
					Toast.makeText(UserVoice.getContext(), UserVoice.getVersion(), Toast.LENGTH_LONG).show();
				}
				
				mNowQueryString = query;
				// The count 0 never gets a plus sign, whatever mMorePageToLoad holds.
				updateTabCouter(0);	//	Reset tab counter to 0
				
				mSearchAdapter.clear();
				search(query);
				
				hideKeyboard();
				mSearchView.clearFocus();
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
	}


	/**
	 * getArguments() is dereferenced directly, so the fragment must be built through getInstance.
	 */
	@Override
	protected void init() {
		if (getArguments().getBoolean(CROSS_SEARCH, false)) {
			mIsCrossSearch = true;
		}
		startFragment = false;
		mArticleService = new ArticleService(getActivity());
		
		setHasOptionsMenu(true);
		setupTab();
	}
	
	/**
	 * Tabs are forced out of the bar again after a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    forceTabs();
	}
	
	/**
	 * Switches the action bar to tab mode with one tab whose label later carries the result count;
	 * selecting it makes the adapter show its items again.
	 */
	private void setupTab(){
		ActionBar actionbar = getActivity().getActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

			}
			
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (mSearchAdapter != null) {
					mSearchAdapter.show();
				}
				
			}
			
			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		
		articlesTab = actionbar.newTab().setText(getString(R.string.uf_sdk_faq)).setTabListener(tabListener);
		actionbar.addTab(articlesTab);
        forceTabs();
	}
	
	/**
	 * Calls the action bar's non-public setHasEmbeddedTabs(false) through reflection so the tabs
	 * sit in their own row. If the method is absent or the call fails, the exception is swallowed
	 * and the layout stays as it was.
	 */
	public void forceTabs() {
		try {
			final ActionBar actionBar = getActivity().getActionBar();
			final Method setHasEmbeddedTabsMethod = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", boolean.class);
 		    setHasEmbeddedTabsMethod.setAccessible(true);
		    setHasEmbeddedTabsMethod.invoke(actionBar, false);
		} catch (Exception e) {
        }
	}

	@Override
	protected void setupView(View rootView) {
		searchListView = (UListView) findViewById(R.id.uv_searchListView);
		emptyHint = findViewById(android.R.id.empty);
		searchListView.setEmptyView(emptyHint);
		progressBar = findViewById(android.R.id.progress);
	}

	/**
	 * The adapter is created once and reused, so its results outlive a view rebuild of the same
	 * fragment instance.
	 */
	@Override
	protected void setupAdapter() {
		LogUtils.v(TAG, "setupAdapter", mSearchAdapter);
		if (mSearchAdapter == null) {
			mSearchAdapter = new SearchAdapter();
		}
		searchListView.setAdapter(mSearchAdapter);
	}
	
	@Override
	protected void setupEvent() {
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long itemId) {
				Object object = mSearchAdapter.getItem(pos);
				if (object instanceof Article) {
					ArticleFragment.startArticleFragment(getActivity(), R.id.container, ((Article)object));
					startFragment = true;
				} else if (object instanceof Suggestion) {
					Suggestion suggestion = ((Suggestion)object);
					if (suggestion.getTopic() != null && suggestion.getTopic().getForum() != null) {
						CommentFragment.startCommentFragment(suggestion.getTopic().getForum(), suggestion
								, getActivity(), R.id.container);
						startFragment = true;
					}
				}
			}
		});
	}

	@Override
	protected void reset() {
	}

	@Override
	protected int setupLayout() {
		return R.layout.uv_fragment_search;
	}

	/**
	 * An empty query only marks loading done and hides the progress bar. Otherwise the empty hint
	 * is set to the no-results text, and the query either switches on develop mode or starts a
	 * paged search.
	 */
	private void search(final String query) {
		LogUtils.v(TAG, "Search", query);
		if (!TextUtils.isEmpty(query)) {
			((TextView)emptyHint).setText(R.string.uf_sdk_nothing_found);
			
			// Passphrase that turns on develop mode when the beta key package is installed
			String betaKey = "Acme what else";
			String target = query;
			// Spaces are removed from both strings and the comparison below ignores case, so the
			// phrase still matches when typed with extra or missing spaces.
			betaKey = betaKey.replaceAll(" ", "");
			target = target.replaceAll(" ", "");
			
			boolean hasBetaKey = false;
			// getPackageInfo throws when the package is not installed, so the catch sets the flag
			// to false.
			try {
				getActivity().getPackageManager().getPackageInfo("com.teltario.push.betakey",PackageManager.GET_ACTIVITIES);
				hasBetaKey = true;
			} catch (Exception ex) {
				hasBetaKey = false;
			}
			
			if (hasBetaKey && betaKey.equalsIgnoreCase(target)) {
		    	UserVoice.enableDevelopMode(true);
		    	getActivity().supportInvalidateOptionsMenu();
		    	getActivity().onBackPressed();
			} else {
		    	// Old results are cleared and the spinner shown before the request, so results
		    	// from two queries never mix.
		    	mIsArticlesDataReady = false;
		    	mIsSuggestionsDataReady = false;
		    	mSearchAdapter.clear();
		    	updateTabCouter();
				updateProgressBar();
				UserVoice.getConfig().getForumId();
				mSearchAdapter.refreshArticles(null);

				mIsArticlesDataReady = false;
				updateProgressBar();
		        // Counters are reset before the listener is set, so the first load-more after page
		        // 1 asks for page 2.
		        mMorePageToLoad = true;
		    	mNowPageLoaded = 0;
		    	
		        // The listener holds this query. For an empty query it just ends the indicator,
		        // and after a short page has cleared mMorePageToLoad it asks for nothing.
		        searchListView.setOnLoadMoreListener(new UListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						LogUtils.v(TAG, "onLoadMore");
						if (TextUtils.isEmpty(query)) {
							searchListView.onLoadMoreComplete();
						} else  if (mMorePageToLoad) {
							searchPage(query, mNowPageLoaded + 1);
						}
					}
				});

				searchPage(query, 1);
				// The analytics event records a cross search separately from a search inside the
				// configured app catalog.
				if (mIsCrossSearch) {
					GAManager.SEARCH.crossSearch(getActivity(), query);
				} else {
					String appCatalog = UserVoice.getConfig().getAppCatalogName();
					GAManager.SEARCH.catalogSearch(getActivity(), appCatalog, query);
				}
			}
		} else {
			mIsArticlesDataReady = true;
			mIsSuggestionsDataReady = true;
			updateProgressBar();
		}
	}
	
	/**
	 * A cross search sends an empty catalog name; otherwise the configured app catalog goes with
	 * the request. Each request asks for one page of 20 articles.
	 */
	private void searchPage(final String query, final int pageToLoad) {
		LogUtils.v(TAG, "Search " + query + ", page " + pageToLoad);
		
		String appCatalog = "";
		if (mIsCrossSearch) {
			appCatalog = "";
		} else {
			appCatalog = UserVoice.getConfig().getAppCatalogName();
		}
		
		Map<String, Object> options = new HashMap<String, Object>();
		options.put(QueryParameters.PAGE, pageToLoad);
		options.put(QueryParameters.PER_PAGE, 20);
		
		mArticleService.searchArticles(appCatalog, QueryParameters.ARTICLE_FIELDS_STANDARD, null, query, options, new EKMApiCallback<ListArticles>() {
			@Override
			public void onSuccess(ListArticles result, boolean isPersisted) {
				
			}
			
			@Override
			public void onSuccess(ListArticles result) {
				// A response for a page already merged, or for an earlier query, is dropped and
				// only ends the load-more indicator.
				if (pageToLoad <= mNowPageLoaded || !query.equals(mNowQueryString)) {
					LogUtils.d(TAG, "Old page callback", pageToLoad);
					searchListView.onLoadMoreComplete();
				} else {
					
					// New articles are appended to the adapter's own list object, which is then
					// handed back so the adapter redraws. If the adapter has no list yet, the
					// response itself becomes the list.
					ListArticles list = mSearchAdapter.getListArticles();
					List<Article> tempArticles = result.getArticles();
					if (list != null) {
						List<Article> now = list.getArticles();
						for (Article article : tempArticles) {
							now.add(article);
						}
						list.setArticles(now);
						mSearchAdapter.refreshArticles(list);						
					} else {
						mSearchAdapter.refreshArticles(result);
					}
					LogUtils.v(TAG, "onLoadMoreComplete", mNowPageLoaded);
					// A full page of 20 ends the loading indicator and keeps load-more active. A
					// shorter page, for example 7 items, clears mMorePageToLoad, so no further
					// page is asked for.
					if (tempArticles.size() == 20) {
						searchListView.onLoadMoreComplete();						
					} else {
						mMorePageToLoad = false;
					}
					// Recorded after the merge, so a repeat callback for this page takes the
					// old-page branch.
					mNowPageLoaded = pageToLoad;
					updateTabCouter();
					
					mIsArticlesDataReady = true;
					updateProgressBar();
				}
			}

			@Override
			public void onFail(Response response) {
				LogUtils.w(TAG, "Search articles failed", response);
				mIsArticlesDataReady = true;
				updateProgressBar();
				LogUtils.v(TAG, "onLoadMoreComplete", mNowPageLoaded);
				searchListView.onLoadMoreComplete();
			}
		});
	}
	
	@Override
	protected boolean enableEventBus() {
		return true;
	}

	/**
	 * Counts the articles now in the adapter, or 0 if it has no list; with no adapter nothing
	 * changes.
	 */
	private void updateTabCouter() {
		if (mSearchAdapter != null) {
			int articleResults;
			ListArticles listArticles = mSearchAdapter.getListArticles();
			articleResults = listArticles != null ? listArticles.getArticles().size() : 0;
			updateTabCouter(articleResults);
		}
	}

	/**
	 * Only updates while the action bar is in tab mode and the tab exists. For example, 20 results
	 * with more pages left give "label (20+)", and 13 results on a final page give "label (13)".
	 */
	private void updateTabCouter(int articleResults) {
		if (this.getActivity() != null && articlesTab != null && this.getActivity().getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			if (articleResults > 0 && mMorePageToLoad) {
				articlesTab.setText(String.format("%s (%d+)", getString(R.string.uf_sdk_faq), articleResults));
			} else {
				articlesTab.setText(String.format("%s (%d)", getString(R.string.uf_sdk_faq), articleResults));
			}
		}
	}
	
	/**
	 * While the article request is pending, the progress bar shows and the empty hint is hidden,
	 * so the no-results text does not appear during loading.
	 */
	private void updateProgressBar() {
		if (mIsArticlesDataReady) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			emptyHint.setVisibility(View.GONE);			
		}
	}
}
