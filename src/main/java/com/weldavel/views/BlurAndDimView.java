/*
 * Draws a blurred, white-tinted copy of a horizontal slice of a supplied bitmap, with a dimmed
 * strip to its left whose edge and darkness follow a 0–1 offset. showBlurred crops and blurs the
 * source, builds the three rectangles and stores the scale. setOffset then moves the shared left
 * edge and changes the dim alpha. onDraw paints bitmap, overlay and dim in that order. Until
 * showBlurred has run, setOffset and onDraw do nothing.
 */
package com.weldavel.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.weldavel.tools.StackBlur;

public class BlurAndDimView extends View{
    private int visibleRight;
    private int splitX;
    private int screenWidth;
    private int scale;
    private Bitmap blurredBitmap;

    private Paint bitmapPaint;
    private Paint dimPaint;
    private Paint overlayPaint;
    private Rect dstRect;
    private Rect dimRect;
    private Rect srcRect;

    public BlurAndDimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BlurAndDimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public BlurAndDimView(Context context) {
        this(context, null);
        init();
    }

    private void init() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        dimPaint = new Paint();

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.parseColor("#FFFFFF"));
        overlayPaint.setAlpha(128);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Integer math: on a 1080-pixel-wide screen visibleRight is 1080/5*4 = 864, and splitX
        // below becomes 216.
        visibleRight = screenWidth/5*4;

        splitX = screenWidth-visibleRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurredBitmap != null) {
            canvas.drawBitmap(blurredBitmap, srcRect, dstRect, bitmapPaint);
            // The white overlay at alpha 128 goes over the blur after it is drawn; the dim strip
            // uses the Paint default black at the alpha set by setOffset.
            canvas.drawRect(dstRect, overlayPaint);
            canvas.drawRect(dimRect, dimPaint);
        }
    }

    public void setOffset(float offset) {
        if (blurredBitmap != null) {
            // Works in blurred-bitmap pixels, then scales back up for the destination. For
            // example, view width 1080, scale 4, bitmap width 162 and offset 1 give src left 270 -
            // 162 = 108, dst and dim edge 432 and dim alpha 32.
            srcRect.left = (int) ((getWidth() / scale) - blurredBitmap.getWidth() * offset);
            dstRect.left = srcRect.left * scale;
            dimRect.right = dstRect.left;
            dimPaint.setAlpha((int) (offset * 32));
            invalidate();
        }
    }

    public void showBlurred(Bitmap sourceBitmap, int blurredScale) {
        // The source must be at least visibleRight/blurredScale pixels wide and
        // getHeight()/blurredScale tall, or createBitmap throws; with scale 4 and the 1080 example
        // the crop starts at x 54 and is 162 wide.
        Bitmap scaledBitmap = Bitmap.createBitmap(sourceBitmap,
                (splitX) / blurredScale, 0, (visibleRight-splitX) / blurredScale, getHeight() / blurredScale);
        blurredBitmap = StackBlur.blur(scaledBitmap, 10);

        srcRect = new Rect(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight());
        dstRect = new Rect(splitX, 0, getWidth(), getHeight());
        dimRect = new Rect(0, 0, splitX, getHeight());
        this.scale = blurredScale;

        invalidate();
    }

    public boolean hasBitmap() {
        return this.blurredBitmap != null;
    }

    public void clearBlur() {
        // Does not invalidate, so the last drawn frame stays until something else redraws the
        // view.
        this.blurredBitmap = null;
    }
}
