/*
 * Forwards a refresh gesture from the smart refresh layout to SubjectsFragment.refresh, without
 * using the RefreshLayout argument.
 */
package com.taldedor.player.activity.fragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public final class SubjectsRefreshListener implements OnRefreshListener {
    public final SubjectsFragment subjectsFragment;

    public SubjectsRefreshListener(SubjectsFragment fragment) {
        subjectsFragment = fragment;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        subjectsFragment.refresh();
    }
}
