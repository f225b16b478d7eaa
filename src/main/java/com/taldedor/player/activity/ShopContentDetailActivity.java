/*
 * Shows one shop item's detail screen. It works out a content id from the launching intent,
 * requests the item on each resume when online, and builds the page from the parsed ShopContent.
 * While no products have been bound, a response runs applyContentStyle to fill metadata, people,
 * tags, description and the image gallery. It then calls requestContent, which binds products
 * directly for a logged-out user or first asks for the user's own detail. The description is kept
 * in two forms: a shortened text shown first, and a cleaned HTML form that applyDescriptionHtml
 * renders with images fetched through getDrawable. Product download listeners are registered on
 * each bind and unregistered before the next bind and on destroy.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.ShopProductItem;
import com.taldedor.player.data_access.structure.Attribute;
import com.taldedor.player.data_access.structure.ContentImage;
import com.taldedor.player.data_access.structure.ContentImageType;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.Person;
import com.taldedor.player.data_access.structure.Screenshot;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.data_access.structure.ShopProduct;
import com.taldedor.player.data_access.structure.Subject;
import com.taldedor.player.data_access.structure.SysTagArray;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.LabelItem;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.utils.ui.AvatarTransformation;
import com.taldedor.player.utils.ui.InkPageIndicator;
import com.taldedor.player.widget.ColorButtonLayout;
import com.taldedor.player.widget.FlowLayout;
import com.taldedor.player.widget.ShopBandListHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import app.callbacks.ApiErrorListener;
import app.callbacks.BillingReadyCallback;
import app.callbacks.FloatingConfig;
import analytics.AnalyticsTracker;
import app.data.db.UserDataStore;
import app.dialog.ContentTocDialog;
import ir.ac.samt.bookreader.R;
import app.library.ui.ImageGalleryAdapter;
import app.library.ui.ShopListAdapter;
import app.net.ApiResponseListener;
import app.net.ShopApi;

import androidx.appcompat.view.menu.GlobalLayoutTask;
import androidx.appcompat.view.menu.ApiStateListener;
import androidx.appcompat.widget.AdapterChangeObserver;
import androidx.core.view.OwnerlessCallback;
import androidx.core.view.ProgressViewListener;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener in three places: the content request (requestCompleted and
 * requestFailed), view clicks routed through onClick, and images in the description HTML through
 * getDrawable. Most fields are public. Views are filled in onCreate, and colours, labels and
 * parsed values in applyContentStyle, so code that reads a field must run after the step that sets
 * it.
 */
public class ShopContentDetailActivity extends AvaaActivity implements View.OnClickListener, ApiResponseListener, StartStopListener, Html.ImageGetter
{
    /**
     * Default content id when no intent source supplies one, and the first argument of the
     * content-group request.
     */
    public static final int zero = 0;
    /**
     * Medium-weight font file set on headings, names and card rows near the end of
     * applyContentStyle.
     */
    private static final String FONT_MEDIUM_FONT = "IRANYekanMobileMedium.ttf";

    /**
     * Added to the image pager's tree observer when the gallery is built.
     */
    public final GlobalLayoutTask layoutListener = new GlobalLayoutTask(this, 2);
    /**
     * contentId stays 0 when onCreate finds no usable id, and refreshContent then finishes the
     * activity instead of sending a request. The colour and background resource fields are set
     * near the start of applyContentStyle and read by the card-building code after it.
     */
    public int contentId = 0, similarTitleRes, accentColor, separatorColor, accentTransColor, selectorRes, pressedRes, similarPersonTitleRes, tagBackgroundRes;
    /**
     * mainPersonShown is reset to false before each people loop and set true when the main-person
     * block is filled.
     */
    public boolean ready = true, mainPersonShown = false;
    /**
     * Counters that spread actor cards and other-person cards across two rows each; both are reset
     * before the people loop.
     */
    public int rolePersonCount = 0, actorCount = 0;
    /**
     * imdbText comes from attribute id 127 and referenceCode from system tag id 8; both are passed
     * to the gallery adapter. description is the shortened text shown first, while rawDescription
     * is the cleaned HTML that applyDescriptionHtml renders.
     */
    public String categoryLabel, imdbText, description, rawDescription, referenceCode, othersLabel;
    public ContentType contentType;
    /**
     * One item per product, in the same order as content.getProducts(), so index i in one matches
     * index i in the other. Stays null until the first bindProducts, and requestCompleted uses
     * that to decide whether to build the page.
     */
    public ShopProductItem[] productFragments;
    public InkPageIndicator pageIndicator;
    public ShopContent content;
    /** The content as the server sent it (JSON), handed to the player with an online part. */
    public String contentData;
    public AppSettings settings;
    /**
     * Maps an image URL to its loaded Drawable; a key whose value is null marks a load that has
     * already been started.
     */
    public final HashMap drawableCache = new HashMap();
    public View similarItems, relatedItems, blinkingView, personItems;
    public TextSwitcher descriptionSwitcher;
    public ViewPager imagePager;
    public ImageGalleryAdapter imageAdapter;
    public ColorButtonLayout readButton, basketButtonLayout;
    public ImageView favoriteImage, rateImage, adminAvatar, mainPersonImage;
    public ArrayList<ContentImage>	imageList;
    public boolean flagUnused = false;
    public boolean favorite = false;
    public int roundedBgRes;
    /**
     * src URLs of description images whose class mentions playable, gathered without duplicates
     * while the description is cleaned.
     */
    public final ArrayList playableLinks = new ArrayList();
    public FlowLayout tagsLayout;
    public LinearLayout actorsLayout;
    public ArrayList pendingItems;
    public ArrayList unusedItems;
    public ArrayList extraItems;
    public LinearLayout separateActors;
    public LinearLayout separateOtherPerson;
    public final ShopScrollRunnable scrollTask = new ShopScrollRunnable(this, 1);
    public LinearLayout productsLayout;
    public NestedScrollView scrollView;
    public LinearLayout personLayout, metaRow1, metaRow2, personRow2, personRow1, actorRow1, actorRow2;
    public View  separatorFile;
    public ImageView adminAvatar1;
    public RatingBar ratingBar;
    public TextView shareText, commentText, actionText, aboutLabel, creatorNameLabel, creatorName, errorText, totalRate;
    public TextView creatorDesc, detailLabel, personDetailLabel, otherPersonLabel, tagsLabel, fileTagsLabel, adminName, contentSubtitle, similarTitle,
                     relatedTitle, personTitle, contentName;
    public LinearLayout errorLayout;
    public TextView tocText;

