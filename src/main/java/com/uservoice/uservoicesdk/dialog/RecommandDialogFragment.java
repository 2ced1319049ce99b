/*
 * Shows a rate-the-app dialog whose text names the current app and whose links respond to taps. It
 * has a checkbox that either button records as a true "check" flag in the private "faq_setting"
 * preferences. The positive button then passes the app's package name to
 * EncourageUsUtils.encourageus, while the negative button only stores the flag.
 */
package com.uservoice.uservoicesdk.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.encourageus.EncourageUsUtils;

public class RecommandDialogFragment extends DialogFragment {
	private static final String TAG = "RecommandDialogFragment";

	/**
	 * Takes no arguments; everything the dialog shows is read from the host activity when the
	 * dialog is built.
	 */
	public static RecommandDialogFragment newInstance() {
		RecommandDialogFragment frag = new RecommandDialogFragment();

		return frag;
	}

	/**
	 * Inflating with a null parent works here because the AlertDialog supplies the container for
	 * the view.
	 */
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater lif = LayoutInflater.from(getActivity());
		final View view = lif.inflate(R.layout.uf_sdk_recommend_dialog, null);
		TextView link = (TextView) view.findViewById(R.id.recommand_text);

		// Fallback label kept when the package lookup or label load throws; any Exception is
		// swallowed.
		String appName = "unKnown";
		PackageManager pm = getActivity().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(
					getActivity().getPackageName(),
					16384);

			appName = pi.applicationInfo.loadLabel(pm).toString();
		} catch (Exception e) {
			//appName is "unKnown"
		}

        link.setText(getString(R.string.uf_sdk_rate_us_detail, appName));
		// Without a LinkMovementMethod, links in the formatted string would render but would not
		// respond to taps.
		link.setMovementMethod(LinkMovementMethod.getInstance());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final CheckBox check = (CheckBox) view.findViewById(R.id.recommand_check);
        builder.setView(view);
		builder.setTitle(R.string.uf_sdk_rate_us_title);

		builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Nothing is written when the box is unticked, so an earlier true value is never
				// reset to false here.
				if(check != null && check.isChecked()){
					SharedPreferences setting
					= getActivity().getSharedPreferences("faq_setting", Context.MODE_PRIVATE);
					setting.edit().putBoolean("check", true).apply();
				}
			}
		});

		builder.setPositiveButton(R.string.uf_sdk_rate_now,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(check != null && check.isChecked()){
					SharedPreferences setting
					= getActivity().getSharedPreferences("faq_setting", Context.MODE_PRIVATE);
					setting.edit().putBoolean("check", true).apply();
				}
				EncourageUsUtils.encourageus(getActivity(), getActivity().getPackageName(),
						false, false);
			}
		});

		Dialog dialog = builder.create();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
