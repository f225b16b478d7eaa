/*
 * Binds one of four row kinds, chosen once per adapter by holderType rather than per position. The
 * kinds are 0 for banners, 1 for publishers, 2 for shop items in a strip, and any other value for
 * shop-list rows with an optional trailing loading row. onCreateViewHolder inflates the layout for
 * that kind and looks up its views; onBindViewHolder then casts both the holder and the item at
 * the position to the matching types, so the list contents must match holderType. Taps are handed
 * to MultiClickListener or MultiActionClickListener together with a numeric code and the tapped
 * item.
 */
package app.library.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.GlideImageTarget;
import com.taldedor.player.activity.MultiActionClickListener;
import com.taldedor.player.activity.MultiClickListener;
import com.taldedor.player.activity.ShopListActivity;
import com.taldedor.player.data_access.structure.BannerItem;
import com.taldedor.player.data_access.structure.ProductState;
import com.taldedor.player.data_access.structure.Publisher;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.data_access.structure.ShopItem;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.bumptech.glide.Glide;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONException;

/*adapter with several row types: banners, publishers, shop items and the shop list*/
public final class ShopListAdapter extends RecyclerView.Adapter {
    /**
     * Fixed at construction and switched on in every method; getItemViewType is not overridden
     * here, so all rows of one adapter share one layout and holder class.
     */
    public final int holderType;
    public final Activity activity;
    /**
     * Elements must be BannerItem for kind 0, Publisher for kind 1, and ShopItem for kind 2 and
     * the list kind, or the casts in binding fail.
     */
    public final ArrayList items;
    /**
     * For kinds 0 to 2, true swaps the left and right end paddings; for the list kind, false adds
     * one loading row after the items.
     */
    public boolean showFooter;

    public ShopListAdapter(Activity activity, ArrayList items, boolean showFooter, int holderType) {
        this.holderType = holderType;
        this.activity = activity;
        this.items = items;
        this.showFooter = showFooter;
    }