    /**
     * Renders rawDescription into the description switcher. It first strips every <ul> block that
     * holds a link to an "#h_" anchor and every table. The regex steps rewrite rawDescription
     * itself, so later calls work on the already stripped text.
     */
    public final void applyDescriptionHtml()
    {
        // The tempered part (?:(?!</ul>).)*? forbids a </ul> between the opening tag and the "#h_"
        // link, so only a list that itself contains such a link is removed, up to its first </ul>.
        // DOTALL lets the match span lines.
        rawDescription = Pattern.compile("<ul>(?:(?!</ul>).)*?(<a href=\"#h_).*?</ul>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(rawDescription).replaceAll("");
        rawDescription = Pattern.compile("<table.*?</table>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(rawDescription).replaceAll("");

        // fromHtml calls getDrawable for each <img>. Images whose load has not finished come back
        // null on this pass.
        Spanned result = Html.fromHtml(rawDescription, this, null);
        SpannableStringBuilder sb = new SpannableStringBuilder(result);
        // Spans are copied into an array before the loop, so swapping them inside the loop doesn't
        // disturb the iteration.
        URLSpan[] urls = sb.getSpans(0, result.length(), URLSpan.class);

        for (URLSpan span: urls)
        {
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            int flags = sb.getSpanFlags(span);
            // Each URLSpan is replaced by a LinkClickableSpan over the same start, end and flags,
            // so link taps are handled by that class and the span behaves the same in layout.
            LinkClickableSpan myActivityLauncher = new LinkClickableSpan(this, span);
            sb.setSpan(myActivityLauncher, start, end, flags);
            sb.removeSpan(span);
        }

        descriptionSwitcher.setText(sb);
    }

    /**
     * Runs a second after the last description image has loaded: the expanded description is
     * parsed again so the new images show. The short description has no images.
     */
    public final void refreshViews()
    {
        // Does nothing while flagUnused is false.
        if (flagUnused)
            applyDescriptionHtml();
    }

    /**
     * Rebuilds the product list from content.getProducts(), picks the text for the main action
     * button, and then carries out a read or download request left in the launching intent. It
     * runs under the activity's lock, so two binds can't interleave their changes to the layout
     * and the productFragments array.
     */
    public final void bindProducts()
    {
        synchronized (this)
        {
            // Items from the previous bind are unregistered from AnalyticsTracker.downloads first;
            // otherwise each rebind would leave the old items registered next to the new ones.
            if (productFragments != null)
                for (ShopProductItem item : productFragments)
                    AnalyticsTracker.downloads.unregister(item.downloadListener);

            productsLayout.removeAllViews();

            final ArrayList<ShopProduct> products = content.getProducts();

            // A fresh array is filled in product order; the download lookup below depends on index
            // i in both lists being the same product.
            productFragments = new ShopProductItem[products.size()];

            for (int i = 0; i < products.size(); i++)
            {
                ShopProduct product = products.get(i);
                ShopProductItem fragment = new ShopProductItem();

                // All item fields are set before createView, and registerListener and
                // updateButtons run only after the item's view has been added; keep this order
                // when adding fields.
                fragment.sizeInfo = "";
                fragment.detailActivity = this;
                productFragments[i] = fragment;
                fragment.product = product;
                fragment.content = content;

                fragment.contentTitle = product.getName();
                productsLayout.addView(fragment.createView(getLayoutInflater(), productsLayout));

                fragment.registerListener();
                fragment.updateButtons();
            }

            // The files heading shows only when at least one product exists.
            fileTagsLabel.setVisibility(products.size() > 0 ? View.VISIBLE : View.GONE);

            // Movies and music use play wording in place of read wording, both for a single
            // product and for the plural heading.
            final boolean actionNeeded = contentType == ContentType.Movie || contentType == ContentType.Music;
            String readLabel;

            // With exactly one product, the label follows that item's state, tested in this order:
            // readable, streamable, sampleable, purchased, then a hidden download area. The first
            // true test wins. Example: an item that is both canStream and canSample gets the
            // online-read label.
            if (productFragments.length == 1)
            {
                ShopProductItem single = productFragments[0];
                // The string context is the item's detailActivity, which was set to this activity
                // in the loop above.
                Context context = single.detailActivity;

                if (single.readable)
                    readLabel = context.getString(R.string.player_lbl_read_product);
                else if (single.canStream)
                    readLabel = context.getString(R.string.shop_lbl_online_read);
                else if (single.canSample)
                    readLabel = context.getString(R.string.shop_lbl_skim);
                else if (single.purchased)
                    readLabel = context.getString(R.string.shop_lbl_buy);
                else if (!single.canDownload && single.rootView.findViewById(R.id.lytDownload).getVisibility() != View.VISIBLE)
                    readLabel = context.getString(R.string.shop_lbl_buy);
                else
                    readLabel = context.getString(R.string.shop_lbl_download);
            }
            else
                readLabel = getString(actionNeeded ? R.string.files_label : R.string.product_lbl_products);

            // Only the exact read-product text is swapped, so for movies and music the read label
            // becomes the play label and every other label passes through unchanged.
            if (actionNeeded)
                readLabel = readLabel.replace(getString(R.string.player_lbl_read_product), getString(R.string.play_label));

            actionText.setText(readLabel);

            // A request carried in the intent runs only once: each branch removes its extra when
            // it acts, so the bind that follows a later resume doesn't repeat it.
            if (getIntent().getBooleanExtra("readAction", false))
            {
                getIntent().removeExtra("readAction");

                // One product opens its info, several products are scrolled to and highlighted,
                // and with none nothing happens.
                if (productFragments != null && productFragments.length > 0)
                    if (productFragments.length == 1)
                        productFragments[0].onInfoClicked();
                    else
                        highlightProducts();
            }
            else if (getIntent().getBooleanExtra("downloadAction", false))
            {
                // A missing productId extra reads as 0 and then matches only a product whose id is
                // 0.
                long prodId = getIntent().getLongExtra("productId", 0);
                ShopProduct product = null;
                ShopProductItem fragment = null;

                for (int i = 0; i < products.size(); i++)
                {
                    if (products.get(i).getProductId() == prodId)
                    {
                        product = products.get(i);
                        fragment = productFragments[i];
                        break;
                    }
                }

                // With no matching product, the method returns and downloadAction stays in the
                // intent, so the next bind tries the lookup again.
                if (product == null)
                    return;

                // A downloadable product runs its primary action at once. Otherwise a logged-out
                // user is sent to login with download wording, and a logged-in user gets the same
                // primary action and highlight.
                if (product.isAvailableDownload())
                {
                    getIntent().removeExtra("downloadAction");
                    fragment.handlePrimaryAction();
                    highlightProducts();
                }
                else
                {
                    if (UserSession.isLoggedOut())
                    {
                        getIntent().removeExtra("downloadAction");
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("description", getString(R.string.player_msg_login_description_dowbload));
                        intent.putExtra("submitText", getString(R.string.public_lbl_download));
                        startActivity(intent);
                    }
                    else
                    {
                        getIntent().removeExtra("downloadAction");
                        fragment.handlePrimaryAction();
                        highlightProducts();
                    }
                }
            }
        }
    }

    /**
     * Fills every content-dependent part of the page. This covers type-specific labels, three
     * lists loaded from the server (same subject, same group, same people), people and metadata
     * cards, tags, rating, description, admin row, fonts and favourite state. The image gallery is
     * built last and only while the page indicator has no pager, so a repeated call refreshes
     * everything else but keeps the first gallery.
     */
    public final void applyContentStyle()
    {
        ContentType[] values = ContentType.values();

        // contentTypeId is used as an index into ContentType.values(). An id at or past the end of
        // the enum gives Unknown, which then takes the Book labels through the default branch
        // below.
        contentType = values.length > content.getContentTypeId() ? values[content.getContentTypeId()] : ContentType.Unknown;

        rateImage.setImageResource(R.drawable.ic_stars);

        readButton.setDefaultBackgroundResource(R.drawable.shadow_big_button_normal);
        readButton.setAlternateBackgroundResource(R.drawable.shadow_big_button_pressed);

        roundedBgRes = R.drawable.shape_rounded_rectangle;
        selectorRes = R.drawable.shadow_button_normal;
        pressedRes = R.drawable.shadow_button_pressed;
        tagBackgroundRes = R.drawable.selector_rounded;

        shareText.setTextColor(ContextCompat.getColor(this, R.color.app_color));
        actionText.setTextColor(ContextCompat.getColor(this, R.color.app_color));
        actionText.setTextColor(ContextCompat.getColor(this,R.color.White));
        commentText.setTextColor(ContextCompat.getColor(this, R.color.app_color));
        ContextCompat.getColor(this, R.color.app_color);
        accentColor = ContextCompat.getColor(this, R.color.app_color);
        accentTransColor = ContextCompat.getColor(this, R.color.app_color_trans);
        separatorColor = ContextCompat.getColor(this, R.color.app_color_trans);

        // Only the category, others and similar-list labels differ by type; the colours and
        // backgrounds set above are the same for every type.
        switch (contentType)
        {
            case Movie:
                categoryLabel = getResources().getString(R.string.subject_lable_content_detail_act_movie);
                String directorLabel = getResources().getString(R.string.director_lable);
                othersLabel = getResources().getString(R.string.behind_the_scenes_lable);

                similarTitleRes = R.string.shop_lbl_similar_movie;
                similarPersonTitleRes = R.string.shop_lbl_similar_person_movie;
                break;

            case Book:
            default:
                categoryLabel = getResources().getString(R.string.categoury_lbl);
                if (content.getAuthors() == "")
                {
                    directorLabel = getResources().getString(R.string.collector_lable);
                }
                else
                {
                    directorLabel = getResources().getString(R.string.writer_lable);
                }
                othersLabel = getResources().getString(R.string.othre_pepole_lable);

                similarTitleRes = R.string.shop_lbl_similar_books;
                similarPersonTitleRes = R.string.shop_lbl_similar_person_books;
                break;

            case Music:
                categoryLabel = getResources().getString(R.string.subject_lable_content_detail_act_music);
                String singerLabel = getResources().getString(R.string.singer_lable);
                othersLabel = getResources().getString(R.string.othre_pepole_lable);

                similarTitleRes = R.string.shop_lbl_similar_music;
                similarPersonTitleRes = R.string.shop_lbl_similar_person_music;
                break;
        }

        contentName.setText(content.getName());
        contentSubtitle.setText(content.getSubtitle());
        actionText.setText("...");

        if (StringUtils.isEmpty(content.getDescription()))
        {
            descriptionSwitcher.setVisibility(View.GONE);
            aboutLabel.setVisibility(View.GONE);
        }

        contentName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        contentName.setSingleLine(true);
        contentName.setMarqueeRepeatLimit(5);
        contentName.setSelected(true);
        contentSubtitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        contentSubtitle.setSingleLine(true);
        contentSubtitle.setMarqueeRepeatLimit(5);
        contentSubtitle.setSelected(true);

        RecyclerView similarList = similarItems.findViewById(R.id.lstContents);
        ColorButtonLayout headerContent = similarItems.findViewById(R.id.lytHeaderContents);
        headerContent.setDefaultBackgroundResource(selectorRes);
        headerContent.setAlternateBackgroundResource(pressedRes);
        View similarProgress = similarItems.findViewById(R.id.imgLoad);
        ArrayList<Subject> subjects = content.getSubjects();
        Random rn = new Random();

        // A random subject is picked on each call, so the similar list can come from a different
        // subject every time content loads. With no subjects the section is hidden.
        if (subjects.size() > 0)
            ShopApi.requestContentList(new ProgressViewListener(similarProgress), 0, "", "", "", subjects.get(rn.nextInt(subjects.size())).id, 0, new ApiErrorListener(4, this, similarList));
        else
            similarItems.setVisibility(View.GONE);

        RecyclerView relatedList = relatedItems.findViewById(R.id.lstContents);
        ColorButtonLayout headerContents = relatedItems.findViewById(R.id.lytHeaderContents);
        headerContents.setDefaultBackgroundResource(selectorRes);
        headerContents.setAlternateBackgroundResource(pressedRes);
        View relatedProgress = relatedItems.findViewById(R.id.imgLoad);
        String groupId = content.getGroupId();
        String groupName = content.getGroupName();

        // A group id that is null or "0" hides the related section instead of requesting it.
        if (groupId == null || "0".equals(groupId))
            relatedItems.setVisibility(View.GONE);
        else
            ShopApi.requestContentGroup(zero, new ProgressViewListener(relatedProgress), groupId, "", new FloatingConfig(this, groupId, groupName, relatedList));

        RecyclerView personList = personItems.findViewById(R.id.lstContents);
        ColorButtonLayout headerPerson = personItems.findViewById(R.id.lytHeaderContents);
        headerPerson.setDefaultBackgroundResource(selectorRes);
        headerPerson.setAlternateBackgroundResource(pressedRes);

        View personProgress = personItems.findViewById(R.id.imgLoad);
        ArrayList<Person> persons = content.getPeople();

        // Collects comma-joined ids and names of people whose role is exactly 2, 4 or 64 (writer,
        // translator and narrator in roleLabelRes). Example: (id 5, role 2, "A"), (id 9, role 64,
        // "B") and (id 3, role 1) give "5,9" and "A,B". A combined role such as 6 doesn't match.
        // With no match both strings are empty and the request is still sent.
        if (persons.size() > 0)
        {
            StringBuilder sb = new StringBuilder();
            StringBuilder names = new StringBuilder();

            for (Person person : persons)
            {
                int role = person.role;
                if (role == 2 || role == 4 || role == 64)
                {
                    if (sb.length() > 0)
                        sb.append(",");

                    sb.append(person.id);

                    if (names.length() > 0)
                        names.append(",");

                    names.append(person.name);
                }
            }

            final String[] params = {sb.toString(), names.toString()};

            // The header click listener receives the names first and the ids second, the reverse
            // of the order in params.
            personItems.findViewById(R.id.lytHeaderContents).setOnClickListener(new ShopNavClickListener(this, params[1], params[0], 1));
            personTitle.setText(similarPersonTitleRes);

            ShopApi.requestPersonContent(0, new ProgressViewListener(personProgress), String.valueOf(params[0]), "", new BillingReadyCallback(this, personList, 4));
        }
        else
            personItems.setVisibility(View.GONE);

        // Every card row is emptied first so that a repeated call doesn't add its cards twice.
        metaRow2.removeAllViews();
        metaRow1.removeAllViews();
        personRow2.removeAllViews();
        personRow1.removeAllViews();
        actorRow1.removeAllViews();
        actorRow2.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        View metaCardCategory = inflater.inflate(R.layout.content_detail_meta, null);
        // The main-person flag and both row counters are reset here, before the loop that reads
        // them.
        mainPersonShown = false;
        actorCount = 0;
        rolePersonCount = 0;

        // With no people, the main-person block, the people heading and viewAct are hidden and the
        // loop below is skipped.
        if (content.getPeople().size() == 0)
        {
            findViewById(R.id.lytMainPerson).setVisibility(View.GONE);
            personDetailLabel.setVisibility(View.GONE);
            findViewById(R.id.viewAct).setVisibility(View.GONE);
        }
        else
            for (Person person : content.getPeople())
                if (!mainPersonShown && (person.role & 2) == 2 && contentType == ContentType.Book
                    || ((person.role & 32768) == 32768 && contentType == ContentType.Book)
                    || ((person.role & 8388608) == 8388608 && contentType == ContentType.Music)
                    || ((person.role & 1048576) == 1048576 && contentType == ContentType.Movie))
                {
                    View separatorMain = findViewById(R.id.mainPersonSeprator);

                    // Without a description, the avatar, description text and separator are
                    // hidden, but the name row can still show.
                    if (StringUtils.isEmpty(person.description))
                    {
                        mainPersonImage.setVisibility(View.GONE);
                        creatorDesc.setVisibility(View.GONE);
                        separatorMain.setVisibility(View.GONE);
                    }

                    if (StringUtils.isEmpty(person.name))
                        findViewById(R.id.lytMainPerson).setVisibility(View.GONE);

                    ImageView avatarv = mainPersonImage;
                    GlideImageTarget target = new GlideImageTarget(this, avatarv);
                    // Visibility is set again from the name, so the block reappears for a named
                    // person even if an earlier person had hidden it.
                    findViewById(R.id.lytMainPerson).setVisibility(StringUtils.isEmpty(person.name) ? View.GONE : View.VISIBLE);
                    creatorDesc.setText(person.description);

                    // roleLabelRes matches single role values only, so a person holding several
                    // bits, for example 2 | 32768 = 32770, is labelled unknown.
                    creatorNameLabel.setText(getResources().getString(roleLabelRes(person.role)) + ": ");
                    creatorName.setText(person.name);
                    // The avatar loads in the background into the GlideImageTarget; the name and
                    // description are set without waiting for it.
                    Glide.with(this).load(person.avatarUrl).asBitmap().into(target);

                    mainPersonShown = true;
                    creatorName.setTextColor(ContextCompat.getColor(this, R.color.app_color));
                    creatorName.setOnClickListener(new MultiActionClickListener(6, this, person));

                }

                else if ((person.role & 2097152) == 2097152) //actor
                {
                    actorsLayout.setVisibility(View.VISIBLE);
                    separateActors.setVisibility(View.VISIBLE);
                    LayoutInflater inflate2r = LayoutInflater.from(this);
                    int personHeight = AppUtils.dpToPx(this, 50);
                    LinearLayout.LayoutParams paramsPerson = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, personHeight);
                    View personLayout = inflate2r.inflate(R.layout.lyt_content_person_detail, null);
                    ImageView imgPerson = (ImageView)personLayout.findViewById(R.id.imgPerson);
                    ImageView roundedRectangle = (ImageView)personLayout.findViewById(R.id.imgRoundedRectangle);
                    View separator = personLayout.findViewById(R.id.viewSeprator);
                    roundedRectangle.setBackgroundResource(roundedBgRes);
                    separator.setBackgroundColor(separatorColor);

                    GlideImageTarget avatarTarget = new GlideImageTarget(imgPerson, imgPerson, 1);
                    VectorDrawableCompat.create(getResources(), R.drawable.ic_actor, null);
                    Glide.with(ShopContentDetailActivity.this).load(person.avatarUrl).asBitmap().into(avatarTarget);

                    TextView personName = (TextView)personLayout.findViewById(R.id.txtPersonName);
                    personName.append(person.name);
                    personName.setTextColor(ContextCompat.getColor(this, R.color.app_color));

                    personName.setOnClickListener(new MultiActionClickListener(6, this, person));

                    // Even counts go to actorRow1 and odd counts to actorRow2. Example: three
                    // actors put the first and third in row 1 and the second in row 2.
                    if (actorCount % 2 == 0)
                        actorRow1.addView(personLayout, paramsPerson);
                    else
                        actorRow2.addView(personLayout, paramsPerson);

                    actorCount++;

                }
                else //other person
                {
                    // Every remaining person becomes a meta card labelled through roleLabelRes,
                    // and showing this branch also reveals the other-people section.
                    separateOtherPerson.setVisibility(View.VISIBLE);
                    personLayout.setVisibility(View.VISIBLE);
                    LayoutInflater inflater2r = LayoutInflater.from(this);
                    int personHeight1 = AppUtils.dpToPx(ShopContentDetailActivity.this, 50);
                    LinearLayout.LayoutParams paramsPerson1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, personHeight1);
                    View metaCardPerson = inflater2r.inflate(R.layout.content_detail_meta, null);
                    View separator = metaCardPerson.findViewById(R.id.viewSeprator);
                    TextView txtAttributeLbl = (TextView)metaCardPerson.findViewById(R.id.txtAttributesMetaLbl);
                    txtAttributeLbl.setVisibility(View.VISIBLE);
                    separator.setBackgroundColor(separatorColor);

                    TextView txtAttribute = metaCardPerson.findViewById(R.id.txtAttributesMeta);
                    ImageView roundedRectangle = (ImageView)metaCardPerson.findViewById(R.id.imgRoundedRectangle);

                    roundedRectangle.setBackgroundResource(roundedBgRes);
                    txtAttributeLbl.setText(getResources().getString(roleLabelRes(person.role)) + ": ");
                    txtAttribute.setText(person.name);
                    txtAttribute.setOnClickListener(new MultiActionClickListener(6, this, person));
                    txtAttribute.setTextColor(ContextCompat.getColor(this, R.color.app_color));

                    // Here even counts go to personRow2 and odd counts to personRow1, the reverse
                    // of the actor rows.
                    if (rolePersonCount % 2 == 0)
                        personRow2.addView(metaCardPerson, paramsPerson1);
                    else
                        personRow1.addView(metaCardPerson, paramsPerson1);

                    rolePersonCount++;
                }

        // Joins subject names with "/" only between items: ["A","B","C"] gives "A/B/C", and a
        // single subject gives no slash.
        StringBuilder subList = new StringBuilder();
        int j = 0;
        int tagsSize = content.getSubjectString().size();
        for (String st : content.getSubjectString())
        {
            if (tagsSize > 1 && j != tagsSize - 1)
                subList.append(st + "/");
            else
                subList.append(st);
            j++;
        }

        ImageView imgRoundedRectangle = metaCardCategory.findViewById(R.id.imgRoundedRectangle);
        View catSeparator = metaCardCategory.findViewById(R.id.viewSeprator);
        catSeparator.setBackgroundColor(separatorColor);
        TextView txtMeta = metaCardCategory.findViewById(R.id.txtAttributesMeta);
        TextView txtMetaLbl = metaCardCategory.findViewById(R.id.txtAttributesMetaLbl);
        txtMetaLbl.setVisibility(View.VISIBLE);
        txtMetaLbl.setText(categoryLabel + ": ");
        txtMeta.setTextColor(ContextCompat.getColor(this, R.color.app_color));
        txtMeta.setText(subList.toString());
        txtMeta.setOnClickListener(new ShopDetailClickListener(this, 4));
        imgRoundedRectangle.setBackgroundResource(roundedBgRes);
        int height = AppUtils.dpToPx(this, 50);
        // The category card goes into metaRow2 first. Attribute cards then start at n = 0 in
        // metaRow1, so the two rows fill alternately.
        metaRow2.addView(metaCardCategory, ViewGroup.LayoutParams.MATCH_PARENT, height);

        int n = 0;

        for (Attribute attr : content.getAttributes())
        {
            // Attribute 127 is not shown as a card; its value becomes imdbText for the gallery
            // adapter.
            if (attr.id == 127)
            {
                imdbText = "IMDB " + attr.value;
                continue;
            }
            // Attribute 119 is left out of the cards and its count.
            if (attr.id == 119)
                continue;

            View metaCard2 = inflater.inflate(R.layout.content_detail_meta, null);
            ImageView imgRoundedRectangle2 = (ImageView)metaCard2.findViewById(R.id.imgRoundedRectangle);
            View sperator2 = metaCard2.findViewById(R.id.viewSeprator);
            sperator2.setBackgroundColor(separatorColor);

            TextView txtMeta2 = (TextView)metaCard2.findViewById(R.id.txtAttributesMeta);

            txtMeta2.setText(attr.name + ": " + attr.value);
            txtMeta2.setClickable(true);
            // A value containing "href" is parsed as HTML so its links can be tapped, and the card
            // may then wrap onto several lines.
            if (attr.value != null && attr.value.contains("href"))
            {
                txtMeta2.setText(Html.fromHtml(attr.name + ": " + attr.value));
                txtMeta2.setSingleLine(false);
                txtMeta2.setMovementMethod(LinkMovementMethod.getInstance());
            }
            imgRoundedRectangle2.setBackgroundResource(roundedBgRes);

            if (n % 2 == 0)
                metaRow1.addView(metaCard2, ViewGroup.LayoutParams.MATCH_PARENT, height);
            else
                metaRow2.addView(metaCard2, ViewGroup.LayoutParams.MATCH_PARENT, height);

            n++;
        }

        // System tags continue the same n count, so they keep alternating rows after the
        // attributes; tag id 8 becomes referenceCode instead of a card.
        for (SysTagArray sysAtt : content.getSysTagsArray())
        {
            if (sysAtt.id == 8)
            {
                referenceCode = sysAtt.value;
                continue;
            }

            View metaCard2 = inflater.inflate(R.layout.content_detail_meta, null);
            ImageView imgRoundedRectangle2 = (ImageView)metaCard2.findViewById(R.id.imgRoundedRectangle);
            View sperator2 = metaCard2.findViewById(R.id.viewSeprator);

            sperator2.setBackgroundColor(separatorColor);
            TextView txtMeta2 = metaCard2.findViewById(R.id.txtAttributesMeta);

            txtMeta2.setText(sysAtt.name + ": " + sysAtt.value);

            imgRoundedRectangle2.setBackgroundResource(roundedBgRes);

            if (n % 2 == 0)
                metaRow1.addView(metaCard2, ViewGroup.LayoutParams.MATCH_PARENT, height);
            else
                metaRow2.addView(metaCard2, ViewGroup.LayoutParams.MATCH_PARENT, height);

            n++;
        }

        tagsLayout.removeAllViewsInLayout();
        // Chips are 30dp tall, with 15dp side padding, 2dp top and bottom padding and 3dp gaps. A
        // tag with an empty display name still gets a chip object, but it is never added. The
        // layout and heading are made visible only when a chip is added.
        if (content.getTags().size() > 0)
        {
            int px = AppUtils.dpToPx(this, 3);
            int px2 = AppUtils.dpToPx(this, 15);
            int px3 = AppUtils.dpToPx(this, 2);
            for (LabelItem tagItem : content.getTags())
            {
                System.out.println(tagItem.code + " : " + tagItem.displayName);
                TextView chip = new TextView(this);
                chip.setText(tagItem.displayName);
                chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                chip.setBackgroundResource(tagBackgroundRes);
                chip.setTextColor(ContextCompat.getColor(this, R.color.White));
                chip.setGravity(Gravity.CENTER_VERTICAL);
                chip.setPadding(px2, px3, px2, px3);
                int height6 = AppUtils.dpToPx(this, 30);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height6);
                params.rightSpace = params.bottomSpace = px;
                chip.setLayoutParams(params);
                chip.setSingleLine(true);
                if (!StringUtils.isEmpty(tagItem.displayName))
                {
                    tagsLayout.setVisibility(View.VISIBLE);
                    tagsLabel.setVisibility(View.VISIBLE);
                    tagsLayout.addView(chip);
                }
                chip.setOnClickListener(new MultiActionClickListener(7, this, tagItem));
            }
            PersianUtils.applyDefaultFont(tagsLayout);
        }
        else
        {
            tagsLayout.setVisibility(View.GONE);
            tagsLabel.setVisibility(View.GONE);
        }

