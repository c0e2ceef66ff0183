/*
 * Registers each fragment with the shared FitSystemWindowsHelper from onCreate to onDestroy. It
 * also pads the top of the root view by the helper's empty-view height. The padding is applied
 * when the view is created, again after it is created, and whenever the helper calls back with a
 * new height.
 */
package com.bradavan.jingshuiqipz.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavan.draglayout.FitSystemWindowsHelper;

public class BaseFragment extends Fragment implements View.OnClickListener,
        FitSystemWindowsHelper.OnSystemWindowsListener {
    /**
     * Filled only while null, so a later onCreateView returns the same view rather than building a
     * new one.
     */
    public View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitSystemWindowsHelper.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        FitSystemWindowsHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onUpdateTitleBarEmptyView(int emptyViewHeight) {
        if (contentView != null) {
            // Replaces all padding: left, right and bottom become zero, and top becomes the given
            // height, e.g. 48 gives (0, 48, 0, 0).
            contentView.setPadding(0, emptyViewHeight, 0, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = super.onCreateView(inflater, container, savedInstanceState);
        }
        onUpdateTitleBarEmptyView(FitSystemWindowsHelper.getInstance().getEmptyViewHeight());
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Applied again after creation so the padding holds on the final view passed in, not only
        // on the cached contentView.
        onUpdateTitleBarEmptyView(FitSystemWindowsHelper.getInstance().getEmptyViewHeight());
        super.onViewCreated(view, savedInstanceState);
    }
}
