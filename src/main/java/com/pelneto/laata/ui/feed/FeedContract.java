/*
 * Defines the feed screen's contract: the presenter loads pages and applies likes and deletes, the
 * view exposes its adapter, loading flag and loader, and row actions pass through the view.
 */
package com.pelneto.laata.ui.feed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelneto.laata.model.Feed;
import com.pelneto.laata.ui.base.BaseContract;

public interface FeedContract {

    interface View extends FeedActions {
        void setLoading(boolean loading);

        void showLoader(boolean load);

        FeedRvAdapter getAdapter();

        void clearOnScrollListeners();
    }

    interface FeedActions extends BaseContract.View<Fragment> {
        void triggerLike(Feed feed);

        void triggerUnLike(Feed feed);

        void delete(Feed feed, int indexToRemove);

        void report(Feed feed);

        void openComments(String feedUuid, String userName, int commentCount);
    }

    interface Presenter {
        /**
         * lastTimeStamp is -1 for a first page, otherwise the last shown post's timestamp; a null
         * bundle means the main feed, else it carries the tag.
         */
        void getFeed(long lastTimeStamp, Bundle bundle);

        void triggerLike(Feed feed);

        void triggerUnLike(Feed feed);

        void deleteFeed(Feed feed, int indexToRemove);
    }
}
