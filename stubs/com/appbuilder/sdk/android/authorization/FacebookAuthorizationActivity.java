/*
 * Stand-in for the host platform's Facebook sign-in screen and its calls to Facebook (it is not
 * rebuilt here). The screen signs in the user named in its field. Likes, comments and what is shared
 * on the wall are kept in memory for as long as the process runs.
 */
package com.appbuilder.sdk.android.authorization;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FacebookAuthorizationActivity extends Activity {

    /** The ids of the posts that the user liked. */
    public static final List<String> likes = new CopyOnWriteArrayList<String>();
    /** Each comment as "post id, user: message". */
    public static final List<String> comments = new CopyOnWriteArrayList<String>();
    /** Each share as "address message". */
    public static final List<String> wall = new CopyOnWriteArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText name = new EditText(this);
        name.setHint("Name");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Authorization.user = name.getText().toString();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public static List<String> getUserOgLikes() throws FacebookNotAuthorizedException {
        checkAuthorized();
        return new ArrayList<String>(likes);
    }

    public static void like(String postId) throws FacebookNotAuthorizedException, FacebookAlreadyLiked {
        checkAuthorized();
        if (likes.contains(postId)) {
            throw new FacebookAlreadyLiked();
        }
        likes.add(postId);
    }

    public static void comment(String postId, String user, String message) throws FacebookNotAuthorizedException {
        checkAuthorized();
        comments.add(postId + ", " + user + ": " + message);
    }

    public static void share(String url, String message) throws FacebookNotAuthorizedException {
        checkAuthorized();
        wall.add(url + " " + message);
    }

    private static void checkAuthorized() throws FacebookNotAuthorizedException {
        if (!Authorization.isAuthorized(1)) {
            throw new FacebookNotAuthorizedException();
        }
    }

    public static class FacebookNotAuthorizedException extends Exception {
    }

    public static class FacebookAlreadyLiked extends Exception {
    }
}
