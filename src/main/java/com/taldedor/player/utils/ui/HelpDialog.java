package com.taldedor.player.utils.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A help text laid over a whole screen on a dimmed background. It is open while it holds its
 * background and text (more than one child); a tap or hide() closes it. show(false) opens it only
 * on the screen's first visit, show(true) always.
 */
public class HelpDialog extends FrameLayout implements View.OnClickListener {
    public final Activity activity;
    public String helpText = "";

    public HelpDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setOnClickListener(this);
        // Closed, it must let touches through to the screen below.
        setClickable(false);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHelpText(String text) {
        helpText = text;
    }

    public void show(boolean always) {
        SharedPreferences prefs = activity.getSharedPreferences("help", Activity.MODE_PRIVATE);
        String key = activity.getClass().getName();
        if (!always && prefs.getBoolean(key, false))
            return;
        prefs.edit().putBoolean(key, true).apply();
        removeAllViews();
        View background = new View(activity);
        background.setBackgroundColor(Color.argb(180, 0, 0, 0));
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView text = new TextView(activity);
        text.setText(helpText);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void hide() {
        removeAllViews();
        setClickable(false);
    }

    @Override
    public void onClick(View view) {
        hide();
    }
}
