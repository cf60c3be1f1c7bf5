/*
 * Shows a row of five star images built in code, and setStarNum picks a full, half or grey image
 * for each star.
 */
package com.gardenix.ctrls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnefen.circle.R;
import com.gardenix.utils.Utils;

public class StarBar extends LinearLayout {
	public static final int SIZE_26 = 1;
	public static final int SIZE_32 = 2;
	
	private int leftMargin = Utils.getRealPixel2(5);
	private int id_star_full;
	private int id_star_half;
	private int id_star_gray;
	private ImageView[] mStars = new ImageView[5];
	
	public StarBar(Context context, AttributeSet attrs){
		super(context, attrs);
		
		id_star_full = R.drawable.framework_star_full;
		id_star_half = R.drawable.framework_star_half;
		id_star_gray = R.drawable.framework_star_gray;
		
		initialize(context);
	}
	
	public StarBar(Context context) {
		super(context);
		
		id_star_full = R.drawable.framework_star_full;
		id_star_half = R.drawable.framework_star_half;
		id_star_gray = R.drawable.framework_star_gray;
		
		initialize(context);
	}
	
	private void initialize(Context context){
		for(int i = 0; i < mStars.length; i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Only stars after the first get a left margin, so the gaps fall between stars.
			if(i > 0)
				params.leftMargin = leftMargin;
			ImageView star = new ImageView(context);
			star.setImageResource(id_star_gray);
			mStars[i] = star;
			addView(star, params);
		}
	}
	
	/**
	 * Stars below the integer part are full; the star at that index is half if there is any
	 * fraction and grey otherwise; the rest are grey. For example, 3.5 gives three full stars, one
	 * half and one grey, and 5 or more fills all five.
	 */
	public void setStarNum(float count){
		int doub = (int)count;
		int mod = count > doub ? 1 : 0;
		
		for(int i = 0; i < mStars.length; i++){
			ImageView star = mStars[i];
			if(i <= doub){
				if(i < doub){
					star.setImageResource(id_star_full);
				} else {
					if(mod > 0)
						star.setImageResource(id_star_half);
					else 
						star.setImageResource(id_star_gray);
				}
			} else {
				star.setImageResource(id_star_gray);
			}
		}
	}

}
