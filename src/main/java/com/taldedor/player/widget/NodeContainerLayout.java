/*
 * Provides a LinearLayout that keeps public references to a header RelativeLayout and an items
 * LinearLayout. Both stay null until other code assigns them.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class NodeContainerLayout extends LinearLayout {
    public LinearLayout itemsLayout;
    public RelativeLayout headerLayout;

    public NodeContainerLayout(Context context) {
        super(context);
    }
}
