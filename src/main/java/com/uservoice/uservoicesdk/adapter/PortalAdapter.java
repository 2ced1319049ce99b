/*
 * Feeds a RecyclerView at most two rows. A forum row sits at position 0 only while a forum is set,
 * and one article row is always present. The article row holds a LinearListView, which gets a
 * fresh ArticleAdapter over the current article list on each bind. Every setter replaces its state
 * and reports a full data change. The forum row shows the suggestion count, or a loading bar while
 * the count is -1. Clicks go to the listener: a forum-row tap calls OnForumItemClick, and an
 * article tap passes the inner adapter's article and its position in the inner list.
 */
package com.uservoice.uservoicesdk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.ui.LinearListView;

import java.util.ArrayList;
import java.util.List;

public class PortalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnPortalItemClick {
		public void OnForumItemClick();

		public void OnArticleItemClick(Article article, int position);
	}

	private static final int VIEW_FORUM = 0;
	private static final int VIEW_ARTICLE = 1;

	private OnPortalItemClick mListener;

	/**
	 * Only whether this is null affects layout, since it decides if the forum row exists.
	 */
	private Forum mForum;
	private List<Article> mListArticle = new ArrayList<>();

	/**
	 * A value of -1 means the count is not known yet, and the forum row shows its loading bar.
	 */
	private int mForumSuggestionCounter = -1;

	public PortalAdapter() {
	}

	public void setForum(Forum forum) {
		mForum = forum;

		notifyDataSetChanged();
	}

	public void setArticleList(List<Article> listArticle) {
		// The caller's list is kept by reference, not copied. The next bind reads it as it is
		// then.
		mListArticle = listArticle;

		notifyDataSetChanged();
	}

	public void setForumSuggestionCounter(int forumSuggestionCounter) {
		mForumSuggestionCounter = forumSuggestionCounter;

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Gives 2 with a forum set (forum plus articles), or 1 without.
		int count = 0;
		if (mForum != null)
			count++;
		// the article list row is always counted
		count++;
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the forum row only while a forum is set; otherwise it is the article row.
		return position == 0 && mForum != null ? VIEW_FORUM : VIEW_ARTICLE;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast relies on onCreateViewHolder having built the holder class that matches the
		// same view type.
		switch (getItemViewType(position)) {
			case VIEW_ARTICLE:
				onBindArticle((ArticleViewHolder) holder, position);
				break;
			case VIEW_FORUM:
				onBindForum((ForumViewHolder) holder, position);
				break;
		}
	}

	private void onBindForum(ForumViewHolder holder, final int position) {
		if (mForumSuggestionCounter != -1) {
			String counterString = String.valueOf(mForumSuggestionCounter);
			// Counts above 999 show as "999+". The plural unit still uses the real count, so 1500
			// gives "999+" with the plural form for 1500.
			if (mForumSuggestionCounter > 999) {
				counterString = "999+";
			}
			holder.suggestionCounter.setText(counterString);
			holder.suggestionCounterUnit.setText(holder.suggestionCounterUnit.getResources().getQuantityString(R.plurals.uf_sdk_topics, mForumSuggestionCounter));
			holder.suggestionCounterArea.setVisibility(View.VISIBLE);
			holder.suggestionCounterLoadingbar.setVisibility(View.GONE);
		} else {
			holder.suggestionCounterArea.setVisibility(View.GONE);
			holder.suggestionCounterLoadingbar.setVisibility(View.VISIBLE);
		}
	}

	private void onBindArticle(ArticleViewHolder holder, int position) {
		final LinearListView articleListView = holder.articleListView;
		// A new inner adapter is made on every bind, so the row always reflects the list held at
		// bind time.
		articleListView.setAdapter(new ArticleAdapter(mListArticle));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only the two view types from getItemViewType reach here. Any other type would return
		// null.
		RecyclerView.ViewHolder viewHolder = null;
		switch (viewType) {
			case VIEW_ARTICLE:
				viewHolder = new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_atricle_list, parent, false));
				break;
			case VIEW_FORUM:
				viewHolder = new ForumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_portal_forum, parent, false));
				break;
		}
		return viewHolder;
	}

	public class ForumViewHolder extends RecyclerView.ViewHolder {

		public TextView suggestionCounter;
		public TextView suggestionCounterUnit;
		public ViewGroup suggestionCounterArea;
		public ProgressBar suggestionCounterLoadingbar;

		public ForumViewHolder(View itemView) {
			super(itemView);

			suggestionCounter = (TextView) itemView.findViewById(R.id.uv_suggestionCounter);
			suggestionCounterUnit = (TextView) itemView.findViewById(R.id.uv_suggestionCounter_unit);
			suggestionCounterArea = (ViewGroup) itemView.findViewById(R.id.uv_suggestionCounter_area);

			// mListener is read at click time, so a listener set after the holder is built still
			// gets the click.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mListener != null) {
						mListener.OnForumItemClick();
					}
				}
			});

			suggestionCounterLoadingbar = (ProgressBar) itemView.findViewById(R.id.uv_suggestion_counter_loadingbar);
		}
	}

	public class ArticleViewHolder extends RecyclerView.ViewHolder {

		public LinearListView articleListView;

		public ArticleViewHolder(View itemView) {
			super(itemView);
			articleListView = (LinearListView) itemView.findViewById(R.id.uv_article_listView);
			articleListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
				@Override
				public void onItemClick(LinearListView parent, View view, int position, long id) {
					// The adapter is read at click time, so it is the one from the latest bind.
					// The position counts within the inner list, not the RecyclerView.
					Adapter adapter = articleListView.getAdapter();
					if (mListener != null && adapter != null) {
						mListener.OnArticleItemClick((Article) adapter.getItem(position), position);
					}
				}
			});
		}
	}

	public void setListener(OnPortalItemClick listener) {
		mListener = listener;
	}

}
