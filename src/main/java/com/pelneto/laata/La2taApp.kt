/*
 * Sets up the app's process-wide services in a fixed order: the static context, the preferences
 * helper, the user manager, the Facebook SDK, and then the Instabug client with its token and
 * survey switch. The companion holds state that other classes read and that tests reset.
 */
package com.pelneto.laata

import android.app.Application
import android.content.Context

import com.facebook.FacebookSdk
import com.instabug.library.Instabug
import com.instabug.survey.Surveys
import com.pelneto.laata.settings.UserManager
import com.pelneto.laata.utils.SharedPrefHelper

class La2taApp : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        SharedPrefHelper.init(this)
        UserManager.init()
        // The Facebook SDK must be ready before the login screen inflates its LoginButton.
        FacebookSdk.sdkInitialize(this)

        // The login screen stores the support SDK's token and the survey switch; they apply here.
        val appToken = SharedPrefHelper.getInstance().readString("appToken")
        // An empty or missing stored token falls back to the token in resources.
        Instabug.Builder(this, if (appToken.isNullOrEmpty()) getString(R.string.instabug_token) else appToken).build()
        Surveys.setAutoShowingEnabled(SharedPrefHelper.getInstance().readBoolean("surveyAuto"))
    }

    companion object {
        /**
         * This is lateinit, so reading it before onCreate sets it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        /**
         * This process-wide switch starts false, and AppTestBase sets it back to false before each
         * test.
         */
        var commentsEnabled = false
    }
}
