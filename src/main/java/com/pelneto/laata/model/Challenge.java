/*
 * Holds a challenge's name and hashtag as plain fields, exposed through getters only.
 */
package com.pelneto.laata.model;

/**
 * A challenge and the hashtag, without its '#', whose feed collects its posts.
 */
public class Challenge {

    String name;
    String hashtag;

    public String getName() {
        return name;
    }

    public String getHashtag() {
        return hashtag;
    }
}
