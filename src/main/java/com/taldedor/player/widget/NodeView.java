package com.taldedor.player.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Builds the view of one tree node: a header row made by createNodeView, above a list that holds
 * the rows of the node's children while it is expanded.
 */
public abstract class NodeView {
    public final Context context;
    public TreeNode mNode;
    public View mView;

    public NodeView(Context context) {
        this.context = context;
    }

    /** The node's view, built on first use. */
    public View getView() {
        if (mView != null)
            return mView;
        NodeContainerLayout container = new NodeContainerLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.headerLayout = new RelativeLayout(context);
        View header = createNodeView(mNode, mNode.data);
        if (header != null)
            container.headerLayout.addView(header, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(container.headerLayout);
        container.itemsLayout = new LinearLayout(context);
        container.itemsLayout.setOrientation(LinearLayout.VERTICAL);
        container.itemsLayout.setVisibility(View.GONE);
        container.addView(container.itemsLayout);
        mView = container;
        return mView;
    }

    /** Where the rows of the children go. */
    public ViewGroup getNodeItemsView() {
        return ((NodeContainerLayout) getView()).itemsLayout;
    }

    public abstract View createNodeView(TreeNode node, Object value);

    /** Shows the node as expanded (true) or collapsed. */
    public void toggle(boolean active) {
    }
}
