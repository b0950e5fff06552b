/*
 * A TextView subclass with only the constructor that layout inflation calls with XML attributes.
 */
package com.drasalix.FacebookPlugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The message of a wall post.
 */
public class ExpandableTextView extends TextView {

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
