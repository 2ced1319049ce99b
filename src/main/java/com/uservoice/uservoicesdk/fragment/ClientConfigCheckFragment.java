/*
 * Holds back a subclass's content until the client config is loaded. onCreateView wraps the
 * content in a FrameLayout so that status layouts can sit on top of it. onActivityCreated either
 * replays a config already held in mClientConfig or starts loading. loadClientConfig and
 * showStatus share mLoading and mStatusView, so at most one request is in flight and at most one
 * status view is shown.
 */
package com.uservoice.uservoicesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.service.ClientConfigService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A fragment that needs the client config. It loads it once, shows a loading view meanwhile and a
 * failure view with a retry button if it fails, and hands it to onClientConfigLoaded while the
 * fragment is attached.
 */
public abstract class ClientConfigCheckFragment extends UserVoiceBaseFragment {
    private FrameLayout mFrame;
    private View mStatusView;
    private ClientConfig mClientConfig;
    private boolean mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        mFrame = new FrameLayout(inflater.getContext());
        mFrame.addView(content);
        // The frame is new, so any status view from an earlier view belongs to the old frame and
        // is dropped.
        mStatusView = null;
        return mFrame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A config kept from an earlier load is replayed when the view is rebuilt, and no new
        // request is made.
        if (mClientConfig != null) {
            onClientConfigLoaded(mClientConfig);
        } else {
            loadClientConfig();
        }
    }

    private void loadClientConfig() {
        // The loading view is shown even when a request is already running, so a rebuilt view
        // still gets it, and the pending callback later removes it.
        showStatus(R.layout.uv_fragment_clientconfig_loading);
        if (mLoading) {
            return;
        }
        mLoading = true;
        new ClientConfigService(getActivity()).getClientConfig(new Callback<ClientConfig>() {
            @Override
            public void success(ClientConfig clientConfig, Response response) {
                mLoading = false;
                // Stored even when the fragment is detached, so the next onActivityCreated uses it
                // instead of loading again.
                mClientConfig = clientConfig;
                if (isAdded()) {
                    showStatus(0);
                    onClientConfigLoaded(clientConfig);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mLoading = false;
                if (isAdded()) {
                    showStatus(R.layout.uv_fragment_clientconfig_failed);
                    // Retry reruns loadClientConfig, which swaps the failure view for the loading
                    // view.
                    mStatusView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadClientConfig();
                        }
                    });
                }
            }
        }, false);
    }

    /** Shows a status layout over the content, or none for 0. */
    private void showStatus(int layoutId) {
        if (mStatusView != null) {
            mFrame.removeView(mStatusView);
            mStatusView = null;
        }
        if (layoutId != 0) {
            mStatusView = LayoutInflater.from(mFrame.getContext()).inflate(layoutId, mFrame, false);
            mFrame.addView(mStatusView);
        }
    }

    protected abstract void onClientConfigLoaded(ClientConfig clientConfig);
}
