/*
 * Extends the paged view with a second scrolling mode. When getScrollMode returns 1, each
 * overridden snap and scroll method defers to the parent; otherwise init installs a Scroller
 * driven by PageScrollInterpolator. In that other mode, snapToDestination and
 * snapToPageWithVelocity both end in animateToPage, with overshoot scaled by page distance, and
 * snapToPage animates without overshoot. computeScroll then eases the scroll position toward the
 * finger while dragging. The mode is read once in init and stored in scrollMode, which every
 * override then branches on.
 */
package app.wd.launcher.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class SmoothPagedView extends PagedView
{
    private static final String TAG = SmoothPagedView.class.getSimpleName();

    private Interpolator interpolator;
    /**
     * Negative, since ln 0.75 < 0; in computeScroll an elapsed 0.016 s gives exp(0.016 /
     * SCROLL_DECAY) = 0.75.
     */
    private static final float SCROLL_DECAY = (float) (0.016 / Math.log(0.75));

    private float scrollDuration;
    private float durationRatio;
    int scrollMode;

    public SmoothPagedView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        usePagingTouchSlop = false;
        deferScrollUpdate = scrollMode != 1;
    }

    public int getScrollMode()
    {
        // Subclasses override this; only the value 0 makes init install the interpolating
        // Scroller.
        return 1;
    }

    @Override
    protected void init()
    {
        super.init();
        scrollMode = getScrollMode();
        if (scrollMode == 0)
        {
            scrollDuration = 2500F;
            durationRatio = 0.4F;
            interpolator = new PageScrollInterpolator();
            scroller = new Scroller(getContext(), interpolator);
        }
    }

    @Override
    protected void snapToDestination()
    {
        if (scrollMode == 1)
            super.snapToDestination();
        else
            snapToPageWithVelocity(getPageNearestToCenterOfScreen(), 0);
    }

    @Override
    protected void snapToPageWithVelocity(int pageNo, int velocity)
    {
        if (scrollMode == 1)
            super.snapToPageWithVelocity(pageNo, velocity);
        else
            animateToPage(pageNo, 0, true);
    }

    private void animateToPage(int pageNo, int velocity, boolean scale)
    {
        pageNo = Math.max(0, Math.min(pageNo, getChildCount() - 1));
        // At least 1, so a snap back to the current page still gets the duration and tension of a
        // one-page move.
        int pageDelta = Math.max(1, Math.abs(pageNo - currentPage));
        int newX = getChildOffset(pageNo);
        final int delta = newX - unboundedScrollX;
        final int startDuration = 100;
        // Example: moving from page 0 to page 2 gives pageDelta 2 and 300 ms; with the zero
        // velocity passed by this class's callers a further 100 ms is added below, for 400 ms.
        int duration =  (pageDelta + 1) * startDuration;
        if (!scroller.isFinished())
            scroller.abortAnimation();
        // scale true divides the overshoot tension by the page count, e.g. 1.3 / 2 = 0.65; false
        // sets zero tension, which is a plain cubic ease-out.
        if (scale)
            ((PageScrollInterpolator)interpolator).setDistance(pageDelta);
        else
            ((PageScrollInterpolator)interpolator).resetTension();
        velocity = Math.abs(velocity);
        if (velocity > 0)
        {
            duration += (duration / (velocity / scrollDuration)) * durationRatio;
        } else
        {
            duration += startDuration;
        }
        scrollToPage(pageNo, delta, duration);
    }

    @Override
    public void snapToPage(int pageNo)
    {
        if (scrollMode == 1)
            super.snapToPage(pageNo);
        else
            animateToPage(pageNo, 0, false);
    }

    @Override
    public void computeScroll()
    {
        if (scrollMode == 1)
        {
            super.computeScroll();
            return;
        }
        // Easing runs only when no scroller animation is being computed and touchState is 1.
        if (computeScrollHelper() || touchState != 1)
            return;
        // Exponentially ease the scroll position towards the touch position
        float now = (float)System.nanoTime() / 1000000000F;
        float e = (float)Math.exp((now - smoothingTime) / SCROLL_DECAY);
        float dx = touchX - unboundedScrollX;
        // With e = 0.75 after 16 ms, the view covers three quarters of the remaining gap to touchX
        // in this frame.
        scrollTo(Math.round(dx * e + (float)unboundedScrollX), getScrollY());
        smoothingTime = now;
        // Keep requesting frames until the gap to the touch position is within one pixel.
        if (dx > 1.0F || dx < -1F)
            invalidate();
    }

    public static class PageScrollInterpolator
        implements Interpolator
    {

        private float tension;

        public void setDistance(int distance)
        {
            tension = distance <= 0 ? 1.3F : 1.3F / (float)distance;
        }

        public void resetTension()
        {
            tension = 0.0F;
        }

        @Override
        public float getInterpolation(float t)
        {
            t -= 1.0F;
            return ((tension + 1.0F) * t + tension) * (t * t) + 1.0F;
        }

        public PageScrollInterpolator()
        {
            tension = 1.3F;
        }
    }

}
