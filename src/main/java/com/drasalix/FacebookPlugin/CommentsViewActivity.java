/*
 * Reads the post straight from the feed kept in StaticData, so FacebookPlugin must already have
 * loaded the page, and shows each comment as one text row.
 */
package com.drasalix.FacebookPlugin;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.drasalix.FacebookPlugin.core.StaticData;
import com.drasalix.FacebookPlugin.model_.JsonFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists who wrote what under the post at "position" of the page that FacebookPlugin loaded.
 */
public class CommentsViewActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<String>();
        // When the caller sends no "position" extra, it defaults to 0, the first post.
        for (JsonFeed.Comment comment : StaticData.getJsonFeed().getPosts().getData().get(getIntent().getIntExtra("position", 0)).getComments()) {
            // Each row is "name: message"; for example, a comment from A saying Hi becomes "A:
            // Hi".
            rows.add(comment.getFrom().getName() + ": " + comment.getMessage());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
