/*
 * Exposes the layout height as an int property: the setter writes it into the layout params and
 * asks for a new layout, and the getter returns the last value given.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.ixvano.carriermail.MailConfigException3;

public class AnimationLinearLayout extends LinearLayout {
	
	/**
	 * Holds only what setAnimheight last received, not the measured height, so the getter reports
	 * 0 until the setter has run.
	 */
	private int animHeight = 0;
	
	public AnimationLinearLayout(Context context) {
		super(context);
	}

	public AnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationLinearLayout(Context context, AttributeSet attrs, int defStyle){   
	    super(context, attrs, defStyle);   
	}

	public void setAnimheight(int height){
	try {
		animHeight = height;
		// Layout params are null until the view has a parent, so calling the setter before then
		// throws.
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		layoutParams.height = height;
		this.setLayoutParams(layoutParams);
	} catch (MailConfigException3 e) {
	}
	}
	
	public int getAnimheight(){
		return animHeight;
	}
}
