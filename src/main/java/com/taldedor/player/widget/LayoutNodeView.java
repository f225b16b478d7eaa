/*
 * Provides a NodeView whose child items go into a LinearLayout passed in at construction.
 * getNodeItemsView returns that same layout, so tree code can add child rows to it.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class LayoutNodeView extends NodeView {
    public final LinearLayout itemsLayout;

    public LayoutNodeView(Context context, LinearLayout linearLayout) {
        super(context);
        this.itemsLayout = linearLayout;
    }

    @Override
    public final ViewGroup getNodeItemsView() {
        return this.itemsLayout;
    }

    @Override
    public final View createNodeView(TreeNode node, Object value) {
        return null;
    }
}
