package com.taldedor.player.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A small popup of actions shown next to an anchor view: a layout is inflated, the views that act
 * are registered, unwanted ones are hidden, then the popup is shown below the anchor (show(dx, dy))
 * or beside a rectangle of the anchor (showAt). A click on a registered view goes to the click
 * listener (whichever of the listener fields the caller set), then the popup closes.
 */
public class ActionMenu implements View.OnClickListener {

    public final View anchor;
    public final Context context;
    public View contentView;
    public PopupWindow popup;

    /** The click listener of the registered views; callers set one of these. */
    public View.OnClickListener listener;
    public View.OnClickListener clickListener;
    public View.OnClickListener onActionClickListener;
    public View.OnClickListener actionHandler;
    public View.OnClickListener onItemClickListener;
    public View.OnClickListener actionListener;

    /** Screen position of the popup's top-left corner while it shows. */
    public int posX;
    public int posY;

    public ActionMenu(View anchor) {
        this.anchor = anchor;
        this.context = anchor.getContext();
    }

    public View inflate(int layoutId) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        return contentView;
    }

    public View setLayout(int layoutId) {
        return inflate(layoutId);
    }

    public View setContentLayout(int layoutId) {
        return inflate(layoutId);
    }

    public View inflateLayout(int layoutId) {
        return inflate(layoutId);
    }

    /** Registers the views with these ids as actions. */
    public void addItems(int... ids) {
        for (int id : ids) {
            View view = contentView.findViewById(id);
            if (view != null)
                view.setOnClickListener(this);
        }
    }

    public void setClickTargets(int... ids) {
        addItems(ids);
    }

    public void setClickableViews(int... ids) {
        addItems(ids);
    }

    public void setActionViews(int... ids) {
        addItems(ids);
    }

    public void setClickableIds(int... ids) {
        addItems(ids);
    }

    public void setClickIds(int... ids) {
        addItems(ids);
    }

    public void addItem(int... ids) {
        addItems(ids);
    }

    public void addAction(int... ids) {
        addItems(ids);
    }

    public void bindClick(int... ids) {
        addItems(ids);
    }

    /** Makes the views with these ids visible and registers them as actions. */
    public void showItems(int... ids) {
        for (int id : ids) {
            View view = contentView.findViewById(id);
            if (view != null)
                view.setVisibility(View.VISIBLE);
        }
        addItems(ids);
    }

    /** Hides the views with these ids. */
    public void removeItems(int... ids) {
        for (int id : ids) {
            View view = contentView.findViewById(id);
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }

    public void hideItems(int... ids) {
        removeItems(ids);
    }

    public void hideItem(int id) {
        removeItems(id);
    }

    public void hideView(int id) {
        removeItems(id);
    }

    /** The selection menu offers no delete: the delete button is hidden. */
    public void setDeleteButton(int id) {
        removeItems(id);
    }

    /** Builds the popup around the content view without showing it. */
    public void prepare() {
        if (popup != null)
            return;
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        // the popup is dragged by its background (items take their own touches)
        contentView.setOnTouchListener(new DragTouchListener(this));
    }

    /** Builds the popup; showAt then places it. */
    public void show() {
        prepare();
    }

    /** Shows the popup below the anchor, moved by dx and dy. */
    public void show(int dx, int dy) {
        prepare();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        posX = location[0] + dx;
        posY = location[1] + anchor.getHeight() + dy;
        popup.showAsDropDown(anchor, dx, dy);
    }

    /**
     * Shows the popup centred over the rectangle (in the anchor's coordinates), margin above it,
     * or below it when there is no room above.
     */
    public void showAt(int margin, Rect rect) {
        prepare();
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        posX = location[0] + rect.centerX() - width / 2;
        posX = Math.max(0, Math.min(posX, screenWidth - width));
        posY = location[1] + rect.top - height - margin;
        if (posY < 0)
            posY = location[1] + rect.bottom + margin;
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, posX, posY);
    }

    /** Closes the popup once its action has changed what it offered. */
    public void refresh() {
        dismiss();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }

    @Override
    public void onClick(View view) {
        View.OnClickListener target = listener;
        if (target == null)
            target = clickListener;
        if (target == null)
            target = onActionClickListener;
        if (target == null)
            target = actionHandler;
        if (target == null)
            target = onItemClickListener;
        if (target == null)
            target = actionListener;
        if (target != null)
            target.onClick(view);
        dismiss();
    }
}
