/*
 * onCreateView inflates the subclass layout and creates the presenter, and onViewCreated then
 * passes the view to afterInflation. Because of this order, subclass setup can already call the
 * presenter. The dialog helpers route progress through the single shared ProgressUtils dialog, or
 * show a one-button alert.
 */
package com.pelneto.laata.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelneto.laata.R;
import com.pelneto.laata.utils.ProgressUtils;

/**
 * The fragment twin of BaseActivity: subclasses supply the layout and the presenter, then finish
 * setup in afterInflation, which runs once the fragment's view is set.
 */
public abstract class BaseFragment<T> extends Fragment {

    protected T presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getResourceLayout(), container, false);
        // Created before onViewCreated runs, so afterInflation finds it set; a subclass may return
        // null.
        presenter = createPresenter();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterInflation(view, savedInstanceState);
    }

    protected abstract void afterInflation(View rootView, Bundle savedInstanceState);

    protected abstract int getResourceLayout();

    protected abstract T createPresenter();

    public void showProgressDialog(boolean show) {
        // ProgressUtils keeps one dialog, so showing twice replaces the first, and hiding
        // dismisses whichever dialog is up, including one opened elsewhere.
        if (show)
            ProgressUtils.show(getContext(), getString(R.string.loading));
        else
            ProgressUtils.dismiss();
    }

    public void showFailedDialog() {
        showDialog(R.string.failed);
    }

    public void showSuccessDialog() {
        showDialog(R.string.success);
    }

    private void showDialog(int message) {
        // requireContext throws IllegalStateException when the fragment is not attached, so these
        // dialogs work only while it is attached.
        new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
