/*
 * Drives like, share and comment taps on the sample feed. It checks both the adapter's post models
 * and what the stub Facebook activity recorded in its static likes, comments and wall lists. Each
 * test either signs in first or taps while signed out, so that the tap opens sign-in before the
 * action goes on.
 */
package com.drasalix.FacebookPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.appbuilder.sdk.android.authorization.Authorization;
import com.appbuilder.sdk.android.authorization.FacebookAuthorizationActivity;
import com.drasalix.FacebookPlugin.adapter.AdapterFeed;
import com.drasalix.FacebookPlugin.model_.JsonFeed;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Like, share and comment, signed in and through sign-in. */
public class SocialTest extends PluginTest {

    /**
     * Opens sign-in with request code 1 and completes it under the same code, so the user is
     * signed in before any tap.
     */
    private void startSignedIn() throws Exception {
        start(SAMPLE);
        Authorization.authorize(plugin, 1, 1);
        signIn(1);
    }

    /**
     * Checks the comment in two places: the post model now counts exactly one comment by Ann Lee,
     * and the stub recorded the string "post id, Ann Lee: message".
     */
    private void assertCommented(int position, String message) throws Exception {
        fillIn(opened(SendMessageActivity.class, 10042), message);
        JsonFeed.Posts.Post post = adapter.getItem(position);
        assertEquals(1, post.getCommentsCount());
        assertEquals("Ann Lee", post.getComments().get(0).getFrom().getName());
        assertEquals(message, post.getComments().get(0).getMessage());
        assertEquals(List.of(post.getId() + ", Ann Lee: " + message), FacebookAuthorizationActivity.comments);
    }

    /**
     * The resource id that the like icon's drawable was built from tells the liked image apart
     * from the unliked one.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.facebook_icon_like)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likesAPost() throws Exception {
        startSignedIn();
        View tapped = row(2);
        // Row 0 shows that the tap changes only the tapped row's icon.
        View other = row(0);
        tapped.findViewById(R.id.like).performClick();
        await(() -> icon(tapped) == R.drawable.facebook_plugin_liked);
        assertEquals(R.drawable.facebook_plugin_like, icon(other));
        assertTrue(adapter.getItem(2).isLiked());
        // The post had 1 like, so the user's like makes 2.
        assertEquals(2, adapter.getItem(2).getLikesCount());
        assertEquals(List.of("1000_3"), FacebookAuthorizationActivity.getUserOgLikes());
    }

    @Test
    public void likesAPostThroughSignIn() throws Exception {
        start(SAMPLE);
        click(0, R.id.like);
        // The like goes through only after sign-in returns, which raises post 0 from 3 likes to 4.
        signIn(10037);
        JsonFeed.Posts.Post post = adapter.getItem(0);
        await(() -> post.isLiked() && post.getLikesCount() == 4);
        assertEquals(List.of("1000_1"), FacebookAuthorizationActivity.getUserOgLikes());
    }

    @Test
    public void alreadyLikedPostIsOnlyMarked() throws Exception {
        startSignedIn();
        FacebookAuthorizationActivity.like("1000_3");
        // Emptying the adapter's static likes makes it treat the post as unliked, while the stub,
        // which already holds the like, throws FacebookAlreadyLiked.
        ReflectionHelpers.setStaticField(AdapterFeed.class, "likes", new ArrayList<String>());
        click(2, R.id.like);
        JsonFeed.Posts.Post post = adapter.getItem(2);
        await(post::isLiked);
        // The post is marked as liked but keeps its count of 1, not the 2 that a fresh like gives.
        assertEquals(1, post.getLikesCount());
    }

    @Test
    public void earlierLikesMarkTheirPosts() throws Exception {
        startSignedIn();
        FacebookAuthorizationActivity.like("1000_1");
        click(2, R.id.like);
        // Row 0 is marked from the stub's earlier likes although row 2 was tapped; its count stays
        // at 3, the number it has before a like.
        await(() -> adapter.getItem(0).isLiked());
        assertEquals(3, adapter.getItem(0).getLikesCount());
    }

    @Test
    public void sharesAPost() throws Exception {
        startSignedIn();
        click(0, R.id.share);
        ActivitySharing sharing = opened(ActivitySharing.class, 10813);
        assertEquals("https://facebook.com/1000/posts/1", sharing.getIntent().getStringExtra("EXTRA_URL"));
        fillIn(sharing, "Try it");
        // The wall entry is the post's address followed by the typed text.
        assertEquals(List.of("https://facebook.com/1000/posts/1 Try it"), FacebookAuthorizationActivity.wall);
    }

    @Test
    public void sharesAPostThroughSignIn() throws Exception {
        start(SAMPLE);
        click(3, R.id.share);
        signIn(10037);
        ActivitySharing sharing = opened(ActivitySharing.class, 10813);
        assertEquals("https://facebook.com/1000/posts/4", sharing.getIntent().getStringExtra("EXTRA_URL"));
    }

    @Test
    public void listsComments() throws Exception {
        start(SAMPLE);
        click(0, R.id.comment);
        // Reading comments needs no sign-in, and each item reads "name: message".
        ListAdapter comments = opened(CommentsViewActivity.class, 10037).getListAdapter();
        assertEquals(List.of("Ann Lee: Looks lovely!", "Tom Fry: See you on Monday."), List.of(comments.getItem(0), comments.getItem(1)));
    }

    @Test
    public void writesAComment() throws Exception {
        startSignedIn();
        click(1, R.id.comment);
        assertCommented(1, "Nice colours");
    }

    @Test
    public void writesACommentThroughSignIn() throws Exception {
        start(SAMPLE);
        click(5, R.id.comment);
        signIn(10036);
        assertCommented(5, "Great");
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        startSignedIn();
        click(1, R.id.comment);
        SendMessageActivity send = opened(SendMessageActivity.class, 10042);
        find(send, EditText.class).setText(" ");
        find(send, Button.class).performClick();
        // Gives any send started by the click time to happen before the checks.
        Thread.sleep(100);
        assertFalse(send.isFinishing());
        assertTrue(FacebookAuthorizationActivity.comments.isEmpty());
    }
}
