/*
 * Shows the comments on one feed item and lets the signed-in user post a new one, with loading and
 * posting handled by CommentsPresenter. The companion start method puts the feed id, username and
 * comment count into the intent extras, and afterInflation reads them back, sets up the list and
 * asks the presenter for the comments. Tapping the add button builds a Comment from the field text
 * and the current user, locks the input, and hands the comment, the feed id and the count to the
 * presenter. Input is unlocked again only in showComments. Both the text watcher and showComments
 * keep the add button disabled while the field is empty.
 */
package com.pelneto.laata.ui.comments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelneto.laata.Constants
import com.pelneto.laata.R
import com.pelneto.laata.model.Comment
import com.pelneto.laata.settings.UserManager
import com.pelneto.laata.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_comments.*

class CommentsActivity : BaseActivity<CommentsPresenter>(), CommentsContract.View {

    // Taken from the "feedId" extra in afterInflation. It is passed to both getComments and
    // addComment, so it must be assigned before either can run.
    private lateinit var feedId: String
    // Taken from the launching intent and passed unchanged to addComment with each new comment.
    // Nothing in this class updates it after it is read.
    private var feedCommentCount = 0
    private lateinit var adapter: CommentsAdapter

    override fun createPresenter(): CommentsPresenter {
        return CommentsPresenter(this)
    }

    override fun afterInflation(savedInstanceState: Bundle?) {

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.title = intent.extras?.get("username").toString()

        // The start method stores this extra as an Int, and here it is read back through toString
        // and parsed, so a stored 3 becomes "3" and then 3.
        feedCommentCount = intent.extras?.get("feedCommentCount").toString().toInt()

        feedId = intent.extras?.get("feedId").toString()

        adapter = CommentsAdapter(this)
        val layoutManager = LinearLayoutManager(this)
        comments_list.addItemDecoration(
            DividerItemDecoration(
                this,
                layoutManager.orientation
            )
        )
        comments_list.layoutManager = layoutManager
        comments_list.adapter = adapter

        addComment.setOnClickListener {
            // Uses the field text, the current user's name and id, the Constants.getFBPic value
            // for that id, and the current time in milliseconds.
            val comment = Comment(
                commentField.text.toString(),
                UserManager.getINSTANCE().user!!.username,
                UserManager.getINSTANCE().user!!.id,
                Constants.getFBPic(UserManager.getINSTANCE().user!!.id),
                System.currentTimeMillis()
            )
            // The field and button stay disabled until showComments runs, which blocks a second
            // tap while the post is in progress.
            commentField.isEnabled =false
            addComment.isEnabled =false

            presenter.addComment(comment, feedId, feedCommentCount)
        }
        commentField.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Enables sending only when there is at least one character, so clearCommentText,
                // which empties the field, also disables the button.
                addComment.isEnabled = s?.length!! > 0
            }

        })
        // Loads the first page of results; the presenter returns them through showComments.
        presenter.getComments(feedId)
    }

    override fun getResourceLayout(): Int = R.layout.activity_comments

    // Hides the empty-state view while loading, and showComments hides the progress bar again.
    override fun showLoader() {
        commentsLoadingProgress.visibility = View.VISIBLE
        emptyCommentState.visibility = View.GONE
    }

    override fun clearCommentText() {
        commentField.setText(null)
    }

    // Replaces the whole adapter content instead of appending to it. An empty list shows the
    // empty-state view, and any other list hides it.
    override fun showComments(comments: List<Comment>?) {
        if(comments!!.isEmpty()){
            emptyCommentState.visibility = View.VISIBLE
        }else{
            emptyCommentState.visibility = View.GONE
        }
        adapter.clear()
        adapter.add(comments)
        adapter.notifyDataSetChanged()

        commentsLoadingProgress.visibility = View.GONE
        commentField.isEnabled =true
        // Same rule as the text watcher: sending needs at least one character.
        addComment.isEnabled = commentField.text.isNotEmpty()

    }

    override fun getViewContext(): AppCompatActivity {
        return this
    }

    override fun showProgressDialog(shouldShow: Boolean) {

    }

    override fun showFailedDialog() {

    }

    override fun showSuccessDialog() {

    }

    companion object {
        @JvmStatic
        fun start(context: Context, uuid: String, userName: String, feedCommentCount: Int) {
            // These extra keys must match the ones afterInflation reads.
            val intent = Intent(context, CommentsActivity::class.java)
            intent.putExtra("feedId", uuid)
            intent.putExtra("username", userName)
            intent.putExtra("feedCommentCount", feedCommentCount)
            context.startActivity(intent)
        }
    }
}
