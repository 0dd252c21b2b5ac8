/*
 * Shows a static help screen by inflating its layout, with no other logic.
 */
package com.zenlelor.android.jolly_card;

import android.app.Activity;
import android.os.Bundle;

public class HelpActivity extends Activity {
 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help);
	}

}
