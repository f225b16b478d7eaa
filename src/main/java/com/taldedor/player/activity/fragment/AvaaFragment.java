/*
 * Base fragment whose saveChanges reports false, meaning nothing was saved, unless a subclass
 * overrides it.
 */
package com.taldedor.player.activity.fragment;

import androidx.fragment.app.Fragment;

public class AvaaFragment extends Fragment {

    public boolean saveChanges() {
        return false;
    }

}
