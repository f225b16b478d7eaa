/*
 * Click handler on the shop content detail screen that opens a list screen. Action 0 opens the
 * group list, and any other action opens the person list. The two strings swap roles between
 * branches: for groups, first is the id and second the title; for persons, first is the title and
 * second the id. Callers must order them to match the action.
 */
package com.taldedor.player.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class ShopNavClickListener implements View.OnClickListener {
    public final int action;
    public final ShopContentDetailActivity activity;
    public final String first;
    public final String second;

    public ShopNavClickListener(ShopContentDetailActivity activity, String first, String second, int action) {
        this.action = action;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        String second = this.second;
        String first = this.first;
        Context context = this.activity;
        switch (action) {
            case 0:
                {
                    Intent intent = new Intent(context, ShopListGroupActivity.class);
                    intent.putExtra("id", first);
                    intent.putExtra("content_list_title", second);
                    context.startActivity(intent);
                    return;
                }
            default:
                {
                    Intent intent = new Intent(context, ShopListPersonActivity.class);
                    intent.putExtra("content_list_title", first);
                    intent.putExtra("id", second);
                    context.startActivity(intent);
                    return;
                }
        }
    }
}