        otherPersonLabel.setText(othersLabel);

        // Always two decimals: an average of 4.5 shows as 4.50.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        totalRate.setText(decimalFormat.format(content.getRateAverage()));
        favoriteImage.setOnClickListener(new ShopDetailClickListener(this, 0));

        // The short text is the HTML converted to plain text, with newlines written back as <br/>.
        String s = content.getDescription();
        String descriptionTxt = s == null ? null : Html.fromHtml(s).toString();
        description = descriptionTxt == null ? "" : descriptionTxt.replace("\n", "<br/>");

        // indexOf is searched from index 200 and gives -1 when no space exists there. So only text
        // longer than 200 characters with a later space is cut, at that space, with a coloured
        // "more ..." suffix; anything else shows the original HTML. Example: 350 characters with
        // the first space from 200 on at 212 keeps characters 0 to 211.
        int spaceIndex = description.indexOf(" ", 200);
        if (description.length() > 200 && spaceIndex >= 0)
        {
            description = PersianUtils.reshapeText(description.substring(0, spaceIndex));
            // The colour int from getColor is written into the font tag as a decimal number.
            description += "<font color='" + ContextCompat.getColor(this, R.color.app_color) + "'> " + getString(R.string.public_lbl_more) + " ... </font>";
        }
        else
            description = content.getDescription();

