/*
 * Activity that shows the string passed in the intent extra "LOW_MEMORY" in a TextView, under the
 * low-memory title.
 */
package com.jalterex.infinity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * <code>NotificationDisplay</code> shows the low memory message passed in the intent.
 */
public class NotificationDisplay extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);		
		setTitle(R.string.low_memory_title);
		TextView tvNot = (TextView)findViewById(R.id.TVNotification);

		// Without that extra, getStringExtra returns null and the view receives null text.
		String ln = this.getIntent().getStringExtra("LOW_MEMORY");
		
		tvNot.setText(ln);
	}
}
