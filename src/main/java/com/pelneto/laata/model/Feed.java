/*
 * Carries one post between stored feed documents and the feed list. The five-argument constructor
 * fills in what a new post needs; uuid, the counts and liked are set afterwards.
 */
package com.pelneto.laata.model;

/**
 * A post: the stored image, its author and description, and its counts. The document id is kept
 * in uuid, and liked marks a post in the signed-in user's like list.
 */
public class Feed {

    /**
     * Neither constructor sets this field; it is filled through setUuid or by direct assignment.
     */
    public String uuid;
    public String userName;
    public String description;
    public String downloadURL;
    /**
     * The counts are public and not taken by the constructor, so callers assign them directly; a
     * new post starts at 0.
     */
    public int likeCount;
    public int commentCount;
    String userId;
    long timeStamp;
    /**
     * Starts false and changes only through setLiked.
     */
    boolean liked;

    public Feed() {
    }

    public Feed(String downloadURL, String userName, String userId, long timeStamp, String description) {
        this.downloadURL = downloadURL;
        this.userName = userName;
        this.userId = userId;
        this.timeStamp = timeStamp;
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
