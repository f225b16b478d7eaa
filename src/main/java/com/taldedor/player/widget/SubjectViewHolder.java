/*
 * Builds the row view for one Subject node of a tree. It inflates row_subjects, shows the title,
 * and styles the row by the node's depth through background shade, side padding, font size and row
 * height. An indicator arrow starts at 90 degrees; toggle animates it to 270 when active and back
 * to 90 otherwise. Leaf nodes hide the arrow and the divider.
 */
package com.taldedor.player.widget;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.player.data_access.structure.Subject;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import androidx.core.content.ContextCompat;

public class SubjectViewHolder extends NodeView {
    public SubjectViewHolder(Context context) {
        super(context);
    }

    /**
     * Each createNodeView call overwrites this field, so toggle animates the arrow of the last row
     * built. Calling toggle before any row is built throws a NullPointerException.
     */
    private ImageView imgIndicator;

    @Override
    public View createNodeView(final TreeNode node, final Object value) {
        // value must be a Subject, or the cast throws.
        return createNodeView(node, (Subject) value);
    }

    @Override
    public void toggle(boolean active) {
        if (active)
            imgIndicator.animate().rotation(270f).setDuration(500).start();
        else
            imgIndicator.animate().rotation(90f).setDuration(500).start();
    }

    public View createNodeView(final TreeNode node, Subject value) {
        // template view
        final LinearLayout lytParent;
        final TextView txtSubject;
        final View divider;
        View view = LayoutInflater.from(context).inflate(R.layout.row_subjects, null, false);

        txtSubject = view.findViewById(R.id.txtSubject);
        divider = view.findViewById(R.id.divider);
        imgIndicator = view.findViewById(R.id.imgIndicator);
        lytParent = view.findViewById(R.id.lytRowParent);

        imgIndicator.setRotation(90f);
        txtSubject.setText(value.title);

        TreeNode parent = node;
        int level = 0;
        // Counts the node's ancestors, and the decrement below makes children of the root level 0.
        // Example: root > A > B gives B two ancestors, so B is level 1.
        while ((parent = parent.parent) != null)
            level++;

        level--;

        // Level 0 gets gray_bg, level 1 gets gray_bg_light, and deeper levels get White.
        lytParent.setBackgroundColor(ContextCompat.getColor(context, (level == 0 ? R.color.gray_bg : (level == 1 ? R.color.gray_bg_light : R.color.White))));
        // The padding is 35dp per level on both sides, so level 2 is indented by 70dp.
        lytParent.setPadding(AppUtils.dpToPxDefault(35) * (level), 0, AppUtils.dpToPxDefault(35) * (level), 0);

        // scale font
        txtSubject.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.max(10, 14 - level * 2));

        // scale row height
        ViewGroup.LayoutParams lp = txtSubject.getLayoutParams();
        // The font set above is 14sp at level 0, 12sp at level 1 and 10sp from level 2 down.
        // getTextSize returns pixels, so the row is three times the text size at any screen
        // density.
        lp.height = ((int) txtSubject.getTextSize()) * 3;

        // row highlight color
        TypedValue value1 = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value1, true);
        // View.setForeground needs API 23, so older devices get no touch highlight here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            lytParent.setForeground(ContextCompat.getDrawable(context, value1.resourceId));

        lytParent.setClickable(false);

        if (node.children.size() == 0) {
            // INVISIBLE keeps the space of the arrow and the divider, so leaf titles line up with
            // their siblings.
            imgIndicator.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
        }

        PersianUtils.applyFontRecursive(view, "IRANYekanMobileRegular.ttf");

        return view;
    }
}
