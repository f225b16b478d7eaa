/*
 * Shows the shop by putting a ShopFragment into the frame layout. The fragment's starting index
 * comes from the one-based int extra "tabIndex", or else from the string extra "id" read as a
 * number. With neither extra, the commit is empty.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import com.taldedor.player.activity.fragment.ShopFragment;

import ir.ac.samt.bookreader.R;

public class ShopActivity extends DrawerActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shop);
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction tr = fragmentManager.beginTransaction();

        if (getIntent().hasExtra("tabIndex"))
        {
            // One-based to zero-based: a tabIndex of 2 opens index 1.
            tr.replace(R.id.frameLayotut, ShopFragment.newInstance(getIntent().getIntExtra("tabIndex", 1) - 1, true),
                    null);
        }
        else if (getIntent().hasExtra("id"))
        {
            // The string is parsed as a decimal number; "3" gives index 2, and text that is not a
            // number throws NumberFormatException.
            tr.replace(R.id.frameLayotut,
                    ShopFragment.newInstance(Integer.parseInt(getIntent().getStringExtra("id")) - 1, true), null);
        }
        tr.commit();
    }
}
