package com.drasalix.FacebookPlugin;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.appbuilder.sdk.android.authorization.Authorization;
import com.appbuilder.sdk.android.authorization.FacebookAuthorizationActivity;
import com.drasalix.FacebookPlugin.adapter.AdapterFeed;
import com.drasalix.FacebookPlugin.core.StaticData;
import com.drasalix.FacebookPlugin.core.Utils;
import com.drasalix.FacebookPlugin.model_.JsonFeed;
import com.drasalix.FacebookPlugin.model_.XmlParsedData;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * The plug-in's screen: a Facebook page's wall. The host starts it with its configuration, the
 * XML text that XmlParsedData reads, in the extra "config".
 */
public class FacebookPlugin extends ListActivity {

    private AdapterFeed adapter;
    private String likeObject;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated against the list for its layout parameters but not attached. It is added as a
        // header before any adapter is set, and AdapterFeed is handed it to fill.
        final View header = getLayoutInflater().inflate(R.layout.facebook_plugin_header, getListView(), false);
        getListView().addHeaderView(header);
        final String config = getIntent().getStringExtra("config");

        // The configuration and the page are read off the UI thread; a failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StaticData.setXmlParsedData(XmlParsedData.parse(config));
                    final JsonFeed jsonFeed;
                    // try-with-resources closes the stream even when Gson fails. The body is
                    // always decoded as UTF-8.
                    try (Reader reader = new InputStreamReader(new URL(StaticData.getXmlParsedData().getUrl()).openStream(), "UTF-8")) {
                        jsonFeed = new Gson().fromJson(reader, JsonFeed.class);
                    }
                    // Stored before the adapter is set, so screens opened from a row, such as
                    // CommentsViewActivity, find the page.
                    StaticData.setJsonFeed(jsonFeed);
                    // List views are only touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new AdapterFeed(FacebookPlugin.this, jsonFeed, header);
                            setListAdapter(adapter);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** The post to like once sign-in comes back. */
    public void setLikeObject(String likeObject) {
        this.likeObject = likeObject;
    }

    /** The address to share once sign-in comes back. */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Goes on with what waited for sign-in (10037: the kept like, else the kept share; 10036:
     * writing a comment) and takes in a sent comment (10042). The kept like and share are
     * forgotten on any result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copied and cleared before the result is checked, so a cancelled sign-in never leaves a
        // like or share to replay on a later result.
        String postId = likeObject;
        String url = shareUrl;
        likeObject = null;
        shareUrl = null;
        if (resultCode != RESULT_OK) {
            return;
        }
        // When both were kept, the like wins and the share is dropped.
        if (requestCode == 10037 && postId != null) {
            like(postId);
        } else if (requestCode == 10037 && url != null) {
            startActivityForResult(new Intent(this, ActivitySharing.class).putExtra("EXTRA_URL", url), 10813);
        } else if (requestCode == 10036) {
            // The row's comment listener is replayed with a null view now that the user is signed
            // in.
            adapter.new CommentsListener(adapter.getCurrentPosition()).onClick(null);
        } else if (requestCode == 10042) {
            // With RESULT_OK, SendMessageActivity always returns an intent holding "message", so
            // data is set here.
            adapter.getItem(adapter.getCurrentPosition()).addComment(Authorization.getAuthorizedUser(), data.getStringExtra("message"));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Likes the post off the UI thread, then marks it liked and counts a new like (one liked before
     * is only marked). A failed like changes nothing.
     */
    private void like(final String postId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean counted = false;
                boolean marked = false;
                try {
                    // On success the post is both marked and counted.
                    marked = counted = Utils.complexLike(postId);
                } catch (Exception e) {
                    // An earlier like is marked without adding to the count. Any other failure
                    // leaves both false.
                    marked = e instanceof FacebookAuthorizationActivity.FacebookAlreadyLiked;
                    e.printStackTrace();
                }
                final boolean countLike = counted;
                final boolean markLiked = marked;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every post with this id is updated on the UI thread, where the adapter
                        // reads its data.
                        for (JsonFeed.Posts.Post post : adapter.getData().getPosts().getData()) {
                            if (post.getId().equals(postId) && markLiked) {
                                post.setLiked(true);
                                post.setLikesCount(post.getLikesCount() + (countLike ? 1 : 0));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
