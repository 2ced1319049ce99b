/*
 * Adapts a list of Camera.Size. Both the closed view and the drop-down rows come from
 * ArrayAdapter, and their text is then replaced with the size, for example "1920 x 1080".
 */
package com.teltario.rcamera.settings;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists camera sizes as "W x H".
 */
public class SizeAdapter extends ArrayAdapter<Camera.Size> {

    public SizeAdapter(Context context, int resource, List<Camera.Size> sizes) {
        super(context, resource, sizes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showSize(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showSize(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * The view from ArrayAdapter is cast to TextView, so the row resource must be a TextView; the
     * text ArrayAdapter set is overwritten.
     */
    private View showSize(int position, View view) {
        Camera.Size size = getItem(position);
        ((TextView) view).setText(size.width + " x " + size.height);
        return view;
    }
}
