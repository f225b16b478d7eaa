package com.taldedor.player.widget;

import android.view.View;
import android.widget.Checkable;

/**
 * Keeps exactly one Checkable of the group checked: the clicked one is checked, the others are
 * unchecked, and its id is submitted as the transport method.
 */
public final class CheckableClickListener implements View.OnClickListener {
    public final RadioGroup group;

    public CheckableClickListener(RadioGroup group) {
        this.group = group;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Clicking the method that is already selected does nothing.
        if (id != -1 && id == group.transportMethodId)
            return;
        for (Object item : group.checkables)
            ((Checkable) item).setChecked(item == view);
        group.submitTransportMethod(id);
    }
}
