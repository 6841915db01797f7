/*
 * Lays out its children side by side, one padded page width each, and scrolls through them as an
 * endless ring. scrollTo wraps the offset modulo the total width, and dispatchDraw repaints every
 * child shifted by that width, so the first page appears after the last and the last before the
 * first. Touch input drags the content; on release, a Scroller animates to a page edge chosen from
 * the fling speed or the drag position, and computeScroll applies its positions except while
 * dragging. Auto play posts message 1 through a Handler that holds this view weakly; it starts on
 * each global layout and stops on touch down or detach. onLayout must set pageWidth and totalWidth
 * before any scroll is computed.
 */
package app.wd.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Scroller;

import app.wd.launcher.R;

import java.lang.ref.WeakReference;

/**
 * 这段代码是一个自定义的横幅布局（BannerLayout），它继承自FrameLayout，
 * 用于创建一个支持自动播放、平滑滚动、无限循环的轮播视图容器
 */
public class BannerLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    // 是否正在拖动或滚动
    protected boolean dragging = false;
    /**
     * Inner width between the left and right padding. This value and totalWidth are recomputed on
     * every layout pass.
     */
    protected int pageWidth;
    protected int totalWidth;
    protected float touchDownX;
    protected float scrollStart;
    /**
     * Drives both the snap after a touch and the auto-play page scrolls.
     */
    protected Scroller scroller;
    //    触摸事件的速度跟踪
    protected VelocityTracker velocityTracker;
    /**
     * 触摸滑动的识别阈值
     */
    protected final float touchSlop;
    /**
     * 被识别为瞬时滑动的最小速度
     */
    protected final float minFlingVelocity;
    //异步任务消息消费者
    protected Handler handler;
    //是否自动播放
    private boolean autoStart;
    //自动播放的间隔时间
    private int interval;
    //滚动的时间
    private int duration;
    //是否正在播放
    protected boolean scheduled;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerLayout);
        //是否自动播放
        autoStart = ta.getBoolean(2, true);
        //自动播放间隔时间
        interval = ta.getInt(1, 3000);
        //时间配置
        duration = ta.getInt(3, 1000);

        // 滚动使用的插值器，默认为 accelerate_decelerate_interpolator
        int interpolatorResId = ta.getResourceId(
                0,
                android.R.anim.accelerate_decelerate_interpolator);
        ta.recycle();

        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();

        // Created in the constructor so auto-play messages can be posted as soon as the first
        // layout runs.
        handler = new WeakHandler(this);
        //初始化滚动控制器
        scroller = new Scroller(context,
                AnimationUtils.loadInterpolator(context, interpolatorResId));
    }

    /**
     * 绘制布局
     */
    @SuppressLint("RtlHardcoded")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 获取子视图数量
        final int count = getChildCount();
        // 计算子视图的布局  获取左右上下边距
        final int paddingLeft = getPaddingLeft();
        // width here is the right edge inside the padding, not the inner width. For example, a 400
        // px view with 10 px padding on each side gives width 390 and pageWidth 380, and three
        // children give totalWidth 1140.
        final int width = r - l - getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int height = b - t - getPaddingBottom();
        //计算每一屏的宽度
        pageWidth = width - paddingLeft;
        //计算总共要绘制的宽度
        totalWidth = pageWidth * count;

        for (int i = 0; i < count; i++) {
            // 获取子视图
            final View child = getChildAt(i);
            // 检查子视图是否可见
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                int childLeft;
                int childTop;
                int gravity = lp.gravity;
                // -1 is the value FrameLayout.LayoutParams holds when no gravity is set, so such
                // children are centred in their page.
                if (gravity == -1) {
                    //如果是-1，那么就居中
                    gravity = Gravity.CENTER;
                }
                //还有一个 RTL layout
                final int layoutDirection = Gravity.getAbsoluteGravity(gravity, 0);
                final int absoluteGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                // getAbsoluteGravity with direction 0 (left-to-right) turns start and end into
                // left and right, so pages are always laid out left to right.
                switch (layoutDirection & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    default:
                    case Gravity.LEFT:
                        //左边
                        //第i个child的左边距包括
                        //1.第几页*每一页的是宽度
                        //2.左边带的边距
                        //3.左边的填充边距
                        childLeft = i * pageWidth + paddingLeft + lp.leftMargin;
                        break;
                    // Example: a 200 px child on page 1 with pageWidth 380 and left padding 10 has
                    // (390 - 10 - 200) / 2 = 90 left over on each side, so childLeft = 380 + 10 +
                    // 90 = 480.
                    case Gravity.CENTER_HORIZONTAL:
                        //水平居中
                        //计算左右的布局
                        // 计算水平居中的剩余空间
                        int remainingSpace = width - paddingLeft - childWidth;
                        // 计算水平居中的左边距
                        int horizontalCenter = remainingSpace / 2;
                        // 计算水平居中后的左坐标
                        childLeft = i * pageWidth + paddingLeft + horizontalCenter + lp.leftMargin - lp.rightMargin;
                        break;
                    // width already excludes the right padding, so the child sits against that
                    // padding edge of its page.
                    case Gravity.RIGHT:
                        //右边
                        childLeft = i * pageWidth + width - childWidth - lp.rightMargin;
                        break;
                }
                switch (absoluteGravity) {
                    default:
                    case Gravity.TOP:
                        //上面的坐标
                        childTop = paddingTop + lp.topMargin;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        //垂直居中
                        childTop = paddingTop + (height - paddingTop - childHeight) / 2
                                + lp.topMargin - lp.bottomMargin;
                        break;
                    // height already excludes the bottom padding, so the child sits just above it.
                    case Gravity.BOTTOM:
                        //下面的坐标
                        childTop = height - childHeight - lp.bottomMargin;
                        break;
                }

                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
    }

    /**
     * 和 {@link View#draw(Canvas)} 相对比
     * 自己实现的
     * View#draw(Canvas) 父子循环调用
     * 区别：对背景的处理
     * 他的draw方法自己是不处理默认背景的
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The first pass draws the children at their normal places; the passes below only fill the
        // gaps left while the offset wraps.
        super.dispatchDraw(canvas);
        final int pageCount = getChildCount();

        //循环绘制的功能
        if (pageCount <= 1) return; //don't handle

        // Example with three 380 px pages (totalWidth 1140): at scrollX -100 the left-shifted pass
        // shows the last page in the gap before page 0, and at scrollX 900 the right-shifted pass
        // draws page 0 at 1140, just after the last page.
        final int save = canvas.save();
        //当往右滑动时
        if (getScrollX() < 0) {
            //往回偏移总共的宽度
            //例如：当前是第一页，页面要从第-1,-2,-3, 要平移回复去就是，去3,2,1... 就要从第三页到第一页，所以部署循环滑动
            canvas.translate(-totalWidth, 0);
            //往左偏移
            super.dispatchDraw(canvas);
        }
        //当往左滑动时
        if (getScrollX() > totalWidth - pageWidth) {
            canvas.translate(totalWidth, 0);
            super.dispatchDraw(canvas);
        }
        canvas.restoreToCount(save);
    }

    /**
     * 控制所有 child 的滚动，将滚动偏移量通过取模运算保持在有效范围内
     */
    @Override
    public void scrollTo(int x, int y) {
        // Java's % keeps the sign, so with totalWidth 1140 an offset of -100 stays -100 and 1240
        // becomes 100. Offsets therefore lie in (-totalWidth, totalWidth), which is why
        // dispatchDraw handles negative values.
        super.scrollTo(x % totalWidth, y);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // While a finger drags, the Scroller is ignored, so an unfinished animation cannot
        // override the finger position.
        if (dragging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            //获取滚动的位置
            scrollTo(scroller.getCurrX(), 0);
            //重新绘制视图
            postInvalidateOnAnimation();
        } else if (totalWidth != 0) {
            // After the animation ends, the final position is applied again on each call, which
            // keeps the offset wrapped. The check on totalWidth skips this before the first
            // layout, when the modulo would divide by zero.
            scrollTo(scroller.getFinalX(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With one child or none there is nothing to page, so the touch is not consumed.
        if (getChildCount() <= 1) return false;

        // While dragging, parents are asked not to intercept, so an enclosing scroller does not
        // take the gesture. The value used is the one from before this event is handled.
        requestDisallowInterceptTouchEvent(dragging);

        final int action = ev.getAction();
        //如果点击了屏幕一下，就要开始计算
        if (action == MotionEvent.ACTION_DOWN) {
            //计算点击事件开始到结束的速度变化值
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            // A fresh tracker is started for each gesture, so velocity is measured only from this
            // touch down.
            velocityTracker = VelocityTracker.obtain();
        }
        //增加触摸事件到追踪对象中
        velocityTracker.addMovement(ev);
        //获取事件的X坐标
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //如果手指按到屏幕，就停止当前的轮播图
                stopAutoPlay();
                //记录手指按到屏幕的X坐标
                touchDownX = x;
                //computeScrollOffset 返回 true 表示滚动动画还没有执行完成
                if (!scroller.computeScrollOffset()) {
                    // With no animation running, the drag starts at once from the scroller's
                    // resting X. During an animation, the drag starts only after the slop is
                    // passed, from the current scroll offset.
                    dragging = true;
                    //点击事件完成时的位置
                    scrollStart = scroller.getCurrX();
                    scroller.forceFinished(true);
                } else {
                    scrollStart = getScrollX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoStart) {
                    startAutoPlay();
                }
                dragging = false;
                // Units of 1000 give the velocity in pixels per second, which is compared with the
                // system's minimum fling velocity.
                velocityTracker.computeCurrentVelocity(1000);
                // Brings the offset into [0, totalWidth). For example, -100 with totalWidth 1140
                // becomes (-100 + 1140) % 1140 = 1040. The snap starts from this value, which is
                // the same on-screen position because of the wrap.
                final int scrollX = (getScrollX() % totalWidth + totalWidth) % totalWidth;
                // futureScrollX becomes the page edge to snap to. The snap below passes no
                // duration, so the Scroller's default is used instead of the duration field.
                int futureScrollX;
                //获取点击到结束的X轴的速度
                final float xVelocity = velocityTracker.getXVelocity();

                if (Math.abs(xVelocity) > minFlingVelocity) {//whether the velocity is big enough for trigger scrolling.
                    // A positive velocity (finger moving right) targets an earlier page. The
                    // division is done in int before it reaches the float: with scrollX 500 and
                    // pageWidth 380, 120 / 380 = 0, so the target is 0.
                    if (xVelocity > 0) {
                        //将当前的滚动位置 scrollX 减去 pageWidth，计算减去一页宽度后的位置除以 pageWidth 的结果。
                        //通过 floor 函数取整，然后乘以 pageWidth，从而得到新的滚动位置。
                        // 这样可以向前滚动一页。
                        float multi = (scrollX - pageWidth) / pageWidth;
                        float floor = (float) Math.floor(multi);
                        futureScrollX = (int) (floor * pageWidth);
                    } else {
                        futureScrollX = 0;
                    }
                    // Finger moving left, same example: (500 + 380) / 380 = 2, so the target is
                    // 760.
                    if (xVelocity < 0) {
                        //当期望向后，回退页面的时候，计算回退后的坐标
                        float multi = (scrollX + pageWidth) / pageWidth;
                        float ceil = (float) Math.ceil(multi);
                        futureScrollX = (int) (ceil * pageWidth);
                    }
                } else {//weak moving
                    //如果滑动的速度没有超过最小的配置速度， 根据当前的点击位置和初始位置的关系，计算是要保持当前位置
                    //还是要回退一面
                    //计算当前位置的下一页
                    futureScrollX = (scrollX / pageWidth + 1) * pageWidth;
                    // Example dragged right from scrollX 500: 500 % 380 = 120 is not above 285, so
                    // the target is (1 - 1) * 380 = 0. The clamp below then raises it to 380, the
                    // start of the page in view. With no horizontal movement, the next-page
                    // default stays.
                    if (x - touchDownX > 0) {
                        //点击事件结束，如果超过了在一页的3/4，要滑动到下一屏
                        if (scrollX % pageWidth > 3 * pageWidth / 4) {
                            //add one page
                            futureScrollX = (scrollX / pageWidth + 1) * pageWidth;
                        } else {
                            //back to current page
                            futureScrollX = (scrollX / pageWidth - 1) * pageWidth;
                        }
                    }
                    // Example dragged left from 500: 120 is not below 95, so the target is 760,
                    // 260 px ahead, which the clamp accepts.
                    if (x - touchDownX < 0) {
                        if (scrollX % pageWidth < pageWidth / 4) {
                            //back to current page
                            futureScrollX = (scrollX / pageWidth - 1) * pageWidth;
                        } else {
                            //add one page
                            futureScrollX = (scrollX / pageWidth + 1) * pageWidth;
                        }
                    }
                }
                //确保 futureScrollX 与 scrollX 的差值不小于 -pageWidth 且不大于 pageWidth。
                while (futureScrollX - scrollX < -pageWidth) {
                    //compensate the gap
                    futureScrollX += pageWidth;
                }
                // Together the two loops keep the snap within one page of travel, so a large jump
                // is cut back to the nearest page edge on that side.
                while (futureScrollX - scrollX > pageWidth) {
                    //compensate the gap
                    futureScrollX -= pageWidth;
                }
                //使用 Scroller 类来初始化滚动过程。
                // startScroll 方法的四个参数分别代表起始的 X 坐标、Y 坐标、X 方向滚动距离和 Y 方向滚动距离。
                scroller.startScroll(scrollX, 0, futureScrollX - scrollX, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    //判断是否开始拖动的逻辑的
                    dragging = Math.abs(x - touchDownX) > touchSlop;
                }
                if (dragging) {
                    // A finger moving left lowers x and so raises the offset, which moves the
                    // content with the finger; scrollTo wraps the result.
                    scrollTo((int) (scrollStart + touchDownX - x), 0);
                }
                break;
        }
        // Requests a frame, so computeScroll runs and advances any snap started on release.
        postInvalidateOnAnimation();
        // Every event of the gesture is consumed, so this view receives the following move and up
        // events.
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // Runs after every layout pass. startAutoPlay ignores calls while auto play is already
        // scheduled, so repeated layouts do not queue extra messages.
        if (autoStart) {
            startAutoPlay();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //添加一个回调用于通知我们 view tree 中全局布局发生改变
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener and the pending message means no auto-play step runs on this view
        // after detach.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        //停止自动播放
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    /**
     * set auto scroll
     *
     * @param autoStart 是否自动播放
     */
    public void setAutoStart(boolean autoStart) {
        // Read only on touch release and on global layout; changing it does not start or stop auto
        // play that is already running.
        this.autoStart = autoStart;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * set auto scroll Interval
     *
     * @param interval 滚动间隔时间
     */
    public void setInterval(int interval) {
        // Used the next time a message is posted; a message already in the queue keeps its old
        // delay.
        this.interval = interval;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * set scroll duration
     *
     * @param duration 滚动时长
     */
    public void setDuration(int duration) {
        // Applies to auto-play scrolls and to the reschedule delay after each of them; the touch
        // snap does not use it.
        this.duration = duration;
    }

    /**
     * start auto scroll
     */
    public void startAutoPlay() {
        // 检查是否正在播放
        if (!scheduled) {
            // 设置正在播放标志为 true，表示开始自动播放
            scheduled = true;
            // 使用 Handler 发送一个延迟消息，实现自动滚动的功能
            // 第一个参数是消息的标识符，用于在消息处理 Handler 中判断是哪种类型的消息
            // 第二个参数是消息延迟时间，即在 interval 毫秒后执行滚动操作
            handler.sendEmptyMessageDelayed(1, interval);
        }
    }

    /**
     * stop auto scroll
     * 停止轮播图
     */
    public void stopAutoPlay() {
        // Clearing scheduled lets the next startAutoPlay post a message again.
        scheduled = false;
        //清除轮播消息
        handler.removeMessages(1);
    }

    /**
     * scroll to next page
     * 滚动到下一页
     */
    public void scrollToNextPage() {
        if (getChildCount() <= 1) return;
        // The target is the next page edge from the raw offset. For example, from 760 with
        // pageWidth 380 the scroll runs to 1140, which scrollTo wraps to 0; until then
        // dispatchDraw shows page 0 after the last page.
        final int scrollX = getScrollX();
        //后面 scrollTo 的时候，自动计算位置 mod 一下就达到轮播的效果
        scroller.startScroll(scrollX, 0, (scrollX / pageWidth + 1) * pageWidth - scrollX, 0, duration);
        postInvalidateOnAnimation();
    }

    /**
     * 处理 BannerLayout 轮播视图类中的自动播放消息。
     *
     * @param msg 消息对象，用于标识不同类型的消息
     */
    public void handleAutoPlayMessage(Message msg) {
        // Rescheduling after interval + duration makes interval the pause after each scroll
        // finishes. For example, 3000 + 1000 shows a new page every 4000 ms after the first one.
        switch (msg.what) {
            // 处理滚动到下一页的消息
            case 1: {
                // 执行滚动到下一页的动画
                scrollToNextPage();

                // 移除之前发送的未执行的消息，确保只有一个自动播放的消息在队列中
                handler.removeMessages(1);

                // 发送一个延迟消息，实现自动滚动的功能
                // 第一个参数是消息的标识符，用于在消息处理 Handler 中判断是哪种类型的消息
                // 第二个参数是消息延迟时间，即在 interval + duration 毫秒后执行滚动操作
                handler.sendEmptyMessageDelayed(1, interval + duration);

                break; // 跳出 switch 语句
            }
        }
    }


    /**
     * 使用静态嵌套类，并使用弱引用，定时切换图片的handler会持有宿主对象的弱引用，不会因为handler的生命周期导致宿主不能正常GC；
     */
    static class WeakHandler extends Handler {
        /**
         * Holds the layout only weakly, so queued messages do not keep a detached banner alive.
         */
        WeakReference<BannerLayout> layoutReference;

        WeakHandler(BannerLayout bannerLayout) {
            this.layoutReference = new WeakReference<BannerLayout>(bannerLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null result means the layout has been collected; the message is then dropped and
            // nothing is rescheduled.
            BannerLayout bannerLayout = layoutReference.get();
            if (bannerLayout != null) {
                bannerLayout.handleAutoPlayMessage(msg);
            }
        }
    }
}
