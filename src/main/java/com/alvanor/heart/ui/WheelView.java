package com.alvanor.heart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items; the item in the middle is the picked one. A drag moves the items,
 * a quick swipe throws them five rows further, and on release the nearest item is scrolled to the
 * middle and reported to the listener's onPicked (off the main thread).
 */
public class WheelView extends View {

    int itemHeight;
    int viewHeight;
    int viewWidth;
    float textSize;
    float selectedTextSize;
    int textColor = Color.GRAY;
    int selectedTextColor = Color.BLACK;
    List<WheelItem> items = new ArrayList<WheelItem>();
    /** Redraws the wheel on message 1; the scroll tasks send it from their threads. */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                invalidate();
            }
        }
    };
    OnPickerChangeListener listener;

    private float downY;
    private long downTime;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) dp(40);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Top of the item that stands in the middle. */
    private int centerTop() {
        // For example, a height of 400 with itemHeight 80 gives 200 - 40 = 160.
        return viewHeight / 2 - itemHeight / 2;
    }

    /** Shows the texts, the first one in the middle. */
    public void setData(ArrayList<String> data) {
        items.clear();
        for (int i = 0; i < data.size(); i++) {
            WheelItem item = new WheelItem(this);
            item.index = i;
            item.text = data.get(i);
            items.add(item);
        }
        setDefault(0);
    }

    /** Puts the item at index in the middle without telling the listener. */
    public void setDefault(int index) {
        for (WheelItem item : items) {
            // Items sit one itemHeight apart, with the chosen one at centerTop. With index 2,
            // itemHeight 80 and centerTop 160, item 0's top is 0.
            item.top = (item.index - index) * itemHeight + centerTop();
            item.offset = 0;
        }
        invalidate();
    }

    public void setOnSelectListener(OnPickerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old centre must be read before the size fields change. Shifting every top by the
        // difference keeps the picked item in the middle.
        int oldTop = centerTop();
        viewWidth = w;
        viewHeight = h;
        for (WheelItem item : items) {
            item.top += centerTop() - oldTop;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is five rows unless the parent fixes or caps it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * 5, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (WheelItem item : items) {
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The distance is measured from the press; on DOWN it is stale and unused.
        int distance = (int) (event.getY() - downY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                moveItems(distance);
                break;
            case MotionEvent.ACTION_UP:
                // A swipe of more than two rows within 200 ms is thrown on; anything else stops
                // where it was let go.
                if (event.getEventTime() - downTime < 200 && Math.abs(distance) > itemHeight * 2) {
                    new Thread(new WheelScrollTask(this, distance)).start();
                } else {
                    // The items must rest at their new tops before the one nearest the middle is
                    // measured.
                    finishMove(distance);
                    updateSelection();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Shows every item moved by distance from where it rests. */
    void moveItems(int distance) {
        for (WheelItem item : items) {
            item.setOffset(distance);
        }
        // Going through the main-thread handler lets scroll threads call this.
        handler.sendEmptyMessage(1);
    }

    /** Lets every item rest moved by distance. */
    void finishMove(int distance) {
        for (WheelItem item : items) {
            item.scrollBy(distance);
        }
        handler.sendEmptyMessage(1);
    }

    /** Scrolls the item nearest to the middle into it, on a new thread that then reports it. */
    void updateSelection() {
        if (items.isEmpty()) {
            return;
        }
        WheelItem nearest = items.get(0);
        for (WheelItem item : items) {
            // The strict comparison keeps the earlier item when two are equally near.
            if (Math.abs(item.getDistanceToCenter()) < Math.abs(nearest.getDistanceToCenter())) {
                nearest = item;
            }
        }
        // The distance is cut to whole pixels.
        new Thread(new WheelAutoScrollTask(this, (int) nearest.getDistanceToCenter())).start();
    }
}
