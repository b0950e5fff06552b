/*
 * Stand-in for the host platform's sign-in (it is not rebuilt here). Only Facebook sign-in, the one
 * type that the plug-in asks for, through FacebookAuthorizationActivity's screen; one user at a time.
 */
package com.appbuilder.sdk.android.authorization;

import android.app.Activity;
import android.content.Intent;

public class Authorization {

    static String user;

    /**
     * Opens the sign-in screen; it returns RESULT_OK to requestCode once a user is signed in.
     */
    public static void authorize(Activity activity, int requestCode, int type) {
        activity.startActivityForResult(new Intent(activity, FacebookAuthorizationActivity.class), requestCode);
    }

    public static boolean isAuthorized(int type) {
        return user != null;
    }

    /**
     * The signed-in user's name, or null.
     */
    public static String getAuthorizedUser() {
        return user;
    }
}
