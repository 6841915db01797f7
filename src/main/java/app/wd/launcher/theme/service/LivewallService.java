/*
 * Supplies a wallpaper engine that decodes the bundled wallpaper drawable, scales it once to the
 * window size and paints it at the top-left corner. Drawing happens when the wallpaper becomes
 * visible, so the image stays fixed on screen. The engine keeps the scaled bitmap for its whole
 * life, recycles it in onDestroy, and rebuilds it inside drawFrame if it is null.
 */
package app.wd.launcher.theme.service;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.wd.launcher.R;
import app.wd.launcher.theme.common.utils.DimenUtils;

import unnamed.BitmapDecoder;

/**
 * Live wallpaper that draws the bundled wallpaper image scaled to the window size.
 */
public class LivewallService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new MyEngine();
    }

    class MyEngine extends Engine {

        private Paint mPaint = new Paint();

        private boolean mVisible;

        Handler mHandler = new Handler();

        Bitmap desk_bg;

        /**
         * Only the scaled copy is kept, so the full-size decode is passed to
         * BitmapDecoder.recycleBitmap once scaling is done.
         */
        public MyEngine() {
            Resources res = getApplicationContext().getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.wallpaper);
            desk_bg = BitmapDecoder.scaleBitmap(bitmap, DimenUtils.getWindowWidth(),
                    DimenUtils.getWindowHeight(), false);
            BitmapDecoder.recycleBitmap(bitmap);

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            mPaint.setColor(0xffffffff);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(2);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStyle(Paint.Style.STROKE);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Any queued redraw is dropped before the bitmap is recycled, so no later drawFrame
            // touches the recycled image.
            mHandler.removeCallbacks(drawTarget);
            if (desk_bg != null && !desk_bg.isRecycled()) {
                desk_bg.recycle();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // A frame is drawn only on becoming visible; hiding cancels any queued redraw instead
            // of drawing.
            mVisible = visible;
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(drawTarget);
            }
        }

        /**
         * Left empty because the image is window-sized and drawn at 0,0, so page scrolling does
         * not move it.
         */
        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        }

        private void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();

            Canvas c = null;
            try {
                // lockCanvas can return null while the surface is not ready, in which case the
                // frame is skipped.
                c = holder.lockCanvas();
                if (c != null) {
                    c.save();

                    // Covers the case where scaling in the constructor gave null, so each draw
                    // tries once more to build the image.
                    if (desk_bg == null) {
                        Resources res = getApplicationContext().getResources();
                        Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.wallpaper);
                        desk_bg = BitmapDecoder.scaleBitmap(bitmap, DimenUtils.getWindowWidth(),
                                DimenUtils.getWindowHeight(), false);
                    }
                    if (desk_bg != null) {
                        c.drawBitmap(desk_bg, 0, 0, mPaint);
                    }

                    c.restore();
                }
            } finally {
                // Unlocking in finally releases the surface even if drawing throws, as long as the
                // lock succeeded.
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
            mHandler.removeCallbacks(drawTarget);
        }

        private final Runnable drawTarget = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
    }
}
