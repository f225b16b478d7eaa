/*
 * Builds the library screen as a vertical stack of shelf rows. The first row lists every local
 * product matching searchQuery, and one row follows per user library category. reloadShelves
 * clears the container and rebuilds all rows through addShelfRow. It runs on create, after a
 * configuration change, on return from request codes 1 and 2, and when the search is cleared. Each
 * row carries its type, category ID and title as view tags for its click listeners, and shows a
 * horizontal product list or an empty placeholder. A non-null searchQuery means the shelves are
 * filtered, and the first back press clears it instead of closing. libraryListener is registered
 * with AnalyticsTracker in onCreate and removed in onDestroy.
 */
package com.taldedor.player.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.DialogDismissListener;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.dialog.FileDialog;
import com.taldedor.player.data_access.structure.LibCategory;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.utils.ui.NestedScrollView;
import com.taldedor.player.widget.ColorButtonLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import analytics.AnalyticsTracker;
import app.data.db.LocalProductDao;
import app.data.db.UserDataStore;
import app.dialog.BaseDialog;
import app.dialog.ContentFileFilter;
import app.dialog.MessageDialog;
import app.dialog.SearchDialog;
import app.library.ui.ShelfAdapter;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.util.ArrayList;

public class ShelfActivity extends AvaaActivity implements StartStopListener
{
    /**
     * Type tag for user category rows; the all-downloads row uses 5.
     */
    public static final int DEFAULT_TYPE = 0;

    public LinearLayout shelvesContainer;

    public FloatingActionButton addShelfButton;

    public TextView titleText;
    /**
     * Null means no filter. It is passed to every product query in reloadShelves and cleared by
     * the first back press.
     */
    public String searchQuery;

