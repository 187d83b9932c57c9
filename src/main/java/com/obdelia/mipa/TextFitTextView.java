/*
 * TextView that, when fitting is turned on, shrinks its text after each draw until the last line
 * fits the view height or the size falls below 8 px.
 */
package com.obdelia.mipa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextFitTextView extends TextView {

    boolean fitToBox = false;

    public TextFitTextView(Context context) {
        super(context);
    }

    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFitTextToBox(Boolean b) {
        fitToBox = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (fitToBox) {
            shrinkTextToFit();
        }
    }

    /**
     * getLineBounds returns the baseline y of a line, so the last line's baseline is compared with
     * the view height. Each step cuts 2 px and checks again at once; for example, 20 px shrinks to
     * 18, 16 and so on. Because the test is at least 8 before cutting, the smallest size reached
     * from 8 is 6.
     */
    protected void shrinkTextToFit() {
        int viewHeight = this.getHeight();
        int lines = this.getLineCount();
        Rect bound = new Rect();
        this.getLineBounds(0, bound);
        int theight = this.getLineBounds(lines - 1, bound);
        float textSize = this.getTextSize();
        if (theight > viewHeight && textSize >= 8) {
            // getTextSize() is in pixels, so the new size must be set in pixels too
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 2);
            shrinkTextToFit();
        }
    }
}
