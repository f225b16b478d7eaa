/*
 * Shows a list of locally stored products in a RecyclerView, chosen by the intent's "special_type"
 * extra: one saved category, content types, recent items, or filtered library searches. onCreate
 * reads the intent extras (filter, special_type, list_title, category_id) and binds the views.
 * onResume then calls reloadProducts each time, which queries LocalProductDao again and installs a
 * new adapter, so the list and its count in the title stay current. Clicks open the basket,
 * confirm deletion of the shown category, or open a search dialog seeded with the current filter.
 * A static helper removes one product from a category's comma-separated id and abn lists and saves
 * the category.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.ui.AdapterHolder;
import app.data.db.LocalProductDao;
import app.data.db.UserDataStore;
import app.dialog.MessageDialog;
import app.dialog.SearchDialog;

import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.dialog.FileDialog;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.LibCategory;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public class LibraryActivity extends AvaaActivity implements View.OnClickListener {

    public AdapterHolder adapter;
    public ImageView backButton,  searchButton;
    public ArrayList products;
    public RecyclerView productList;
    public String listTitle,  filter;
    /**
     * Selects the query in reloadProducts; 5 is also the default read from the intent and means a
     * filtered library search.
     */
    public int specialType = 5;
    public TextView categoryTitle;
    /**
     * -1 is the default when the intent carries no "category_id"; only special type 0 reads it.
     */
    public int categoryId = -1;

    /**
     * Static helper to delete product from category
     */
    public static void removeProductFromCategory(LibraryActivity activity, LocalProduct p_product, int p_categoryId) {
        // The id list and the abn list are filtered separately, so each loses the product's value
        // even if the two lists are not in step.
        LibCategory category = UserDataStore.getLibraryCategory(p_categoryId);

        String[] ids = category.productIds.split(",");
        String newIds = "";
        for (String id : ids) {
            if( id.equals(String.valueOf(p_product.getProductId())) ) {
                continue;
            }
            newIds += ","+id;
        }
        // An empty list stays empty: "".split(",") yields one empty token, which builds ",", and
        // stripping the first character leaves "".
        newIds = (newIds.length() > 0)?newIds.substring(1):newIds;
        category.productIds = newIds;


        String[] abns = category.productAbns.split(",");
        String newAbns = "";
        for (String abn : abns) {
            if( abn.equals( String.valueOf(p_product.getAbn())) ) {
                continue;
            }
            newAbns += ","+abn;
        }
        newAbns = (newAbns.length() > 0)?newAbns.substring(1):newAbns;
        category.productAbns = newAbns;

        // Both edited lists are written back in a single update.
        UserDataStore.updateLibraryCategory(category);
    }

    @Override
    public void onClick(View p_v) {
        // The base class sees every click first, so its own buttons keep working alongside the
        // branches below.
        super.onClick(p_v);
        if (p_v.getId() == R.id.btnShop) {
            startActivity(new Intent(this, BasketActivity.class));
        } else if (p_v.getId() == R.id.btnRemoveCategory) {
            MessageDialog msgDlg = new MessageDialog(this, getString(R.string.player_lbl_delete_category), getString(R.string.delete_category_lable));
            // The yes button runs the deletion listener; no only closes the dialog.
            msgDlg.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.public_lbl_yes, new LibraryCategoryDeleteListener(this));
            msgDlg.setButtonFromResource(DialogInterface.BUTTON_NEGATIVE, R.string.public_lbl_no, new CloseDialogListener(msgDlg));
            msgDlg.showRegular();
        } else if (p_v == searchButton) {
            SearchDialog searchDialog = new SearchDialog(this);
            searchDialog.title = getString(R.string.shop_lbl_downloaded_search);
            // A non-empty filter is shown as the starting text, so the user edits the current
            // search instead of retyping it.
            if (!StringUtils.isEmpty(filter)) {
                searchDialog.initialText = filter;
            }
            searchDialog.cancelListener = new ConfirmDialogDismissListener(searchDialog);
            searchDialog.confirmListener = new LibrarySearchClickListener(this, searchDialog);
            searchDialog.show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_local_library);
        // May be null when the intent has no "Filter" extra; the DAO queries receive it as is.
        filter = getIntent().getStringExtra("Filter");

        searchButton = (ImageView) findViewById(R.id.btnShowSearch);
        backButton = (ImageView) findViewById(R.id.btnBack);
        if (AppSettings.getInstance().isCustomLanguageGroup()) {
            // In the custom language group the back arrow is mirrored.
            backButton.setRotation(180);
        }
        productList = (RecyclerView) findViewById(R.id.lstProducts);
        registerForContextMenu(productList);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.prgWait);

        specialType = getIntent().getIntExtra("special_type", 5);
        listTitle = getIntent().getStringExtra("list_title");
        categoryId = getIntent().getIntExtra("category_id", -1);

        categoryTitle = (TextView) findViewById(R.id.txtCategoryTitle);
        // Sets the title without a count; reloadProducts replaces it with the title plus the
        // product count.
        categoryTitle.setText(PersianUtils.toLocalDigits(listTitle));
        PersianUtils.applyDefaultFont(categoryTitle);
        PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.library, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item except add-product is handled here and returns true, including items not
        // matched by either branch.
        if (!(id == R.id.mnuAddProduct)) {
            if (id == R.id.mnuSetting) {
                Intent i = new Intent(this, PreferencesActivity.class);
                startActivity(i);
                return true;
            } else if (id == R.id.mnuComment) {
                Intent i = new Intent(this, ContactUsActivity.class);
                startActivity(i);
            }
            return true;
        }
        // The static host reference is set before the file dialog starts; the result comes back to
        // this activity with request code 1.
        FileDialog.hostActivity = this;
        Intent fsInt = new Intent(getBaseContext(), FileDialog.class);
        startActivityForResult(fsInt, 1);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the third menu item every time the menu is prepared, so the menu must hold at
        // least three items.
        menu.getItem(2).setVisible(false);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made elsewhere, such as a category edited or a
        // product added.
        reloadProducts();
    }

    public final void reloadProducts() {
        LocalProductDao productDao = new LocalProductDao();

        if (this.products == null) {
            this.products = new ArrayList();
        }
        // Each matching case below replaces the list with a new DAO result; for a type with no
        // case, such as 4, the cleared empty list remains and the title shows 0.
        this.products.clear();

        switch (this.specialType) {
            case 0:
                // The remove-category button is shown only when the list is a single category.
                findViewById(R.id.btnRemoveCategory).setVisibility(View.VISIBLE);
                LibCategory category = UserDataStore.getLibraryCategory(this.categoryId);
                this.products = productDao.searchProductsByIds(category.productIds, category.productAbns, filter);
                break;

            case 1:
                // Rows belong to the current user or to user "0", have a creation date and have
                // never been read; newest created first.
                this.products = productDao.queryProducts("user_id in('" + UserSession.getUserId() + "','0') AND create_date<> ''" + " AND ifnull(last_read_date, '') = ''", "create_date DESC", null, null);
                break;

            case 5:
                this.products = productDao.searchLibraryProducts(filter);
                break;

            case 6:
                this.products = productDao.getProductsByType(filter, ContentType.Book);
                break;

            case 7:
                this.products = productDao.getProductsByType(filter, ContentType.Music);
                break;

            case 8:
                this.products = productDao.getProductsByType(filter, ContentType.Movie);
                break;

            case 2:
                this.products = productDao.getRecentProducts(null, null);
                break;
            case 3:
                // Same as type 1 but without requiring a creation date.
                this.products = productDao.queryProducts("user_id in('" + UserSession.getUserId() + "','0') AND " + "ifnull(last_read_date, '') = ''", "create_date DESC", null, null);
                break;
        }

        // A new adapter is built on every reload rather than refreshing the old one.
        adapter = new AdapterHolder(this, this.products, new LocalProductActivationListener(this), new androidx.appcompat.view.menu.ApiStateListener(this, 12));

        // Example: title "Books" with 12 products shows "Books (12)", with the digits converted by
        // toLocalDigits.
        categoryTitle.setText(PersianUtils.toLocalDigits(listTitle + " (" + products.size() + ")"));

        productList.setAdapter(adapter);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        productList.setHasFixedSize(false);
        productList.setLayoutManager(mLinearLayoutManager);

        adapter.notifyDataSetChanged();
    }
}
