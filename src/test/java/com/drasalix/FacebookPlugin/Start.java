/*
 * Prints what the plug-in's list shows on the sample page, or on the page named by the page
 * property. Row 0 is printed as the header, and each other row as its visible texts and pictures
 * in view order. Rows are built once, the test waits for every attached image, and then the rows
 * are built again for printing.
 */
package com.drasalix.FacebookPlugin;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drasalix.FacebookPlugin.adapter.AdapterParent;

import org.junit.Test;

/**
 * The README's start, playing the host: FacebookPlugin with its configuration on the sample page, or
 * on the one at -Dpage=address, then what the header and each row show.
 * Run it with: mvn -q test -Dtest=Start [-Dpage=address]
 */
public class Start extends PluginTest {

    @Test
    public void start() throws Exception {
        start(System.getProperty("page", SAMPLE));
        ListAdapter rows = plugin.getListView().getAdapter();
        // Building the rows before the wait lets the rows built afresh for printing show the
        // pictures that loaded in between.
        for (int i = 0; i < rows.getCount(); i++) {
            rows.getView(i, null, plugin.getListView());
        }
        try {
            await(() -> adapter.getData().getPosts().getData().stream()
                    .allMatch(post -> post.getAttachedImages().stream().allMatch(url -> AdapterParent.getBitmap(url) != null)));
        } catch (AssertionError e) {
            // A timeout only prints this note, and printing goes on with whatever pictures
            // arrived.
            System.out.println("(some pictures did not load)");
        }
        for (int i = 0; i < rows.getCount(); i++) {
            StringBuilder shown = new StringBuilder(i == 0 ? "header:" : "row " + i + ":");
            print(rows.getView(i, null, plugin.getListView()), shown);
            System.out.println(shown);
        }
    }

    private static void print(View view, StringBuilder shown) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        drawable = drawable instanceof LayerDrawable ? ((LayerDrawable) drawable).getDrawable(0) : drawable;
        // Returning before the child loop leaves out everything inside an invisible view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            shown.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (drawable instanceof BitmapDrawable && view.getId() != R.id.facebook_icon_like) {
            shown.append(" [picture ").append(drawable.getIntrinsicWidth()).append('x').append(drawable.getIntrinsicHeight()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
