/*
 * Profile of a signed-in user: id, name, signup time, post count and the ids of feeds they liked,
 * with getters and setters. Adding or removing a like changes the in-memory list and then passes
 * the whole object to UserManager.logUserIn, which caches it and writes it to shared preferences
 * again. That means UserManager.init() must have run before either like method is called.
 */
package com.pelneto.laata.model;

import com.pelneto.laata.settings.UserManager;

import java.util.ArrayList;
import java.util.List;

public class User {

    String id;
    String username;
    /**
     * Starts empty rather than null, so addFeedToLikes works before any setLikeList; setLikeList
     * swaps in the caller's list object itself.
     */
    List<String> likeList = new ArrayList<>();
    long signupDate;
    int postsCount; // number of posts added by this user

    public String getId() {
        return id;
    }

    public long getSignupDate() {
        return signupDate;
    }

    public int getPostsCount() {
        return postsCount;
    }

    public void setPostsCount(int postsCount) {
        this.postsCount = postsCount;
    }

    public void setLikeList(List<String> likeList) {
        this.likeList = likeList;
    }

    public void setSignupDate(long signupDate) {
        this.signupDate = signupDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public List<String> getLikeList() {
        return likeList;
    }

    public void addFeedToLikes(String feedId){
        likeList.add(feedId);
        UserManager.getINSTANCE().logUserIn(this);
    }

    public void removeFeedFromLikes(String feedId){
        // remove(Object) drops only the first matching id and does nothing if it is absent, so an
        // id added twice needs two removals.
        likeList.remove(feedId);
        UserManager.getINSTANCE().logUserIn(this);
    }

}
