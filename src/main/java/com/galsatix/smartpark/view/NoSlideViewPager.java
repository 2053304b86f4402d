/*
 * A ViewPager whose finger swiping can be turned off with setSetNoScroll(true). While the flag is
 * set, both touch hooks return false without calling ViewPager, so drags neither move pages nor
 * get taken from child views. setCurrentItem still changes pages from code.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSlideViewPager extends ViewPager {

  /**
   * 是否禁止滑动
   */
  private boolean isSetNoScroll = false;

  public NoSlideViewPager(Context context) {
    super(context);
  }

  public NoSlideViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean isSetNoScroll() {
    return isSetNoScroll;
  }

  public void setSetNoScroll(boolean isSetNoScroll) {
    this.isSetNoScroll = isSetNoScroll;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning false here means the pager never takes over a gesture, so child views keep
    // receiving it.
    if (isSetNoScroll) {
      return false;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (isSetNoScroll) {
      return false;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    super.setCurrentItem(item, smoothScroll);
  }

  @Override
  public void setCurrentItem(int item) {
    super.setCurrentItem(item);
  }
}
