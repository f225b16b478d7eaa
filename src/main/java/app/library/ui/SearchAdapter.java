/*
 * Binds search results to RecyclerView rows, reshaping one shared row layout for each search type.
 * Persons show a round avatar; contents show a cover, format icons and a rating; subjects and tags
 * show only a name. While isComplete is false, one extra row past the data shows a loading
 * animation. onCreateViewHolder looks up every view once into a ProductViewHolder.
 * onBindViewHolder resets visibility, text, images and the click handler on each bind, since a
 * recycled row keeps whatever its last bind left; context, items and searchType must be set before
 * the first bind.
 */
package app.library.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.MultiActionClickListener;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.data_access.structure.ProductState;
import com.taldedor.player.data_access.structure.SearchModel;
import com.taldedor.player.data_access.structure.SearchType;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.ui.AlignPosition;
import com.taldedor.player.utils.ui.AspectRatioRoundedImageView;
import com.taldedor.player.utils.ui.CircularImageView;
import com.bumptech.glide.Glide;

import info.androidhive.fontawesome.FontTextView;

import ir.ac.samt.bookreader.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import androidx.core.content.ContextCompat;

public final class SearchAdapter extends RecyclerView.Adapter
{
    /**
     * Raw list of SearchModel results; onBindViewHolder casts each element, so any other type
     * fails at bind time.
     */
    public ArrayList items;
    /**
     * False while more results are expected, which adds the trailing loading row.
     */
    public boolean isComplete;
    public Context context;
    /**
     * Chooses the row shape; it is compared against the include_* constants on every bind.
     */
    public SearchType searchType;

