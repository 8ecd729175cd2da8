/*
 * Contract for the comments screen, where the presenter loads a feed item's comments and an
 * activity-hosted view shows them, clears the typed text and shows a loader.
 */
package com.pelneto.laata.ui.comments;

import androidx.appcompat.app.AppCompatActivity;

import com.pelneto.laata.model.Comment;
import com.pelneto.laata.ui.base.BaseContract;

import java.util.List;

public interface CommentsContract {

    interface Presenter{
         void getComments(String feedId) ;
    }

    interface View extends BaseContract.View<AppCompatActivity>{
        void showComments(List<Comment> comments);
        void clearCommentText();
        void showLoader();
    }
}
