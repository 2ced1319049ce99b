/*
 * Merges pages of suggestions, each a ListSuggestions with its PageInfo, into one flat list shown
 * below a header row. add replaces any page with the same page number or appends the new one. It
 * then re-sorts the pages by page number, rebuilds the flat list and keeps the added page's
 * PageInfo for the header. Position 0 is always the header, and position p shows data[p-1]. The
 * header shows the total record count, capped at "999+", or hides the count and unit while no
 * PageInfo is held. Item rows show the suggestion's text, author, date, comment and subscriber
 * counts and, when present, a colored status.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.PageInfo;
import com.uservoice.uservoicesdk.bean.Suggestion;
import com.uservoice.uservoicesdk.util.CollectionUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SuggestionAdapter extends BaseAdapter {

	private static final int TYPE_HEAD = 0;
	private static final int TYPE_ITEM = 1;

	private List<ListSuggestions> suggestions;
	private List<Suggestion> data;
	private Context mContext;
	private PageInfo currentPageInfo;
	private int totalPage;

	public SuggestionAdapter(Context mContext) {
		this.mContext = mContext;
		suggestions = new ArrayList<>();
		data = new ArrayList<>();
	}

	/**
	 * The caller's list is kept by reference and sorted in place by getSuggestions.
	 */
	public SuggestionAdapter(Context mContext, List<ListSuggestions> data) {
		this.mContext = mContext;
		this.suggestions = data;
		this.data = getSuggestions();

		// getSuggestions has already sorted the list, so this takes the PageInfo of the highest
		// page number.
		if (data.size() > 0)
			currentPageInfo = data.get(data.size() - 1).getPageInfo();
	}

	public List<ListSuggestions> getListSuggestions() {
		return suggestions;
	}

	public synchronized void add(ListSuggestions listSuggestions) {

		boolean alreadyAdd = false;
		for (int i = 0; i < suggestions.size(); i++) {
			// Holding pages 1 and 2, adding page 2 again replaces the old page 2 in place, while
			// adding page 3 appends it.
			if (suggestions.get(i).getPageInfo().getPage() == listSuggestions.getPageInfo().getPage()) {
				suggestions.set(i, listSuggestions);
				alreadyAdd = true;
				break;
			}
		}
		if (!alreadyAdd)
			suggestions.add(listSuggestions);

		// The whole flat list is rebuilt from all pages on every add.
		data = getSuggestions();
		// The header follows the page just added, even when it is lower than pages already held.
		currentPageInfo = listSuggestions.getPageInfo();
		notifyDataSetChanged();
	}

	public PageInfo getCurrentPageInfo() {
		return currentPageInfo;
	}

	/**
	 * Until the next add, the header hides its count and unit.
	 */
	public void clearCurrentPageInfo() {
		currentPageInfo = null;
	}

	/**
	 * currentPageInfo is left as is, so the header can still show the old total.
	 */
	public void clear() {
		suggestions.clear();
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra row is the header. With no data, the count is 1.
		return data.size() + 1;
	}

	@Override
	public Suggestion getItem(int position) {

		// The header position has no suggestion, so it returns null.
		return position == 0 ? null : data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {

		long id = -1;
		try {
			// For the header, position 0 reads index -1, which throws. The empty catch leaves the
			// id at -1.
			id = data.get(position - 1).getId();
		} catch (Exception e) {
		}

		return id;
	}

	@Override
	public int getItemViewType(int position) {

		int type = TYPE_ITEM;
		if (position == 0)
			type = TYPE_HEAD;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			// The layout is chosen by view type. Two view types are declared, so a recycled view
			// always comes from the same type.
			view = getItemViewType(position) == TYPE_HEAD ?
					inflater.inflate(R.layout.uf_sdk_forum_head_layout, viewGroup, false) :
					inflater.inflate(R.layout.uv_adapter_suggestion, viewGroup, false);
		}
		if (getItemViewType(position) == TYPE_HEAD) {
			TextView countView = ViewHolder.get(view, R.id.count);
			TextView unitView = ViewHolder.get(view, R.id.unit);
			TextView tipView = ViewHolder.get(view, R.id.tip);

			// The count takes the action bar color unless that color is close to white, in which
			// case the layout's color is kept.
			if (!Utils.isSimilarToWhite(UserVoice.getConfig().getActionBarColor())) {
				countView.setTextColor(UserVoice.getConfig().getActionBarColor());
			}

			if (currentPageInfo != null) {
				String countString = String.valueOf(currentPageInfo.getTotal_records());
				// For example, 1500 records show as "999+", while the plural unit uses 1500.
				if (currentPageInfo.getTotal_records() > 999) {
					countString = "999+";
				}
				countView.setText(countString);

				unitView.setText(mContext.getResources().getQuantityString(R.plurals.uf_sdk_topics, currentPageInfo.getTotal_records()));
				countView.setVisibility(View.VISIBLE);
				unitView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.INVISIBLE);
				unitView.setVisibility(View.INVISIBLE);
			}

		} else {
			Suggestion suggestion = getItem(position);

			TextView title = ViewHolder.get(view, R.id.uv_suggestion_text);
			title.setText(suggestion.getText());

			TextView name = ViewHolder.get(view, R.id.uv_suggestion_name);
			if (suggestion.getCreater() != null)
				name.setText(suggestion.getCreater().getName());

			TextView time = ViewHolder.get(view, R.id.uv_suggestion_time);
			// The date is formatted in the default locale's date style.
			time.setText(DateFormat.getDateInstance().format(suggestion.getCreatedAt()));

			TextView commentsCount = ViewHolder.get(view, R.id.uv_comment_count);
			commentsCount.setText(Utils.getQuantityString(commentsCount, R.plurals.uv_comments, suggestion.getCommentsCount()));

			TextView label = ViewHolder.get(view, R.id.uv_suggestion_title);
			label.setText(suggestion.getTitle());

			TextView sub = ViewHolder.get(view, R.id.uv_subscriber_count);
			sub.setText(String.format(sub.getContext().getResources().getQuantityString(
					R.plurals.uf_sdk_number_of_subscribers_format, suggestion.getSubscriberCount()), suggestion.getSubscriberCount()));

			TextView status = ViewHolder.get(view, R.id.uv_suggestion_status);
			View statusArea = ViewHolder.get(view, R.id.uv_suggestion_status_area);
			View statusColor = ViewHolder.get(view, R.id.uv_suggestion_status_color);

			if (suggestion.getStatus() == null) {
				status.setVisibility(View.GONE);
				statusColor.setVisibility(View.GONE);
				statusArea.setVisibility(View.GONE);
			} else {
				statusArea.setVisibility(View.VISIBLE);

				// Color.parseColor throws IllegalArgumentException if the status color string
				// cannot be parsed.
				int color = Color.parseColor(suggestion.getStatus().getHexColor());
				status.setVisibility(View.VISIBLE);
				status.setTextColor(color);
				// The translated status name is upper-cased in the default locale.
				status.setText(Suggestion.getTranslationStatus(mContext, suggestion.getStatus().getName()).toUpperCase(Locale.getDefault()));

				statusColor.setVisibility(View.VISIBLE);
				statusColor.setBackgroundColor(color);
			}
		}
		return view;
	}

	private List<Suggestion> getSuggestions() {

		// Sorts the page list in place by ascending page number, so the flat list follows page
		// order whatever order pages arrived in.
		Collections.sort(suggestions, new Comparator<ListSuggestions>() {
			@Override
			public int compare(ListSuggestions listSuggestions, ListSuggestions listSuggestions2) {
				return listSuggestions.getPageInfo().getPage() > listSuggestions2.getPageInfo().getPage() ? 1 :
						listSuggestions.getPageInfo().getPage() < listSuggestions2.getPageInfo().getPage() ? -1 : 0;
			}
		});
		List<Suggestion> out = new ArrayList<>();
		for (ListSuggestions listSuggestions : suggestions) {
			// Each page's suggestions pass through removeDuplicateWithOrder on their own before
			// being appended, so that step never compares one page with another.
			out.addAll(CollectionUtils.removeDuplicateWithOrder(listSuggestions.getSuggestions()));
		}
		return out;
	}

}
