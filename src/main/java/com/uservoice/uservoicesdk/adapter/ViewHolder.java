package com.uservoice.uservoicesdk.adapter;

import android.view.View;

public class ViewHolder {
	// Caches child view lookups in the parent's keyed tags.
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The cache is a keyed tag on the parent per child id; a child that isn't found is looked
		// up again on every call.
		View childView = (View) view.getTag(id);
		if (childView == null) {
			childView = view.findViewById(id);
			view.setTag(id, childView);
		}
		return (T) childView;
	}
}
