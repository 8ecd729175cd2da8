/*
 * The profile presenter loads the current user's header and posts and hands them back through
 * loadProfileHeader and loadUsersFeed; getAdapter lets it change the shown list directly.
 */
package com.pelneto.laata.ui.profile;

import androidx.fragment.app.Fragment;

import com.pelneto.laata.model.Feed;
import com.pelneto.laata.model.User;
import com.pelneto.laata.ui.base.BaseContract;
import com.pelneto.laata.ui.feed.FeedRvAdapter;

import java.util.List;

public interface ProfileContract {
    interface View extends BaseContract.View<Fragment>{
        FeedRvAdapter getAdapter();

        void loadUsersFeed(List<Feed> myImages);

        void loadProfileHeader(User user);
    }

    interface Presenter {
        void loadMyImages(String userId);

        void loadProfileHeader();
    }
}
