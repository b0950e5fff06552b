package com.drasalix.FacebookPlugin.adapter;

import android.text.method.LinkMovementMethod;

/**
 * Opens the links of a post's message when they are tapped.
 */
public class EnchancedlinkMovementMethod extends LinkMovementMethod {

    private static EnchancedlinkMovementMethod instance;

    public static EnchancedlinkMovementMethod getInstance() {
        // One instance is shared by every text view it is set on.
        if (instance == null) {
            instance = new EnchancedlinkMovementMethod();
        }
        return instance;
    }
}
