/*
 * Backs a list view of articles, showing each article's title in a uv_adapter_article row. The
 * adapter keeps the caller's list itself rather than a copy; refresh swaps in a new list and
 * notifies the view, and getArticleList hands back whichever list is current.
 */
package com.uservoice.uservoicesdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {
	private List<Article> mArticles;

	public ArticleAdapter() {
		this(new ArrayList<Article>());
	}

	public ArticleAdapter(final List<Article> articles) {
		mArticles = articles;
	}

	public void refresh(final List<Article> articles) {
		mArticles = articles;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mArticles.size();
	}
	
	public List<Article> getArticleList(){
		return mArticles;
	}

	public Article getItem(final int position) {
		return mArticles.get(position);
	}

	/**
	 * Uses the article id as a number when it parses as an int, e.g. "42" gives 42; a non-numeric
	 * or null id, or any other exception, falls back to the row position.
	 */
	public long getItemId(final int position) {
		long id = position;
		try {
			id = Integer.parseInt(mArticles.get(position).getId());
		} catch (Exception e) {
			
		}
		return id;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.uv_adapter_article, parent, false);
		}

		TextView articleTitle = ViewHolder.get(convertView, R.id.articleTitle);
		articleTitle.setText(getItem(position).getTitle());
		return convertView;
	}
}
