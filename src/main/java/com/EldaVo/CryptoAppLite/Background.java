/*
 * Maps a background index from 0 to 20 to a drawable resource and applies it to a given view, with
 * index 11 taken as a request for a random background. setBackgroundCustom chooses between the
 * fixed and random paths, and both end in getDrawable, which also records the chosen resource in
 * currentBackground.
 */
package com.EldaVo.CryptoAppLite;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import java.util.Random;

public class Background extends ScrollView {
	
	/**
	 * Last resource id chosen by getDrawable; it is returned unchanged when an index matches no
	 * case.
	 */
	private int currentBackground;
	
	public Background(Context context) {
		super(context);
	}
	
	public void setBackgroundCustom(View view, int background) {
		if (background != 11) 
			view.setBackgroundResource(getDrawable(background));
		else
			view.setBackgroundResource(getDrawableRandom());
	}
	
	/**
	 * nextInt(20) yields 0 to 19, so index 20 is never picked, and 11 is shifted to 10, which
	 * leaves 10 with two of the 20 outcomes.
	 */
	private int getDrawableRandom() {  // se arriva 11 restituisci qualsiasi tranne 11 (background adattivo)
		int ret = 0;
		Random rand = new Random();  
		int value = rand.nextInt(20);
		if (value == 11) 
			value--;
		ret = getDrawable(value);
		return ret;
	}
	
	private int getDrawable(int background) {
		switch(background) {
		case 0:
			currentBackground = R.drawable.bg_steel_repeat;
			break;
		case 1:
			currentBackground = R.drawable.bg_wood;
			break;
		case 2:
			currentBackground = R.drawable.bg_sand_repeat;
			break;
		case 3:
			currentBackground = R.drawable.bg_oceans_repeat;
			break;
		case 4:
			currentBackground = R.drawable.bg_green_pentagon_repeat;
			break;
		case 5:
			currentBackground = R.drawable.bg_triangles_repeat;
			break;
		case 6:
			currentBackground = R.drawable.bg_grass_repeat;
			break;
		case 7:
			currentBackground = R.drawable.bg_sky_repeat;
			break;
		case 8:
			currentBackground = R.drawable.bg_space_repeat;
			break;
		case 9:
			currentBackground = R.drawable.bg_shapes;
			break;
		case 10:
			currentBackground = R.drawable.bg_blue_solid;
			break;
		case 12:
			currentBackground = R.drawable.bg_orange_solid;
			break;
		case 13:
			currentBackground = R.drawable.bg_lime_solid;
			break;
		case 14:
			currentBackground = R.drawable.bg_pink_solid;
			break;
		case 15:
			currentBackground = R.drawable.bg_purple_solid;
			break;
		case 16:
			currentBackground = R.drawable.bg_grey_solid;
			break;
		case 17:
			currentBackground = R.drawable.bg_yellow_solid;
			break;
		case 18:
			currentBackground = R.drawable.bg_red_solid;
			break;
		case 19:
			currentBackground = R.drawable.bg_green_solid;
			break;
		case 20:
			currentBackground = R.drawable.bg_black_solid;
			break;
		// Indexes with no case, such as 11 or anything outside 0 to 20, keep the previous
		// currentBackground, which is 0 before any match.
		default:
			break;
		}
		return currentBackground;
	}
}
