/*
 * Draws one bitmap into its bounds, either stretched or tiled through a bitmap shader. inflate
 * reads the image and the two tile modes from XML attributes, rejects a missing image, and then
 * builds the shader that draw relies on. When neither tile mode is set, draw scales the bitmap to
 * fill the bounds instead.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TiledBitmapElement extends ElementBackground implements Cloneable {
    
    private Bitmap bitmap;
    /**
     * Null means the axis was not given; if only one axis is set, updateShader treats the other as
     * CLAMP.
     */
    private Shader.TileMode tileModeX, tileModeY;
    private Paint paint = new Paint(6);
    
    public TiledBitmapElement(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    
    public TiledBitmapElement() {
        this((Bitmap)null);
    }
    
    @Override
    public void inflate(UIElementHost host, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException {
        int count = attrs.getAttributeCount();
        for (int i = 0;i < count;i++) {
            String name = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if (name.equals("image")) {
                bitmap = host.loadBitmap(value);
            } else if (name.equals("tileModeX")) {
                if ("repeat".equals(value)) {
                    tileModeX = Shader.TileMode.REPEAT;
                } else if ("mirror".equals(value)) {
                    tileModeX = Shader.TileMode.MIRROR;
                } else if ("clamp".equals(value)) {
                    tileModeX = Shader.TileMode.CLAMP;
                }
            } else if (name.equals("tileModeY")) {
                if ("repeat".equals(value)) {
                    tileModeY = Shader.TileMode.REPEAT;
                } else if ("mirror".equals(value)) {
                    tileModeY = Shader.TileMode.MIRROR;
                } else if ("clamp".equals(value)) {
                    tileModeY = Shader.TileMode.CLAMP;
                }
            }
        }
        // Checked after the whole loop, so the image attribute may appear in any position; a load
        // that yields null also fails here.
        if (bitmap == null) {
            throw new XmlPullParserException(parser.getPositionDescription()
                                             + ": <bitmap> requires a valid image attribute");
        }
        updateShader();
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Must match the test in updateShader: the rect is filled by the paint's shader, and tile
        // modes are only set by inflate, which then builds that shader.
        if (tileModeX != null || tileModeY != null) {
            canvas.drawRect(bounds, paint);
        } else {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }
    
    @Override
    public int getIntrinsicWidth() {
        // Minus one reports no intrinsic size when no bitmap has been set.
        return bitmap != null ? bitmap.getWidth() : -1;
    }
    
    @Override
    public int getIntrinsicHeight() {
        return bitmap != null ? bitmap.getHeight() : -1;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    private void updateShader() {
        if (tileModeX != null || tileModeY != null) {
            paint.setShader(new BitmapShader(bitmap, tileModeX == null ? Shader.TileMode.CLAMP : tileModeX, tileModeY == null ? Shader.TileMode.CLAMP
                            : tileModeY));
        } else {
            paint.setShader(null);
        }
    }
}
