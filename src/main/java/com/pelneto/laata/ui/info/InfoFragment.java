/*
 * Builds the info screen. After the base fragment inflates fragment_info, it wires four buttons: a
 * bug report form, a question form, the feature request list, and a system share of a plain-text
 * message. It then fills the version label with a fixed string. No presenter is created, so every
 * action here is a direct SDK or system call.
 */
package com.pelneto.laata.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.instabug.bug.BugReporting;
import com.instabug.featuresrequest.FeatureRequests;
import com.pelneto.laata.R;
import com.pelneto.laata.ui.base.BaseFragment;

public class InfoFragment extends BaseFragment {
    @Override
    protected void afterInflation(View rootView, Bundle savedInstanceState) {
        rootView.findViewById(R.id.reportAProblem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ReportType argument picks which Instabug form opens; the question button
                // below differs only in this value.
                BugReporting.show(BugReporting.ReportType.BUG);
            }
        });

        rootView.findViewById(R.id.askAQuestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BugReporting.show(BugReporting.ReportType.QUESTION);
            }
        });

        rootView.findViewById(R.id.featuerRequest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FeatureRequests.show();
            }
        });

        rootView.findViewById(R.id.shareApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An implicit ACTION_SEND with type text/plain lets the system resolve any app
                // that accepts plain text; the intent is started directly rather than wrapped in a
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this awesome app at: https://play.google.com/store/apps/details?id=com.pelneto.laata");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }
        });
        ((TextView)rootView.findViewById(R.id.version)).setText("2.1(14)");
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_info;
    }

    @Override
    protected Object createPresenter() {
        // This screen needs no presenter, so it returns null instead of an object.
        return null;
    }
}
