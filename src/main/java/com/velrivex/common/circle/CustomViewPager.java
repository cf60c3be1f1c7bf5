/*
 * Both constructors set the no-scroll flag of SinglePageViewPager, so a pager inflated from XML
 * and one built in code start out the same.
 */
package com.velrivex.common.circle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager whose pages are switched by the page's tabs only: a SinglePageViewPager that is always locked.
 */
public class CustomViewPager extends SinglePageViewPager {

    public CustomViewPager(Context context) {
        super(context);
        setNotToScroll(true);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNotToScroll(true);
    }
}