        // setCurrentText fills the visible child without animation; setText then fades to the
        // other child holding the same text, so both children start with the short form.
        descriptionSwitcher.setCurrentText(description);
        descriptionSwitcher.setText(description);
        // rawDescription starts from the untouched server HTML and is rewritten by each step
        // below.
        rawDescription = s == null ? "" : s;
        Pattern pattern = Pattern.compile("<iframe.*data-src=\"([^\"]+)\".*data-poster=\"([^\"]+)\".*></iframe>");
        Matcher matcher;

        // The matcher is rebuilt after every rewrite because the string has changed and old
        // positions would point into the wrong text. Each iframe carrying both data-src and
        // data-poster becomes a link to the data-src URL wrapped around a playable-class image of
        // the poster. The loop ends when no such iframe is left.
        for (matcher = pattern.matcher(rawDescription); matcher.find(); matcher = pattern.matcher(rawDescription))
        {
            String youtubePlayUrlx = matcher.group(1);
            String thumbnailUrlx = matcher.group(2);
            String start = rawDescription.substring(0, matcher.start());
            String end = rawDescription.substring(matcher.end());
            String youtube = StringUtils.formatPairs("<a href=\"{0}\"><img class=\"playable\" src=\"{1}\" width=\"70%\" height=\"\"></a>", youtubePlayUrlx, thumbnailUrlx);
            rawDescription = start + youtube + end;
        }

