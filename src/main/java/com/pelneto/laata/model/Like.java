/*
 * Record of one like, holding the liking user's id, a picture string and a user name; only the id
 * has a getter, and the empty constructor leaves all three null.
 */
package com.pelneto.laata.model;

public class Like {

    String userId;

    String picture;

    String userName;

    public Like(String userId, String picture, String userName) {
        this.userId = userId;
        this.picture = picture;
        this.userName = userName;

    }

    public Like(){}

    public String getUserId() {
        return userId;
    }


}
