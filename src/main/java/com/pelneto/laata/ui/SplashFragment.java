/*
 * Removes this fragment 2000 ms after its view is created, using a delayed task posted on the root
 * view.
 */
package com.pelneto.laata.ui;

import android.os.Bundle;
import android.view.View;

import com.pelneto.laata.R;
import com.pelneto.laata.ui.base.BaseFragment;

/**
 * Shows the logo over the home screen for a moment, then removes itself.
 */
public class SplashFragment extends BaseFragment {

    private static final long DURATION_MILLIS = 2000;

    @Override
    protected void afterInflation(View rootView, Bundle savedInstanceState) {
        rootView.postDelayed(() -> {
            // The fragment may already be detached by then, and getFragmentManager would then
            // return null.
            if (isAdded())
                getFragmentManager().beginTransaction().remove(this).commit();
        }, DURATION_MILLIS);
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_splash;
    }

    @Override
    protected Object createPresenter() {
        // No presenter: BaseFragment stores this null, and nothing here reads it.
        return null;
    }
}
