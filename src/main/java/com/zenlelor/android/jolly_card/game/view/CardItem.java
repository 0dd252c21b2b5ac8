/*
 * Single card view whose selection is toggled by tapping its image. A selected card is dimmed to
 * 0.6 alpha, an unselected one is restored to full alpha, and the matching hold or unhold sound
 * plays. Taps are ignored while the click lock is on. The lock starts on, so setClickLock(false)
 * must be called before selection works.
 */
package com.zenlelor.android.jolly_card.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlelor.android.jolly_card.R;

import app.gameplay.SoundManager;

public class CardItem extends LinearLayout implements View.OnClickListener
{
    private ImageView image;
    /**
     * Shared by all instances and created on first use; fillAfter keeps the final alpha after the
     * animation ends.
     */
    private static AlphaAnimation dimAnimation;
    private static AlphaAnimation restoreAnimation;
	private LinearLayout container = null;
	/**
	 * Starts true, so taps do nothing until setClickLock(false) is called.
	 */
	private boolean clickLocked = true;
	private boolean selected = false;

	public CardItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.card_item, this, true);

		image = findViewById(R.id.card);
		image.setOnClickListener(this);
	}

    private static AlphaAnimation getDimAnimation() {
    	if(dimAnimation == null) {
	        dimAnimation = new AlphaAnimation(1f, 0.6f);
	        dimAnimation.setFillAfter(true);
		}
        return dimAnimation;
    }

    private static AlphaAnimation getRestoreAnimation() {
    	 if(restoreAnimation == null) {
	        restoreAnimation = new AlphaAnimation(0.6f, 1.0f);
	        restoreAnimation.setFillAfter(true);
		}
        return restoreAnimation;
    }

	/**
	 * Works even under the click lock, and animates only if the card was selected, so unselected
	 * cards don't flash.
	 */
	public void deselect()
	{
		if (selected)
			image.startAnimation(getRestoreAnimation());
		selected = false;
	}

	/**
	 * Returns false and changes nothing while locked; onClick relies on this to skip the sound.
	 */
	public boolean setSelectedAnimated(boolean selected)
	{
		if (clickLocked)
			return false;

		this.selected = selected;

		if (selected)
			image.startAnimation(getDimAnimation());
		else
			image.startAnimation(getRestoreAnimation());
		return true;
	}

	public ImageView getImage()
	{
		return image;		
	}

	public boolean getSelected()
	{
		return selected;
	}

	@Override
	public void onClick(View v)
	{
		if(!this.setSelectedAnimated(!selected))
			return;

		SoundManager.play(selected ? SoundManager.HOLD : SoundManager.UNHOLD);
	}

	public void setClickLock(boolean clickLocked)
	{
		this.clickLocked = clickLocked;
	}
}