        Pattern videoPattern = Pattern.compile("<video[^>]*>([\\s\\S]*?)</video>");
        Pattern srcPattern = Pattern.compile("<source\\s+src=['\"]([^'\"]+)['\"][^>]*>");

        // Each <video> becomes a link. Its href is the last <source src> inside the video, or
        // empty when there is none, and its text is the video body with the source tags removed.
        // The matcher is rebuilt for the same reason as above.
        for (matcher = videoPattern.matcher(rawDescription); matcher.find(); matcher = videoPattern.matcher(rawDescription))
        {
            String videoTag = matcher.group(1);
            String srcAttribute = "";
            Matcher srcMatcher = srcPattern.matcher(videoTag);

            while (srcMatcher.find())
            {
                srcAttribute = srcMatcher.group(1);
            }
            videoTag = srcMatcher.replaceAll("");

            String start = rawDescription.substring(0, matcher.start());
            String end = rawDescription.substring(matcher.end());
            rawDescription = String.format(Locale.US, "%s<a href='%s'>%s</a>%s", start, srcAttribute, videoTag, end);
        }

        // Iframe tags still present, those lacking data-src or data-poster, are removed as tags;
        // any text between them stays.
        rawDescription = Pattern.compile("<[/]?iframe[^>]*>").matcher(rawDescription).replaceAll("");
        // The string is not changed while this matcher walks it. Since the rewrite above gave
        // poster images the playable class, their src URLs are collected here along with any such
        // images the server sent.
        matcher = Pattern.compile("<img.*class=['\"].*playable.*['\"].*src=[\"']([^'\"]*)['\"].*>").matcher(rawDescription);

        while (matcher.find())
        {
            String url = matcher.group(1);

            if (!playableLinks.contains(url))
                playableLinks.add(url);
        }

