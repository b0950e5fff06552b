package com.drasalix.FacebookPlugin.core;

import com.appbuilder.sdk.android.authorization.FacebookAuthorizationActivity;

public class Utils {

    /**
     * Tells a YouTube link (youtube.com or youtu.be) from any other address.
     */
    public static boolean detectYoutube(String url) {
        return url.matches("(?i)https?://([\\w-]+\\.)*(youtube\\.com|youtu\\.be)/.*");
    }

    /**
     * Likes the post as the signed-in user; true once it is liked. A post that the user liked
     * before throws FacebookAlreadyLiked.
     */
    public static boolean complexLike(String postId) throws Exception {
        FacebookAuthorizationActivity.like(postId);
        // This never returns false: a failed like throws instead.
        return true;
    }

    /**
     * The post's own address, https://facebook.com/{user-id}/posts/{post}, from a Graph post id
     * "{user-id}_{post}".
     */
    public static String getPostDirectUrl(String postId) {
        String[] ids = postId.split("_");
        return "https://facebook.com/" + ids[0] + "/posts/" + ids[1];
    }
}
