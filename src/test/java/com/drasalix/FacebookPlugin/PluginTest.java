/*
 * Base class for the plug-in's Robolectric tests. Before each test it clears the signed-in user,
 * AdapterFeed's static likes, and the likes, comments and wall of FacebookAuthorizationActivity.
 * start builds FacebookPlugin with a configuration naming a page. The other helpers wait on the
 * main looper, open the screens the plug-in started and hand their results back.
 */
package com.drasalix.FacebookPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.appbuilder.sdk.android.authorization.Authorization;
import com.appbuilder.sdk.android.authorization.FacebookAuthorizationActivity;
import com.drasalix.FacebookPlugin.adapter.AdapterFeed;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Starts FacebookPlugin as the host does and drives its screens, each test signed out at first. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {

    protected static final String SAMPLE = "file:stubs/sample/page.json";

    protected FacebookPlugin plugin;
    protected AdapterFeed adapter;

    /**
     * Static state outlives each test in the same process, so it is reset first; ReflectionHelpers
     * writes the static fields directly.
     */
    @Before
    public void signOut() {
        ReflectionHelpers.setStaticField(Authorization.class, "user", null);
        ReflectionHelpers.setStaticField(AdapterFeed.class, "likes", null);
        FacebookAuthorizationActivity.likes.clear();
        FacebookAuthorizationActivity.comments.clear();
        FacebookAuthorizationActivity.wall.clear();
    }

    protected void start(String page) throws Exception {
        // htmlEncode escapes characters such as & in the address so the XML stays well formed.
        // color1 sets the skin color that FeedTest compares row backgrounds with.
        String config = "<data><url>" + TextUtils.htmlEncode(page) + "</url><colorskin><color1>#ffe9ebee</color1></colorskin></data>";
        // setup runs create, start and resume. The feed loads on FacebookPlugin's own thread, so
        // the adapter is set only later.
        plugin = Robolectric.buildActivity(FacebookPlugin.class, new Intent().putExtra("config", config)).setup().get();
        await(() -> plugin.getListAdapter() != null);
        adapter = (AdapterFeed) plugin.getListAdapter();
    }

    /** Runs the UI thread until the condition holds, ten seconds at most. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Each pass sleeps 10 ms and then runs the queued main-looper tasks, where runOnUiThread
        // posts and AsyncTask results arrive; after 1000 failed checks the assertion fails.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected View row(int position) {
        // Passes no recycled view, so each call builds a fresh row from the current data.
        return adapter.getView(position, null, plugin.getListView());
    }

    protected void click(int position, int id) {
        row(position).findViewById(id).performClick();
    }

    /** The screen that the plug-in opened, with this request code (-1: no result), shown. */
    protected <T extends Activity> T opened(Class<T> type, int requestCode) throws Exception {
        // peek waits without removing the intent; get then removes it, so the next call sees the
        // following screen.
        await(() -> shadowOf(plugin).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(plugin).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        // The opened screen is built and shown with the same intent the plug-in sent.
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /** Types into the screen's field, presses its button and hands its result to the plug-in. */
    protected void fillIn(Activity screen, String text) throws Exception {
        find(screen, EditText.class).setText(text);
        find(screen, Button.class).performClick();
        // The screens send from a worker thread, so waiting until the screen is finishing means
        // its result has been set.
        await(screen::isFinishing);
        // receiveResult matches the intent the plug-in sent and delivers the result to
        // onActivityResult under that request code.
        shadowOf(plugin).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Signs in on the stand-in's own screen, opened by the plug-in with this request code. */
    protected void signIn(int requestCode) throws Exception {
        fillIn(opened(FacebookAuthorizationActivity.class, requestCode), "Ann Lee");
    }

    protected static <T extends View> T find(Activity screen, Class<T> type) {
        return find(screen.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first, checking the view itself before its children. The loop stops at
        // the first match, and null means nothing was found.
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }
}
