/*
 * Robolectric tests of the wall screen. Each test starts FacebookPlugin on the sample page or on a
 * page written to a temporary file, and waits for the adapter. It then checks the header and the
 * rows the adapter builds: texts, links, picture layouts, counts and silhouette avatars.
 */
package com.drasalix.FacebookPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalix.FacebookPlugin.adapter.AdapterParent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** The page opens with its header, and each row shows its post. */
public class FeedTest extends PluginTest {

    /**
     * A distinct address, so the test can check that this address alone never entered the cache.
     */
    private static final String SILHOUETTE = "file:stubs/sample/avatar.png#silhouette";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A page whose avatar is a silhouette, with one post of four pictures. */
    private void startSilhouettePage() throws Exception {
        File page = folder.newFile();
        // The JSON is written with single quotes and then every one is turned into a double quote,
        // so no quote in the text can be literal. repeat(3) plus the last entry gives one album
        // attachment with four pictures.
        Files.writeString(page.toPath(), ("{'name': 'S', 'picture': {'data': {'url': '" + SILHOUETTE + "', 'is_silhouette': true}},"
                + " 'posts': {'data': [{'id': '7_1', 'created_time': '2026-12-01T10:00:00+0000', 'attachments': {'data': [{'subattachments': {'data': ["
                + "{'media': {'image': {'src': 'file:stubs/sample/blue.png'}}},".repeat(3)
                + "{'media': {'image': {'src': 'file:stubs/sample/blue.png'}}}]}}]}}]}}").replace('\'', '"'));
        // The file's URI becomes the page url in the configuration.
        start(page.toURI().toString());
    }

    private View header() {
        // Position 0 is the header that FacebookPlugin.onCreate added, because the list view wraps
        // AdapterFeed together with its header view.
        return plugin.getListView().getAdapter().getView(0, null, plugin.getListView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row, int id) {
        // The cast fails unless the background is a plain ColorDrawable.
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void opensThePage() throws Exception {
        start(SAMPLE);
        assertEquals(6, adapter.getCount());
        ImageView icon = header().findViewById(R.id.icon);
        ImageView cover = header().findViewById(R.id.cover);
        // Pictures load asynchronously, so the test waits until both drawables are set; the cover
        // is expected as a picture layered under a color.
        await(() -> icon.getDrawable() instanceof BitmapDrawable && cover.getDrawable() instanceof LayerDrawable);
        LayerDrawable layers = (LayerDrawable) cover.getDrawable();
        assertTrue(layers.getDrawable(0) instanceof BitmapDrawable);
        assertEquals(0x80000000, ((ColorDrawable) layers.getDrawable(1)).getColor());
    }

    @Test
    public void readsThePosts() throws Exception {
        start(SAMPLE);
        View row = row(0);
        assertEquals("Sample Bakery", text(row, R.id.name));
        assertEquals("30 Nov 2026, 09:15", text(row, R.id.date));
        URLSpan[] links = ((Spanned) ((TextView) row.findViewById(R.id.text)).getText()).getSpans(0, 99, URLSpan.class);
        assertEquals("https://www.example.com/menu", links[0].getURL());
        ImageView picture = row.findViewById(R.id.picture);
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals("3 likes", text(row, R.id.likes_count));
        assertEquals("View 2 comments", text(row, R.id.comments_count));
        // The row background must equal color1 from the configuration that PluginTest.start
        // passes.
        assertEquals(0xffe9ebee, background(row, R.id.layout));
        assertEquals(View.GONE, row(1).findViewById(R.id.text).getVisibility());
    }

    @Test
    public void picturesAreLaidOutByCount() throws Exception {
        start(SAMPLE);
        // One layout per picture count, from one to four. The first four sample posts are expected
        // to show each layout in turn, with the other three hidden.
        int[] layouts = {R.id.picture_holder, R.id.pictures2, R.id.pictures3, R.id.pictures4};
        for (int post = 0; post < 4; post++) {
            for (int layout = 0; layout < 4; layout++) {
                assertEquals(layout == post ? View.VISIBLE : View.GONE, row(post).findViewById(layouts[layout]).getVisibility());
            }
        }
        // The fourth sample post has five pictures, one more than the four-picture layout shows,
        // so its last cell carries "+1" and a tinted overlay.
        View five = row(3);
        assertEquals("+1", text(five, R.id.imgCount));
        assertEquals(0x66000000, background(five, R.id.picture43));

        startSilhouettePage();
        // Binding the old five-picture row to the four-picture post checks that the recycled view
        // loses its count text and its overlay.
        View four = adapter.getView(0, five, plugin.getListView());
        assertEquals("", text(four, R.id.imgCount));
        assertEquals(Color.TRANSPARENT, background(four, R.id.picture43));
    }

    @Test
    public void silhouetteAvatarIsNotLoaded() throws Exception {
        startSilhouettePage();
        View row = row(0);
        ImageView last = row.findViewById(R.id.picture43);
        // Once the last picture has loaded, the avatar must be neither cached nor shown: the icons
        // of both the row and the header keep a plain color.
        await(() -> last.getDrawable() instanceof BitmapDrawable);
        assertNull(AdapterParent.getBitmap(SILHOUETTE));
        assertTrue(((ImageView) row.findViewById(R.id.icon)).getDrawable() instanceof ColorDrawable);
        assertTrue(((ImageView) header().findViewById(R.id.icon)).getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void countsAtZeroAreHidden() throws Exception {
        start(SAMPLE);
        // The second post's count area is hidden. The third post shows its single like with the
        // singular word and hides its comments count.
        assertEquals(View.GONE, row(1).findViewById(R.id.count_holder).getVisibility());
        View row = row(2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.count_holder).getVisibility());
        assertEquals("1 like", text(row, R.id.likes_count));
        assertEquals(View.GONE, row.findViewById(R.id.comments_count).getVisibility());
    }
}
