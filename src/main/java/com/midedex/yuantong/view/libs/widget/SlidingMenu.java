package com.midedex.yuantong.view.libs.widget;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu. It takes the activity's content (or its whole window) into an "above" layer and
 * keeps the menu in a "behind" layer under it; showing the menu slides the above layer aside so
 * that the menu shows, leaving the behind offset of the content in view.
 */
public class SlidingMenu extends FrameLayout {

    /** The menu opens from the left edge. */
    public static final int LEFT = 0;

    /** A swipe opens the menu only when it starts near the edge. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A swipe anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Only showMenu opens the menu. */
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity takes the whole window, title bar included. */
    public static final int SLIDING_WINDOW = 0;
    /** attachToActivity takes only the content view. */
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_MILLIS = 250;

    private FrameLayout behind;
    private FrameLayout above;
    private View menu;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset = 0;
    private boolean menuShowing = false;

    private int touchSlop;
    private int marginWidth;
    private float downX;
    private float downY;
    /** Set when a touch starts on the content strip while the menu shows; its release closes it. */
    private boolean closeOnUp = false;

    public SlidingMenu(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        marginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());

        behind = new FrameLayout(activity);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        above = new FrameLayout(activity);
        // Clickable, so touches on empty parts of the content never reach the menu beneath.
        above.setClickable(true);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateBehindLayout();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /**
     * Inflates the layout into the behind layer, replacing any menu set before.
     */
    public void setMenu(int layoutRes) {
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, behind, false);
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    /**
     * The width of content that stays in view while the menu shows, from a dimension resource.
     */
    public void setBehindOffsetRes(int dimenRes) {
        behindOffset = getResources().getDimensionPixelSize(dimenRes);
        updateBehindLayout();
    }

    private void updateBehindLayout() {
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        // The menu is as wide as the screen less the offset, on the side it opens from.
        params.leftMargin = mode == LEFT ? 0 : behindOffset;
        params.rightMargin = mode == LEFT ? behindOffset : 0;
        behind.setLayoutParams(params);
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or the window's top view (SLIDING_WINDOW)
     * into the above layer and puts this menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = parent.getChildAt(0);
        parent.removeView(content);
        above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The above layer takes the window background so that the menu does not show through.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        if (background != 0) {
            above.setBackgroundResource(background);
        } else {
            above.setBackgroundColor(Color.WHITE);
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        int distance = getWidth() - behindOffset;
        above.animate().cancel();
        above.animate().translationX(mode == LEFT ? distance : -distance).setDuration(ANIMATION_MILLIS).start();
    }

    public void showContent() {
        menuShowing = false;
        above.animate().cancel();
        above.animate().translationX(0).setDuration(ANIMATION_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!menuShowing) {
                    behind.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
    }

    /** Whether x lies on the part of the content that stays in view while the menu shows. */
    private boolean isOnContent(float x) {
        return mode == LEFT ? x >= getWidth() - behindOffset : x <= behindOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                closeOnUp = menuShowing && isOnContent(downX);
                // While the menu shows, the content strip takes no touches of its own.
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                if (!menuShowing && canSwipeOpen()) {
                    float dx = (ev.getX() - downX) * (mode == LEFT ? 1 : -1);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop && dx > dy) {
                        showMenu();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean canSwipeOpen() {
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (touchModeAbove == TOUCHMODE_MARGIN) {
            return mode == LEFT ? downX <= marginWidth : downX >= getWidth() - marginWidth;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && closeOnUp) {
            closeOnUp = false;
            showContent();
        }
        return true;
    }
}
