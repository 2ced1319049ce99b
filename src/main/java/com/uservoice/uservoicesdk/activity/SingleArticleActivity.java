/*
 * Shows one help article full-screen, fetched by id from one of three backends chosen through
 * intent extras. onCreate picks the theme and action-bar colors and reads the backend, article id,
 * article type and back-to-app flag from the intent. It then calls loadArticle, which either
 * reuses an article restored from the saved state or starts an asynchronous fetch through
 * ArticleService. The fetch callbacks store the result in mArticle and call startFragment only
 * while mActive is set, and onStart covers a result that arrived while the activity was stopped.
 * mArticle is also written to the saved state, so a recreated activity skips the fetch.
 */
package com.uservoice.uservoicesdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Topic;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.QueryParameters;
import com.uservoice.uservoicesdk.fragment.ArticleFragment;
import com.uservoice.uservoicesdk.service.ArticleService;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.io.Serializable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SingleArticleActivity extends FragmentActivity {

	private static final String TAG = SingleArticleActivity.class.getSimpleName();
	/**
	 * Intent extra read as a string; only a value Boolean.parseBoolean accepts, such as "true" or
	 * "TRUE", turns on relaunching the app's launcher activity after back.
	 */
	public final static String KEY_BACK_TO_AP = "back_to_ap";

	private String mArticleId;
	private Article mArticle;
	private ArticleService mArticleService;
	private boolean mActive;
	private boolean mBackToAP;
	private UserVoice.BackendId mBackendId;

	private UserVoice.ArticleType mArticleType = UserVoice.ArticleType.FAQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UserVoice.onRestoreInstanceState(this, savedInstanceState);

		// Fallback color, replaced by the configured action-bar color once UserVoice has a config,
		// or else by the color resource named in this activity's primary_color meta-data; if the
		// meta-data or that resource is missing, the exception is printed and this fallback stays.
		int primaryColor = Color.parseColor("#ff8400");
		if (UserVoice.getConfig() != null) {
			// 已经初始化过了
			primaryColor = UserVoice.getConfig().getActionBarColor();
		} else {

			// UserVoice尚未初始化
			ActivityInfo info;
			try {
				info = getPackageManager().getActivityInfo(getComponentName(),
						PackageManager.GET_META_DATA);
				int colorId = info.metaData.getInt("primary_color");
				primaryColor = getResources().getColor(colorId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Below Lollipop a color that Utils.isSimilarToWhite rejects gets the dark theme; a
		// whitish color, or any color from Lollipop on, gets the light theme. setTheme runs before
		// super.onCreate and setContentView so the inflated views use it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				&& !Utils.isSimilarToWhite(primaryColor)) {
			setTheme(R.style.uf_UserVoiceSDKTheme);
		} else {
			setTheme(R.style.uf_UserVoiceSDKTheme_Light);
		}

		Utils.setupWindowTranslucentStatus(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uv_activity_uservoice);

			setupActionbarBackground(primaryColor);

		final Intent intent = getIntent();

		mBackendId = UserVoice.BackendId.ZENUI;
		try {
			// A String extra is Serializable, so it comes back here and the cast throws. That is
			// how callers passing "0", "1" or "2" reach the string branch. Any other string, or no
			// extra at all, keeps ZENUI.
			Serializable backendId = intent.getSerializableExtra("backend_id");
			if (backendId != null) {
				mBackendId = (UserVoice.BackendId) backendId;
			}
		} catch (ClassCastException e) {
			String backendIdStr = intent
					.getStringExtra("backend_id");
			LogUtils.d(TAG, "Backend id", backendIdStr);
			if ("0".equals(backendIdStr)) {
				mBackendId = UserVoice.BackendId.ZENUI;
			} else if ("1".equals(backendIdStr)) {
				mBackendId = UserVoice.BackendId.ZENCARE;
			} else if ("2".equals(backendIdStr)) {
				mBackendId = UserVoice.BackendId.EKM;
			}
		}

		mArticleId = intent.getStringExtra("article_id");

		mArticleType = UserVoice.ArticleType.NEWS;
		// An ArticleType extra is taken as is; a string extra throws on the cast and is matched
		// case-insensitively against "faq" or "news", with any other string keeping NEWS.
		try {
			mArticleType = (UserVoice.ArticleType) intent
					.getSerializableExtra("article_type");
		} catch (ClassCastException e) {
			final String articleTypeStr = getIntent().getStringExtra(
					"article_type");
			if ("faq".equalsIgnoreCase(articleTypeStr)) {
				mArticleType = UserVoice.ArticleType.FAQ;
			} else if ("news".equalsIgnoreCase(articleTypeStr)) {
				mArticleType = UserVoice.ArticleType.NEWS;
			}
		}

		String backstr = getIntent().getStringExtra(KEY_BACK_TO_AP);
		mBackToAP = backstr == null ? false : Boolean.parseBoolean(backstr);

		if (savedInstanceState != null) {
			mArticle = savedInstanceState.getParcelable(Article.class.getName());
		}

		mArticleService = new ArticleService(this);

		setupActionBar();

		loadArticle();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(Article.class.getName(), mArticle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetch callbacks check mActive so they never commit a fragment transaction while the
		// activity is stopped. An article that arrived meanwhile is shown now.
		mActive = true;
		if (mArticle != null && getSupportFragmentManager()
				.findFragmentByTag(ArticleFragment.class.getName()) == null) {
			startFragment();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mActive = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this activity first; when the flag is set the app's launch
		// intent is then started in a new task, and nothing is started if the package has no
		// launcher activity.
		if (mBackToAP) {
			PackageManager manager = getPackageManager();
			Intent i = manager
					.getLaunchIntentForPackage(this.getPackageName());
			if (i != null) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// The up button goes through onBackPressed so the back-to-app relaunch applies to it too.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setupActionBar() {
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			if (mArticleType == UserVoice.ArticleType.NEWS) {
				getActionBar().setTitle(R.string.uf_sdk_news);
			} else {
				getActionBar().setTitle(R.string.uf_sdk_faq);
			}
		}
	}

	public void setupActionbarBackground(int color) {
		View statusView = findViewById(R.id.background);

		// getIdentifier returns 0 when the platform has no windowTranslucentStatus attribute, so
		// the status-bar background view is only colored where it exists, with whitish colors
		// swapped for black.
		if (getResources().getIdentifier("windowTranslucentStatus", "attr",
				"android") != 0) {
			// Activity拥有窗口半透明
			if (Utils.isSimilarToWhite(color)) {
				statusView.setBackgroundColor(Color.BLACK);
			} else {
				statusView.setBackgroundColor(color);
			}
		}
		// The action bar takes the primary color only before Lollipop; from Lollipop on it is
		// always white, matching the light theme onCreate picks there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		} else {
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
	}

	private void loadArticle() {
		// ZENUI and ZENCARE share one callback body and differ only in the service call and the
		// topic prefix; EKM has its own callback.
		if (mArticle == null) {
			switch (mBackendId) {
			case ZENUI:
				loadUVArticle(true);
				break;
			case ZENCARE:
				loadUVArticle(false);
				break;
			case EKM:
				loadEKMArticle();
				break;
			}
		} else {
			startFragment();
		}
	}

	private void loadUVArticle(final boolean isZenUI) {
		final Callback<Article> callback = new Callback<Article>() {

			@Override
			public void success(Article article, Response response) {
				mArticle = article;
				// Runs before startFragment so markArticleRead receives the prefixed topic name.
				updateTopicName(article, isZenUI);
				// If the activity is stopped when the response arrives, the article is kept (and
				// saved) and onStart adds the fragment.
				if (mActive && !isFinishing()) {
					startFragment();
				}
			}

			@Override
			public void failure(RetrofitError error) {
			}
		};
		if (isZenUI) {
			mArticleService.getUVZenUIArticle(mArticleId, callback);
		} else {
			mArticleService.getUVZenCareArticle(mArticleId, callback);
		}
	}

	private void loadEKMArticle() {
		EKMApiCallback<Article> ekmArticleCallback = new EKMApiCallback<Article>() {

			@Override
			public void onSuccess(Article article) {
				mArticle = article;
				if (mActive && !isFinishing()) {
					startFragment();
				}
			}

			@Override
			public void onFail(EKMApiCallback<Article>.Response response) {

			}
		};
		// EKM articles skip updateTopicName, so they are marked read only when the response
		// already carries a topic.
		mArticleService.getArticleAndReportRead(mArticleId,
				QueryParameters.ARTICLE_FIELDS_STANDARD, null, ekmArticleCallback);
	}

	private void startFragment() {
		if (mArticle.getTopic() != null) {
			UserVoice.markArticleRead(this, mArticle.getTopic().getName(),
					mArticleId, true);
		}
		// replace with the class-name tag keeps at most one article fragment in the container and
		// lets onStart see whether it was already added.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
				.replace(R.id.container, ArticleFragment.getInstance(mArticle, mArticleType), ArticleFragment.class.getName())
				.commit();

	}

	/**
	 * Ensures the article has a topic and prefixes its name with the backend's catalog prefix; for
	 * example a ZenCare article with no topic ends up with a new Topic named just
	 * ARTICLE_CATALOG_CSC_PREFIX.
	 */
	private void updateTopicName(final Article article, boolean isZenUI) {
		if (article != null) {
			Topic topic = article.getTopic();
			if (topic == null) {
				topic = new Topic();
				article.setTopic(topic);
			}

			String topicName = topic.getName();
			if (TextUtils.isEmpty(topicName)) {
				topicName = "";
			}
			if (isZenUI) {
				topicName = QueryParameters.ARTICLE_CATALOG_ZENUI_PREFIX + topicName;
			} else {
				topicName = QueryParameters.ARTICLE_CATALOG_CSC_PREFIX + topicName;
			}
			topic.setName(topicName);
		}
	}
}
