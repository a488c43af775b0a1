/*
 * A Gallery with no added behaviour, only the constructor that layout inflation calls with XML
 * attributes.
 */
package com.hz.jiukuaijiu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The deals gallery of home_main_layout.
 */
public class mGallery extends Gallery {
	public mGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
