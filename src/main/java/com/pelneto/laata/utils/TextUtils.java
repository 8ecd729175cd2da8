/*
 * Extracts hashtags from text using one precompiled pattern.
 */
package com.pelneto.laata.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {
    /**
     * Matches a '#' followed by letters, digits or underscores; 'sunset #sun, #sea!' yields #sun
     * and #sea.
     */
    private static final Pattern HASHTAG = Pattern.compile("#\\w+");

    /**
     * The #tags of a description in order, each with its '#', as the tags/#tag/#tag paths use them.
     */
    public static List<String> getHashtags(String text) {
        List<String> hashtags = new ArrayList<>();
        if (text == null)
            return hashtags;
        Matcher matcher = HASHTAG.matcher(text);
        // Every match is kept, so a repeated tag appears twice; null text gives an empty list.
        while (matcher.find()) {
            hashtags.add(matcher.group());
        }
        return hashtags;
    }
}
