/*
 * Turns a TreeNode hierarchy into nested views and keeps each node's expanded state in its
 * selected flag: build and expandNode rebuild a node's child rows, addNode attaches each child's
 * view and re-expands selected ones, and collapseNode only hides the rows.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taldedor.player.activity.fragment.SubjectsRefreshListener;

/**
 * Shows a tree of nodes as nested rows: build adds the rows of the root's children into the
 * root's view; tapping a row (NodeClickListener) expands or collapses it. Row views are made by
 * viewHolderClass, a NodeView subclass with a (Context) constructor.
 */
public final class NodeTreeAdapter {
    public Context context;
    public Class viewHolderClass;
    public int style;
    public SubjectsRefreshListener listener;

    public void build(TreeNode root) {
        // The root must already have its view, since only children get one made here.
        ViewGroup items = root.view.getNodeItemsView();
        items.removeAllViews();
        for (Object child : root.children)
            addNode(items, (TreeNode) child);
        items.setVisibility(View.VISIBLE);
        root.selected = true;
    }

    private void addNode(ViewGroup container, TreeNode node) {
        NodeView holder = node.view;
        if (holder == null) {
            try {
                // Row views are made on first use, through viewHolderClass's public (Context)
                // constructor; any failure becomes a RuntimeException.
                holder = (NodeView) viewHolderClass.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new RuntimeException("Could not create the row view of a tree node", e);
            }
            node.setView(holder);
        }
        View view = holder.getView();
        // A view with a parent cannot be added again, so a row kept from an earlier rebuild is
        // detached first.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        ((NodeContainerLayout) view).headerLayout.setOnClickListener(new NodeClickListener(this, node));
        if (node.selected)
            expandNode(node);
    }

    public void expandNode(TreeNode node) {
        node.selected = true;
        NodeView holder = node.view;
        ViewGroup items = holder.getNodeItemsView();
        // Clearing first keeps repeated expansion from adding rows twice.
        items.removeAllViews();
        for (Object child : node.children)
            addNode(items, (TreeNode) child);
        items.setVisibility(View.VISIBLE);
        holder.toggle(true);
    }

    public void collapseNode(TreeNode node) {
        node.selected = false;
        NodeView holder = node.view;
        holder.getNodeItemsView().setVisibility(View.GONE);
        holder.toggle(false);
    }
}
