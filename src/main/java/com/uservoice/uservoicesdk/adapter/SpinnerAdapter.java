/*
 * Wraps a list for a spinner with the platform's stock layouts: one for the closed spinner's row
 * and another for the rows of the open drop-down.
 */
package com.uservoice.uservoicesdk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** A spinner's items, each shown by its toString(). */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {

    public SpinnerAdapter(Context context, List<T> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
