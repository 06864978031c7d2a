/*
 * Draws one dot per page, centred in a row, and colours the current page's dot. It follows a
 * ViewPager through a single listener object, which updates the current index and redraws on each
 * page selection, then passes scrolls and selections on to an optional listener. setViewPager
 * moves that listener to a new pager and starts again at the first dot.
 */
package com.elnoren.gift.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.elnoren.gift.R;

/** A row of dots, one per page of its pager, the current one marked; passes the pager's page changes on. */
public class ViewPagerIndicator extends View {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotColor;
    private final int currentColor;
    private final float radius;
    private int pageCount;
    private int current;
    private ViewPager pager;
    private OnPageChangeListener listener;

    /**
     * Kept as a field so the same object can be removed from the old pager in setViewPager.
     */
    private final ViewPager.SimpleOnPageChangeListener pagerListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            current = position;
            invalidate();
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }
    };

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotColor = context.getResources().getColor(R.color.gift_indicator);
        currentColor = context.getResources().getColor(R.color.gift_indicator_current);
        radius = context.getResources().getDimension(R.dimen.gift_indicator_radius);
    }

    public void setOnSelectedPageListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Follows this pager, which shows pageCount pages from the first. */
    public void setViewPager(ViewPager viewPager, int pageCount) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pagerListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pagerListener);
        this.pageCount = pageCount;
        // Starts at dot 0 whatever page the pager shows; the dot moves only after the next
        // selection.
        current = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres are three radii apart, which leaves one radius of space between dots.
        float gap = radius * 3;
        // x is the first centre, chosen so the row is centred: width 300, radius 5 and 3 pages
        // give gap 15 and x 135, so the centres fall at 135, 150 and 165. With 0 pages nothing is
        // drawn.
        float x = (getWidth() - gap * (pageCount - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == current ? currentColor : dotColor);
            canvas.drawCircle(x + i * gap, y, radius, paint);
        }
    }
}