    /**
     * Builds the list kind with the loading row enabled; the default binding branch casts the
     * activity to ShopListActivity, which this constructor guarantees.
     */
    public ShopListAdapter(ShopListActivity activity, ArrayList items) {
        this.holderType = 3;
        this.showFooter = false;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // For example, the list kind with 10 items and showFooter false reports 11, and position
        // 10 is bound as the loading row.
        switch (holderType) {
            case 0:
            case 1:
            case 2:
                return this.items.size();
            default:
                return this.showFooter ? this.items.size() : this.items.size() + 1;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Activity activity = this.activity;
        ArrayList items = this.items;

        int i;
        switch (holderType) {
            case 0: {
                BannerListHolder _holder = (BannerListHolder) holder;
                BannerItem item = (BannerItem) items.get(position);

                // Only the first and last items get 5 dp of end padding, so a one-item strip gets
                // both.
                int leftPadding = position == 0 ? 5 : 0;
                int rightPadding = position == items.size() - 1 ? 5 : 0;

                // With showFooter set, the first item gets its 5 dp on the right and the last on
                // the left; i is a temporary for the swap.
                if (this.showFooter) {
                    i = leftPadding;
                    leftPadding = rightPadding;
                    rightPadding = i;
                }

                _holder.itemView.setPadding(AppUtils.dpToPx(activity, leftPadding), 0, AppUtils.dpToPx(activity, rightPadding), 0);
                // Code 5 identifies a banner tap; the holder is passed along with the item.
                _holder.itemView.setOnClickListener(new MultiClickListener(this, 5, item, _holder));

                ImageView image = _holder.leftImage;
                // A loading animation fills the image, centred, until Glide delivers the banner; a
                // drawable that is not an AnimationDrawable would fail this cast.
                AnimationDrawable animationDrawable = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.loading_48);
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setBackground(null);
                image.setImageDrawable(animationDrawable);
                // The width is set on every bind to the screen width minus 10 dp.
                image.getLayoutParams().width = AppUtils.getScreenWidth() - AppUtils.dpToPx(activity, 10.0f);
                animationDrawable.start();

                // A failed load shows the cover drawable; the custom target receives the image
                // view and the holder.
                Glide.with(activity).load(item.getSrcImage()).asBitmap().error(R.drawable.cover).into(new GlideImageTarget(image, _holder, 2));
                PersianUtils.applyDefaultFont(_holder.itemView);
                break;

            }
            case 1: {
                ImageRowHolder _holder3 = (ImageRowHolder) holder;
                Publisher item3 = (Publisher) items.get(position);

                // Same end-padding rule as for banners, with the swap written out through a
                // temporary.
                int leftPadding3 = position == 0 ? 5 : 0;
                int rightPadding3 = position == items.size() - 1 ? 5 : 0;

                if (this.showFooter) {
                    int updatedLeftPadding3 = rightPadding3;
                    rightPadding3 = leftPadding3;
                    leftPadding3 = updatedLeftPadding3;
                }

                _holder3.itemView.setPadding(AppUtils.dpToPx(activity, leftPadding3), 0, AppUtils.dpToPx(activity, rightPadding3), 0);
                // Publisher taps are reported with action code 17.
                _holder3.itemView.setOnClickListener(new MultiActionClickListener(17, this, item3));

                _holder3.titleText.setText(item3.getTitle());
                // Id 0 marks the go-to-shop entry, which gets a fixed image with no shadow; other
                // publishers get a shadow box and their logo, with the cover drawable as
                // placeholder and error image.
                if (item3.getId() == 0) {
                    Glide.with(activity).load(R.drawable.go_to_shop).asBitmap().into(_holder3.iconView);
                    _holder3.iconView.setBackgroundResource(0);
                } else {
                    _holder3.iconView.setBackgroundResource(R.drawable.shadow_box);
                    Glide.with(activity).load(item3.getLogoLink()).asBitmap().placeholder(R.drawable.cover).error(R.drawable.cover).into(_holder3.iconView);
                }

                PersianUtils.applyDefaultFont(_holder3.itemView);
                break;

            }
            case 2: {
                LoadingView _holder2 = (LoadingView) holder;
                ShopItem item2 = (ShopItem) items.get(position);
                ShopContent shopItem2 = new ShopContent();

                int leftPadding2 = position == 0 ? 5 : 0;
                int rightPadding2 = position == items.size() - 1 ? 5 : 0;

                if (this.showFooter) {
                    int updatedLeftPadding2 = rightPadding2;
                    rightPadding2 = leftPadding2;
                    leftPadding2 = updatedLeftPadding2;
                }

                _holder2.itemView.setPadding(AppUtils.dpToPx(activity, leftPadding2), 0, AppUtils.dpToPx(activity, rightPadding2), 0);
                // Code 7 identifies a tap on a strip item.
                _holder2.itemView.setOnClickListener(new MultiClickListener(this, 7, item2, _holder2));

                _holder2.nameText.setText(item2.getName());
                // Id 0 shows the go-to-shop image, and discount, free and audio labels are then
                // hidden.
                if (item2.getId() == 0) {
                    Glide.with(activity).load(R.drawable.go_to_shop).asBitmap().into(_holder2.coverImage);
                    _holder2.coverImage.setBackgroundResource(0);
                    _holder2.discountLayout.setVisibility(View.GONE);
                    _holder2.discountText.setVisibility(View.GONE);
                    _holder2.offLabelImage.setVisibility(View.GONE);
                    _holder2.freeLabelImage.setVisibility(View.GONE);
                    _holder2.audioLabelImage.setVisibility(View.GONE);
                } else {
                    Glide.with(activity).load(item2.getCoverLink()).asBitmap().placeholder(R.drawable.cover).error(R.drawable.cover).into(_holder2.coverImage);
                    // Content items get the single-item shadow; anything else gets the group
                    // shadow.
                    if (item2.isContentItem()) {
                        _holder2.coverImage.setBackgroundResource(R.drawable.shadow_box);
                    } else {
                        _holder2.coverImage.setBackgroundResource(R.drawable.group_shadow);
                    }

                    if (item2.hasDiscount()) {
                        _holder2.discountLayout.setVisibility(View.VISIBLE);
                        _holder2.discountText.setVisibility(View.VISIBLE);
                        _holder2.offLabelImage.setVisibility(View.VISIBLE);
                        // For example, a maximum discount of 20 shows as "20 %".
                        _holder2.discountText.setText(item2.getMaxDiscountPercent() + " %");
                    } else {
                        _holder2.discountLayout.setVisibility(View.GONE);
                        _holder2.discountText.setVisibility(View.GONE);
                        _holder2.offLabelImage.setVisibility(View.GONE);
                    }

                    if (item2.isFree()) {
                        _holder2.freeLabelImage.setVisibility(View.VISIBLE);
                    } else {
                        _holder2.freeLabelImage.setVisibility(View.GONE);
                    }

                    // Each label is set explicitly to visible or gone because recycled rows keep
                    // the previous item's visibility.
                    if (item2.isAudioBook(item2.getProductFormats())) {
                        _holder2.audioLabelImage.setVisibility(View.VISIBLE);
                    } else {
                        _holder2.audioLabelImage.setVisibility(View.GONE);
                    }
                }

                // The default font is applied first so that the discount text's light font and
                // bold style set next are not overwritten.
                PersianUtils.applyDefaultFont(_holder2.itemView);
                PersianUtils.applyFontRecursive(_holder2.discountText, "IRANYekanMobileLight.ttf");
                _holder2.discountText.setTypeface(_holder2.discountText.getTypeface(), Typeface.BOLD);
                break;

            }
            default: {
                CommentViewHolder _holder4 = (CommentViewHolder) holder;
                // This cast fails unless a list-kind adapter was built with a ShopListActivity.
                ShopListActivity activity4 = (ShopListActivity) this.activity;

                // Hidden first so that a recycled content row never keeps the spinner; only the
                // loading row turns it back on.
                _holder4.badgeImage.setVisibility(View.GONE);
                // A position equal to the item count can only be the extra loading row; it hides
                // the content, takes half the screen height and starts the badge's background
                // animation.
                if (position == this.items.size()) {
                    _holder4.answersContainer.setVisibility(View.GONE);
                    _holder4.answersContainer.setOnClickListener(null);
                    _holder4.itemView.getLayoutParams().height = AppUtils.getScreenHeight() / 2;
                    _holder4.badgeImage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) _holder4.badgeImage.getBackground()).start();
                } else if (this.items.size() > 0) {
                    // -2 is WRAP_CONTENT, which undoes the half-screen height a recycled loading
                    // row may still carry.
                    _holder4.itemView.getLayoutParams().height = -2;
                    ShopItem item4 = (ShopItem) this.items.get(position);
                    ((CommentViewHolder) holder).itemView.setPadding(0, AppUtils.dpToPx(activity4, position == 0 ? 70 : 0), 0, 0);
                    // This label is set on every bind, even though it does not depend on the item.
                    _holder4.countText.setText(activity4.getResources().getString(R.string.shop_lbl_price2));

                    _holder4.answersContainer.setVisibility(View.VISIBLE);
                    // Code 6 identifies a tap on a shop-list row.
                    _holder4.answersContainer.setOnClickListener(new MultiClickListener(this, 6, item4, _holder4));

                    // The texts are cleared before the try block, so a JSONException partway
                    // through leaves blanks rather than the previous row's text.
                    _holder4.commentText.setText("");
                    _holder4.nameText.setText("");
                    _holder4.detailsText.setText("");
                    try {
                        _holder4.commentText.setText(item4.getName());
                        _holder4.nameText.setText(item4.getPrice(false));
                        _holder4.detailsText.setText(item4.getDisplay());
                    } catch (JSONException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                    }

                    Glide.with((Activity) activity4).load(item4.getCoverLink()).asBitmap().placeholder(R.drawable.cover).error(R.drawable.cover).into(_holder4.avatarImage);
                    if (item4.isContentItem()) {
                        _holder4.avatarImage.setBackgroundResource(R.drawable.shadow_box);
                    } else {
                        _holder4.avatarImage.setBackgroundResource(R.drawable.group_shadow);
                    }

                    // A discounted item shows the percentage, its discounted price in green, and
                    // the original price in red with strike-through.
                    if (item4.hasDiscount()) {
                        _holder4.likeImage.setVisibility(View.VISIBLE);
                        _holder4.dividerView.setVisibility(View.VISIBLE);
                        _holder4.dateText.setVisibility(View.VISIBLE);
                        _holder4.answerButton.setVisibility(View.VISIBLE);
                        _holder4.commentLayout.setVisibility(View.VISIBLE);

                        _holder4.answerButton.setText(item4.getMaxDiscountPercent() + " %");
                        _holder4.dateText.setTextColor(activity4.getResources().getColor(R.color.green));
                        _holder4.nameText.setTextColor(activity4.getResources().getColor(R.color.red));
                        _holder4.dateText.setText(item4.getPriceWithDiscount());
                        TextView nameText = _holder4.nameText;
                        // 16 is Paint.STRIKE_THRU_TEXT_FLAG; it is OR-ed in here and masked off
                        // with -17 when there is no discount.
                        nameText.setPaintFlags(nameText.getPaintFlags() | 16);
                    } else {
                        _holder4.likeImage.setVisibility(View.GONE);
                        _holder4.dividerView.setVisibility(View.GONE);
                        _holder4.dateText.setVisibility(View.GONE);
                        _holder4.answerButton.setVisibility(View.GONE);
                        _holder4.commentLayout.setVisibility(View.GONE);
                        // The strike-through is cleared because a recycled row may come from a
                        // discounted item.
                        _holder4.nameText.setPaintFlags(_holder4.nameText.getPaintFlags() & (-17));
                        _holder4.nameText.setTextColor(activity4.getResources().getColor(R.color.green));
                    }

                    ProductState state = ProductState.get(item4.getState());
                    // A state label with its own colour appears only for coming-soon, stopped and
                    // unavailable products.
                    if (state == ProductState.COMING_SOON || state == ProductState.STOP_PRODUCTION || state == ProductState.UNAVAILABLE) {
                        _holder4.timeText.setVisibility(View.VISIBLE);
                        _holder4.timeText.setText(state.getName());
                        _holder4.timeText.setTextColor(state.getColor());
                    } else {
                        _holder4.timeText.setVisibility(View.GONE);
                    }

                    // The free label and its gap view are shown or hidden together.
                    if (item4.isFree()) {
                        _holder4.shareImage.setVisibility(View.VISIBLE);
                        _holder4.containerView.setVisibility(View.VISIBLE);
                    } else {
                        _holder4.shareImage.setVisibility(View.GONE);
                        _holder4.containerView.setVisibility(View.GONE);
                    }

                    if (item4.isAudioBook(item4.getProductFormats())) {
                        _holder4.menuImage.setVisibility(View.VISIBLE);
                    } else {
                        _holder4.menuImage.setVisibility(View.GONE);
                    }
                }

                // These fonts run on every bind, including the loading row, and override the font
                // set when the row was created.
                PersianUtils.applyFontRecursive(_holder4.commentText, "IRANYekanMobileMedium.ttf");
                PersianUtils.applyFontRecursive(_holder4.answerButton, "IRANYekanMobileLight.ttf");
                // Bold is layered onto the light font just applied, so this must stay after it.
                _holder4.answerButton.setTypeface(_holder4.answerButton.getTypeface(), Typeface.BOLD);

            }
        }
    }

    /**
     * The view-type argument is ignored because holderType alone picks the layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Activity activity = this.activity;

        switch (holderType) {
            case 0: {
                // Inflated without a parent, so the root's layout attributes are dropped and
                // RecyclerView supplies its own layout params.
                BannerListHolder holder = new BannerListHolder(LayoutInflater.from(activity).inflate(R.layout.row_banner_item, null));
                holder.leftImage = holder.itemView.findViewById(R.id.imgShopAdvertisement);
                holder.rightImage = holder.itemView.findViewById(R.id.imgLoading1);
                return holder;
            }
            case 1: {
                // Shares its layout with kind 2 but binds only the title and the cover image.
                ImageRowHolder holder = new ImageRowHolder(LayoutInflater.from(activity).inflate(R.layout.row_shop_item, null));
                holder.titleText = holder.itemView.findViewById(R.id.txtName);
                holder.iconView = holder.itemView.findViewById(R.id.imgCover);
                holder.itemView.findViewById(R.id.imgOffLabel);
                holder.itemView.findViewById(R.id.imgFreeLabel);
                holder.itemView.findViewById(R.id.imgAudioLabel);
                return holder;
            }
            case 2: {
                // Kind 2 keeps references to the discount, label and loading views so that binding
                // can switch their visibility.
                LoadingView holder = new LoadingView(LayoutInflater.from(activity).inflate(R.layout.row_shop_item, null));
                holder.discountLayout = holder.itemView.findViewById(R.id.lytDiscount);
                holder.discountText = holder.itemView.findViewById(R.id.txtDiscountProduct);
                holder.nameText = holder.itemView.findViewById(R.id.txtName);
                holder.coverImage = holder.itemView.findViewById(R.id.imgCover);
                holder.offLabelImage = holder.itemView.findViewById(R.id.imgOffLabel);
                holder.freeLabelImage = holder.itemView.findViewById(R.id.imgFreeLabel);
                holder.audioLabelImage = holder.itemView.findViewById(R.id.imgAudioLabel);
                holder.loadingImage = holder.itemView.findViewById(R.id.imgLoading);
                return holder;
            }
            default: {
                // Inflated against the parent without attaching, so the root keeps its layout
                // params, whose height binding later changes.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shop_list, parent, false);
                CommentViewHolder holder = new CommentViewHolder(view);
                // Several holder fields point to views whose ids do not match the field names,
                // e.g. likeImage holds the off label and nameText holds the price.
                holder.answersContainer = view.findViewById(R.id.lytSpecialContent);
                holder.commentText = view.findViewById(R.id.txtTitle);
                holder.answerButton = view.findViewById(R.id.txtDiscountProduct);
                holder.commentLayout = view.findViewById(R.id.lytDiscount);
                holder.detailsText = view.findViewById(R.id.txtDisplay);
                holder.nameText = view.findViewById(R.id.txtPrice);
                holder.dateText = view.findViewById(R.id.txtOffPrice);
                view.findViewById(R.id.txtSpecialContentPrintedPrice);
                holder.timeText = view.findViewById(R.id.txtState);
                holder.avatarImage = view.findViewById(R.id.imgContentCover);
                view.findViewById(R.id.imgContentType);
                holder.likeImage = view.findViewById(R.id.imgOffLabel);
                holder.likeImage = view.findViewById(R.id.imgOffLabel);
                holder.likeImage = view.findViewById(R.id.imgOffLabel);
                holder.shareImage = view.findViewById(R.id.imgFreeLabel);
                holder.menuImage = view.findViewById(R.id.imgAudioLabel);
                holder.dividerView = view.findViewById(R.id.viewOffLabelGap);
                holder.containerView = view.findViewById(R.id.viewFreeLabelGap);
                holder.countText = view.findViewById(R.id.txtSpecialContentPriceLbl);
                holder.badgeImage = view.findViewById(R.id.imgLoading);
                // The base font is set once at creation; binding then overrides the title and
                // discount fonts.
                PersianUtils.applyFontRecursive(view, "IRANSansMobile.ttf");
                return holder;
            }
        }
    }
}
