/*
 * Shows article search results from a ListArticles holder, one row per article, each with a fixed
 * article icon and its title. refreshArticles swaps in new results, with null treated as an empty
 * holder, and clear empties them. Both trigger a redraw. Row ids come from the parsed article id,
 * or from the position when parsing fails. Every row is the single article type, so getView always
 * builds an article row.
 */
package com.uservoice.uservoicesdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;

public class SearchAdapter extends BaseAdapter {

	private ListArticles mArticles;
	private final static int ARTICLE_TYPE = 0;

	public SearchAdapter() {
		mArticles = new ListArticles();
	}

	public void refreshArticles(ListArticles articles) {
		// Null becomes an empty holder, so later calls never reach a null mArticles.
		if (articles != null)
			mArticles = articles;
		else
			mArticles = new ListArticles();
		notifyDataSetChanged();
	}

	public ListArticles getListArticles() {
		return mArticles;
	}

	public void clear() {
		mArticles = new ListArticles();
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ARTICLE_TYPE;
	}

	@Override
	public int getCount() {
		int count = 0;
		count += mArticles.getArticles().size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mArticles.getArticles().get(position);
	}

	@Override
	public long getItemId(int position) {

		long id = -1;
		try {
			// An id of "123" gives 123. Null, non-numeric or out-of-int-range text makes parseInt
			// throw, and the catch falls back to the position.
			String idString = ((Article) mArticles.getArticles().get(position)).getId();
			id = Integer.parseInt(idString);
		} catch (Exception e) {
			id = position;
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);

		if (itemType == ARTICLE_TYPE) {
			return getArticleView(position, convertView, parent);
		}
		return null;
	}

	public View getArticleView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.uv_instant_answer_item, parent, false);
		}

		// ViewHolder.get caches each child lookup in the row's tags, so reused rows skip
		// findViewById.
		TextView title = ViewHolder.get(convertView, R.id.uv_title);
		TextView detail = ViewHolder.get(convertView, R.id.uv_detail);
		ImageView image = ViewHolder.get(convertView, R.id.uv_icon);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(R.drawable.uv_article);

		// getItem returns Object, so it is cast to Article.
		final Article article = (Article) getItem(position);
		title.setText(article.getTitle());
		if (article.getTopic() != null && article.getTopic().getName() != null) {
			detail.setVisibility(View.VISIBLE);
			detail.setText(article.getTopic().getName());
		} else {
			detail.setVisibility(View.GONE);
		}
		detail.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Only notifies observers. The data is not changed.
	 */
	public void show() {
		notifyDataSetChanged();
	}

}
