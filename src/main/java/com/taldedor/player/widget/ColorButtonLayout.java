/*
 * A LinearLayout that keeps two background drawables, both read from the cbl_ attributes and both
 * replaceable at run time. The default one is shown at start; the other is kept as an alternate.
 * Each constructor also attaches a PlayerTouchListener built with this layout and 2.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taldedor.player.activity.PlayerTouchListener;

import ir.ac.samt.bookreader.R;

public class ColorButtonLayout extends LinearLayout {
    public Drawable defaultBackground, alternateBackground;

    public ColorButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing attribute gives a null drawable, which leaves the layout with no background.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorButtonLayout, 0, 0);
        defaultBackground = a.getDrawable(R.styleable.ColorButtonLayout_cbl_defaultBackground);
        setBackground(defaultBackground);
        alternateBackground = a.getDrawable(R.styleable.ColorButtonLayout_cbl_alternateBackground);
        a.recycle();

        setBackground(defaultBackground);

        setOnTouchListener(new PlayerTouchListener(this,2));
    }

    /**
     * This changes the visible background as well as the stored default.
     */
    public final void setDefaultBackgroundResource(int id) {
        setBackgroundResource(id);
        defaultBackground = getBackground();
    }

    /**
     * setBackgroundResource is used here only to load the drawable. The previous background is put
     * back afterwards, so the visible look does not change.
     */
    public final void setAlternateBackgroundResource(int id) {
        Drawable d = getBackground();
        setBackgroundResource(id);
        alternateBackground = getBackground();
        setBackground(d);
    }

    public ColorButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same steps as the two-argument constructor; defStyle is passed only to the superclass.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorButtonLayout, 0, 0);
        defaultBackground = a.getDrawable(R.styleable.ColorButtonLayout_cbl_defaultBackground);
        setBackground(defaultBackground);
        alternateBackground = a.getDrawable(R.styleable.ColorButtonLayout_cbl_alternateBackground);
        a.recycle();

        setBackground(defaultBackground);

        setOnTouchListener(new PlayerTouchListener(this,2));
    }
}
