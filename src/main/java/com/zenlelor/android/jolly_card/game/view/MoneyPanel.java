/*
 * Shows two integer values, in the kredit and ulog text views, plus an autohold switch. The
 * constructor loads autohold from Preferences under "auto_hold", defaulting to true, and each tap
 * on its view flips it, stores it and relabels the view. The ulog listeners go onto three views,
 * so a tap on any of them reaches the same handler.
 */
package com.zenlelor.android.jolly_card.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelor.android.jolly_card.R;

import storage.Preferences;

public class MoneyPanel extends LinearLayout {

	protected TextView kreditView;
	protected TextView ulogView;
	protected TextView autoholdView;	
	protected boolean autohold = true; 
	
	public MoneyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.money_panel, this, true);

		kreditView = findViewById(R.id.money_kredit);
		ulogView = findViewById(R.id.money_ulog);

		autoholdView = findViewById(R.id.money_autohold);
		autoholdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAutohold();
			}
		});
		// If no value has been stored yet, autohold starts as true.
		autohold = Preferences.getBoolean("auto_hold", true);
		updateAutoholdText();
		
		setKreditText(0);
		setUlogText(0);

	}
	
	private void updateAutoholdText() {
		autoholdView.setText(getContext().getString(autohold ? R.string.str_gamble_autohold_on : R.string.str_gamble_autohold_off));
	}

	public void toggleAutohold() {
		// The assignment inside the call flips the field first and stores the new value, so the
		// field and the preference stay equal.
		Preferences.putBoolean("auto_hold", autohold = !autohold);
		updateAutoholdText();
	}
	
	public boolean getAutohold() {
		return autohold;
	}
	
	public TextView getKredit() {
		return kreditView;
	}

	public TextView getUlog() {
		return ulogView;
	}

	public void setKreditText(int i) {
		// Concatenating with "" turns the int into text; passing the int straight to setText would
		// treat it as a resource id.
		kreditView.setText("" + i);
	}

	public void setUlogOnClick(OnClickListener listener) {
		ulogView.setOnClickListener(listener);
		// The same listener goes on all three views, so taps anywhere in that area act alike.
		findViewById(R.id.money_ulog_info).setOnClickListener(listener);
		findViewById(R.id.lay_ulog).setOnClickListener(listener);
	}

	public void setUlogOnLongClick(OnLongClickListener listener) {
		ulogView.setOnLongClickListener(listener);
		findViewById(R.id.money_ulog_info).setOnLongClickListener(listener);
		findViewById(R.id.lay_ulog).setOnLongClickListener(listener);
	}

	public void setUlogText(int i) {
		ulogView.setText("" + i);
	}

}
