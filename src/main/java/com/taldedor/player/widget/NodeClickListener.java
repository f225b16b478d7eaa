/*
 * Handles a tap on a subject tree row. If the adapter has a refresh listener and the node holds a
 * Subject, a leaf opens ShopListSubjectActivity with a title and the subject id. A branch first
 * collapses every other selected sibling, so only one branch stays open per level. In every case
 * the tapped node is then toggled through the adapter that owns this listener.
 */
package com.taldedor.player.widget;

import android.content.Intent;
import android.view.View;

import com.taldedor.player.activity.ShopListSubjectActivity;
import com.taldedor.player.activity.fragment.SubjectsRefreshListener;
import com.taldedor.player.activity.fragment.SubjectsFragment;
import com.taldedor.player.data_access.structure.Subject;

import ir.ac.samt.bookreader.R;

import java.util.Collections;

public final class NodeClickListener implements View.OnClickListener {
    public final NodeTreeAdapter treeAdapter;
    public final TreeNode node;

    public NodeClickListener(NodeTreeAdapter treeAdapter, TreeNode node) {
        this.treeAdapter = treeAdapter;
        this.node = node;
    }

    @Override
    public void onClick(View view) {
        NodeTreeAdapter treeAdapter2 = treeAdapter;
        SubjectsRefreshListener listener = treeAdapter2.listener;
        if (listener != null) {
            Object data = node.data;
            SubjectsFragment fragment = listener.subjectsFragment;
            if (data instanceof Subject) {
                if (node.children.size() == 0) {
                    // a leaf subject opens its content list
                    Subject subject = (Subject) data;
                    Intent intent = new Intent(fragment.getContext(), ShopListSubjectActivity.class);
                    // When the subject's title equals the localized public_lbl_all string, its
                    // parentTitle is used as the list title instead.
                    intent.putExtra("content_list_title",
                            fragment.getString(R.string.public_lbl_all).equals(subject.title) ? subject.parentTitle
                                    : subject.title);
                    intent.putExtra("id", String.valueOf(subject.id));
                    fragment.startActivity(intent);
                } else {
                    // close the other selected siblings
                    for (Object item : Collections.unmodifiableList(node.parent.children)) {
                        TreeNode sibling = (TreeNode) item;
                        if (sibling != node && sibling.selected) {
                            // Siblings are collapsed through the fragment's treeBuilder adapter,
                            // which is not necessarily the adapter that holds this listener.
                            NodeTreeAdapter fragmentAdapter = fragment.treeBuilder;
                            if (sibling.selected) {
                                fragmentAdapter.collapseNode(sibling);
                            } else {
                                fragmentAdapter.expandNode(sibling);
                            }
                        }
                    }
                }
            }
        }

        // This runs for leaves and branches alike, and also when there is no listener. A selected
        // node is collapsed, and any other node is expanded.
        if (node.selected) {
            treeAdapter2.collapseNode(node);
        } else {
            treeAdapter2.expandNode(node);
        }
    }
}
