/*
 * Checks TextFitTextView in a fixed 200 x 60 px box with three lines of 40 px text. With fitting
 * off the size stays at 40, and with setFitTextToBox(true) the text shrinks until the last line
 * fits.
 */
package com.obdelia.mipa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFitTextViewTest {

    /** Lays the view out in a 200 x 60 px box and draws it, as often as a screen would redraw. */
    private static float drawInBox(TextFitTextView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888));
        // Twenty rounds give a view that shrinks a little on each draw time to settle, and the
        // size is read after the last round.
        for (int frame = 0; frame < 20; frame++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 200, 60);
            view.draw(canvas);
        }
        return view.getTextSize();
    }

    @Test
    public void withFitToBoxAnOverflowingTextShrinksInTwoPixelStepsUntilItsLastLineFits() {
        TextFitTextView view = new TextFitTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setText("Now playing\nArtist\nSong title");
        assertEquals(40, drawInBox(view), 0);
        view.setFitTextToBox(true);
        float size = drawInBox(view);
        // From 40 px, any whole number of 2 px steps is allowed: 34 after three steps passes, 35
        // would not.
        assertTrue(size < 40 && (40 - size) % 2 == 0);
        // getLineBounds returns the last line's baseline, which must not fall below the box's 60
        // px bottom.
        assertTrue(view.getLineBounds(view.getLineCount() - 1, null) <= 60);
    }
}
