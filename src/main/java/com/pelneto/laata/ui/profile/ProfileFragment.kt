/*
 * Shows a profile screen, either the signed-in user's own profile or another user's, depending on
 * whether a "userid" argument is present. afterInflation fills the header, wires the back and
 * logout buttons, and asks ProfilePresenter to load data. The presenter answers through
 * loadProfileHeader and loadUsersFeed. Row actions from FeedRvAdapter (report, like, unlike,
 * delete, comments) go back to the presenter or open CommentsActivity.
 */
package com.pelneto.laata.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.login.LoginManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.pelneto.laata.Constants
import com.pelneto.laata.R
import com.pelneto.laata.model.Ad
import com.pelneto.laata.model.Feed
import com.pelneto.laata.model.User
import com.pelneto.laata.settings.UserManager
import com.pelneto.laata.ui.base.BaseFragment
import com.pelneto.laata.ui.comments.CommentsActivity
import com.pelneto.laata.ui.feed.FeedContract
import com.pelneto.laata.ui.feed.FeedRvAdapter
import com.pelneto.laata.ui.main.MainActivity
import com.pelneto.laata.utils.ProgressUtils
import kotlinx.android.synthetic.main.fragment_profile.*
import kotlinx.android.synthetic.main.fragment_profile.view.*

class ProfileFragment : BaseFragment<ProfilePresenter>(), ProfileContract.View, FeedContract.FeedActions {

    // Assigned only in loadUsersFeed, so calling getAdapter before the feed has loaded fails with
    // an uninitialized lateinit error.
    private lateinit var adapter: FeedRvAdapter

    override fun getAdapter(): FeedRvAdapter = adapter

    override fun afterInflation(view: View, savedInstanceState: Bundle?) {
        // No "userid" argument means the own-profile branch; newInstance always stores "userid",
        // so fragments built through it take the other-user branch.
        if (arguments?.get("userid") == null) {

            requireView().userName.text = UserManager.getINSTANCE().user?.username
            Glide
                .with(context!!)
                .load(
                    Constants.getFBPic(
                        UserManager.getINSTANCE().user?.id
                    )
                )
                .thumbnail(0.2f).apply(RequestOptions().circleCrop())
                .into(requireView().userImg)


            // The header is first filled from UserManager's cached user, and loadProfileHeader can
            // then overwrite it with what the presenter loads.
            presenter!!.loadProfileHeader()
            presenter!!.loadMyImages(UserManager.getINSTANCE().user!!.id)

        } else {
            // Another user's profile hides logout, because that button acts on the current
            // Firebase user, and shows a back button instead.
            logout.visibility = View.GONE
            backBtn.visibility = View.VISIBLE
            requireView().backBtn.setOnClickListener {
                activity?.onBackPressed()
            }
            // The cast expects "name" stored as a String, as newInstance does; a missing value
            // makes the cast fail.
            requireView().userName.text = arguments?.get("name") as String
            Glide
                .with(context!!)
                .load(Constants.getFBPic(arguments?.get("userid") as String))
                .thumbnail(0.2f).apply(RequestOptions().circleCrop())
                .into(userImg)
            presenter!!.loadMyImages(arguments?.get("userid") as String)
        }
        // The spinner stays visible until loadUsersFeed hides it.
        requireView().profile_progress?.visibility = View.VISIBLE
        // Deletes the current Firebase user, then logs out and restarts the main screen
        requireView().logout.setOnClickListener {
            ProgressUtils.show(context, "Loading...")
            val user = FirebaseAuth.getInstance().currentUser
            // onComplete runs whether the delete succeeds or fails, so the Facebook and local
            // logout happen in both cases.
            user?.delete()?.addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(it: Task<Void>) {
                    LoginManager.getInstance().logOut()
                    UserManager.getINSTANCE().logUserOut()
                    activity?.finish()
                    val intent = Intent(context, MainActivity::class.java)
                    // CLEAR_TOP drops activities above an existing MainActivity in the task, so
                    // the user lands on a fresh main screen.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                }
            })
        }
    }

    override fun createPresenter(): ProfilePresenter {
        return ProfilePresenter(this)
    }


    override fun getResourceLayout(): Int {
        return R.layout.fragment_profile
    }

    override fun loadProfileHeader(user: User?) {
        requireView().userName.text = user!!.username
        Glide
            .with(context!!)
            .load(
                Constants.getFBPic(
                    user.id
                )
            )
            .thumbnail(0.2f).apply(RequestOptions().circleCrop())
            .into(requireView().userImg)
    }

    override fun loadUsersFeed(usersFeed: MutableList<Feed>?) {
        // A new adapter is built on every call, so a repeated load replaces the list instead of
        // appending to it.
        adapter = FeedRvAdapter(this)
        requireView().my_images.layoutManager = LinearLayoutManager(context)
        requireView().my_images.adapter = adapter
        val iterator = usersFeed?.iterator()
        // Ads are removed in place from the caller's list, e.g. [Feed, Ad, Feed] becomes [Feed,
        // Feed], giving two rows.
        while (iterator?.hasNext()!!) {
            val next = iterator.next()
            if (next is Ad) {
                iterator.remove()
            }
        }
        adapter.addAll(usersFeed)
        adapter.notifyDataSetChanged()
        // The empty message replaces the list when nothing is left after ads are removed, e.g. a
        // list holding only ads.
        if (adapter.feeds.size == 0) {
            requireView().info_empty.visibility = View.VISIBLE
            requireView().my_images.visibility = View.GONE
        }
        requireView().profile_progress?.visibility = View.GONE
    }

    override fun report(feed: Feed?) {
        // The progress dialog is shown before the presenter starts the report request.
        showProgressDialog(true)
        presenter!!.report(feed)
    }

    override fun triggerLike(feed: Feed?) {
        presenter!!.triggerLike(feed)
    }

    override fun openComments(uuid: String?, username: String, commentCount: Int) {
        CommentsActivity.start(context!!, uuid!!, username, commentCount)
    }

    override fun getViewContext(): Fragment {
        return this
    }

    override fun triggerUnLike(feed: Feed?) {
        presenter!!.triggerUnLike(feed)
    }

    override fun delete(feed: Feed?, position: Int) {
        // The row position is passed along with the item so the presenter can act on that row.
        presenter!!.deleteFeed(feed, position)
    }

    companion object {
        @JvmStatic
        fun newInstance(userId: String, userName: String): Fragment =
            ProfileFragment().apply {
                // Both keys are read back in afterInflation: "userid" picks the other-user branch
                // and supplies the picture and feed id, and "name" fills the header.
                arguments = Bundle().apply {
                    putString("name", userName)
                    putString("userid", userId)

                }
            }
    }
}
