/*
 * Builds a table of ten UlogItem rows. Each row's left text is the name from Wins.fromId, and its
 * right text is the row's base value times a multiplier given to setUlog. The constructor calls
 * setUlog(1), so the base values show until a caller passes another multiplier. clearSelection
 * deselects every row.
 */
package com.zenlelor.android.jolly_card.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;

import com.zenlelor.android.jolly_card.R;
import com.zenlelor.android.jolly_card.game.Wins;

public class UlogPanel extends TableLayout {

	private UlogItem[] ulogItems = new UlogItem[10];
	/**
	 * Row i shows ulogValues[i] times val, so setUlog(5) gives 5, 10, 15 and so on, up to 5500 on
	 * the last row; the product is an int and can overflow for very large val.
	 */
	private int[] ulogValues = new int[] {1, 2, 3, 5, 7, 10, 40, 100, 500, 1100};

	public UlogPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.ulog_panel, this, true);	
		
		ulogItems[0] = findViewById(R.id.ulog1);
		ulogItems[1] = findViewById(R.id.ulog2);
		ulogItems[2] = findViewById(R.id.ulog3);
		ulogItems[3] = findViewById(R.id.ulog4);
		ulogItems[4] = findViewById(R.id.ulog5);
		ulogItems[5] = findViewById(R.id.ulog6);
		ulogItems[6] = findViewById(R.id.ulog7);
		ulogItems[7] = findViewById(R.id.ulog8);
		ulogItems[8] = findViewById(R.id.ulog9);
		ulogItems[9] = findViewById(R.id.ulog10);
		
		for (int i = 0; i < ulogItems.length; i++) {
			// Wins ids start at 1 while row indices start at 0, hence i + 1.
			ulogItems[i].setLeftText(Wins.fromId(i + 1).getName());
		}
		
		setUlog(1);
	}
	
	public void setUlog(int val) {
		for(int i = 0; i < ulogItems.length; i++) {
			ulogItems[i].setRightText(Integer.toString(ulogValues[i] * val));
		}
	}
	
	/**
	 * id is the 0-based row index from 0 to 9; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public UlogItem getUlogItem(int id) {
		return ulogItems[id];
	}
	
	public void clearSelection() {
		for (int i = 0; i < ulogItems.length; i++) {
			getUlogItem(i).applySelection(false);
		}
	}
}
