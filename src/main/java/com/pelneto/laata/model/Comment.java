/*
 * Holds one comment and its author's name, id and image; the five-argument constructor builds a
 * complete comment.
 */
package com.pelneto.laata.model;

/**
 * A comment on a post. date is the time it was sent, in milliseconds, and orders the comments.
 */
public class Comment {

    String comment;
    String userName;
    String userId;
    String userImage;
    long date;

    /**
     * Firestore's object mapping needs a no-argument constructor to read documents into this
     * class.
     */
    public Comment() {
    }

    public Comment(String comment, String userName, String userId, String userImage, long date) {
        this.comment = comment;
        this.userName = userName;
        this.userId = userId;
        this.userImage = userImage;
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public long getDate() {
        return date;
    }
}
