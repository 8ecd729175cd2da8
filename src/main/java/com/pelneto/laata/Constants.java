/*
 * Builds a large-size Facebook Graph profile-picture URL by putting the given id into the
 * template.
 */
package com.pelneto.laata;

public final class Constants {

    public static final String FB_PIC = "https://graph.facebook.com/{id}/picture?type=large";

    public static String getFBPic(String id){
        return FB_PIC.replace("{id}" , id);
    }
}
