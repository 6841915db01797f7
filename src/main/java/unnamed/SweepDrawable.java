/*
 * Draws a child background clipped to a pie- or ring-shaped sector whose sweep grows with the
 * drawable's level. The pivot, which is either absolute or a fraction of the bounds, the angles,
 * the radius and an optional rounded ring width come from the constructor, the setters or XML
 * attributes. The child comes from an "image" attribute or a nested element. Level and bounds
 * changes are passed on to the child and rebuild the clip path, and draw applies that path before
 * drawing the child with smoothing turned on.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SweepDrawable extends ElementBackground implements Cloneable {
    private PointF pivot = new PointF();
    /**
     * Index 0 is x and index 1 is y; true means the matching pivot coordinate is a fraction of the
     * bounds size, not a pixel value.
     */
    private boolean pivotIsPercent[] = new boolean[2];
    private float fromDegrees;
    private float toDegrees;
    private ElementBackground image;
    private DrawFilter drawFilter;
    private float radius;
    private float ringWidth;
    private Path path = new Path();
    private boolean roundedCorners;

    public SweepDrawable(ElementBackground image, float x, boolean xPer, float y, boolean yPer, float fromDegrees, float toDegrees) {
        this.image = image;
        setPivot(x, xPer, y, yPer);
        setAngles(fromDegrees, toDegrees);
        // Adds anti-aliasing and bitmap filtering while the child draws, so the clipped edge and
        // any scaled bitmap are smoothed.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public SweepDrawable() {
        this(null, 0f, false, 0f, false, 0f, 0f);
    }

    @Override
    public void inflate(UIElementHost host, XmlPullParser parser, AttributeSet attrs) throws IOException, XmlPullParserException {
        final int attrCount = attrs.getAttributeCount();
        for (int index = 0; index < attrCount; ++index) {
            final String name = attrs.getAttributeName(index);
            final String value = attrs.getAttributeValue(index);
            if (name.equals("image")) {
                image = host.loadElement(value);
            } else if (name.equals("fromDegrees")) {
                fromDegrees = Float.parseFloat(value);
            } else if (name.equals("toDegrees")) {
                toDegrees = Float.parseFloat(value);
            } else if (name.equals("pivotX")) {
                if (value.endsWith("%")) {
                    pivotIsPercent[0] = true;
                    // "50%" drops the sign and divides by 100, giving 0.5, which updatePath later
                    // multiplies by the bounds width.
                    pivot.x = Float.parseFloat(value.substring(0, value.length() - 1)) / 100;
                } else {
                    pivotIsPercent[0] = false;
                    pivot.x = Float.parseFloat(value);
                }
            } else if (name.equals("pivotY")) {
                if (value.endsWith("%")) {
                    pivotIsPercent[1] = true;
                    pivot.y = Float.parseFloat(value.substring(0, value.length() - 1)) / 100;
                } else {
                    pivotIsPercent[1] = false;
                    pivot.y = Float.parseFloat(value);
                }
            } else if (name.equals("ringWidth")) {
                ringWidth = DimenUtils2.parseDimension(value.toString(), host.getContext().getResources().getDisplayMetrics());
            } else if (name.equals("radius")) {
                radius = DimenUtils2.parseDimension(value.toString(), host.getContext().getResources().getDisplayMetrics());
            } else if (name.equals("isRoundedCorners")) {
                // Only the exact text "true" sets the flag; any other value leaves the earlier
                // value, false by default.
                if (value.equals("true")) roundedCorners = true;
            }
        }
        final int depth = parser.getDepth();
        int type;
        // Walks nested elements until the end tag at this element's depth. Each start tag replaces
        // image, so the last child wins, and a child that fails to inflate leaves image null.
        while (((type = parser.next()) != XmlPullParser.END_DOCUMENT) && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (type == XmlPullParser.START_TAG) {
                if ((image = ElementBackground.inflateChild(host, parser, attrs)) == null) {
                    Log.w(TAG, "Bad element under <sweep>: " + parser.getName());
                }
            }
        }
        if (image == null) Log.w(TAG, "No image specified for <sweep>");
        // Rebuilds the child level, bounds and clip path from the values just parsed.
        onLevelChange(getLevel());
    }

    public void setPivot(float x, boolean xIsPercent, float y, boolean yIsPercent) {
        pivot.set(x, y);
        pivotIsPercent[0] = xIsPercent;
        pivotIsPercent[1] = yIsPercent;
        invalidateSelf();
    }

    public void setAngles(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The clip is undone by restoring the saved count, and the previous draw filter is put
        // back separately, so nothing leaks into later drawing on this canvas.
        final int save = canvas.save();
        final DrawFilter previousFilter = canvas.getDrawFilter();
        canvas.clipPath(path);
        canvas.setDrawFilter(drawFilter);
        if (image != null) image.draw(canvas);
        canvas.setDrawFilter(previousFilter);
        canvas.restoreToCount(save);
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (image != null) image.setLevel(level);
        // Reapplies the current bounds so the child is laid out again, then rebuilds the path for
        // the new sweep.
        onBoundsChange(bounds);
        updatePath();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (image != null) image.setBounds(bounds);
        updatePath();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size when there is no child.
        return image != null ? image.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return image != null ? image.getIntrinsicHeight() : -1;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private void updatePath() {
        if (!roundedCorners) {
            // Without rounded corners the ring width is forced to zero. The cap arcs then shrink
            // to points and the shape becomes a plain pie slice from the pivot.
            ringWidth = 0;
        }
        // Level scales the end angle: toDegrees 360 at level 5000 gives 360 × 5000 / 10000 = 180
        // degrees, measured from fromDegrees. fromDegrees is not subtracted.
        float sweep = (toDegrees * level / 10000f);
        float x, y;
        if (!pivotIsPercent[0]) {
            x = pivot.x;
        } else {
            // A fractional pivot of 0.5 with a bounds width of 200 gives x = 100.
            x = pivot.x * bounds.width();
        }
        if (!pivotIsPercent[1]) {
            y = pivot.y;
        } else {
            y = pivot.y * bounds.height();
        }

        RectF rect = new RectF(x - radius, y - radius, x + radius, y + radius);

        path.reset();
        // Starts at the pivot and runs a straight edge out to the inner ring edge at the start
        // angle.
        path.moveTo(x, y);
        float px = (float) (x + ((radius - ringWidth) * Math.cos(Math.toRadians(fromDegrees))));
        float py = (float) (y + ((radius - ringWidth) * Math.sin(Math.toRadians(fromDegrees))));
        path.lineTo(px, py);

        px = (float) (x + ((radius - ringWidth / 2) * Math.cos(Math.toRadians(fromDegrees))));
        py = (float) (y + ((radius - ringWidth / 2) * Math.sin(Math.toRadians(fromDegrees))));
        RectF cap = new RectF(px - ringWidth / 2, py - ringWidth / 2, px
                + ringWidth / 2, py + ringWidth / 2);
        // A half circle, ringWidth across, centred midway through the ring thickness, rounds off
        // the start of the ring.
        path.arcTo(cap, fromDegrees - 180, 180);

        // Outer edge: the arc of the full radius across the level-scaled sweep.
        path.arcTo(rect, fromDegrees, sweep);

        px = (float) (x + ((radius - ringWidth / 2) * Math.cos(Math.toRadians(fromDegrees + sweep))));
        py = (float) (y + ((radius - ringWidth / 2) * Math.sin(Math.toRadians(fromDegrees + sweep))));
        cap = new RectF(px - ringWidth / 2, py - ringWidth / 2, px
                + ringWidth / 2, py + ringWidth / 2);
        // Rounds off the end of the ring the same way; close draws the line back to the pivot.
        path.arcTo(cap, fromDegrees + sweep, 180);
        path.close();
        invalidateSelf();
    }
}