    /**
     * Kept in a final field because unregister in onDestroy needs the same instance that onCreate
     * registered.
     */
    public final SectionActionListener libraryListener = new SectionActionListener(ShelfActivity.this, 1);

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        switch (requestCode)
        {
            // Request code 1 comes from the add-product menu item; after a return on either code,
            // all shelves are rebuilt so they show the current data.
            case 1:
            case 2:
                reloadShelves();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed()
    {
        // While a filter is active, back clears it, restores the plain title and reloads all
        // products; only a back press with no filter closes the screen.
        if (searchQuery != null)
        {
            searchQuery = null;
            reloadShelves();
            titleText.setText(getResources().getString(R.string.shelf_lbl));
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnBack)
        {
            // Routed through onBackPressed so the on-screen back button also clears an active
            // search first.
            onBackPressed();
        }
        else if (v.getId() == R.id.btnCreatShelfe)
        {
            BaseDialog alertDialog = new BaseDialog(this);
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
            // requestFeature has to run before setContentView on the next line, since Android
            // refuses window features once content is set.
            alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.dlg_add_local_category);
            alertDialog.setCanceledOnTouchOutside(true);

            EditText categoryNameEdit = (EditText) alertDialog.findViewById(R.id.edtCategoryName);
            ColorButtonLayout addButton = (ColorButtonLayout) alertDialog.findViewById(R.id.btnSubmit);
            ColorButtonLayout cancelButton = (ColorButtonLayout) alertDialog.findViewById(R.id.btnCancel);

            // The shelf icon goes in the right-hand compound drawable slot, or in the left-hand
            // slot for custom language group three.
            if (!AppSettings.getInstance().isCustomLanguageThree())
            {
                Drawable unwrappedDrawable = ContextCompat
                        .getDrawable(this, R.drawable.ic_add_shelf_blue);
                categoryNameEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, unwrappedDrawable, null);
            }
            else
            {
                Drawable unwrappedDrawable = ContextCompat
                        .getDrawable(this, R.drawable.ic_add_shelf_blue);
                categoryNameEdit.setCompoundDrawablesWithIntrinsicBounds(unwrappedDrawable, null, null, null);
            }
            // The submit button gets the name field and the dialog; the cancel button gets only
            // the dialog.
            addButton.setOnClickListener(new MultiClickListener(this, 2, categoryNameEdit, alertDialog));
            cancelButton.setOnClickListener(new DialogDismissActionListener(alertDialog, 1));
            alertDialog.show();
            // Set after show so the keyboard opens at once for typing the shelf name.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        else if (v.getId() == R.id.btnShowSearch)
        {
            final SearchDialog searchDialog = new SearchDialog(this);
            searchDialog.title = getString(R.string.shop_lbl_shelf_search);
            // An active query is shown again in the dialog so it can be edited.
            if (!StringUtils.isEmpty(searchQuery))
                searchDialog.initialText = searchQuery;

            searchDialog.cancelListener = new ActionClickListener(searchDialog, 0);
            searchDialog.confirmListener = new MultiActionClickListener(5, ShelfActivity.this,
                    searchDialog);

            searchDialog.show();
        }
        else
        {
            super.onClick(v);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // This callback runs when the activity is kept across a configuration change, so the rows
        // are rebuilt here for the new configuration.
        reloadShelves();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_shelf_view);
        // libraryListener is registered for type 0 only.
        Integer[] types = new Integer[]{0};

        AnalyticsTracker.getInstance()
                .register(libraryListener, types);

        PersianUtils.applyFontToActivity(this, "IRANYekanMobileMedium.ttf");

        NestedScrollView scrollContainer = (NestedScrollView) findViewById(R.id.lytScroll);
        scrollContainer.setOnScrollChangeListener(new ForwardingCallback(ShelfActivity.this, 2));

        addShelfButton = (FloatingActionButton) findViewById(R.id.btnCreatShelfe);
        ImageView searchButton = (ImageView) findViewById(R.id.btnShowSearch);
        titleText = (TextView) findViewById(R.id.txtTitle);
        final ImageView backButton = (ImageView) findViewById(R.id.btnBack);

        // The back arrow is rotated for every language except custom group three, the inverse of
        // the test SettingsActivity uses.
        if (!AppSettings.getInstance().isCustomLanguageThree())
        {
            backButton.setRotation(180f);
        }

        addShelfButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        reloadShelves();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.library, menu);
        return true;
    }

    @Override
    public final void onDestroy()
    {
        AnalyticsTracker.getInstance().unregister(libraryListener);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.mnuAddProduct:
                FileDialog.hostActivity = ShelfActivity.this;
                startActivityForResult(new Intent(getBaseContext(), FileDialog.class), 1);

                return true;
            case R.id.mnuSetting:
                startActivity(new Intent(this, PreferencesActivity.class));
                return true;
            case R.id.mnuComment:
                startActivity(new Intent(this, ContactUsActivity.class));
                return true;
        }
        // Item IDs not matched above are reported as handled too.
        return true;
    }

    @Override
    public final void start()
    {
        // Nothing to show when a task starts.
    }

    /**
     * Nothing to do when a task stops either.
     */
    @Override
    public final void stop()
    {

    }

    /**
     * Inflates one shelf row without attaching it, fills it and appends it to shelvesContainer, so
     * rows appear in call order. A categoryId of -1 marks the built-in row, which gets no edit or
     * delete buttons. The title shows the product count; for example "Novels" with 4 products
     * becomes "Novels (4)", with digits in local form.
     */
    public final void addShelfRow(final int type, final int categoryId, final String title, final ArrayList productIds)
    {
        View shelfContainer = LayoutInflater.from(this).inflate(R.layout.row_shop_band_list, shelvesContainer, false);

        final ImageView deleteCategoryButton = (ImageView) shelfContainer.findViewById(R.id.imgDeletetHeaderContents);
        final ImageView editCategoryButton = (ImageView) shelfContainer.findViewById(R.id.imgEditHeaderContents);
        // Edit and delete buttons are shown only for real categories; the -1 row keeps them as the
        // layout defines them.
        if (categoryId != -1)
        {
            deleteCategoryButton.setVisibility(View.VISIBLE);
            editCategoryButton.setVisibility(View.VISIBLE);
        }
        View headerContent = shelfContainer.findViewById(R.id.lytHeaderContents);
        // The header's tags are what the click and long-click listeners read to know which shelf
        // was touched.
        headerContent.setTag(R.id.list_header_title_tag_key, PersianUtils.toLocalDigits(title));
        headerContent.setTag(R.id.local_category_type_tag_key, type);
        headerContent.setTag(R.id.local_category_id_tag_key, categoryId);
        headerContent.setOnClickListener(new CategoryClickListener(ShelfActivity.this));

        headerContent.setOnLongClickListener(new ShelfLongClickListener(ShelfActivity.this));
        deleteCategoryButton.setOnClickListener(new ClickActionHandler(categoryId, 1, ShelfActivity.this));

        editCategoryButton.setOnClickListener(new MultiActionClickListener2(ShelfActivity.this, categoryId, title, 1));

        LinearLayout emptyContainer = (LinearLayout) shelfContainer.findViewById(R.id.lytEmpty);
        TextView numberOfAssets = (TextView) shelfContainer.findViewById(R.id.txtEmpty);

        TextView titleText = (TextView) shelfContainer.findViewById(R.id.txtGridTitle);

        titleText.setText(PersianUtils.toLocalDigits(title + " (" + productIds.size() + ")"));
        PersianUtils.applyFontRecursive(shelfContainer, "IRANSansMobile.ttf");
        titleText.setTypeface(PersianUtils.getTypeface("IRANYekanMobileMedium.ttf"));
        numberOfAssets.setTypeface(PersianUtils.getTypeface("IRANYekanMobileMedium.ttf"));

        RecyclerView productsList = (RecyclerView) shelfContainer.findViewById(R.id.lstContents);

        // An empty shelf hides its RecyclerView and shows the placeholder instead.
        if (!productIds.isEmpty())
        {
            emptyContainer.setVisibility(View.GONE);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                    !AppSettings.getInstance().isCustomLanguageThree());
            productsList.setHasFixedSize(false);

            productsList.setLayoutManager(mLayoutManager);
            productsList.setAdapter(
                    new ShelfAdapter(ShelfActivity.this, productIds, categoryId, mLayoutManager.getReverseLayout()));
        }
        else
        {
            emptyContainer.setVisibility(View.VISIBLE);
            productsList.setVisibility(View.GONE);
        }
        shelvesContainer.addView(shelfContainer);
    }

    public final void reloadShelves()
    {
        // Looked up again on each reload, then cleared, so repeated calls never pile up duplicate
        // rows.
        shelvesContainer = (LinearLayout) findViewById(R.id.lytContent);
        shelvesContainer.removeAllViewsInLayout();
        LocalProductDao pDao = new LocalProductDao();
        ArrayList productList = pDao.searchLibraryProducts(searchQuery);
        addShelfRow(5, -1, getString(R.string.player_lbl_category_all_downloads),
                productList);

        // This count of products in the all-downloads row is compared below with the content files
        // found on disk.
        int allUserBooks = productList.size();

        AppSettings settings = AppSettings.getInstance();
        // The first-entry flag is kept per user ID and set to false before the check, so the
        // prompt is offered at most once per user.
        if (((SharedPreferences) settings.preferences)
                .getBoolean("is_first_entry_in_library" + UserSession.getUserId(), true))
        {
            AppSettings.getInstance().putPreference(Boolean.FALSE,
                    "is_first_entry_in_library" + UserSession.getUserId());
            // The offer is made only when a query with no filters returns no products at all.
            if (new LocalProductDao().queryProducts("", null, null, null).size() == 0)
            {
                File[] files = new File(PlayerApp.getUserDir().getPath()).listFiles(new ContentFileFilter(0));
                // listFiles returns null when the folder cannot be read; for example, 3 matching
                // files against 0 books triggers the prompt.
                if (files != null && files.length > allUserBooks)
                {
                    final MessageDialog confirmationDialog = new MessageDialog(ShelfActivity.this, "",
                            PersianUtils.getShapedResourceText(R.string.player_cfm_add_local_book_automatically));
                    confirmationDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            PersianUtils.getShapedResourceText(R.string.public_lbl_yes),
                            new OpenFileDialogListener(this, confirmationDialog));
                    confirmationDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                            PersianUtils.getShapedResourceText(R.string.public_lbl_no),
                            new DialogDismissListener(confirmationDialog, 9));
                    confirmationDialog.showRegular();
                }
            }
        }

        // Each category's products are fetched by their IDs and abns with the same filter, then
        // added in the order the store returns the categories.
        ArrayList categories = UserDataStore.getLibraryCategories();
        for (Object category1 : categories)
        {
            LibCategory category = (LibCategory) category1;
            productList = pDao.searchProductsByIds(category.productIds, category.productAbns, searchQuery);
            addShelfRow(DEFAULT_TYPE, category.id, category.name, productList);
        }
    }
}
