/*
 * Shows one picture full screen, chosen by index from the "images" list extra and fetched through
 * AdapterParent's shared loader and cache.
 */
package com.drasalix.FacebookPlugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.drasalix.FacebookPlugin.adapter.AdapterParent;

/**
 * Shows the picture at "subposition" of a post's "images".
 */
public class PhotoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView image = new ImageView(this);
        setContentView(image);
        // "subposition" defaults to 0. No width is passed, so the picture is not scaled. It
        // appears only when the background load calls back on the UI thread, and a failed load
        // leaves the view empty.
        AdapterParent.getBitmap(getIntent().getStringArrayListExtra("images").get(getIntent().getIntExtra("subposition", 0)), new AdapterParent.OnBitmapPreparedListener() {
            @Override
            public void onBitmapPrepared(Bitmap bitmap) {
                image.setImageBitmap(bitmap);
            }
        });
    }
}
