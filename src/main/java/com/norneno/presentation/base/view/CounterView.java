/*
 * Builds its three children in code: two glyph buttons in the theme's accent colour at a fixed
 * square size, with the count between them, all centred vertically. The count has no bounds and
 * starts at 0. A tap never changes it; only setCount does, so the listener and the enable flags
 * are the only link between the buttons and the number.
 */
package com.norneno.presentation.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui.helpers.ContextUtilsKt;

/**
 * A quantity control: a minus button, the count and a plus button.
 * <p>
 * The buttons only report taps to the listener; the owner decides the new count and sets it back
 * with {@link #setCount(int)}, and enables or disables each button for its limits.
 */
public class CounterView extends LinearLayout {

    public interface CounterListener {
        void onDecrement();

        void onIncrement();
    }

    /**
     * Alpha for a disabled button, so the button fades but keeps its place in the row.
     */
    private static final float DISABLED_ALPHA = 0.3f;
    /**
     * Sizes are in dp and are turned into pixels for the current screen when the view is built;
     * the minimum width keeps the count column from narrowing for short numbers.
     */
    private static final int BUTTON_SIZE_DP = 36;
    private static final int COUNT_MIN_WIDTH_DP = 32;

    private final TextView decrementView;
    private final TextView countView;
    private final TextView incrementView;

    private int count;
    @Nullable
    private CounterListener listener;

    public CounterView(Context context) {
        this(context, null);
    }

    public CounterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CounterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int accent = ContextUtilsKt.getAccentColor(context);
        int buttonSize = ContextUtilsKt.dpToPx(context, BUTTON_SIZE_DP);

        decrementView = createButton(context, "\u2212", accent);
        countView = new TextView(context);
        countView.setGravity(Gravity.CENTER);
        countView.setMinWidth(ContextUtilsKt.dpToPx(context, COUNT_MIN_WIDTH_DP));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        incrementView = createButton(context, "+", accent);

        addView(decrementView, new LayoutParams(buttonSize, buttonSize));
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(incrementView, new LayoutParams(buttonSize, buttonSize));

        // The listener is read on each tap, so it may be set or replaced at any time; with no
        // listener set, a tap does nothing.
        decrementView.setOnClickListener(v -> {
            if (listener != null) listener.onDecrement();
        });
        incrementView.setOnClickListener(v -> {
            if (listener != null) listener.onIncrement();
        });
        // Shows 0 at once, so the count text is never blank before the owner sets a value.
        setCount(0);
    }

    private static TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        button.setTextColor(color);
        button.setClickable(true);
        button.setFocusable(true);
        TypedValue outValue = new TypedValue();
        // Uses the theme's borderless ripple where the theme defines one; otherwise the button has
        // no pressed background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)) {
            button.setBackgroundResource(outValue.resourceId);
        }
        return button;
    }

    @Nullable
    public CounterListener getListener() {
        return listener;
    }

    public void setListener(@Nullable CounterListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return count;
    }

    /**
     * Only stores and shows the value; the listener is not called, so an owner may set the count
     * from onIncrement or onDecrement without looping.
     */
    public void setCount(int count) {
        this.count = count;
        countView.setText(String.valueOf(count));
    }

    public void setIncrementEnabled(boolean enabled) {
        setButtonEnabled(incrementView, enabled);
    }

    public void setDecrementEnabled(boolean enabled) {
        setButtonEnabled(decrementView, enabled);
    }

    private static void setButtonEnabled(View button, boolean enabled) {
        // A disabled view delivers no clicks, so the listener stops hearing from this button until
        // it is enabled again.
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