    @Override
    public int getItemCount()
    {
        // Example: 10 items with isComplete false gives 11 rows, and position 10 is the loading
        // row; with isComplete true an empty list gives no rows.
        return this.items.size() + (this.isComplete ? 0 : 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ProductViewHolder viewHolder = (ProductViewHolder) holder;
        Context ctx = this.context;
        SearchType mType = this.searchType;
        final ImageView badgeView = viewHolder.badgeImage;
        View mainView = viewHolder.leftBox;
        // A recycled holder may come from the loading row, so the badge is hidden first and only
        // the loading branch shows it again.
        badgeView.setVisibility(View.GONE);
        ArrayList items = this.items;
        // Loading row: half the screen tall, width -1 (match parent), content hidden and
        // unclickable, and the badge background started as an animation, which requires that
        // background to be an AnimationDrawable.
        if (position == items.size())
        {
            viewHolder.itemView.getLayoutParams().height = AppUtils.getScreenHeight() / 2;
            viewHolder.itemView.getLayoutParams().width = -1;
            mainView.setVisibility(View.GONE);
            mainView.setOnClickListener(null);
            badgeView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) badgeView.getBackground()).start();
        } else
        {
            if (!items.isEmpty())
            {
                final View itemLayoutView = viewHolder.itemView;
                final TextView authorView = viewHolder.authorText;
                final TextView subtitleView = viewHolder.discountText;
                final TextView priceView = viewHolder.priceText;
                final View right = viewHolder.rightBox;
                final AspectRatioRoundedImageView imageView = viewHolder.coverImage;
                final View bottomLayout = viewHolder.footerBox;
                final View topLayout = viewHolder.cardView;
                final CircularImageView importantView = viewHolder.avatarImage;
                // Undoes the half-screen height that a recycled loading row may carry.
                itemLayoutView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                SearchModel obj = (SearchModel) items.get(position);
                final ProductState mState = ProductState.get(obj.getProductStates());
                // Only the coming-soon, stopped-production and unavailable states count as
                // unavailable; these show the titleText label and draw the cover at half opacity.
                final boolean isAvailable = mState != ProductState.COMING_SOON && mState != ProductState.STOP_PRODUCTION && mState != ProductState.UNAVAILABLE;
                viewHolder.titleText.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
                imageView.setAlpha(isAvailable ? 1.0f : 0.5f);
                // INVISIBLE keeps the icon's space in the layout when the item is not
                // subscriptable.
                viewHolder.playIcon.setVisibility(obj.isSubscriptable() ? View.VISIBLE : View.INVISIBLE);
                // Persons: only the round avatar shows, and the card, footer and right box are
                // hidden.
                if (mType.equals(SearchType.include_persons))
                {
                    importantView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                }
                if (mType.equals(SearchType.include_contents))
                {
                    topLayout.setVisibility(View.GONE);
                    importantView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    // Format ids arrive as a comma-separated string such as "1,5,9";
                    // Integer.parseInt throws on any piece that is not a plain integer, including
                    // one with a space.
                    if (obj.getProductFormatIds() != null)
                    {
                        final String[] stringArray = obj.getProductFormatIds().split(",");
                        final int[] formatTypes = new int[stringArray.length];
                        for (int i = 0; i < stringArray.length; i++)
                            formatTypes[i] = Integer.parseInt(stringArray[i]);
                        boolean text = false;
                        boolean audio = false;
                        boolean book = false;
                        boolean video = false;
                        // Each format id sets at most one of the four flags, and an id matching
                        // none of the listed types changes nothing.
                        for (int type : formatTypes)
                        {
                            if (ProductFormatType.get(type) == ProductFormatType.TEXT_PRINTED)
                                book = true;
                            else if (ProductFormatType.get(type) == ProductFormatType.TEXT_AUDIO_FARAKETAB || ProductFormatType.get(type) == ProductFormatType.AUDIO_FARAKETAB || ProductFormatType.get(type) == ProductFormatType.AUDIO_FARAKETAB2 || ProductFormatType.get(type) == ProductFormatType.AUDIO_MP3 || ProductFormatType.get(type) == ProductFormatType.TEXT_AUDIO_PICTURE_FARAKETAB)
                                audio = true;
                            else if (ProductFormatType.get(type) == ProductFormatType.VIDEO_FARAKETAB || ProductFormatType.get(type) == ProductFormatType.VIDEO_MKV || ProductFormatType.get(type) == ProductFormatType.VIDEO_MP4)
                                video = true;
                            else if (ProductFormatType.get(type) == ProductFormatType.TEXT_EPUB || ProductFormatType.get(type) == ProductFormatType.TEXT_PDF || ProductFormatType.get(type) == ProductFormatType.TEXT_FARAKETAB || ProductFormatType.get(type) == ProductFormatType.TEXT_PDF_FARAKETAB || ProductFormatType.get(type) == ProductFormatType.TEXT_EPUB_FARAKETAB)
                                text = true;
                        }
                        // An active format's icon takes the active gray and an inactive one takes
                        // content_on_bg; the video icon is shown or removed instead of recolored.
                        viewHolder.discountIcon.setTextColor(ContextCompat.getColor(ctx, text ? R.color.book_active_format_gray : R.color.content_on_bg));
                        viewHolder.audioIcon.setTextColor(ContextCompat.getColor(ctx, audio ? R.color.book_active_format_gray : R.color.content_on_bg));
                        viewHolder.freeIcon.setTextColor(ContextCompat.getColor(ctx, book ? R.color.book_active_format_gray : R.color.content_on_bg));
                        viewHolder.starIcon.setVisibility(video ? View.VISIBLE : View.GONE);
                        String avgNumber;
                        // "#.#" keeps at most one decimal and drops a zero decimal: an average of
                        // 3.67 prints 3.7, and 4.0 prints 4. The rating is only set when format
                        // ids are present.
                        avgNumber = new DecimalFormat("#.#").format(obj.getRate().getAvg());
                        viewHolder.subtitleText.setText(avgNumber);
                    }
                }
                // The title goes into priceView here; subject and tag searches overwrite it
                // further down.
                priceView.setText(obj.getTitle());
                if (!StringUtils.isEmpty(obj.getSubTitle()))
                {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(obj.getSubTitle());
                } else
                    subtitleView.setVisibility(View.GONE);
                if (obj.getPersonNames() != null && obj.getPersonNames().length > 0)
                {
                    authorView.setVisibility(View.VISIBLE);
                    // Arrays.toString gives "[A, B]", and stripping the brackets leaves "A, B".
                    // When that text is mostly non-Latin, every comma, including any inside a
                    // name, becomes the Arabic comma.
                    final String arrayToString = Arrays.toString(obj.getPersonNames());
                    authorView.setText(arrayToString.substring(1, arrayToString.length() - 1).replace(",", PersianUtils.isMostlyNonLatin(arrayToString) ? "\u060c" : ","));
                } else
                {
                    authorView.setVisibility(View.GONE);
                }
                // Contents load a cover and persons an avatar through Glide, with the gray logo
                // shown while loading and on error; any other type hides the cover.
                if (mType == SearchType.include_contents)
                    Glide.with(ctx).load(ShopUtils.toWebpUrl(obj.getAvatarUrl())).asBitmap().placeholder(R.drawable.ic_logo_gray).error(R.drawable.ic_logo_gray).into(imageView);
                else if (mType == SearchType.include_persons)
                {
                    Glide.with(ctx).load(ShopUtils.toWebpUrl(obj.getAvatarUrl())).asBitmap().placeholder(R.drawable.ic_logo_gray).error(R.drawable.ic_logo_gray).into(importantView);
                    // Avatar styling: zero border width, a bottom shadow, and a border color
                    // copied into both the field and its paint, with invalidate redrawing after
                    // the changes.
                    importantView.borderWidth = 0.0f;
                    importantView.update();
                    importantView.setShadowEnabled(true);
                    int borderColor = importantView.borderColor = ctx.getResources().getColor(R.color.seprator_line_color1);
                    importantView.borderPaint.setColor(borderColor);
                    importantView.invalidate();
                    importantView.shadowPosition = AlignPosition.BOTTOM;
                    importantView.invalidate();
                } else
                    imageView.setVisibility(View.GONE);
                // Subject and tag results show only their name in place of the title, with every
                // extra panel hidden.
                if (mType.equals(SearchType.include_subjects))
                {
                    topLayout.setVisibility(View.GONE);
                    importantView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                    priceView.setText(obj.getSubjectName());
                }
                if (mType.equals(SearchType.include_tags))
                {
                    topLayout.setVisibility(View.GONE);
                    importantView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                    priceView.setText(obj.getTagName());
                }
                // Restores the content that a recycled loading row hid and attaches a click
                // handler carrying this result.
                mainView.setVisibility(View.VISIBLE);
                mainView.setOnClickListener(new MultiActionClickListener(16, this, obj));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating against parent without attaching gives the row layout params, which
        // onBindViewHolder reads and resizes.
        View row = LayoutInflater.from(this.context).inflate(R.layout.row_social_search, parent, false);
        ProductViewHolder holder = new ProductViewHolder(row);
        holder.titleText = (TextView) row.findViewById(R.id.txtUnAvailable);
        LinearLayout lytIcon = (LinearLayout) row.findViewById(R.id.lytIcon);
        holder.coverImage = (AspectRatioRoundedImageView) row.findViewById(R.id.imgBookCover);
        ImageView lytPublisherAvatar = (ImageView) row.findViewById(R.id.imgPublisherAvatar);
        holder.avatarImage = (CircularImageView) row.findViewById(R.id.imgPersonAvatar);
        holder.rightBox = (LinearLayout) row.findViewById(R.id.linearBottomIcon);
        holder.footerBox = (LinearLayout) row.findViewById(R.id.baseContainer);
        holder.cardView = (CardView) row.findViewById(R.id.lytPublisherAvatar);
        holder.priceText = (TextView) row.findViewById(R.id.txtName);
        holder.discountText = (TextView) row.findViewById(R.id.txtInfo);
        holder.authorText = (TextView) row.findViewById(R.id.txtPersons);
        holder.leftBox = (LinearLayout) row.findViewById(R.id.lytItemView);
        holder.badgeImage = (ImageView) row.findViewById(R.id.imgLoading);
        holder.audioIcon = (FontTextView) row.findViewById(R.id.iconAudioType);
        holder.freeIcon = (FontTextView) row.findViewById(R.id.iconPrintType);
        holder.discountIcon = (FontTextView) row.findViewById(R.id.iconPdfType);
        holder.starIcon = (FontTextView) row.findViewById(R.id.iconVideoType);
        holder.playIcon = (ImageView) row.findViewById(R.id.iconFaratar);
        FontTextView rateStar = (FontTextView) row.findViewById(R.id.rateStar);
        holder.subtitleText = (TextView) row.findViewById(R.id.txtRate);
        // Fonts are applied once per created row, not on each bind.
        PersianUtils.applyDefaultFont(row);
        return holder;
    }
}
