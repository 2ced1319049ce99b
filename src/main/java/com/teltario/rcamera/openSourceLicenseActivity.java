/*
 * Shows the attribution notice layout with a scrollable text view whose links respond to taps.
 */
package com.teltario.rcamera;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.teltario.rcamera2.R;

public class openSourceLicenseActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_source_license);
		TextView tv = (TextView)findViewById(R.id.attribution_notice_content);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Replaces the scrolling method set just above; LinkMovementMethod extends
		// ScrollingMovementMethod, so the text still scrolls.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
