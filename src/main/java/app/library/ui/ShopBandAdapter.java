/*
 * Feeds a RecyclerView of shop bands, mapping each band to a view type and a matching holder.
 * getItemViewType returns the band type's enum ordinal, or 1000 for ads with a blank image.
 * onCreateViewHolder turns that number back into a holder with its own row layout, and binding
 * passes the band at each position to that holder.
 */
package app.library.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.data_access.structure.ShopBand;
import com.taldedor.player.data_access.structure.ShopBandAds;
import com.taldedor.player.data_access.structure.ShopBandFactory;
import com.taldedor.player.widget.AdBannerHolder;
import com.taldedor.player.widget.BannerListHolder;
import com.taldedor.player.widget.PressTintListener;
import com.taldedor.player.widget.ShopBandHolder;
import com.taldedor.player.widget.ShopBandListHolder;
import com.taldedor.player.widget.ShopBandItemHolder;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class ShopBandAdapter extends RecyclerView.Adapter {

    public final Activity activity;
    public final ArrayList bands;
    /**
     * The same shadow background resource is handed to every holder.
     */
    public final int backgroundRes;

    public ShopBandAdapter(FragmentActivity fragmentActivity, ArrayList arrayList) {
        this.activity = fragmentActivity;
        fragmentActivity.getLayoutInflater();
        this.bands = arrayList;
        this.backgroundRes = R.drawable.shadow_button_normal;
    }

    @Override
    public final int getItemCount() {
        return this.bands.size();
    }

    @Override
    public final int getItemViewType(int i) {
        ShopBand shopBand = (ShopBand) this.bands.get(i);
        // ads without an image are shown in a web view
        if ("ads".equals(shopBand.getType()) && ((ShopBandAds) shopBand).getImg().trim().equals("")) {
            // 1000 lies outside the ordinal range only while the enum has fewer than 1000
            // constants; otherwise the two kinds of type would collide.
            return 1000;
        }
        // Bands of the same type share an ordinal and therefore share recycled holders.
        return ShopBandFactory.ShopBandType.get(shopBand.getType()).ordinal();
    }

    /**
     * Binding casts without checking, so every holder created below must implement ShopBandHolder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ShopBandHolder) holder).bind((ShopBand) this.bands.get(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Activity activity = this.activity;
        // Blank-image ads get the web-view layout and their own item-holder setup.
        if (viewType == 1000) {
            return new ShopBandItemHolder(View.inflate(activity, R.layout.row_shop_band_webview, null), activity, backgroundRes, 3);
        }
        // values()[viewType] reverses the ordinal returned by getItemViewType, so both must use the same
        // enum.
        ShopBandFactory.ShopBandType shopBandType = ShopBandFactory.ShopBandType.values()[viewType];
        AdBannerHolder photoViewHolder;
        switch (shopBandType) {
            case Single:
                return new ShopBandItemHolder(View.inflate(activity, R.layout.row_shop_band_single, null), activity, backgroundRes, 2);
            // GROUP and LIST share the list layout and holder.
            case GROUP:
            case LIST:
                return new ShopBandListHolder(View.inflate(activity, R.layout.row_shop_band_list, null), activity, backgroundRes);
            case BANNER_LIST:
                return new BannerListHolder(View.inflate(activity, R.layout.row_shop_band_banner_list, null), activity, backgroundRes);
            case BANNER:
                // Banner holders also get a PressTintListener as their touch listener.
                photoViewHolder  = new AdBannerHolder(View.inflate(activity, R.layout.row_shop_band_banner, null), activity, backgroundRes);
                photoViewHolder.touchListener = new PressTintListener();
                return photoViewHolder;
            case PERSONS:
                return new ShopBandItemHolder(View.inflate(activity, R.layout.row_shop_band_list, null), activity, backgroundRes, 1);
            // Any other enum value gets an empty LinearLayout holding one blank View, so there is
            // still a holder to bind.
            default:
                RecyclerView.ViewHolder placeholder = new ShopBandItemHolder(new LinearLayout(activity), activity, backgroundRes, 0);
                ((LinearLayout) placeholder.itemView).addView(new View(activity));
                return placeholder;
        }
    }
}
