/*
 * An ImageView that draws a red filled circle holding a white count at its top-right corner, over
 * the image, when num is positive. setNum stores the count and a width divisor, then invalidates.
 * onDraw recomputes the radius from the current width on each pass, so the badge scales with the
 * view.
 */
package com.galsatix.smartpark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 类描述：带数字的imageview
 */
public class NumImageView extends ImageView {
  /**
   * 圆圈内要显示的文字数字
   */
  private int num = 0;
  /**
   * 圆圈相对于ImageView宽度的尺寸 默认为ImageView宽度的1/6
   */
  private int size = 6;
  /**
   * 圆圈的半径
   */
  private float radius;
  /**
   * 圆内文字的尺寸
   */
  private float textSize;

  private int paddingRight;

  private int paddingTop;

  public NumImageView(Context context) {
    super(context);
  }

  public NumImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NumImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 设置圈内数字和圆圈大小
   * @param num  圆内数字
   * @param s    圆圈大小，为0时使用默认值6
   */
  public void setNum(int num , int s) {
    this.num = num;
    // A divisor of 0 falls back to 6, which also keeps the integer division in onDraw from
    // dividing by zero.
    size = s == 0 ? 6 : s;
    this.invalidate();
  }
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (num > 0) {  //num大于0才画
      // getWidth() / size is integer division before conversion to float: width 100 and size 6
      // give radius 16, not 16.67.
      radius = getWidth() / size; //圆的半径
      //如果要显示的数字小于10则设置大一点的字体
      textSize = num < 10 ? radius + 5 : radius;
      paddingRight = this.getPaddingRight();
      paddingTop = this.getPaddingTop();
      Paint paint = new Paint();
      paint.setAntiAlias(true); // 设置画笔的锯齿效果
      paint.setColor(0xFFFF4444); // 设置画笔颜色
      paint.setStyle(Paint.Style.FILL); // 选择空心还是实心

      // Center x is width minus radius minus half the right padding, also integer-divided. With
      // width 100, radius 16 and paddingRight 10, cx = 79 and cy = paddingTop / 2 + 16.
      canvas.drawCircle(this.getWidth() - radius - paddingRight / 2, paddingTop / 2 + radius, radius, paint); //画圆

      paint.setColor(Color.WHITE);//画笔颜色为白色 （画圆内的文字）
      paint.setTextSize(textSize);

      String numText;
      float txtX;
      if (num > 99) {//如果要显示的数字大于99则显示99+
        numText = "99+";
        // With radius 16 and textSize 16, x = 100 - 16 - 16 + 2 - 5 = 65, so the three characters
        // start further left than a one- or two-digit count.
        txtX = this.getWidth() - radius - textSize + 2 - paddingRight / 2;//显示这3个字符所需的半径普遍比显示2个字符要大 所以xy位置要调整
      } else {
        numText = String.valueOf(num);
        if (num < 10) { //小于10与 两位数的计算方法有点不一样
          // A single digit uses textSize 21 (radius + 5), shifted left by only 5.25.
          txtX = this.getWidth() - radius - textSize / 4 - paddingRight / 2;
        } else {
          txtX = this.getWidth() - radius - textSize / 2 - paddingRight / 2;
        }
      }
      //画数字
      canvas.drawText(numText, txtX, radius + textSize / 3 + paddingTop / 2, paint);
    } else {
      radius = getWidth() / size; //圆的半径
      paddingRight = this.getPaddingRight();
      paddingTop = this.getPaddingTop();
      Paint paint = new Paint();
      paint.setAntiAlias(true); // 设置画笔的锯齿效果
      // A transparent fill leaves nothing visible, so a count of 0 or less shows only the image.
      paint.setColor(Color.TRANSPARENT);//透明色
      paint.setStyle(Paint.Style.FILL); // 选择空心还是实心
      canvas.drawCircle(this.getWidth() - radius - paddingRight / 2, paddingTop / 2 + radius, radius, paint); //画圆
    }
  }
}
