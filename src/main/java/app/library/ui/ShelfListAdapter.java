/*
 * Binds four kinds of list rows from one ArrayAdapter, chosen by the fixed viewType: annotations
 * (0), notifications (1), publishers (2) and transactions (any other value). Each branch inflates
 * its layout once, caches the child views in a holder stored as the view tag, and rebinds from
 * that tag when a row is recycled. The public context, items and obj fields carry branch-specific
 * state; obj holds the annotation fragment, a placeholder drawable, the current publisher holder
 * or a date parser, depending on the branch. Every row ends with a Persian font applied to its
 * whole view tree.
 */
package app.library.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.activity.TransactionActivity;
import com.taldedor.player.activity.fragment.AvaaFragment;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.data_access.structure.Publisher;
import com.taldedor.player.data_access.structure.Transaction;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.bumptech.glide.Glide;

import app.reader.BookContent;
import hashing.UrlHasher;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class ShelfListAdapter extends ArrayAdapter {
    /**
     * Fixed at construction, this picks the getView branch for every row, so recycled views always
     * come from the same branch's layout.
     */
    public final int viewType;

    public Context context;
    public List items;
    public Object obj;

    /**
     * Sets only the type and leaves context, items and obj null. Callers using it for type 1 or
     * the transaction branch must assign all three before the list draws: obj as a
     * VectorDrawableCompat for notifications or a SimpleDateFormat for transactions.
     */
    public ShelfListAdapter(Context ctx, int res, List items, int vType) {
        super(ctx, res, items);
        viewType = vType;
    }

    /**
     * Publisher rows use type 2 with the shop item layout.
     */
    public ShelfListAdapter(Activity ctx, ArrayList items) {
        this(ctx, R.layout.row_shop_item, items, 2);
        this.context = ctx;
        this.items = items;
    }

    /**
     * Annotation rows use type 0, and the listener must be an AvaaFragment, because it handles the
     * delete, edit and undo taps.
     */
    public ShelfListAdapter(FragmentActivity ctx, ArrayList items, View.OnClickListener listener) {
        this(ctx, R.layout.row_annotate, items, 0);
        this.context = ctx;
        this.items = items;
        obj = (AvaaFragment) listener;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (viewType) {
            case 0: {
                AvaaFragment fragment = (AvaaFragment) this.obj;
                AnnotateRowHolder annotateRowHolder;

                if (view == null) {
                    view = LayoutInflater.from((Activity) this.context).inflate(R.layout.row_annotate, viewGroup, false);
                    annotateRowHolder = new AnnotateRowHolder();
                    annotateRowHolder.rowView = view;
                    annotateRowHolder.contentText = (TextView) view.findViewById(R.id.txtText);
                    annotateRowHolder.pageText = (TextView) view.findViewById(R.id.txtPage);
                    annotateRowHolder.deleteImage = (ImageView) view.findViewById(R.id.imgDelete);
                    annotateRowHolder.editImage = (ImageView) view.findViewById(R.id.imgEdit);
                    annotateRowHolder.undoImage = (ImageView) view.findViewById(R.id.imgUndo);
                    annotateRowHolder.undoLayout = view.findViewById(R.id.lytUndo);
                    view.setTag(annotateRowHolder);
                } else {
                    annotateRowHolder = (AnnotateRowHolder) view.getTag();
                }

                Annotate annotate = (Annotate) items.get(i);
                // Type 0 annotations fall back to their selection text when their own text is
                // empty; other types show their text as is.
                if (annotate.type == 0) {
                    annotateRowHolder.contentText.setText(StringUtils.isEmpty(annotate.text) ? annotate.selectionText : annotate.text);
                } else {
                    annotateRowHolder.contentText.setText(annotate.text);
                }
                BookContent bookContent = LocalContentDetailActivity.reader;
                int page;
                // From version 1 on, the stored value is a location that the open reader maps to a
                // page. Older entries, or a missing reader, use the stored value truncated to int.
                if (annotate.version >= 1 && bookContent != null) {
                    page = bookContent.pageFromLocation(annotate.page);
                } else {
                    page = (int) annotate.page;
                }

                // Pages are shown one-based, so a stored page 0 reads as page 1.
                annotateRowHolder.pageText.setText(StringUtils.formatResourcePairs(new String[]{"pageNo", String.valueOf(page + 1)}, R.string.go_to_page));

                // Rows marked DELETE show an undo overlay sized to the row's current height and
                // hide delete and edit. The row position goes in the tag so the one fragment
                // listener can tell rows apart.
                if ("DELETE".equals(annotate.action)) {
                    annotateRowHolder.undoLayout.getLayoutParams().height = annotateRowHolder.rowView.getHeight();
                    annotateRowHolder.undoLayout.setVisibility(View.VISIBLE);
                    annotateRowHolder.undoImage.setVisibility(View.VISIBLE);
                    annotateRowHolder.undoImage.setOnClickListener((View.OnClickListener) fragment);
                    annotateRowHolder.undoImage.setTag(i);
                    annotateRowHolder.deleteImage.setVisibility(View.GONE);
                    annotateRowHolder.editImage.setVisibility(View.GONE);
                } else {
                    // Every visibility is reset in both branches because a recycled view may still
                    // carry the other state.
                    annotateRowHolder.undoLayout.getLayoutParams().height = 0;
                    annotateRowHolder.undoLayout.setVisibility(View.GONE);
                    annotateRowHolder.undoImage.setVisibility(View.GONE);
                    annotateRowHolder.deleteImage.setVisibility(View.VISIBLE);
                    annotateRowHolder.deleteImage.setOnClickListener((View.OnClickListener) fragment);
                    annotateRowHolder.deleteImage.setTag(i);
                    // Type 0 annotations get no edit button; other types show edit with the same
                    // position tag.
                    if (annotate.type == 0) {
                        annotateRowHolder.editImage.setVisibility(View.GONE);
                    } else {
                        annotateRowHolder.editImage.setVisibility(View.VISIBLE);
                        annotateRowHolder.editImage.setOnClickListener((View.OnClickListener) fragment);
                        annotateRowHolder.editImage.setTag(i);
                    }
                }

                PersianUtils.applyFontRecursive(view, "IRANSansMobile.ttf");
                return view;
            }
            case 1: {
                Context context = this.context;
                InfoViewHolder infoViewHolder;
                if (view == null) {
                    view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_notification, viewGroup, false);
                    infoViewHolder = new InfoViewHolder();
                    infoViewHolder.titleView = (TextView) view.findViewById(R.id.txtSubject);
                    infoViewHolder.subtitleView = (TextView) view.findViewById(R.id.txtDateTime);
                    infoViewHolder.iconView = (ImageView) view.findViewById(R.id.imgEnvelope);
                    infoViewHolder.arrowView = (ImageView) view.findViewById(R.id.imgPicture);
                    view.setTag(infoViewHolder);
                } else {
                    infoViewHolder = (InfoViewHolder) view.getTag();
                }

                // Items must be an ArrayList here, as in the other non-annotation branches.
                Notification notification = (Notification) ((ArrayList) this.items).get(i);
                infoViewHolder.titleView.setText(notification.getSubject());
                // Selecting the title lets a marquee ellipsis scroll if the layout uses one.
                infoViewHolder.titleView.setSelected(true);

                String displayDate = notification.getDisplayDate();

                // Only dates containing a dash are reformatted; other strings are shown unchanged
                // and null shows nothing.
                if (displayDate != null && displayDate.contains("-")) {
                    displayDate = PersianUtils.formatDateString(displayDate);
                }

                infoViewHolder.subtitleView.setText(displayDate);
                // Status 0 styles the row as unread, with a black bold title (style 1) and a
                // closed envelope. Any other status uses the night colour, normal style and an
                // open envelope.
                if (notification.getStatus() == 0) {
                    infoViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.Black));
                    infoViewHolder.titleView.setTypeface(null, 1);
                    infoViewHolder.iconView.setImageResource(R.drawable.ic_envelope);
                } else {
                    infoViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.NightDark));
                    infoViewHolder.titleView.setTypeface(null, 0);
                    infoViewHolder.iconView.setImageResource(R.drawable.ic_envelope_open);
                }

                // The picture is hidden when there is no network or no picture URL.
                if (!AppUtils.isNetworkConnected() || StringUtils.isEmpty(notification.getBigPictureURL())) {
                    infoViewHolder.arrowView.setVisibility(View.GONE);
                } else {
                    infoViewHolder.arrowView.setVisibility(View.VISIBLE);
                    String bigPictureURL = notification.getBigPictureURL();
                    // The hashed URL names the cached copy, the hash plus .jpg in the app cache
                    // directory.
                    String hashedURL = UrlHasher.hash(bigPictureURL);

                    File cacheDirectory = PlayerApp.getCacheDirectory();
                    File imageFile = new File(cacheDirectory, hashedURL + ".jpg");

                    if (imageFile.exists()) {
                        // Clearing Glide first stops an earlier load aimed at this recycled view
                        // from later replacing the cached bitmap.
                        Glide.clear(infoViewHolder.arrowView);
                        infoViewHolder.arrowView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                    } else {
                        // Without a cached file, Glide fetches the URL and shows the drawable held
                        // in obj in the meantime.
                        Glide.with(context).load(bigPictureURL).asBitmap().placeholder((androidx.vectordrawable.graphics.drawable.VectorDrawableCompat) this.obj).into(infoViewHolder.arrowView);
                    }
                }
                // Odd positions get the coloured background and even ones white, so rows 0, 1 and
                // 2 run white, coloured, white.
                if (i % 2 == 1) {
                    view.setBackgroundResource(R.drawable.selector_color_item);
                } else {
                    view.setBackgroundResource(R.drawable.selector_white_item);
                }
                PersianUtils.applyFontRecursive(view, "IRANYekanMobileRegular.ttf");
                return view;
            }
            case 2: {
                if (view == null) {
                    view = ((LayoutInflater) ((Activity) this.context).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_shop_item, viewGroup, false);
                    PublisherRowHolder holder = new PublisherRowHolder();
                    holder.nameText = (TextView) view.findViewById(R.id.txtName);
                    holder.coverImage = (ImageView) view.findViewById(R.id.imgCover);
                    // The holder is parked in obj rather than in a local variable, so obj means
                    // this row's holder only during this call.
                    this.obj = (Object) holder;
                    view.setTag((PublisherRowHolder) obj);
                } else {
                    this.obj = (Object) ((PublisherRowHolder) view.getTag());
                }

                // The publisher id is then stored on the cover view under the imgCover key, which
                // keeps the row's publisher recoverable from the view.
                Publisher publisher = (Publisher) ((ArrayList) this.items).get(i);
                ((PublisherRowHolder) this.obj).coverImage.setTag(R.id.imgCover, (int) publisher.getId());
                ((PublisherRowHolder) this.obj).nameText.setText(publisher.getTitle());
                // Glide shows the default cover both while loading and when the logo fails.
                Glide.with(getContext()).load(publisher.getLogoLink()).asBitmap().placeholder(R.drawable.cover).error(R.drawable.cover).into(((PublisherRowHolder) this.obj).coverImage);
                PersianUtils.applyFontRecursive(view, "IRANSansMobile.ttf");
                return view;
            }
            default: {
                TextRowHolder holder;
                if (view == null) {
                    // This branch requires the context to be a TransactionActivity, and other
                    // contexts fail the cast.
                    view = ((LayoutInflater) ((TransactionActivity) this.context).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_transaction, viewGroup, false);
                    holder = new TextRowHolder();
                    holder.titleView = (TextView) view.findViewById(R.id.txtContentTitle);
                    holder.subtitleView = (TextView) view.findViewById(R.id.txtPrice);
                    holder.pageView = (TextView) view.findViewById(R.id.txtDate);
                    holder.countView = (TextView) view.findViewById(R.id.txtGate);
                    view.setTag(holder);
                } else {
                    holder = (TextRowHolder) view.getTag();
                }

                Transaction transaction = (Transaction) ((ArrayList) this.items).get(i);
                holder.titleView.setText(transaction.content);

                try {
                    // obj must be the SimpleDateFormat for transaction dates. The formatted result
                    // is cut at its first space to keep the date part, so "D T" becomes "D", which
                    // means the result must contain a space. An unparseable date leaves the field
                    // empty.
                    String dateResultString = PersianUtils.formatDate(((SimpleDateFormat) this.obj).parse(transaction.date));
                    int spacePos = dateResultString.indexOf(' ');
                    holder.pageView.setText(dateResultString.substring(0, spacePos).trim());
                } catch (ParseException e2) {
                    holder.pageView.setText("");
                    e2.printStackTrace();
                }

                holder.countView.setText(transaction.gate);
                holder.subtitleView.setText(String.valueOf(transaction.price));
                // Positive prices get one text colour and zero or negative prices the other, so
                // 0.0 takes the second.
                if (transaction.price > 0.0d) {
                    holder.subtitleView.setTextColor(-16744448);
                } else {
                    holder.subtitleView.setTextColor(-65536);
                }
                if (i % 2 == 1) {
                    view.setBackgroundResource(R.drawable.selector_color_item);
                } else {
                    view.setBackgroundResource(R.drawable.selector_white_item);
                }
                PersianUtils.applyFontRecursive(view, "IRANSansMobile.ttf");
                return view;
            }
        }
    }
}
