/*
 * Binds one horizontal shop band: when the band has items it fills the header and the item list,
 * otherwise it hides the whole row. The header carries the band's title and request parameters as
 * view tags, which ShopListClickListener reads to open the full list.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.ShopBand;
import com.taldedor.player.data_access.structure.ShopBandList;
import com.taldedor.player.utils.PersianUtils;

import app.library.ui.ShopListAdapter;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class ShopBandListHolder extends ShopBandHolder {
    /**
     * Static, so every band's RecyclerView shares one pool and recycled item views can move
     * between rows.
     */
    public static final RecyclerView.RecycledViewPool sharedViewPool = new RecyclerView.RecycledViewPool();
    public ArrayList items;

    public ShopBandListHolder(View v, Activity a, int w) {

        super(v, a, w);
    }

    @Override
	public final void bind(ShopBand b) {
        // The band must be a ShopBandList; any other ShopBand subtype throws ClassCastException
        // here.
        ShopBandList shopBand = (ShopBandList) b;
        items = shopBand.getShopItems();
        if (items != null && items.size() > 0) {
            itemView.findViewById(R.id.lytItemParent).setVisibility(View.VISIBLE);
            String params = shopBand.getRequestParams();
            String title = shopBand.getTitle();
            View v = this.itemView;
	        final FragmentActivity a = (FragmentActivity) activity;

	        // setup header interaction
            ColorButtonLayout header = (ColorButtonLayout) v.findViewById(R.id.lytHeaderContents);
            header.setTag(R.id.list_header_title_tag_key, title);
            header.setTag(R.id.list_header_request_params_tag_key, params);
            header.setOnClickListener(new ShopListClickListener(a, 0));
            header.setDefaultBackgroundResource(defaultBackground);
            header.setAlternateBackgroundResource(alternateBackground);

	        // setup header texts
            TextView headerTitle = (TextView) v.findViewById(R.id.txtGridTitle);
            headerTitle.setText(title);

	        // setup product list
            RecyclerView list = (RecyclerView) v.findViewById(R.id.lstContents);
            list.setTag(params);

            // The list runs reversed unless isCustomLanguageThree is set, and the same flag goes
            // to the adapter so items follow that direction.
            LinearLayoutManager llm = new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL,
                !AppSettings.getInstance().isCustomLanguageThree());
            list.setHasFixedSize(false);
            list.setLayoutManager(llm);

            list.setRecycledViewPool(sharedViewPool);
            list.setAdapter(new ShopListAdapter(a, items, llm.getReverseLayout(), 2));

            // The whole row gets the regular font first and the title is then given the medium
            // font; in the reverse order the title would be overwritten.
            PersianUtils.applyFontRecursive(v, "IRANSansMobile.ttf");
            PersianUtils.applyFontRecursive(headerTitle, "IRANYekanMobileMedium.ttf");
        } else {
            // A null or empty band is set to GONE, so it takes no space in the list.
            itemView.findViewById(R.id.lytItemParent).setVisibility(View.GONE);
        }
    }
}
