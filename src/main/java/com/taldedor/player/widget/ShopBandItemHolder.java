/*
 * Binds one shop band row, with the layout chosen once by the bandType given at construction. Type
 * 0 sizes a blank spacer, 1 shows a titled horizontal list of publishers, and 2 fills a single
 * product card with author, publisher, prices, labels and cover. Any other value shows an ad page
 * in a WebView. Each case looks up its views in itemView and casts the band to the matching
 * subclass, so the band and the inflated layout must agree with bandType. Because holders are
 * reused, most visibilities and paint flags are set in both directions on every bind.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.ActionClickListener;
import com.taldedor.player.activity.ActivityWebViewClient;
import com.taldedor.player.activity.MultiActionClickListener;
import com.taldedor.player.data_access.structure.Publisher;
import com.taldedor.player.data_access.structure.ShopBand;
import com.taldedor.player.data_access.structure.ShopBandAds;
import com.taldedor.player.data_access.structure.ShopBandEmpty;
import com.taldedor.player.data_access.structure.ShopBandOneContent;
import com.taldedor.player.data_access.structure.ShopBandPublisherList;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.data_access.structure.ShopProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.bumptech.glide.Glide;

import app.library.ui.ShelfListAdapter;
import app.library.ui.ShopListAdapter;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class ShopBandItemHolder extends ShopBandHolder {

    /**
     * Fixed for the holder's life; a band of a different subclass fails the cast in bind.
     */
    public final int bandType;

    public ShopBandItemHolder(View itemView, Activity activity, int defaultBackgroundResourceId, int bandType) {
        super(itemView, activity, defaultBackgroundResourceId);

        this.bandType = bandType;
    }

    @Override
    public final void bind(ShopBand shopBand) {
        switch (bandType) {
            case 0: {
                ShopBandEmpty emptyLayout = (ShopBandEmpty) shopBand;
                // The band height is in dp and is converted to pixels for the current screen.
                final int height = AppUtils.dpToPx(activity, emptyLayout.getHeight());
                LinearLayout layoutItem = (LinearLayout) this.itemView;
                View view = layoutItem.getChildAt(0);
                // The first child's existing params object is changed in place, so the layout must
                // have at least one child.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                break;
            }
            case 1: {
                ShopBandPublisherList shopList = (ShopBandPublisherList) shopBand;

                final ArrayList<Publisher> publishers = shopList.getPublishers();
                // A null or empty publisher list hides the whole item parent; a non-empty list
                // shows it again, since an earlier bind may have hidden it.
                if (publishers == null || publishers.size() <= 0) {
                    this.itemView.findViewById(R.id.lytItemParent).setVisibility(View.GONE);
                } else {
                    this.itemView.findViewById(R.id.lytItemParent).setVisibility(View.VISIBLE);
                    // Request parameters are read only for a non-empty list, so an empty band
                    // never sets the header tags.
                    final String requestParams = shopList.getRequestParams();
                    final String title = shopBand.getTitle();

                    View itemView = this.itemView;
                    // The publisher case needs a FragmentActivity; any other Activity type throws
                    // here.
                    final FragmentActivity activity = (FragmentActivity) this.activity;
                    final ColorButtonLayout header = (ColorButtonLayout) itemView.findViewById(R.id.lytHeaderContents);

                    // The title and request parameters are stored on the header as tags under
                    // separate keys, next to the click listener; the request parameters are also
                    // set as the list's tag.
                    header.setTag(R.id.list_header_title_tag_key, title);
                    header.setTag(R.id.list_header_request_params_tag_key, requestParams);
                    header.setOnClickListener(new ShopListClickListener(activity, 1));
                    // Both backgrounds inherited from ShopBandHolder are passed to the header, as
                    // in the ad case.
                    header.setDefaultBackgroundResource(defaultBackground);
                    header.setAlternateBackgroundResource(alternateBackground);

                    final TextView txtGridTitle = (TextView) itemView.findViewById(R.id.txtGridTitle);
                    txtGridTitle.setText(title);
                    final RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.lstContents);
                    recyclerView.setTag(requestParams);

                    final boolean isRtl = !AppSettings.getInstance().isCustomLanguageThree();
                    // reverseLayout is true unless isCustomLanguageThree() is true, and the
                    // adapter receives the same value.
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, isRtl);
                    recyclerView.setHasFixedSize(false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(new ShopListAdapter(activity, publishers, layoutManager.getReverseLayout(), 1));
                    new ShelfListAdapter(activity, publishers);
                    // The regular face is applied to the whole row before the title gets the
                    // medium face; the other order would overwrite the title's face.
                    PersianUtils.applyFontRecursive(this.itemView, "IRANSansMobile.ttf");
                    PersianUtils.applyFontRecursive(txtGridTitle, "IRANYekanMobileMedium.ttf");
                }

                break;
            }
            case 2: {
                ShopBandOneContent shopBandOneContent = (ShopBandOneContent) shopBand;
                final ShopContent shopContent = shopBandOneContent.getShopContent();
                final String title = shopBand.getTitle();

                final View itemView = this.itemView;
                final View lytSpecialContent = itemView.findViewById(R.id.lytSpecialContent);
                final View tvDiscountLabelGap = itemView.findViewById(R.id.viewDiscountLabelGap);
                final ConstraintLayout lytDiscount = (ConstraintLayout) itemView.findViewById(R.id.lytDiscount);
                final TextView txtDiscount = (TextView) itemView.findViewById(R.id.txtDiscountProduct);

                TextView txtSpecialContentTitle = (TextView) itemView.findViewById(R.id.txtSpecialContentTitle);
                TextView txtSpecialContentAuthor = (TextView) itemView.findViewById(R.id.txtSpecialContentAuthor);
                TextView txtSpecialContentPrintedPrice = (TextView) itemView.findViewById(R.id.txtSpecialContentPrintedPrice);
                TextView txtSpecialContentPriceLbl = (TextView) itemView.findViewById(R.id.txtSpecialContentPriceLbl);
                TextView txtSpecialContentPrice = (TextView) itemView.findViewById(R.id.txtSpecialContentPrice);
                TextView tvDiscountedPrice = (TextView) itemView.findViewById(R.id.txtSpecialContentDiscountedPrice);
                TextView txtSpecialContentPublisher = (TextView) itemView.findViewById(R.id.txtSpecialContentPublisher);
                ImageView imgAudioLabel = (ImageView) itemView.findViewById(R.id.imgAudioLabel);
                ImageView imgFreeLabel = (ImageView) itemView.findViewById(R.id.imgFreeLabel);
                View imgFreeLabelGap = itemView.findViewById(R.id.viewFreeLabelGap);
                ImageView imgOffLabel = (ImageView) itemView.findViewById(R.id.imgOffLabel);
                View imgOffLabelGap = itemView.findViewById(R.id.viewOffLabelGap);
                ImageView imgSpecialContent = (ImageView) itemView.findViewById(R.id.imgSpecialContent);
                ImageView imgContentType = (ImageView) itemView.findViewById(R.id.imgContentType);

                txtSpecialContentTitle.setText(shopContent.getName());

                // Authors fall back to the director only when authors is exactly the empty string;
                // the field is hidden only if the fallback is empty too.
                String contentAuthor = shopContent.getAuthors();
                if ("".equals(contentAuthor))
                    contentAuthor = shopContent.getDirector();
                if (!"".equals(contentAuthor)) {
                    txtSpecialContentAuthor.setVisibility(View.VISIBLE);
                    txtSpecialContentAuthor.setText(contentAuthor);
                } else {
                    txtSpecialContentAuthor.setVisibility(View.GONE);
                }

                // Publisher falls back to concessioner under the same rule.
                String contentPublisher = shopContent.getPublisher();
                if ("".equals(contentPublisher))
                    contentPublisher = shopContent.getConcessioner();
                if (!"".equals(contentPublisher)) {
                    txtSpecialContentPublisher.setVisibility(View.VISIBLE);
                    txtSpecialContentPublisher.setText(contentPublisher);
                } else {
                    txtSpecialContentPublisher.setVisibility(View.GONE);
                }

                // The printed price is shown only when it is positive and above the minimum price:
                // 50000 against 40000 shows it, while 30000 against 40000 hides it.
                if (shopContent.getPrintedPrice() > 0 && shopContent.getPrintedPrice() > shopContent.getMinPrice()) {
                    itemView.findViewById(R.id.lytSpecialContentPrintedPrice).setVisibility(View.VISIBLE);
                    txtSpecialContentPrintedPrice.setText(PersianUtils.formatPrice(shopContent.getPrintedPrice(), true));
                } else {
                    itemView.findViewById(R.id.lytSpecialContentPrintedPrice).setVisibility(View.GONE);
                }

                // The price label is built from a string resource with the app name inserted.
                txtSpecialContentPriceLbl.setText(StringUtils.formatResource(R.string.shop_lbl_book_reader_price, activity.getString(R.string.public_app_name)));

                double price, finalPrice;
                ArrayList<ShopProduct> products = shopContent.getProducts();
                // With products, the one with the lowest final price is used; the strict
                // comparison keeps the first of equal prices, so final prices 900, 700, 700 pick
                // the second product.
                if (products != null && products.size() > 0) {
                    ShopProduct bestProduct = products.get(0);
                    for (ShopProduct product : products) {
                        if (product.getFinalPrice() < bestProduct.getFinalPrice()) {
                            bestProduct = product;
                        }
                    }
                    price = bestProduct.getPrice();
                    finalPrice = bestProduct.getFinalPrice();
                } else {
                    // Without products, the content's own minimum price and minimum discounted
                    // price are used.
                    price = shopContent.getMinPrice();
                    finalPrice = shopContent.getMinDiscountedPrice();
                }
                txtSpecialContentPrice.setText(PersianUtils.formatPrice(price, true));
                // Exact comparison with zero, so only a final price of exactly 0 shows the free
                // label; its gap view follows the label's visibility.
                imgFreeLabel.setVisibility(finalPrice == 0 ? View.VISIBLE : View.GONE);
                imgFreeLabelGap.setVisibility(imgFreeLabel.getVisibility());
                // A price above the final price enters the discount branch: 1000 and 800 show 800
                // as the discounted price and strike 1000 through in red.
                if (price > finalPrice) {
                    lytDiscount.setVisibility(View.VISIBLE);
                    txtDiscount.setVisibility(View.VISIBLE);
                    // The percentage comes from the content, not from the chosen product's prices.
                    txtDiscount.setText(shopContent.getDiscount() + " %");
                    imgOffLabel.setVisibility(View.VISIBLE);
                    imgOffLabelGap.setVisibility(View.VISIBLE);
                    tvDiscountedPrice.setVisibility(View.VISIBLE);
                    tvDiscountedPrice.setText(PersianUtils.formatPrice(finalPrice, true));
                    // Setting the strike-through flag with OR here and clearing it with a mask
                    // below keeps it correct when a recycled holder switches between the two
                    // branches.
                    txtSpecialContentPrice.setPaintFlags(txtSpecialContentPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    txtSpecialContentPrice.setTextColor(activity.getResources().getColor(R.color.Red));
                } else {
                    lytDiscount.setVisibility(View.GONE);
                    txtDiscount.setVisibility(View.GONE);
                    imgOffLabel.setVisibility(View.GONE);
                    // In the no-discount branch the discount-label gap view is made visible.
                    tvDiscountLabelGap.setVisibility(View.VISIBLE);
                    imgOffLabelGap.setVisibility(View.GONE);
                    tvDiscountedPrice.setVisibility(View.GONE);
                    txtSpecialContentPrice.setPaintFlags(txtSpecialContentPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    txtSpecialContentPrice.setTextColor(activity.getResources().getColor(R.color.Green));
                }
                // The audio label depends only on isAudioBook.
                imgAudioLabel.setVisibility(shopContent.isAudioBook() ? View.VISIBLE : View.GONE);

                // A cover already held by the content is shown directly; otherwise Glide loads the
                // small cover link and uses the stock cover as both placeholder and error image.
                Bitmap bitmap = shopContent.getSmallFrontCover();
                if (bitmap != null)
                    imgSpecialContent.setImageBitmap(bitmap);
                else
                    Glide.with(activity).load(shopContent.getSmallCoverLink()).asBitmap().placeholder(R.drawable.cover).error(R.drawable.cover).into(imgSpecialContent);
                imgContentType.setImageResource(shopContent.getContentTypeImageResource());
                // The click listener is attached to the content card area, not to the whole row.
                lytSpecialContent.setOnClickListener(new ContentClickListener(this, shopContent));
                PersianUtils.applyFontRecursive(this.itemView, "IRANSansMobile.ttf");
                PersianUtils.applyFontRecursive(txtSpecialContentTitle, "IRANYekanMobileMedium.ttf");
                break;
            }
            default: {
                ShopBandAds shopBandAds = (ShopBandAds) shopBand;
                // The page loaded into the WebView comes from getSrc, while getUrl is passed to
                // the header's click listener.
                final String webpageUrl = shopBandAds.getUrl();
                final String imageUrl = shopBandAds.getSrc();
                final String title = shopBand.getTitle();

                View itemView = this.itemView;
                final ColorButtonLayout header = (ColorButtonLayout) itemView.findViewById(R.id.lytHeaderContents);
                header.setOnClickListener(new MultiActionClickListener(13, this.activity, webpageUrl));
                header.setDefaultBackgroundResource(defaultBackground);
                header.setAlternateBackgroundResource(alternateBackground);

                final TextView txtGridTitle = (TextView) itemView.findViewById(R.id.txtGridTitle);

                final WebView wvShopAdvertisement = (WebView) itemView.findViewById(R.id.wvShopAdvertisement);
                final ImageView imgRefresh = (ImageView) itemView.findViewById(R.id.imgRefresh);
                // The refresh icon gets an ActionClickListener bound to this WebView.
                imgRefresh.setOnClickListener(new ActionClickListener(wvShopAdvertisement, 4));

                WebSettings webSettings = wvShopAdvertisement.getSettings();
                // JavaScript is turned on before the page is loaded.
                webSettings.setJavaScriptEnabled(true);

                wvShopAdvertisement.loadUrl(imageUrl);
                wvShopAdvertisement.setWebViewClient(new ActivityWebViewClient(this.activity, 2));

                txtGridTitle.setText(title);

                // Fonts go on the header subtree first and on the title second, as in the other
                // cases.
                PersianUtils.applyFontRecursive(header, "IRANSansMobile.ttf");
                PersianUtils.applyFontRecursive(txtGridTitle, "IRANYekanMobileMedium.ttf");

            }

        }

    }

}
