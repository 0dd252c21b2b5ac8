/*
 * A dialog with a bounded number picker whose OK button reports the current value to an optional
 * BetListener and then closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.zenlelor.android.jolly_card.R;

import app.gameplay.BetListener;

/**
 * Lets the player pick a bet from 1 to 99; OK hands it to the listener and closes the dialog.
 */
public class BetDialog extends Dialog {

	private BetListener listener;
	private final NumberPicker picker;

	public BetDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_bet);

		picker = findViewById(R.id.bet_picker);
		picker.setMinValue(1);
		picker.setMaxValue(99);
		// With wrapping off, scrolling stops at 1 and at 99 instead of jumping from one end to the
		// other.
		picker.setWrapSelectorWheel(false);

		findViewById(R.id.bet_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set the pick is dropped, but the dialog still closes.
				if (listener != null)
					listener.onBetSelected(picker.getValue());
				dismiss();
			}
		});
	}

	public void setListener(BetListener listener) {
		this.listener = listener;
	}
}
