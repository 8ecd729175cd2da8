/*
 * Process-wide holder of the current User, backed by shared preferences under a single key. init()
 * must run before getINSTANCE(), which otherwise throws; each init call makes a new instance with
 * no cached user. logUserIn caches and persists the user, while isLoggedIn and getUser fall back
 * to the stored copy when nothing is cached. updateUser fetches the current user's document from
 * the Firestore users collection and hands the result to the caller's listeners.
 */
package com.pelneto.laata.settings;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.pelneto.laata.model.User;
import com.pelneto.laata.utils.SharedPrefHelper;

public class UserManager {

    private static final String KEY_USER = "user";
    private static UserManager INSTANCE;
    private User user;

    public static void init() {
        INSTANCE = new UserManager();
    }

    public static UserManager getINSTANCE() {
        if (INSTANCE == null)
            throw new RuntimeException("You must call UserManager.init() before calling get Instance");
        return INSTANCE;
    }

    public void logUserIn(User user) {
        this.user = user;
        SharedPrefHelper.getInstance().write(KEY_USER, user);
    }

    public void logUserOut() {
        SharedPrefHelper.getInstance().delete();
        this.user = null;
    }

    public boolean isLoggedIn() {
        if (user == null) {
            User readUser = SharedPrefHelper.getInstance().read(KEY_USER, User.class);
            if (readUser == null) {
                return false;
            }
            // Caches the stored user so that later calls skip the preferences read.
            user = readUser;
        }

        return true;
    }

    public User getUser() {
        if (this.user == null) {
            User readUser = SharedPrefHelper.getInstance().read(KEY_USER, User.class);
            // Unlike isLoggedIn, the stored copy is returned without being cached, so each call
            // made while the cache is empty reads preferences again and gets a fresh instance.
            if(readUser != null){
                return readUser;
            }

            // this.user is null on this path, so null comes back when nothing is stored.
            return this.user;
        }
        return this.user;
    }

    public void updateUser(OnSuccessListener<DocumentSnapshot> onSuccessListener ,  OnFailureListener onFailureListener){
        // Needs a current user: with none cached or stored, getUser() returns null and getId()
        // throws NullPointerException before any request is made.
        FirebaseFirestore.getInstance().collection("users")
                .document(getUser().getId())
                .get()
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener);
    }
}
