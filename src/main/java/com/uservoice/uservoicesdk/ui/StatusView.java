/*
 * Frame container that switches between its normal content and two optional overlay children, a
 * loading view and an error view. Each overlay is added as a hidden child. Showing an overlay
 * hides every child, content included. showContent makes every child visible and then hides both
 * overlays again. The show methods do nothing until the matching view has been set.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class StatusView extends FrameLayout {
    private View LoadingView;
    private View ErrorView;
    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setLoadingView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the view gets this layout's params but is added
        // only once, by setLoadingView(View).
        View view = inflater.inflate(layoutId, this, false);
        setLoadingView(view);
    }
    
    public void setLoadingView(View view) {
        // A replaced loading view is removed first, so at most one loading child remains.
        if (LoadingView != null) {
            removeView(LoadingView);
            LoadingView = null;
        }
        // Starts hidden so that adding it doesn't cover the content.
        view.setVisibility(GONE);
        addView(view);
        LoadingView = view;
        
    }
    
    public void setErrorView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutId, this, false);
        setErrorView(view);
    }
    
    public void setErrorView(View view) {
        if (ErrorView != null) {
            removeView(ErrorView);
            ErrorView = null;
        }
        view.setVisibility(GONE);
        addView(view);
        ErrorView = view;
    }
    
    public View getErrorView() {
        return ErrorView;
    }
    
    public View getLoadingView() {
        return LoadingView;
    }
    
    public void showErrorView() {
        if (ErrorView != null) {
            // Hiding all children first leaves the error view as the only visible one, even if the
            // loading view was showing.
            hideAllChild();
            ErrorView.setVisibility(VISIBLE);
        }
    }
    
    public void showLoadingView() {
        if (LoadingView != null) {
            hideAllChild();
            LoadingView.setVisibility(VISIBLE);
        }
    }
    
    public void showContent() {
        // Order matters: making all children visible also shows both overlays, so they are hidden
        // right after.
        showAllChild();
        if (ErrorView != null) {
            ErrorView.setVisibility(GONE);
        }
        if (LoadingView != null) {
            LoadingView.setVisibility(GONE);
        }
    }
    private void hideAllChild() {
        for (int i = 0; i < getChildCount(); i ++)
        {
            View view = getChildAt(i);
            view.setVisibility(GONE);
        }
    }
    
    private void showAllChild() {
        for (int i = 0; i < getChildCount(); i ++)
        {
            View view = getChildAt(i);
            view.setVisibility(VISIBLE);
        }
    }
}
