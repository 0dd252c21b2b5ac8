/*
 * A row of two text views, left and right, whose text colour depends on the row's id and whether
 * it is selected. At creation, rows with id ulog9 turn red and ulog10 yellow, while the others
 * keep the layout's colour. applySelection records the flag, swaps the background and recolours
 * the text.
 */
package com.zenlelor.android.jolly_card.game.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlelor.android.jolly_card.R;

public class UlogItem extends LinearLayout {

	private TextView leftView;
	private TextView rightView;
	
	private boolean selected = false;

	public UlogItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.ulog_item, this, true);		
		
		leftView = findViewById(R.id.ulog_left);
		rightView = findViewById(R.id.ulog_right);
		
		// getId works here because the super constructor has already read the id from attrs.
		if(getId() == R.id.ulog9){
			setTextColor(Color.RED);
		}
		else if(getId() == R.id.ulog10){
			setTextColor(getContext().getResources().getColor(R.color.yellow));
		}
	}
	
	public boolean getSelected() {
		return selected;
	}	
	
	public void setLeftText(String text) {
		leftView.setText(text);
	}
	
	public void setRightText(String text) {
		rightView.setText(text);
	}
	
	public void setTextColor(int color) {
		leftView.setTextColor(color);
		rightView.setTextColor(color);
	}
	
	public void applySelection(boolean selected) {
		this.selected = selected;
		// Colours are ARGB ints with full alpha; deselected rows go back to black.
		this.setBackgroundColor(selected ? 0xffffebb8 : Color.BLACK);
		if(selected || (getId() == R.id.ulog9)){
			setTextColor(Color.RED);
		} else {
			// Rows other than ulog9 and ulog10 fall back to 0xffffa097 when deselected.
			setTextColor(getId() == R.id.ulog10 ? getContext().getResources().getColor(R.color.yellow) : 0xffffa097);
		}
	}
	
}
