/*
 * Backs a list of FAQ articles, with one row per article. setArticles copies the given articles
 * into the adapter's own list and refreshes the view. getView reuses or inflates the row and fills
 * in the title and a hidden read count. It also turns the answer HTML into one line of
 * single-spaced plain text and cuts it with checkMaxLength. The character limit is worked out
 * once, from the first text long enough to need it, and every later row then uses that same limit.
 * A tap on a row's layout sends the article and its position to the listener, if one is set.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.Article;

import java.util.ArrayList;
import java.util.List;

public class FAQAdapter extends BaseAdapter {

	private Context mContext;
	private List<Article> mArticleList;
	private OnPortalItemClick mListener;
	/**
	 * A value of -1 means no limit has been worked out yet. Once it is set, the one value applies
	 * to every row.
	 */
	private int mTextMaxLength = -1;

	public static final int VIEW_TYPE_ARTICLE = 0;

	public interface OnPortalItemClick {
		public void OnArticleItemClick(Article article, int position);
	}

	public FAQAdapter(Context context) {
		// The adapter owns this list. setArticles copies elements into it rather than keeping the
		// caller's list.
		mArticleList = new ArrayList<>();
		mContext = context;
	}

	public void setArticles(List<Article> articles) {
		mArticleList.clear();
		mArticleList.addAll(articles);
		notifyDataSetChanged();
	}

	/**
	 * Returns the internal list itself, so changes made through it skip notifyDataSetChanged.
	 */
	public List<Article> getArticles() {
		return mArticleList;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mArticleList.size();
	}

	@Override
	public Object getItem(int i) {
		return mArticleList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Positions serve as ids, so an id changes whenever the list is reordered.
		return i;
	}

	public View createView(View view, ViewGroup viewGroup, int viewType) {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			view = inflater.inflate(R.layout.uf_sdk_adapter_article, viewGroup, false);
		}
		return view;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// Every row uses the same article layout.
		int viewType = 0;
		view = createView(view, viewGroup, viewType);

		TextView articleTitle = ViewHolder.get(view, R.id.articleTitle);
		final TextView readCount = ViewHolder.get(view, R.id.read_count);
		final TextView content = ViewHolder.get(view, R.id.content);
		final View layout = ViewHolder.get(view, R.id.layout);

		articleTitle.setText(mArticleList.get(i).getTitle());
		readCount.setText(mContext.getString(R.string.uf_sdk_article_read_count, mArticleList.get(i).getUses()));
		// The read count text is filled in, but the view is always hidden.
		readCount.setVisibility(View.GONE);

		String textJoin = "";
		String html = mArticleList.get(i).getAnswerHTML();

		if (html != null) {
			Spanned spanned = Html.fromHtml(html);
			// Html.fromHtml turns the markup into plain text. Newlines become spaces and runs of
			// whitespace then collapse to one space, so "a\n\n  b" becomes "a b".
			textJoin += spanned.toString().replace("\n", " ");
			textJoin = textJoin.replaceAll("\\s+", " ");
		}
		// Collapsing can still leave one leading space, which is removed here. A trailing space is
		// kept.
		if (textJoin.startsWith(" ")) textJoin = textJoin.substring(1, textJoin.length());
		content.setText(checkMaxLength(textJoin, content.getTextSize(), content.getMaxLines()));
		// The row position is captured for the click callback, which runs later.
		final int index = i;
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, clicks are ignored.
				if (mListener != null)
					mListener.OnArticleItemClick(mArticleList.get(index), index);
			}
		});
		return view;
	}

	public void setListener(OnPortalItemClick listener) {
		mListener = listener;
	}

	// Estimates once how many characters fit into maxLine lines at screen width and truncates to that.
	private String checkMaxLength(String text, float textSize, int maxLine) {
		// This runs only until a limit is found. If the text fits, the field stays at -1 and the
		// next call measures again.
		if (mTextMaxLength == -1) {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			Display display = wm.getDefaultDisplay();
			display.getMetrics(dm);
			Rect rect = new Rect();
			Paint paint = new Paint();
			paint.setTextSize(textSize);
			paint.getTextBounds(text, 0, text.length(), rect);
			int length = (int) Math.ceil(rect.width());
			// Integer division gives whole screen widths. For example, 2100px of text on a 1080px
			// screen gives 1, and 4320px gives 4.
			int lineCount = length / dm.widthPixels;
			if (lineCount >= maxLine) {
				// Scales the length by the share of lines allowed. For 300 characters over 4 lines
				// with maxLine 3, the limit is 300*3/4 = 225.
				mTextMaxLength = (text.length() * maxLine / lineCount);
			}
		}
		// Only text longer than the cached limit is cut, at that limit. With no limit, the text is
		// returned unchanged.
		return mTextMaxLength != -1 && mTextMaxLength < text.length() ? text.substring(0, mTextMaxLength) : text;
	}
}
