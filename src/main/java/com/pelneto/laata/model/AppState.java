/*
 * Holds two switches, one for the whole app and one for comments, read through getters.
 */
package com.pelneto.laata.model;

public class AppState {

    public boolean isAppEnabled;          // enable the entire app
    public boolean isCommentsEnabled;

    public boolean isCommentsEnabled() {
        return isCommentsEnabled;
    }

    public boolean isEnabled() {
        return isAppEnabled;
    }

}
