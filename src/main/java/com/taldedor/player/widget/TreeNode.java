/*
 * Represents a tree node that wraps a Subject, with parent and child links, a selected flag and
 * the NodeView that shows it. setView also links that view back to this node.
 */
package com.taldedor.player.widget;

import com.taldedor.player.data_access.structure.Subject;

import java.util.ArrayList;

public final class TreeNode {
    public final Object data;
    public TreeNode parent;
    public NodeView view;
    public boolean selected;

    public final ArrayList children = new ArrayList();

    public TreeNode(Subject subject) {
        this.data = subject;
    }

    public final void setView(NodeView view) {
        this.view = view;
        if (view != null) {
            view.mNode = this;
        }
    }
}
