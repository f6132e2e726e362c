/*
 * Stand-in for the VU meter library's view (not served here): bars that move while resumed and
 * stand still after pause(); setSpeed sets how fast they move.
 */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {

    private static final int BAR_COUNT = 3;
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private final float[] heights = new float[BAR_COUNT];
    private boolean running;
    private int speed = 10;

    /**
     * This stub ignores the layout attributes, always drawing three bars in one fixed colour,
     * where the library reads such settings from them.
     */
    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1B5E20);
    }

    public void pause() {
        running = false;
    }

    public void resume(boolean animate) {
        running = true;
        invalidate();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            if (running) {
                heights[i] += (random.nextFloat() - 0.5f) * speed;
                heights[i] = Math.max(0.1f * getHeight(), Math.min(getHeight(), heights[i]));
            }
            canvas.drawRect(2 * i * barWidth, getHeight() - heights[i], (2 * i + 1) * barWidth, getHeight(), paint);
        }
        if (running) {
            postInvalidateDelayed(50);
        }
    }
}
