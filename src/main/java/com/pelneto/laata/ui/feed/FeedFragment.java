/*
 * Shows a paged list of posts: either the whole feed or, when built by newInstance with a tag,
 * only that tag's posts. The presenter is asked for the first page on resume or pull-to-refresh.
 * Later pages come from a scroll listener, which passes the last shown timestamp. The isLoading
 * flag is set here when a request goes out and is cleared by the presenter through setLoading, so
 * the scroll listener does not send a second request while one is pending. Row actions from the
 * adapter arrive here and go to the presenter, which writes results back through getAdapter.
 */
package com.pelneto.laata.ui.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.pelneto.laata.R;
import com.pelneto.laata.model.Feed;
import com.pelneto.laata.model.User;
import com.pelneto.laata.settings.UserManager;
import com.pelneto.laata.ui.base.BaseFragment;
import com.pelneto.laata.ui.comments.CommentsActivity;
import com.pelneto.laata.utils.ProgressUtils;

public class FeedFragment extends BaseFragment<FeedPresenter> implements FeedContract.View, FeedContract.FeedActions {

    RecyclerView list;

    SwipeRefreshLayout swipeRefreshLayout;

    private ProgressBar progressBar;

    private FeedRvAdapter adapter;

    private int mLastVisibleItemPosition;
    private int mTotalItemCount = 0;

    /**
     * True from the moment the scroll listener sends a request until the presenter calls
     * setLoading(false).
     */
    private boolean isLoading = false;
    /**
     * Distance from the end, in rows, at which the next page is asked for. With 10 rows loaded and
     * the last visible row at position 5, 10 <= 5 + 5 starts a load.
     */
    private int mPostsPerPage = 5;
    private RecyclerViewSkeletonScreen skeletonScreen;


    /**
     * The tag argument makes afterInflation show the titled toolbar, and it makes the presenter
     * query that tag's posts instead of the whole feed.
     */
    public static Fragment newInstance(String tag) {
        FeedFragment fragment = new FeedFragment();

        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getResourceLayout() {
        return R.layout.fragment_feed;
    }

    @Override
    protected void afterInflation(View rootView, Bundle savedInstanceState) {
        list = rootView.findViewById(R.id.list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        progressBar = rootView.findViewById(R.id.feed_progress);

        // Arguments exist only for tag screens, so only they get the toolbar with a "#tag" title
        // and a back button.
        if (getArguments() != null) {
            rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.title)).setText("#" + getArguments().getString("tag"));
            rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(),
                mLayoutManager.getOrientation()
        );
        list.addItemDecoration(dividerItemDecoration);

        // The listener reads adapter only when it fires, after adapter is assigned below. The
        // presenter removes the listener once no further pages exist.
        list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                mTotalItemCount = mLayoutManager.getItemCount();
                mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

                // load the next page when close to the end of the list
                if (!isLoading && mTotalItemCount <= (mLastVisibleItemPosition + mPostsPerPage)) {
                    // getLastItemTimestamp returns -1 for an empty list, so this call then fetches
                    // a first page instead of a later one.
                    presenter.getFeed(adapter.getLastItemTimestamp(), getArguments());
                    isLoading = true;
                }
            }
        });

        adapter = new FeedRvAdapter(this);
        list.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clear the list before fetching, so the new first page is not appended after the
                // old items. The list is told at once, so no layout binds a row that is gone.
                adapter.feeds.clear();
                adapter.notifyDataSetChanged();
                presenter.getFeed(-1, getArguments());
            }
        });
        // Stays visible until the presenter calls showLoader(false) after adding a non-empty page.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty list loads here, so returning to the screen keeps the pages already shown.
        // The user is fetched first so that the like list used to mark liked posts is current. If
        // that fetch fails, the feed still loads with the user already held.
        if (adapter.feeds.size() == 0) {
            UserManager.getINSTANCE().updateUser(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    UserManager.getINSTANCE().logUserIn(documentSnapshot.toObject(User.class));
                    presenter.getFeed(-1, getArguments());
                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    presenter.getFeed(-1, getArguments());
                }
            });
        }
    }

    @Override
    protected FeedPresenter createPresenter() {
        return new FeedPresenter(this);
    }

    @Override
    public void clearOnScrollListeners() {
        list.clearOnScrollListeners();
    }

    /**
     * Also stops the pull-to-refresh spinner. The presenter calls this for every page result, so
     * the spinner ends when a result arrives.
     */
    @Override
    public FeedRvAdapter getAdapter() {
        swipeRefreshLayout.setRefreshing(false);
        return adapter;
    }

    @Override
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public void triggerLike(Feed feed) {
        presenter.triggerLike(feed);
    }

    @Override
    public void showLoader(boolean load) {
        progressBar.setVisibility(load ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressDialog(boolean show) {
        if (show)
            ProgressUtils.show(getContext(), "Loading...");
        else
            ProgressUtils.dismiss();
    }

    @Override
    public void triggerUnLike(Feed feed) {
        presenter.triggerUnLike(feed);
    }

    @Override
    public void delete(Feed feed, int indexToRemove) {
        presenter.deleteFeed(feed, indexToRemove);
    }

    /**
     * Empties the list and fetches a first page. The list is redrawn when the presenter's addAll
     * notifies the adapter.
     */
    public void refreshFeed() {
        adapter.feeds.clear();
        presenter.getFeed(-1, getArguments());
    }

    @Override
    public void report(Feed feed) {
        // The presenter closes this dialog on both success and failure of the report write.
        showProgressDialog(true);
        presenter.report(feed);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void openComments(String feedUuid, String userName, int commentCount) {
        CommentsActivity.start(getContext(), feedUuid, userName, commentCount);
    }

    @Override
    public Fragment getViewContext() {
        return this;
    }

}
