/*
 * Shows the profile screen by placing a new ProfileFragment in the frm container on every create,
 * with a from_activity flag set to true in its arguments; replace removes any fragment already in
 * that container.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.taldedor.player.activity.fragment.ProfileFragment;

import ir.ac.samt.bookreader.R;

public class ProfileActivity extends AvaaActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_faraketab_profile);
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Bundle bundle = new Bundle();
    bundle.putBoolean("from_activity", true);
    ProfileFragment profileFragment = new ProfileFragment();
    profileFragment.setArguments(bundle);
    transaction.replace(R.id.frm, profileFragment, null);
    transaction.commit();
  }
}
