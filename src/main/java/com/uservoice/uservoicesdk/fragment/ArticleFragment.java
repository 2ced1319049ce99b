/*
 * Shows one article and sends the reader's helpful or unhelpful vote. BaseFragment runs init
 * first, which reads the article from the arguments. Then setupView fills the title and HTML text
 * and hides the vote area if the ReadListener already reports a vote. Last, setupEvent wires both
 * buttons to rate, which hides the area, marks the listener and posts the score through
 * ArticleService, answering with a toast.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.service.ArticleService;

/**
 * One article: its title and text, and whether it helped. A rating goes to the server once; the
 * ReadListener, where one is set, remembers it across the pager's pages.
 */
public class ArticleFragment extends UserVoiceBaseFragment {
    /**
     * Scores that rate sends: a helpful tap sends 1 and an unhelpful tap sends 0.
     */
    private static final int SCORE_HELPFUL = 1;
    private static final int SCORE_UNHELPFUL = 0;

    /**
     * setupView asks isRead and rate calls setRead; with no listener set, setupView never hides
     * the vote area.
     */
    public interface ReadListener {
        void setRead();

        boolean isRead();
    }

    private Article mArticle;
    private ReadListener mReadListener;
    private View mRatingArea;

    public static ArticleFragment getInstance(Article article) {
        return getInstance(article, UserVoice.ArticleType.FAQ);
    }

    /**
     * The article goes under its class name, the key init reads it back with, and the type goes
     * under the ArticleType class name.
     */
    public static ArticleFragment getInstance(Article article, UserVoice.ArticleType articleType) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(Article.class.getName(), article);
        arguments.putSerializable(UserVoice.ArticleType.class.getName(), articleType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Replaces the container's fragment with a FAQ-type article page and adds it to the back
     * stack, so Back returns to the previous fragment.
     */
    public static void startArticleFragment(FragmentActivity activity, int containerId, Article article) {
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                        R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(containerId, getInstance(article), ArticleFragment.class.getName())
                .addToBackStack(ArticleFragment.class.getName())
                .commit();
    }

    public Article getArticle() {
        return mArticle;
    }

    public void setReadListener(ReadListener readListener) {
        mReadListener = readListener;
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_article;
    }

    @Override
    protected void init() {
        // Runs before setupView, so mArticle is set by the time the views are filled; getArguments
        // must hold the bundle that getInstance built.
        mArticle = getArguments().getParcelable(Article.class.getName());
    }

    @Override
    protected void setupView(View rootView) {
        ((TextView) findViewById(R.id.uv_title)).setText(mArticle.getTitle());
        TextView text = (TextView) findViewById(R.id.uv_text);
        String html = mArticle.getAnswerHTML();
        // A null answer shows as empty text and never reaches Html.fromHtml; LinkMovementMethod
        // makes links in the HTML tappable.
        text.setText(html == null ? "" : Html.fromHtml(html));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        mRatingArea = findViewById(R.id.uv_helpful_section);
        if (mReadListener != null && mReadListener.isRead()) {
            mRatingArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupEvent() {
        findViewById(R.id.uv_helpful_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate(SCORE_HELPFUL);
            }
        });
        findViewById(R.id.uv_unhelpful_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate(SCORE_UNHELPFUL);
            }
        });
    }

    private void rate(int score) {
        // The area is hidden before the request is sent, so a second tap cannot send another vote
        // while this one is in flight.
        mRatingArea.setVisibility(View.GONE);
        if (mReadListener != null) {
            mReadListener.setRead();
        }
        // A toast follows both success and failure; showToast does nothing once the fragment has
        // no activity.
        new ArticleService(getActivity()).rateArticle(mArticle.getId(), mArticle.getLanguageCode(),
                score, new EKMApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean rated) {
                        showToast(R.string.uf_sdk_thanks_for_your_feedback);
                    }

                    @Override
                    public void onFail(Response response) {
                        showToast(R.string.uf_sdk_network_error);
                    }
                });
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
