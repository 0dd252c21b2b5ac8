/*
 * Panel showing the current win: the hand name, its prize value scaled by a multiplier, and
 * collect buttons whose taps go to a DobitakListener. applyOption then changes the shown value by
 * halving it, doubling it or ending the win, and returns an amount to the caller. winValue is the
 * state all of these share.
 */
package com.zenlelor.android.jolly_card.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelor.android.jolly_card.R;
import com.zenlelor.android.jolly_card.game.Wins;

public class DobitakPanel extends LinearLayout
{
	private TextView topLabel, valueLabel;
	private int winValue = 0;
	private Button collectButton;
	private Button collect2xButton;
	private View collect2xImage;

	public interface DobitakListener
	{
		void onCollect();
		void onCollect2x();
	}

	private DobitakListener listener;

	/**
	 * Taps made while no listener is set are ignored.
	 */
	public void setListener(DobitakListener listener)
	{
		this.listener = listener;
	}

	public DobitakPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dobitak_panel, this, true);

		topLabel = findViewById(R.id.dobitak_top);
		valueLabel = findViewById(R.id.dobitak_value);
		collectButton = findViewById(R.id.btnCollect);
		collectButton.setOnClickListener((v) -> {
			if(listener == null)
				return;
			listener.onCollect();
		});

		collect2xButton = findViewById(R.id.btnCollect2x);
		collect2xButton.setOnClickListener((v) -> {
			if(listener == null)
				return;
			listener.onCollect2x();
		});

		collect2xImage = findViewById(R.id.imgCollect2x);
	}

	/**
	 * E.g. FullHouse (10) with multiply 5 shows 50; only the plain collect button is made visible.
	 */
	public void showWin(Wins win, int multiply)
	{
        this.winValue = win.getValue() * multiply;
		this.topLabel.setText(win.getName());
		this.setBtnCollectVisible(true);
		this.updateValueText();
	}

	protected void updateValueText()
	{
		valueLabel.setText(winValue + "");
	}

	public int getWinValue() {
        return winValue;
    }

	//0-end, 1-option1, 2-option2, 3-option3
	public int applyOption(int option) {
        int result = 0;
        switch(option) {
            case 1: {
				int plus = 0;
            	// An odd value splits with the extra unit returned: 7 keeps 3 and returns 4.
            	if (winValue % 2 == 1) {
            		plus++;
            		winValue--;
				}

            	winValue /= 2;
            	result = winValue + plus;
				}
            	break;
            case 2: {
				// Returns the doubled value, e.g. 10 becomes 20.
				winValue *= 2;
				result = winValue;
            	}
            	break;
            // Returns the value without changing it.
            case 3: {
				result = winValue;
				break;
            	}
            // Zeroes the win and hides both buttons; INVISIBLE keeps their layout space.
            case 0:
            	winValue = 0;
            	setBtnCollectVisible(false);
				setBtnCollect2xVisible(false);
                break;
        }

        this.updateValueText();
        return result;
    }

    public void setBtnCollect2xVisible(boolean visible) {
		collect2xButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		collect2xImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setBtnCollectVisible(boolean visible) {
		collectButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