        // Script and style elements are removed together with their contents; DOTALL lets a block
        // span lines.
        rawDescription = Pattern.compile("<script.*?>.*?</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(rawDescription).replaceAll("");
        rawDescription = Pattern.compile("<style.*?>.*?</style>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(rawDescription).replaceAll("");

        // The admin row is filled only when an admin id above 0 and a name both exist; one vector
        // drawable serves as both placeholder and error image.
        if (content.getAdminId() > 0 && content.getAdminName() != null)
        {
            adminName.setText(content.getAdminName());

            VectorDrawableCompat errorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_avatar_unknown, getTheme());

            Glide.with(this)
                   .load(content.getAdminAvatarUrl())
                   .transform(new BitmapTransformation[] { new AvatarTransformation(this) })
                   .placeholder(errorDrawable)
                   .error(errorDrawable)
                   .into(adminAvatar);
        }

        // The table-of-contents link shows only when the content has one, and its click is routed
        // to onClick.
        tocText.setVisibility(StringUtils.isEmpty(content.getToc()) ? View.GONE : View.VISIBLE);
        tocText.setOnClickListener(this);

        // The regular font is applied to the whole activity first, and the medium face is then set
        // on the named labels and rows after it.
        PersianUtils.applyFontToActivity(ShopContentDetailActivity.this, "IRANYekanMobileRegular.ttf");

        Typeface typeface = PersianUtils.getTypeface("IRANYekanMobileMedium.ttf");
        contentName.setTypeface(typeface);
        tagsLabel.setTypeface(typeface);
        fileTagsLabel.setTypeface(typeface);
        aboutLabel.setTypeface(typeface);
        errorText.setTypeface(typeface);

        View descriptionTV = findViewById(R.id.descriptionTextView);
        PersianUtils.applyDefaultFont(descriptionTV);

        PersianUtils.applyFontRecursive(aboutLabel, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(metaRow1, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(metaRow2, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(detailLabel, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(creatorName, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(personRow2, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(personRow1, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(actorRow1, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(actorRow2, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(similarTitle, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(relatedTitle, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(personTitle, FONT_MEDIUM_FONT);
        PersianUtils.applyFontRecursive(personDetailLabel, FONT_MEDIUM_FONT);

        // A missing favourite record counts as state 0, so only a stored state of 1 marks the item
        // as a favourite.
        favorite = (UserDataStore.hasFavorite(content.getId()) ? UserDataStore.getFavorite(content.getId()).state : 0) == 1;

        if (favorite)
            favoriteImage.setImageResource(R.drawable.ic_tag_done);
        else
            favoriteImage.setImageResource(R.drawable.ic_tag_plus);

        imagePager = findViewById(R.id.pagSlideImage);
        pageIndicator = findViewById(R.id.inkPageIndicator);

        // A pager already bound to the indicator means the gallery was built on an earlier call;
        // returning keeps it and avoids registering its listeners again.
        if (pageIndicator.viewPager != null)
            return;

        imageList = new ArrayList();
        final ArrayList<ContentImage> finalList = new ArrayList<ContentImage>();

        // The front cover slide is added only for types declared before Movie in ContentType, and
        // only when a large cover link exists.
        if (contentType.ordinal() < ContentType.Movie.ordinal() && !StringUtils.isEmpty(content.getLargeCoverLink()))
        {
            ContentImage largeImage = new ContentImage();

            largeImage.firstLink = content.getLargeCoverLink();
            largeImage.secondLink = content.getXLargeCoverLink(false);
            largeImage.type = ContentImageType.Main;
            imageList.add(largeImage);
        }

        if (!StringUtils.isEmpty(content.getLargeBackCoverLink()))
        {
            ContentImage largeImage = new ContentImage();

            largeImage.firstLink = content.getLargeBackCoverLink();
            largeImage.secondLink = content.getXLargeBackCoverLink(false);
            largeImage.type = ContentImageType.Main;
            imageList.add(largeImage);
        }

        // A trailer slide needs both its image link and its demo link.
        if (!StringUtils.isEmpty(content.getImageDemoLink()) && !StringUtils.isEmpty(content.getDemoLink()))
        {
            ContentImage demoImage = new ContentImage();

            demoImage.firstLink = content.getImageDemoLink();
            demoImage.secondLink = content.getDemoLink();
            demoImage.type = ContentImageType.Trailer;
            imageList.add(demoImage);
        }

        ArrayList<Screenshot> screenshots = content.getScreenshots();
        // At most eight screenshots are added, in the order the server gave them.
        final int SLIDE_COUNT = 8;

        for (int i = 0; i < screenshots.size() && i < SLIDE_COUNT; i++)
        {
            Screenshot shot = screenshots.get(i);
            ContentImage largeImage = new ContentImage();

            largeImage.firstLink = shot.smallImageUrl;
            largeImage.secondLink = shot.bigImageUrl;
            largeImage.type = ContentImageType.ScreenShot;
            imageList.add(largeImage);
        }

        // For the custom language group, slides are reversed and the pager starts on the last
        // page, so the first slide is still shown first. Example: [cover, back, shot] becomes
        // [shot, back, cover], with page 2, the cover, selected.
        if (settings.isCustomLanguageGroup())
            for (int i = imageList.size() - 1; i >= 0; i--)
                finalList.add(imageList.get(i));
        else
            finalList.addAll(imageList);

        pageIndicator.activeColor = accentColor;
        pageIndicator.activePaint.setColor(accentColor);
        pageIndicator.inactiveColor = accentTransColor;
        pageIndicator.inactivePaint.setColor(accentTransColor);

        final String refText = referenceCode;
        final String imdbText = this.imdbText;

        final ImageView loadPlay = (ImageView)findViewById(R.id.imgLoadingPlay);

        ImageGalleryAdapter adapter = new ImageGalleryAdapter();
        adapter.activity = this;
        adapter.images = finalList;
        adapter.referenceCode = refText;
        adapter.imdbText = imdbText;
        adapter.inflater = LayoutInflater.from(this);
        imageAdapter = adapter;
        imagePager.setAdapter(imageAdapter);

        if (settings.isCustomLanguageGroup())
            imagePager.setCurrentItem(finalList.size() - 1);

        // Removing before adding keeps exactly one registration of layoutListener on the pager.
        imagePager.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        imagePager.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // With one slide or none the page dots are hidden.
        if (imageAdapter.images.size() <= 1)
            pageIndicator.setVisibility(View.GONE);

        // bind the indicator to the pager and keep its page count in sync with the adapter
        pageIndicator.viewPager = imagePager;
        imagePager.addOnPageChangeListener(pageIndicator);
        pageIndicator.pageCount = imagePager.getAdapter().getCount();
        pageIndicator.resetState();
        pageIndicator.requestLayout();
        imagePager.getAdapter().registerDataSetObserver(new AdapterChangeObserver(pageIndicator, 3));
        pageIndicator.refreshCurrentPage();

        imageAdapter.registerDataSetObserver(new AdapterChangeObserver(this, 1));
    }

    /**
     * Sets up a horizontal list that shares ShopBandListHolder's view pool. The layout is reversed
     * unless isCustomLanguageThree is set, and the adapter receives that same reverse flag from
     * the layout manager, so the two agree.
     */
    public final void setupRecycler(RecyclerView list, ArrayList pendingItems, Activity activity)
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, !settings.isCustomLanguageThree());
        list.setHasFixedSize(false);
        list.setLayoutManager(layoutManager);
        list.setRecycledViewPool(ShopBandListHolder.sharedViewPool);
        list.setAdapter(new ShopListAdapter(activity, pendingItems, layoutManager.getReverseLayout(), 2));
    }

    /**
     * Posts one ShopScrollRunnable to the scroll view and fades blinkingView in. A second
     * ShopScrollRunnable is posted on blinkingView to run 2000 ms later.
     */
    public final void highlightProducts()
    {
        scrollView.post(new ShopScrollRunnable(this, 2));
        AppUtils.setViewVisibleAnimated(blinkingView, true);
        blinkingView.postDelayed(new ShopScrollRunnable(this, 3), 2000);
    }

    /**
     * A result for request code 1 with RESULT_OK restarts this screen with the same intent object;
     * extras that bindProducts already removed stay removed.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnRead)
        {
            // Same rule as the readAction extra: one product opens its info, several are
            // highlighted, and none does nothing. productFragments is null until the first bind.
            if (productFragments != null && productFragments.length > 0)
                if (productFragments.length == 1)
                    productFragments[0].onInfoClicked();
                else
                    highlightProducts();
        }
        else if (v.getId() == R.id.btnBasket)
        {
            Intent intent;

            // Logged-out users are sent to login with the default login wording instead of the
            // basket.
            if (UserSession.isLoggedOut())
            {
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("description", getString(R.string.player_msg_login_description));
                intent.putExtra("submitText", getString(R.string.player_lbl_login_button));
            }
            else
            {
                intent = new Intent(this, BasketActivity.class);
                String referrer = getIntent().getStringExtra("referrer");
                long pid = getIntent().getLongExtra("productId", 0);

                // The referrer and productId from the launching intent are passed on only if at
                // least one is present; a missing productId travels as 0.
                if (referrer != null || pid != 0)
                {
                    intent.putExtra("referrer", referrer);
                    intent.putExtra("productId", pid);
                }
            }

            startActivity(intent);
        }
        else if (v.getId() == R.id.btnBack)
            finish();
        else if (v.getId() == R.id.btnProfile)
        {
            if (UserSession.isLoggedOut())
                startActivity(new Intent(this, LoginActivity.class));
            else
                startActivity(new Intent(this, ProfileActivity.class));
        }
        else if (v.getId() == R.id.btnShare)
        {
            // Builds the site URL plus content/<id>, adding /<userId> for a logged-in user; for
            // example content 42 and user 7 end in content/42/7.
            String url = getString(R.string.public_url_official_site) + "content/" + content.getId() + (UserSession.isLoggedOut() ? "" : "/" + UserSession.getUserId());
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
        }
        else if (v.getId() == R.id.btnRefresh)
        {
            // The network is checked here before refreshContent, which checks it again itself.
            if (!AppUtils.isNetworkConnected())
                showConnectionError();
            else
                refreshContent();
        }
        else if (v.getId() == R.id.btnMenu)
        {
            Intent launchHome = new Intent(this, HomeActivity.class);
            // CLEAR_TOP returns to an existing home screen in the task and closes the activities
            // above it.
            launchHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchHome);
        }
        else if (v.getId() == R.id.txtToc)
        {
            new ContentTocDialog(this, content).show();
        }
        else if (v.getId() == R.id.btnShowComments)
        {
            Intent commentsIntent = new Intent(this, CommentActivity.class);
            commentsIntent.putExtra("content_name", content.getName());
            commentsIntent.putExtra("content_id", content.getId());
            startActivity(commentsIntent);
        }
        else if (v.getId() == R.id.imgAdminAvatar)
        {
            // Opens the admin's item list filtered through main_query; admin 15 gives
            // "filter=admin_id||eq||15". An admin id of 0 or less does nothing.
            if (content.getAdminId() > 0)
            {
                Intent filesIntent = new Intent(this, ShopListActivity.class);
                filesIntent.putExtra("content_list_title", content.getAdminName());
                filesIntent.putExtra("main_query", "filter=admin_id||eq||" + content.getAdminId());
                startActivity(filesIntent);
            }
        }
        else
            super.onClick(v);
    }

    /**
     * Binds the views, sets up the description switcher, works out contentId, and for a non-zero
     * id posts a campaign attribution request. The content itself is not requested here; onResume
     * starts that through refreshContent.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.act_shop_content_detail);

        settings = AppSettings.getInstance();

        // For the custom language group, the back arrow is turned 180 degrees.
        if (settings.isCustomLanguageGroup())
            findViewById(R.id.btnBack).setRotation(180);

        creatorNameLabel = findViewById(R.id.txtCreatorNameLbl);
        separatorFile = findViewById(R.id.sprator_file);
        blinkingView = findViewById(R.id.viewBlinking);
        errorText = findViewById(R.id.txtError);
        contentName = findViewById(R.id.txtContentName);
        contentSubtitle = findViewById(R.id.txtContentDescName);
        descriptionSwitcher = findViewById(R.id.txtDescription);
        adminName = findViewById(R.id.txtAdminName);
        creatorDesc = findViewById(R.id.txtCreatorDesck);
        favoriteImage = findViewById(R.id.imgFavorite);
        adminAvatar = findViewById(R.id.imgAdminAvatar);
        adminAvatar.setOnClickListener(this);
        ImageView loadingImage = findViewById(R.id.imgLoad);

        TextView priceText = findViewById(R.id.txtPrice);

        tagsLayout = findViewById(R.id.vgTags);
        // Tag chips flow left to right only under the custom language three setting, and right to
        // left otherwise.
        tagsLayout.setLayoutDirection(settings.isCustomLanguageThree() ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
        scrollView = findViewById(R.id.lytScroll);
        totalRate = findViewById(R.id.txtTotalRate);
        // The page stays hidden until requestCompleted shows it; requestFailed and errors show
        // errorLayout instead.
        scrollView.setVisibility(View.GONE);
        errorLayout = findViewById(R.id.lytError);

        metaRow1 = findViewById(R.id.lytMetaContentRow1);
        metaRow2 = findViewById(R.id.lytMetaContentRow2);
        personRow2 = findViewById(R.id.lytPersonRow2);
        personRow1 = findViewById(R.id.lytPersonRow1);
        actorRow1 = findViewById(R.id.lytActorRow1);
        actorRow2 = findViewById(R.id.lytActorRow2);
        rateImage = findViewById(R.id.imgRate);

        shareText = findViewById(R.id.txtShareText);
        commentText = findViewById(R.id.txtCommentText);
        actionText = findViewById(R.id.txtActionText);
        creatorName = findViewById(R.id.txtCreatorName);
        personDetailLabel = findViewById(R.id.txtPersonDetailLable);
        mainPersonImage = findViewById(R.id.imgMainPerson);
        tocText = findViewById(R.id.txtToc);

        readButton = findViewById(R.id.btnRead);
        aboutLabel = findViewById(R.id.txtAboutContentLable);
        tagsLabel = findViewById(R.id.txtTagsLable);
        otherPersonLabel = findViewById(R.id.txtOtherPerson);
        fileTagsLabel = findViewById(R.id.txtFileTagsLabel);
        detailLabel = findViewById(R.id.txtDetailContentLable);

        RelativeLayout movieShotLayout = findViewById(R.id.lytMovieShotScreen);
        similarItems = findViewById(R.id.lytSimilarItems);
        relatedItems = findViewById(R.id.lytRelatedItems);
        personItems = findViewById(R.id.lytPersonItems);
        actorsLayout = findViewById(R.id.lytActors);
        personLayout = findViewById(R.id.lytPerson);
        separateActors = findViewById(R.id.lytSeprateActors);
        separateOtherPerson = findViewById(R.id.lytSeprateOtherPerson);
        similarTitle = similarItems.findViewById(R.id.txtGridTitle);
        relatedTitle = relatedItems.findViewById(R.id.txtGridTitle);
        personTitle = personItems.findViewById(R.id.txtGridTitle);

        rateImage.setOnClickListener(new ShopDetailClickListener(this, 2));

        // 300 ms fade in and fade out whenever the switcher changes its text.
        Animation in = new AlphaAnimation(0, 1);
        in.setDuration(300);
        descriptionSwitcher.setInAnimation(in);

        Animation out = new AlphaAnimation(1, 0);
        out.setDuration(300);
        descriptionSwitcher.setOutAnimation(out);

        descriptionSwitcher.setFactory(new ShopDescriptionViewFactory(this));

        ImageView progressImage = findViewById(R.id.imgPageLoading);
        productsLayout = findViewById(R.id.lytProductContents);

        findViewById(R.id.imgNew).setVisibility(View.GONE);

        Intent contentIntent = getIntent();

        // The id comes from the first source present: the int extra contentId, then the string
        // extra id, then an already loaded content, then the intent URI path. The string extra is
        // parsed with Integer.parseInt, which throws for non-numeric text.
        if (contentIntent.hasExtra("contentId"))
            contentId = contentIntent.getIntExtra("contentId", zero);
        else if (contentIntent.hasExtra("id"))
            contentId = Integer.parseInt(contentIntent.getStringExtra("id"));
        else if (content != null)
            contentId = content.getId();
        else if (content == null && getIntent().getData() != null)
        {
            // Example: for the path /content/123/slug, the text from 8 characters past "content"
            // is "123/slug", and the part before the last slash is "123". A path without "content"
            // becomes empty and gives id 0.
            String path = getIntent().getData().getPath().replace("/view/id", "");
            path = path.indexOf("content") < 0 ? "" : path.substring(path.indexOf("content") + 8);

            if (path.contains("/"))
                path = path.substring(0, path.lastIndexOf("/"));

            int cContentId = zero;

            try
            {
                NumberFormat numberFormatter = NumberFormat.getInstance();

                // Only an all-digit remainder is parsed. "/content/123/a/b" leaves "123/a", which
                // fails the check and keeps id 0, and refreshContent then finishes the activity.
                if (path.matches("\\d+"))
                    cContentId = Objects.requireNonNull(numberFormatter.parse(path)).intValue();
            }
            catch (ParseException exception)
            {
                exception.printStackTrace();
            }

            contentId = cContentId;
        }

        // The attribution call sends content_id in the JSON body and the referrer as a query
        // value, "0" when the referrer is empty; the OwnerlessCallback receives the reply.
        if (contentId != 0)
        {
            final long cContentId = contentId;
            String referrer = getIntent().getStringExtra("referrer");
            OwnerlessCallback silent = new OwnerlessCallback(12);
            ArrayList<String> pathSegments = new ArrayList<>();
            pathSegments.add("2");
            pathSegments.add("attribution");
            pathSegments.add("campaign");

            try
            {
                JSONObject body = new JSONObject();
                body.put("content_id", cContentId);
                HashMap<String, String> query = new HashMap<>();
                query.put("referrer", StringUtils.isEmpty(referrer) ? "0" : referrer);
                ApiClient.post(null, pathSegments, body, query, silent);
            }
            catch (JSONException exception)
            {
                exception.getMessage();
                exception.fillInStackTrace();
            }
        }

        // applyContentStyle applies its own activity-wide font later, once content has arrived.
        PersianUtils.applyFontToActivity(ShopContentDetailActivity.this, "IRANSansMobile.ttf");
    }

    /**
     * Reloads the content on each resume. A NullPointerException from super.onResume or
     * refreshContent is caught and ends the call without a reload.
     */
    @Override
    public final void onResume()
    {
        try
        {
            super.onResume();
            refreshContent();
        }
        catch (NullPointerException exception)
        {
            exception.getMessage();
            exception.fillInStackTrace();
        }
    }

    /**
     * Unregisters the product items' download listeners before the activity goes away, the same
     * cleanup bindProducts does before rebuilding.
     */
    @Override
    public void onDestroy()
    {
        if (productFragments != null)
            for (ShopProductItem item : productFragments)
                AnalyticsTracker.downloads.unregister(item.downloadListener);

        super.onDestroy();
    }

    /**
     * Parses the data object into content and keeps its JSON text in contentData. A JSON error
     * finishes the activity; a NullPointerException keeps the activity open and shows the error
     * layout instead.
     */
    @Override
    public final void requestCompleted(JSONObject result)
    {
        try
        {
            content = ShopContent.parse(result.getJSONObject("data"));
            contentData = result.getJSONObject("data").toString();

            // The page is built and shown, and the cart view event reported, only while no
            // products have been bound. For a logged-out user, bindProducts follows at once, so
            // later responses skip this block.
            if (productFragments == null)
            {
                applyContentStyle();
                scrollView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                ShopContent content1 = content;
                ShopUtils.reportCartEvents(this, 1, content1, content1.getProducts(), 0, null);
            }

            requestContent();
        }
        catch (JSONException exception)
        {
            exception.getMessage();
            exception.fillInStackTrace();
            finish();
        }
        catch (NullPointerException exception)
        {
            exception.getMessage();
            exception.fillInStackTrace();
            scrollView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the server status as a toast and replaces the page with the error layout, from which
     * the refresh button can retry.
     */
    @Override
    public final void requestFailed(int statusCode, final String status)
    {
        PlayerApp.showToast(0, status);
        scrollView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before content has been parsed. Logged-in users first get their own detail for
     * this content through ShopContentDetailCallback; logged-out users go straight to
     * bindProducts.
     */
    public final void requestContent()
    {
        if (content == null)
            return;

        if (!UserSession.isLoggedOut())
        {
            ShopApi
                   .requestMyContentDetail(new ApiStateListener(this, 17), String.valueOf(contentId), new ShopContentDetailCallback(this, 1));
        }
        else
            bindProducts();
    }

    /**
     * Without a network the connection error is shown. With contentId 0 the activity finishes,
     * since there is nothing to request; otherwise this activity receives the response.
     */
    public final void refreshContent()
    {
        if (!AppUtils.isNetworkConnected())
            showConnectionError();
        else
            if (contentId != 0)
                ShopApi.requestContent(new ApiStateListener(this, 17), contentId, this);
            else
                finish();
    }

    /**
     * The StartStopListener callbacks need no work on this screen.
     */
    @Override
    public final void start()
    {
    }

    @Override
    public final void stop()
    {
    }

    /**
     * Maps a single role value to its label string resource by exact match. Combined values and
     * values not listed, for example 6 (2 | 4), 131072 or 2097152, give the unknown label.
     */
    public static int roleLabelRes(int role)
    {
        switch (role)
        {
            case 1:
                return R.string.product_lbl_publisher;
            case 2:
                return R.string.product_lbl_writer;
            case 4:
                return R.string.product_lbl_translator;
            case 8:
                return R.string.product_lbl_editor;
            case 16:
                return R.string.product_lbl_provider;
            case 32:
                return R.string.product_lbl_lecturer;
            case 64:
                return R.string.product_lbl_narrator;
            case 128:
                return R.string.product_lbl_studio_rec;
            case 256:
                return R.string.product_lbl_Scientific_evaluetor;
            case 512:
                return R.string.product_lbl_Scientific_editor;
            case 1024:
                return R.string.cover_designer_lable;
            case 2048:
                return R.string.product_lbl_creator;
            case 4096:
                return R.string.owner_magazine_lable;
            case 8192:
                return R.string.product_lbl_concessioner;
            case 16384:
                return R.string.product_lbl_director;
            case 32768:
                return R.string.collector_lable;
            case 65536:
                return R.string.illustrator_lable;

            case 262144:
                return R.string.manufactuer_lable;  //tolid konande

            case 524288:
                return R.string.m_provider_lable; //pakhsh konande

            case 4194304:
                return R.string.peresenter_lable;

            case 8388608:
                return R.string.singer_lable;

            case 16777216:
                return R.string.hormonist_lable;

            case 33554432:
                return R.string.poet_lable;

            case 67108864:
                return R.string.camera_man_lable;

            case 134217728:
                return R.string.sound_recorder_lable;

            case 268435456:
                return R.string.lighter_lable;

            case 536870912:
                return R.string.musician_lable;

            case 1073741824:
                return R.string.supplise_lable;

            case 1048576:
                return R.string.m_director_lable;
            default:
                return R.string.unknown;
        }
    }

    /**
     * Html.ImageGetter hook that fromHtml calls for each <img>. A URL already in the cache returns
     * what is stored, which is null while its load is still pending.
     */
    @Override
    public final Drawable getDrawable(String url)
    {
        if (drawableCache.containsKey(url))
            return (Drawable)drawableCache.get(url);

        // A new URL starts a Glide load with the application context into a ShopContentImageTarget
        // for that URL.
        ShopContentImageTarget target = new ShopContentImageTarget(this, url);
        Glide.with(PlayerApp.context).load(url).asBitmap().into(target);
        // Storing null marks the load as started, so the next parse returns from the cache instead
        // of loading the same URL again; the image is missing from this render.
        drawableCache.put(url, null);
        return null;
    }
}
