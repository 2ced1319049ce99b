/*
 * Feeds a suggestion's detail list: row 0 is the suggestion itself, row 1 is the admin response
 * when the suggestion has one, and every later row is a comment from mCommentData. getCount,
 * getItem and getItemViewType derive positions from that same rule, and getView dispatches on the
 * view type to one of three row builders. Comments arrive either as pages through addListComments,
 * which keeps every page, sorts them by page number and rebuilds the flat comment list, or one at
 * a time through addNewComment, which puts the new comment first and takes the updated suggestion.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.Response;
import com.uservoice.uservoicesdk.bean.Status;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.util.CollectionUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {

	/**
	 * The three row types; getViewTypeCount returns their count so the list only recycles a
	 * convertView into a row of the same type.
	 */
	private static final int SUGGESTION_TYPE = 0;
	private static final int COMMENT_TYPE = 1;
	private static final int RESPONESE_TYPE = 2;

	private Suggestion mSuggestion;
	private List<Comment> mCommentData;
	private List<ListComments> mListComments;
	private Context mContext;

	public CommentAdapter(Context context, Suggestion suggestion) {
		mSuggestion = suggestion;
		mListComments = new ArrayList<ListComments>();
		mCommentData = new ArrayList<Comment>();
		mContext = context;
	}
	
	/**
	 * The given list is kept itself, so clear and addNewComment change the caller's list until
	 * addListComments replaces it.
	 */
	public CommentAdapter(Context context, Suggestion suggestion, List<Comment> commentData) {
		mSuggestion = suggestion;
		mListComments = new ArrayList<ListComments>();
		mCommentData = commentData;
		mContext = context;
	}

	/**
	 * mCommentData is rebuilt from the stored pages alone, so a list passed to the constructor or
	 * a comment added through addNewComment is no longer held unless a page contains it.
	 */
	public void addListComments(ListComments listComment) {
		mListComments.add(listComment);
		mCommentData = getComments();
		notifyDataSetChanged();
	}
	
	public List<Comment> getListComments(){
		return mCommentData;
	}

	/**
	 * The suggestion is replaced as well, so row 0 and the response row follow the passed
	 * suggestion.
	 */
	public void addNewComment(Suggestion suggestion, Comment comment) {
		mSuggestion = suggestion;
		mCommentData.add(0, comment);
		notifyDataSetChanged();
	}
	
	public Suggestion getSuggestion(){
		return mSuggestion;
	}

	public void clear() {
		mListComments.clear();
		mCommentData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		int count = 1;	//1: 第一个是Suggestion item
		int needShowResopnse = mSuggestion.getResponse() == null ? 0 : 1;
		// Example: a suggestion with a response and 3 comments gives 1 + 3 + 1 = 5 rows.
		count = count + mCommentData.size() + needShowResopnse;
		return count;
	}

	@Override
	public Object getItem(final int position) {
		Object item = null;
		int needShowResopnse = this.mSuggestion.getResponse() == null ? 0 : 1;
		switch (position) {
		case 0:
			item = this.mSuggestion;
			break;
		default:
			// Comment index is position minus 1 for the suggestion row, minus 1 more when a
			// response row exists; with a response, position 2 maps to comment 0. The response row
			// is built from mSuggestion in getResponseView and is not looked up here.
			item = mCommentData.get(position - needShowResopnse - 1);
			break;
		}
		return item;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		int type = getItemViewType(position);
		View view = null;
		switch (type) {
		case SUGGESTION_TYPE:
			view = getSuggestionView(position, convertView, parent);
			break;
		case COMMENT_TYPE:
			view = getCommentView(position, convertView, parent);
			break;
		case RESPONESE_TYPE:
			view = getResponseView(position, convertView, parent);
			break;
		}
		return view;
	}
	
	private View getSuggestionView(int position, View convertView, ViewGroup parent){
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_suggestion_detail, parent, false);
		}

		Suggestion suggestion = mSuggestion;

		TextView suggestionText = ViewHolder.get(convertView, R.id.uv_suggestion_text);
		suggestionText.setText(suggestion.getText());

		TextView suggestionName = ViewHolder.get(convertView, R.id.uv_suggestion_name);
		if (suggestion.getCreater() != null) {
			suggestionName.setText(suggestion.getCreater().getName());
		}

		TextView suggestionDate = ViewHolder.get(convertView, R.id.uv_suggestion_time);
		suggestionDate.setText(DateFormat.getDateInstance().format(suggestion.getCreatedAt()));

		TextView suggestionCommentCounter = ViewHolder.get(convertView, R.id.uv_comment_count);
		suggestionCommentCounter.setText(Utils.getQuantityString(suggestionCommentCounter, R.plurals.uv_comments, suggestion.getCommentsCount()));

		TextView suggestionTitle = ViewHolder.get(convertView, R.id.uv_suggestion_title);
		suggestionTitle.setText(suggestion.getTitle());

		TextView subscriberCount = ViewHolder.get(convertView, R.id.uv_subscriber_count);
		// The plural form is chosen for the subscriber count and that same count is then formatted
		// into it, e.g. in English a count of 1 picks the one form.
		subscriberCount.setText(String.format(subscriberCount.getContext().getResources().getQuantityString(R.plurals.uf_sdk_number_of_subscribers_format, suggestion.getSubscriberCount()), suggestion.getSubscriberCount()));

		TextView suggestionStatus = ViewHolder.get(convertView, R.id.uv_suggestion_status);
		View statusArea = ViewHolder.get(convertView, R.id.uv_suggestion_status_area);

		View colorView = ViewHolder.get(convertView, R.id.uv_suggestion_status_color);
		// Without a status the whole status area is hidden; with one, its hex color tints both the
		// label and the color swatch, and the label shows the translated status name in upper
		// case.
		if (suggestion.getStatus() == null) {
			suggestionStatus.setVisibility(View.GONE);
			colorView.setVisibility(View.GONE);
			statusArea.setVisibility(View.GONE);
		} else {
			statusArea.setVisibility(View.VISIBLE);
			int color = Color.parseColor(suggestion.getStatus().getHexColor());
			suggestionStatus.setVisibility(View.VISIBLE);
			suggestionStatus.setTextColor(color);
			suggestionStatus.setText(Suggestion.getTranslationStatus(mContext, suggestion.getStatus().getName()).toUpperCase(Locale.getDefault()));

			colorView.setVisibility(View.VISIBLE);
			colorView.setBackgroundColor(color);
		}
		return convertView;
	}

	private View getResponseView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_suggestion_response, parent, false);
		}

		Response response = mSuggestion.getResponse();
		TextView status = ViewHolder.get(convertView, R.id.uv_response_status);
		TextView name = ViewHolder.get(convertView, R.id.uv_name);
		TextView date = ViewHolder.get(convertView, R.id.uv_date);
		TextView text = ViewHolder.get(convertView, R.id.uv_text);
		ImageView view = ViewHolder.get(convertView, R.id.uv_avatar);

		name.setText(response.getCreater().getName());
		date.setText(DateFormat.getDateInstance().format(response.getCreatedAt()));
		text.setText(response.getText());

		Status statusObject = mSuggestion.getStatus();
		// The status line is filled only when the suggestion has a named status; a hex color that
		// Color.parseColor rejects leaves the text color as it was.
		if (statusObject != null) {
			if (!TextUtils.isEmpty(statusObject.getName())) {

				status.setText(String.format(parent.getContext().getString(R.string.uv_admin_response_format),
						Suggestion.getTranslationStatus(mContext, statusObject.getName()).toUpperCase(Locale.getDefault())));
			}
			try {
				status.setTextColor(Color.parseColor(statusObject.getHexColor()));
			} catch (IllegalArgumentException ex) {
			}
		}

		String avatarURL = response.getCreater().getAvatarUrl();
		if (!TextUtils.isEmpty(avatarURL)) {
			avatarURL.startsWith("http");
		}

		return convertView;
	}

	private View getCommentView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_comment, parent, false);
		}
		// Goes through getItem so the response-row offset is applied.
		Comment comment = (Comment) getItem(position);
		TextView name = ViewHolder.get(convertView, R.id.uv_name);
		TextView date = ViewHolder.get(convertView, R.id.uv_date);
		TextView text = ViewHolder.get(convertView, R.id.uv_text);

		ImageView view = ViewHolder.get(convertView, R.id.uv_avatar);

		name.setText(comment.getCreater().getName());
		date.setText(DateFormat.getDateInstance().format(comment.getCreatedAt()));
		text.setText(comment.getText());

		String avatarURL = comment.getCreater().getAvatarUrl();
		if (!TextUtils.isEmpty(avatarURL)) {
			avatarURL.startsWith("http");
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 1 is the response row only when a response exists; otherwise the case falls
		// through to default and is a comment, e.g. without a response position 1 is comment 0.
		int type = SUGGESTION_TYPE;
		switch (position) {
		case 0:
			type = SUGGESTION_TYPE;
			break;
		case 1:
			if (mSuggestion.getResponse() != null) {
				type = RESPONESE_TYPE;
				break;
			}
		default:
			type = COMMENT_TYPE;
			break;
		}
		return type;
	}
	
	private List<Comment> getComments(){
		// Orders pages by ascending page number; Collections.sort is stable, so pages with the
		// same number keep the order they were added in, before the lists are joined and passed to
		// CollectionUtils.removeDuplicateWithOrder.
		Collections.sort(mListComments, new Comparator<ListComments>() {

			@Override
			public int compare(ListComments o1, ListComments o2) {
				return o1.getPageInfo().getPage() > o2.getPageInfo().getPage() ? 1 : o1.getPageInfo().getPage() < o2.getPageInfo().getPage() ? -1 : 0;
			}
		});

		ArrayList<Comment> comments = new ArrayList<Comment>();
		for (ListComments c : mListComments) {
			comments.addAll(c.getComments());
		}
		return CollectionUtils.removeDuplicateWithOrder(comments);
	}

}
