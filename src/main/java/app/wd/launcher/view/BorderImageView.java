/*
 * Draws the image first, then a stroked rectangle over the view's full area, using a paint that
 * starts white and whose color and stroke width can be changed.
 */
package app.wd.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带边框的图片控件，边框颜色和宽度可以随意修改
 * 在视图大小改变的时候，更新边框的范围
 * 在绘制内容的时候， 使用 Paint 对象 borderPaint 和矩形对象 borderRect 在画布上绘制矩形边框
 */
public class BorderImageView extends ImageView {

    //边框 Paint
    private Paint borderPaint;

    //用于存储边框的矩形区域。
    private Rect borderRect;

    public BorderImageView(Context context) {
        super(context);
        initBorder();
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBorder();
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBorder();
    }

    // 初始化边框相关属性
    private void initBorder() {
        // A stroke width of 0 draws a one-pixel hairline until setBorderWidth is called.
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderRect = new Rect();
    }

    // 设置边框颜色
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    // 设置边框宽度
    public void setBorderWidth(int width) {
        // The stroke is centred on the view edges, so about half of the width lies outside the
        // view.
        borderPaint.setStrokeWidth(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //执行绘制图片
        super.onDraw(canvas);
        //绘制边框
        canvas.drawRect(borderRect, borderPaint);
    }

    /**
     * borderRect stays empty until the first size change, so no border is drawn before the view
     * has a size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //更新绘制的边框范围
        borderRect.set(0, 0, w, h);
    }
}
