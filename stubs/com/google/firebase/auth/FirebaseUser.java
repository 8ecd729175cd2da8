/* Stand-in for a Firebase Auth user (see FirebaseAuth), signed in through Facebook. */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String facebookUid;
    private final String displayName;
    private final Uri photoUrl;

    FirebaseUser(FirebaseAuth auth, String facebookUid, String displayName, Uri photoUrl) {
        this.auth = auth;
        this.facebookUid = facebookUid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public List<? extends UserInfo> getProviderData() {
        // Lists only the Facebook entry, while Firebase's list also holds an entry with provider
        // ID "firebase" for the user itself.
        return Collections.singletonList(new UserInfo() {
            @Override
            public String getProviderId() {
                return "facebook.com";
            }

            @Override
            public String getUid() {
                return facebookUid;
            }
        });
    }

    /** Deleting the user signs it out. */
    public Task<Void> delete() {
        if (auth.currentUser == this)
            auth.currentUser = null;
        return Tasks.forResult(null);
    }
}
