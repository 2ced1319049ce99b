/*
 * Shows a suggestion's comments and lets the user add one or subscribe. startCommentFragment sets
 * the forum and suggestion directly on the new instance and pushes it onto the back stack.
 * setupAdapter loads the first page, and the scroll listener from setupEvent calls loadNextPage
 * for each later page when the end of the list comes into view. Those calls share mLoadedPage,
 * mLoading and mAllLoaded, so pages are requested in order, one at a time, until a short page
 * arrives.
 */
package com.uservoice.uservoicesdk.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.adapter.CommentAdapter;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.service.ForumService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A suggestion with its comments, page by page as the list scrolls to its end. The user can add a
 * comment and subscribe to the suggestion, under the email and name that the portal keeps.
 */
public class CommentFragment extends UserVoiceBaseFragment {
    /**
     * Number of comments asked for per request; a page with fewer than this ends paging.
     */
    private static final int PER_PAGE = 20;

    private Forum mForum;
    private Suggestion mSuggestion;
    private ForumService mForumService;
    private CommentAdapter mAdapter;
    private EditText mCommentText;
    /**
     * Number of pages received so far; the next request asks for mLoadedPage + 1, so the first
     * request asks for page 1.
     */
    private int mLoadedPage = 0;
    private boolean mLoading;
    private boolean mAllLoaded;

    public static void startCommentFragment(Forum forum, Suggestion suggestion, FragmentActivity activity, int containerId) {
        CommentFragment fragment = new CommentFragment();
        fragment.mForum = forum;
        fragment.mSuggestion = suggestion;
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                        R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(containerId, fragment, CommentFragment.class.getName())
                .addToBackStack(CommentFragment.class.getName())
                .commit();
    }

    @Override
    protected int setupLayout() {
        return R.layout.uv_fragment_comment;
    }

    @Override
    protected void init() {
        mForumService = new ForumService(getActivity());
        setTitle(mSuggestion.getTitle());
    }

    @Override
    protected void setupView(View rootView) {
        mCommentText = (EditText) findViewById(R.id.uv_comment_edit_text);
    }

    @Override
    protected void setupAdapter() {
        mAdapter = new CommentAdapter(getActivity(), mSuggestion);
        ((ListView) findViewById(R.id.uv_list)).setAdapter(mAdapter);
        // Page 1 is loaded here because the list starts empty, and the scroll listener only calls
        // loadNextPage once the list holds items.
        loadNextPage();
    }

    @Override
    protected void setupEvent() {
        ((ListView) findViewById(R.id.uv_list)).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible: with first 15, visible 5 and total 20, 15 +
                // 5 >= 20, so the next page loads; an empty list never triggers it.
                if (total > 0 && first + visible >= total) {
                    loadNextPage();
                }
            }
        });
        findViewById(R.id.uv_post_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        findViewById(R.id.uv_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mForumService.subscribeSuggestion(getEMail(), getName(), mForum.getId(),
                        mSuggestion.getId(), true, new Callback<JsonElement>() {
                            @Override
                            public void success(JsonElement result, Response response) {
                                showToast(R.string.uf_sdk_msg_subscribe_success);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                showToast(R.string.uf_sdk_network_error);
                            }
                        });
            }
        });
    }

    private void loadNextPage() {
        // onScroll fires over and over while the end is visible, so this guard keeps requests to
        // one at a time and stops them after the last page.
        if (mLoading || mAllLoaded) {
            return;
        }
        mLoading = true;
        mForumService.getSuggestionComments(mLoadedPage + 1, PER_PAGE, mForum.getId(),
                mSuggestion.getId(), new Callback<ListComments>() {
                    @Override
                    public void success(ListComments listComments, Response response) {
                        mLoading = false;
                        mLoadedPage++;
                        // With 45 comments the pages bring 20, 20 and 5, and the third page sets
                        // this; with exactly 40 a fourth request is needed, and its empty page
                        // sets it.
                        mAllLoaded = listComments.getComments().size() < PER_PAGE;
                        mAdapter.addListComments(listComments);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only the flag is cleared, so the next scroll to the end asks for the
                        // same page again.
                        mLoading = false;
                    }
                });
    }

    private void postComment() {
        final String text = mCommentText.getText().toString();
        // An empty box sends nothing; the text is cleared only on success, so a failed post keeps
        // it for another try.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        hideKeyboard();
        mForumService.createComment(getEMail(), getName(), mForum.getId(), mSuggestion.getId(),
                text, new Callback<Comment>() {
                    @Override
                    public void success(Comment comment, Response response) {
                        mCommentText.setText("");
                        // The new comment is handed to the adapter directly instead of reloading
                        // the pages.
                        mAdapter.addNewComment(mSuggestion, comment);
                        showToast(R.string.uv_msg_comment_posted);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showToast(R.string.uf_sdk_network_error);
                    }
                });
    }

    @Override
    protected boolean enableEventBus() {
        return false;
    }
}
