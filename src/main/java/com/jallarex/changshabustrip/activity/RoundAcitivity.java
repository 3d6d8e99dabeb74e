/*
 * Shows the activity_round layout and does nothing else.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jallarex.changshabustrip.R;

public class RoundAcitivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_round);
	}
}
