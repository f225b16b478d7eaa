/*
 * Shows the act_shop_search layout and puts a new SearchFragment into its frm container with a
 * single committed replace transaction.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.taldedor.player.activity.fragment.SearchFragment;

import ir.ac.samt.bookreader.R;

public class ShopSearchActivity extends AvaaActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shop_search);
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in frm, and every onCreate call adds a new
        // SearchFragment.
        fragmentTransaction.replace(R.id.frm, new SearchFragment(), null);
        fragmentTransaction.commit();
    }
}
