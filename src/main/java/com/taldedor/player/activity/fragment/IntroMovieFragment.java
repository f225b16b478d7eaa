/*
 * Inflates frg_intro_movie without attaching it to the container, since the fragment manager
 * attaches the returned view. It then applies the IRANYekanMobileMedium font to the whole view
 * tree before returning it.
 */
package com.taldedor.player.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

public class IntroMovieFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_intro_movie, container, false);
        PersianUtils.applyFontRecursive(view, "IRANYekanMobileMedium.ttf");
        return view;
    }
}
