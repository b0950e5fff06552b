/*
 * Binds the posts of a JsonFeed into list rows and wires each row's actions. The constructor fixes
 * pixel sizes and fills the header's icon and cover. getView then reuses or inflates a row, fills
 * its text, picks one of four picture layouts by the number of attached images, and sets the like,
 * share, comment and picture click handlers. Images that the one-argument getBitmap does not
 * return are fetched through addTaskToImageView, whose callback refreshes the list. Like state is
 * kept on each post and in a static likes list that initLikes fills on a background thread, and
 * clicks that need authorization go through the hosting activity.
 */
package com.drasalix.FacebookPlugin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbuilder.sdk.android.authorization.Authorization;
import com.appbuilder.sdk.android.authorization.FacebookAuthorizationActivity;
import com.b.a.a.a_2;
import com.drasalix.FacebookPlugin.ActivitySharing;
import com.drasalix.FacebookPlugin.ActivityVideoPlayer;
import com.drasalix.FacebookPlugin.CommentsViewActivity;
import com.drasalix.FacebookPlugin.FacebookPlugin;
import com.drasalix.FacebookPlugin.PhotoViewActivity;
import com.drasalix.FacebookPlugin.R;
import com.drasalix.FacebookPlugin.SendMessageActivity;
import com.drasalix.FacebookPlugin.WebViewActivity;
import com.drasalix.FacebookPlugin.core.StaticData;
import com.drasalix.FacebookPlugin.core.Utils;
import com.drasalix.FacebookPlugin.model_.JsonFeed;
import com.drasalix.FacebookPlugin.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter shows users wall posts
 */
public class AdapterFeed extends AdapterParent {

    private final static String SHARING_URL_BASE = "https://facebook.com/{user-id}/posts/";
    private static final String SHARING_URL_BASE_REPLACEMENT = "{user-id}";

    /**
     * Set by CommentsListener to the clicked row just before it starts an activity. It starts at 0
     * and is read through getCurrentPosition.
     */
    private int currentPosition = 0;
    private JsonFeed jsonFeed;
    private Resources resources;
    private float density;
    /**
     * This field is static, so every AdapterFeed shares it. Null means the likes were never loaded
     * or the last load failed, and in that case a like click calls initLikes.
     */
    private static List<String> likes;
    /**
     * Row padding in pixels, derived from PADDING in the constructor.
     */
    private int padding;
    private LayoutInflater layoutInflater;

    /**
     * Pixel widths passed to the image loads. Each picture layout uses the full width for its
     * first or only cell and a smaller width for the other cells.
     */
    private final int GRID_WIDTH_NO_GREED;
    private final int GRID_WIDTH_TWO;
    private final int GRID_WIDTH_THREE_TOP;
    private final int GRID_WIDTH_THREE_BOTTOM;
    private final int GRID_WIDTH_FOUR_TOP;
    private final int GRID_WIDTH_FOUR_BOTTOM;

    private static final int PADDING = 10;

    public AdapterFeed(final Activity c, JsonFeed jsonFeed, final View header) {
        super(c);
        this.jsonFeed = jsonFeed;
        resources = getContext().getResources();
        density = resources.getDisplayMetrics().density;
        // PADDING is a dp value turned into pixels, and the cast truncates. For example, density
        // 2.0 gives 20 px and density 1.33 gives 13 px.
        padding = (int) (PADDING * density);
        layoutInflater = LayoutInflater.from(getContext());

        // Worked example for a 1080 px wide screen: 1080 - 50 = 1030 here, (int)(1030 / 1.5) = 686
        // for two images, (int)(1030 / 2.5) = 412 for the lower three-grid cells, and (int)(1030 /
        // 3) = 343 for the lower four-grid cells.
        GRID_WIDTH_NO_GREED = resources.getDisplayMetrics().widthPixels - 50;
        GRID_WIDTH_TWO = (int) (GRID_WIDTH_NO_GREED / 1.5f);
        GRID_WIDTH_THREE_TOP = GRID_WIDTH_NO_GREED;
        GRID_WIDTH_THREE_BOTTOM = (int) (GRID_WIDTH_NO_GREED / 2.5f);
        GRID_WIDTH_FOUR_TOP = GRID_WIDTH_NO_GREED;
        GRID_WIDTH_FOUR_BOTTOM = (int) (GRID_WIDTH_NO_GREED / 3f);

        // The header icon is only loaded when the feed picture is not a silhouette. Otherwise the
        // header keeps whatever its layout set.
        if (!jsonFeed.getPicture().getData().getIsSilhouette()) {
            getBitmap(jsonFeed.getPicture().getData().getUrl(), new OnBitmapPreparedListener() {
                @Override
                public void onBitmapPrepared(Bitmap b) {
                    ((ImageView) header.findViewById(R.id.icon)).setImageBitmap(b);
                }
            });
        }

        // The cover is loaded only when a cover exists and has a non-empty source. The result is
        // stacked in a LayerDrawable with a semi-transparent black layer on top of the bitmap.
        if (jsonFeed.getCover() != null && !TextUtils.isEmpty(jsonFeed.getCover().getSource())) {
            getBitmap(jsonFeed.getCover().getSource(), new OnBitmapPreparedListener() {
                @Override
                public void onBitmapPrepared(Bitmap b) {
                    ((ImageView) header.findViewById(R.id.cover)).
                            setImageDrawable(new LayerDrawable(new Drawable[]{new BitmapDrawable(b), new ColorDrawable(Color.parseColor("#80000000"))}));
                }
            });
        }
    }

    /**
     * Starts a load of url at the given width and stores whatever the three-argument getBitmap
     * returns on the view under R.id.TAG_TASK. The view passed in is captured by the callback.
     */
    private void addTaskToImageView(final ImageView imageView, String url, final int width) {
        imageView.setTag(R.id.TAG_TASK, getBitmap(url, new OnBitmapPreparedListener() {
            @Override
            public void onBitmapPrepared(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                // After the bitmap is set, the whole list is notified, so every visible row is
                // bound again.
                notifyDataSetChanged();
            }
        }, width));
    }

    /**
     * Loads the user's likes on a background thread and marks every post whose id appears inside a
     * liked entry. A match is a substring test, not equality. Nothing happens unless authorization
     * 1 is present; a failure is printed and the likes are loaded again on the next like click.
     */
    private void initLikes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Authorization 1 is checked on the background thread. Without it the thread ends
                // at once and likes keeps its previous value.
                if (Authorization.isAuthorized(1)) {
                    try {
                        // A new list is assigned before the fetch. If getUserOgLikes throws, the
                        // catch blocks set the field back to null.
                        likes = new ArrayList<String>();
                        likes.addAll(FacebookAuthorizationActivity.getUserOgLikes());

                        // For each post, the first liked entry that contains its id marks it
                        // liked, and the break stops the search. Posts with no match keep their
                        // current flag rather than being cleared.
                        for (JsonFeed.Posts.Post p : jsonFeed.getPosts().getData()) {
                            final String postId = p.getId();
                            for (final String likedPost : likes) {
                                if (likedPost.contains(postId)) {
                                    p.setLiked(true);
                                    break;
                                }
                            }
                        }

                        // The posts were changed off the UI thread, so the adapter is notified
                        // through runOnUiThread.
                        getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } catch (FacebookAuthorizationActivity.FacebookNotAuthorizedException e) {
                        e.printStackTrace();
                        likes = null;
                    } catch (Throwable t) {
                        t.printStackTrace();
                        likes = null;
                    }
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        // Row count is the size of the post list. Calling this before the feed has posts data
        // would throw.
        return jsonFeed.getPosts().getData().size();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public JsonFeed getData() {
        return jsonFeed;
    }

    @Override
    public JsonFeed.Posts.Post getItem(int position) {
        // Positions map one-to-one onto the post list. An index outside it throws.
        return jsonFeed.getPosts().getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the post's hashCode, not its position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JsonFeed.Posts.Post post = getItem(position);

        // A recycled row is reused as is. That is why every block below sets visibility, images
        // and listeners in both of its branches.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.facebook_plugin_feed_item, parent, false);
        }
        // The row itself takes no clicks, so only its child views (pictures, like, share, comment)
        // react.
        convertView.setEnabled(false);
        convertView.setOnClickListener(null);
        // Only the last row gets bottom padding. The others rely on the top padding of the next
        // row.
        if (position == getCount() - 1) {
            convertView.setPadding(padding, padding, padding, padding);
        } else {
            convertView.setPadding(padding, padding, padding, 0);
        }

        View layout = ViewHolder.get(convertView, R.id.layout);
        ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.icon);
        TextView nameTextView = (TextView) ViewHolder.get(convertView, R.id.name);
        TextView dateTextView = (TextView) ViewHolder.get(convertView, R.id.date);
        ExpandableTextView messageTextView = (ExpandableTextView) ViewHolder.get(convertView, R.id.text);
        View pw = ViewHolder.get(convertView,R.id.picture_holder);
        final ImageView pi = (ImageView) ViewHolder.get(convertView, R.id.picture);
        ImageView playVideoImageView = (ImageView) ViewHolder.get(convertView, R.id.play_video);
        View greyOverlayView = ViewHolder.get(convertView, R.id.grey_overlay);

        // A post with a message gets the link movement method and its spannable text. An empty or
        // null message hides the view, which also clears text left by a recycled row.
        if (!TextUtils.isEmpty(post.getMessage())) {
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setMovementMethod(EnchancedlinkMovementMethod.getInstance());
            messageTextView.setText(post.getSpannableMessage(), TextView.BufferType.SPANNABLE);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        // Exactly one picture group can be visible: one image, two, three, or more than three.
        // With zero images, all four else-branches hide their groups.
        if (post.getAttachedImages().size()==1){
            pw.setVisibility(View.VISIBLE);
            pi.setVisibility(View.VISIBLE);
            // The video case needs both the "video" type and a non-empty source. Otherwise the
            // single picture opens the photo viewer at sub-position 0.
            if ("video".equals(post.getType()) && !TextUtils.isEmpty(post.getSource())) {
                pi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String video = post.getSource();
                        // For a source that Utils.detectYoutube accepts, devices below Honeycomb
                        // get a plain ACTION_VIEW intent and newer ones get WebViewActivity with a
                        // "url" extra. Any other source goes to ActivityVideoPlayer.
                        getContext().startActivity(Utils.detectYoutube(video) ? Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new Intent(Intent.ACTION_VIEW, Uri.parse(video)) : new Intent(getContext(), WebViewActivity.class).putExtra("url", video) : new Intent(getContext(), ActivityVideoPlayer.class).putExtra("EXTRA_VIDEO_URL", post.getSource()));
                    }
                });
                // The play icon and grey overlay are shown only for playable videos and are hidden
                // in the other branch.
                playVideoImageView.setVisibility(View.VISIBLE);
                greyOverlayView.setVisibility(View.VISIBLE);
            } else {
                pi.setOnClickListener(new ImageClickListener(position, 0, new ArrayList<String>(post.getAttachedImages())));
                playVideoImageView.setVisibility(View.GONE);
                greyOverlayView.setVisibility(View.GONE);
            }
            // Each image slot below follows the same steps. An empty URL clears the view to
            // transparent. A bitmap from the one-argument getBitmap is shown at once. A null
            // bitmap clears the view and starts a load at that slot's width.
            if (TextUtils.isEmpty(post.getAttachedImages().get(0))) {
                pi.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(0));
                if (bitmap == null) {
                    pi.setImageResource(android.R.color.transparent);
                    // The single picture is loaded at the full grid width.
                    addTaskToImageView(pi, post.getAttachedImages().get(0), GRID_WIDTH_NO_GREED);
                } else {
                    pi.setImageBitmap(bitmap);
                }
            }
        }else {
            pw.setVisibility(View.GONE);
            pi.setVisibility(View.GONE);
            playVideoImageView.setVisibility(View.GONE);
            greyOverlayView.setVisibility(View.GONE);
        }

        LinearLayout pws = (LinearLayout) ViewHolder.get(convertView,R.id.pictures2);
        ImageView pi1 = (ImageView) ViewHolder.get(convertView,R.id.picture21);
        ImageView pi2 = (ImageView) ViewHolder.get(convertView,R.id.picture22);
        // Each click listener gets its own index into a copy of the image list, so the viewer
        // opens on the tapped picture.
        if (post.getAttachedImages().size()==2){
            pws.setVisibility(View.VISIBLE);
            pi1.setVisibility(View.VISIBLE);
            pi1.setOnClickListener(new ImageClickListener(position, 0, new ArrayList<String>(post.getAttachedImages())));
            pi2.setVisibility(View.VISIBLE);
            pi2.setOnClickListener(new ImageClickListener(position, 1, new ArrayList<String>(post.getAttachedImages())));
            if (TextUtils.isEmpty(post.getAttachedImages().get(0))) {
                pi1.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(0));
                if (bitmap == null) {
                    pi1.setImageResource(android.R.color.transparent);
                    // Both cells of the two-image layout load at GRID_WIDTH_TWO.
                    addTaskToImageView(pi1, post.getAttachedImages().get(0), GRID_WIDTH_TWO);
                } else {
                    pi1.setImageBitmap(bitmap);
                }
            }
            if (TextUtils.isEmpty(post.getAttachedImages().get(1))) {
                pi2.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(1));
                if (bitmap == null) {
                    pi2.setImageResource(android.R.color.transparent);
                    addTaskToImageView(pi2, post.getAttachedImages().get(1), GRID_WIDTH_TWO);
                } else {
                    pi2.setImageBitmap(bitmap);
                }
            }
        }else {
            pws.setVisibility(View.GONE);
            pi1.setVisibility(View.GONE);
            pi2.setVisibility(View.GONE);
        }

        FrameLayout pws3 = (FrameLayout) ViewHolder.get(convertView,R.id.pictures3);
        ImageView pi31 = (ImageView) ViewHolder.get(convertView,R.id.picture3);
        ImageView pi32 = (ImageView) ViewHolder.get(convertView,R.id.picture31);
        ImageView pi33 = (ImageView) ViewHolder.get(convertView,R.id.picture32);
        // In the three-image layout, image 0 loads at the full top width and images 1 and 2 at the
        // narrower bottom width.
        if (post.getAttachedImages().size()==3){
            pws3.setVisibility(View.VISIBLE);
            pi31.setVisibility(View.VISIBLE);
            pi31.setOnClickListener(new ImageClickListener(position, 0, new ArrayList<String>(post.getAttachedImages())));
            pi32.setVisibility(View.VISIBLE);
            pi32.setOnClickListener(new ImageClickListener(position, 1, new ArrayList<String>(post.getAttachedImages())));
            pi33.setVisibility(View.VISIBLE);
            pi33.setOnClickListener(new ImageClickListener(position, 2, new ArrayList<String>(post.getAttachedImages())));
            if (TextUtils.isEmpty(post.getAttachedImages().get(0))) {
                pi31.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(0));
                if (bitmap == null) {
                    pi31.setImageResource(android.R.color.transparent);
                    addTaskToImageView(pi31, post.getAttachedImages().get(0), GRID_WIDTH_THREE_TOP);
                } else {
                    pi31.setImageBitmap(bitmap);
                }
            }
            if (TextUtils.isEmpty(post.getAttachedImages().get(1))) {
                pi32.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(1));
                if (bitmap == null) {
                    pi32.setImageResource(android.R.color.transparent);
                    addTaskToImageView(pi32, post.getAttachedImages().get(1), GRID_WIDTH_THREE_BOTTOM);
                } else {
                    pi32.setImageBitmap(bitmap);
                }
            }
            if (TextUtils.isEmpty(post.getAttachedImages().get(2))) {
                pi33.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(2));
                if (bitmap == null) {
                    pi33.setImageResource(android.R.color.transparent);
                    addTaskToImageView(pi33, post.getAttachedImages().get(2), GRID_WIDTH_THREE_BOTTOM);
                } else {
                    pi33.setImageBitmap(bitmap);
                }
            }
        }else {
            pws3.setVisibility(View.GONE);
            pi31.setVisibility(View.GONE);
            pi32.setVisibility(View.GONE);
            pi33.setVisibility(View.GONE);
        }

        FrameLayout pws4 = (FrameLayout) ViewHolder.get(convertView,R.id.pictures4);
        ImageView pi41 = (ImageView) ViewHolder.get(convertView,R.id.picture4);
        ImageView pi42 = (ImageView) ViewHolder.get(convertView,R.id.picture41);
        ImageView pi43 = (ImageView) ViewHolder.get(convertView,R.id.picture42);
        ImageView pi44 = (ImageView) ViewHolder.get(convertView,R.id.picture43);
        final TextView pi44_count = (TextView) ViewHolder.get(convertView, R.id.imgCount);

        // Any count above three uses this layout. Only images 0 to 3 get cells, and the rest are
        // reached through the photo viewer.
        if (post.getAttachedImages().size() > 3){
            pws4.setVisibility(View.VISIBLE);
            pi41.setVisibility(View.VISIBLE);
            pi41.setOnClickListener(new ImageClickListener(position, 0, new ArrayList<String>(post.getAttachedImages())));
            pi42.setVisibility(View.VISIBLE);
            pi42.setOnClickListener(new ImageClickListener(position, 1, new ArrayList<String>(post.getAttachedImages())));
            pi43.setVisibility(View.VISIBLE);
            pi43.setOnClickListener(new ImageClickListener(position, 2, new ArrayList<String>(post.getAttachedImages())));
            pi44.setVisibility(View.VISIBLE);
            pi44.setOnClickListener(new ImageClickListener(position, 3, new ArrayList<String>(post.getAttachedImages())));
            pi44_count.setVisibility(View.VISIBLE);
            if (post.getAttachedImages().size() > 4) {
                // The extra count is the number beyond the four shown. For example, six images
                // give "+2" and exactly four give empty text.
                pi44_count.setText("+" + (post.getAttachedImages().size() - 4));
                // The darkening background is set for five or more images and reset otherwise, so
                // a recycled row does not keep it.
                pi44.setBackgroundColor(Color.parseColor("#66000000"));
            } else {
                pi44_count.setText("");
                pi44.setBackgroundColor(Color.TRANSPARENT);
            }

            if (TextUtils.isEmpty(post.getAttachedImages().get(0))) {
                pi41.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(0));
                if (bitmap == null) {
                    pi41.setImageResource(android.R.color.transparent);
                    // Image 0 is the top cell at full width. The next three load at a third of
                    // that width.
                    addTaskToImageView(pi41, post.getAttachedImages().get(0), GRID_WIDTH_FOUR_TOP);
                } else {
                    pi41.setImageBitmap(bitmap);
                }
            }
            if (TextUtils.isEmpty(post.getAttachedImages().get(1))) {
                pi42.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(1));
                if (bitmap == null) {
                    pi42.setImageResource(android.R.color.transparent);
                    addTaskToImageView(pi42, post.getAttachedImages().get(1), GRID_WIDTH_FOUR_BOTTOM);
                } else {
                    pi42.setImageBitmap(bitmap);
                }
            }
            if (TextUtils.isEmpty(post.getAttachedImages().get(2))) {
                pi43.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(2));
                if (bitmap == null) {
                    pi43.setImageResource(android.R.color.transparent);
                    addTaskToImageView(pi43, post.getAttachedImages().get(2), GRID_WIDTH_FOUR_BOTTOM);
                } else {
                    pi43.setImageBitmap(bitmap);
                }
            }
            if (TextUtils.isEmpty(post.getAttachedImages().get(3))) {
                pi44.setImageResource(android.R.color.transparent);
            } else {
                Bitmap bitmap = getBitmap(post.getAttachedImages().get(3));
                if (bitmap == null) {
                    pi44.setImageResource(android.R.color.transparent);
                    addTaskToImageView(pi44, post.getAttachedImages().get(3), GRID_WIDTH_FOUR_BOTTOM);
                } else {
                    pi44.setImageBitmap(bitmap);
                }
            }
        } else {
            // The count text is hidden along with the grid, so its old value never shows on a row
            // with fewer images.
            pws4.setVisibility(View.GONE);
            pi41.setVisibility(View.GONE);
            pi42.setVisibility(View.GONE);
            pi43.setVisibility(View.GONE);
            pi44.setVisibility(View.GONE);
            pi44_count.setVisibility(View.GONE);
        }

        TextView likesCountTextView = (TextView) ViewHolder.get(convertView, R.id.likes_count);
        TextView commentsCountTextView = (TextView) ViewHolder.get(convertView, R.id.comments_count);

        final View like = ViewHolder.get(convertView, R.id.like);
        final ImageView imageLike = (ImageView) ViewHolder.get(convertView, R.id.facebook_icon_like);
        final TextView textLike = (TextView) ViewHolder.get(convertView, R.id.facebook_text_like);
        View comment = ViewHolder.get(convertView,R.id.comment);
        View share = ViewHolder.get(convertView,R.id.share);

        // The row background is read from the parsed skin colours on every bind.
        layout.setBackgroundColor(StaticData.getXmlParsedData().getColorSkin().getColor1());
        // The row icon uses the same feed picture as the header, with the same silhouette rule,
        // and loads at GRID_WIDTH_TWO.
        if (!jsonFeed.getPicture().getData().getIsSilhouette()) {
            Bitmap bitmap = getBitmap(jsonFeed.getPicture().getData().getUrl());
            if (bitmap == null) {
                imageView.setImageResource(android.R.color.transparent);
                addTaskToImageView(imageView, jsonFeed.getPicture().getData().getUrl(), GRID_WIDTH_TWO);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
        nameTextView.setText(jsonFeed.getName());
        dateTextView.setText(post.getFormattedCreatedTime());
        // Like state is applied on every bind, so a recycled row shows this post's state and not
        // the previous one's.
        setPostLiked(imageLike, textLike, post.isLiked());

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With authorization 1, a missing likes list is reloaded in the background, and
                // the like itself is sent only for a post not yet liked. Clicking an already liked
                // post does nothing further.
                if (Authorization.isAuthorized(1)) {
                    if (likes == null) {
                        initLikes();
                    }
                    if (!post.isLiked()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The button is disabled on the UI thread before the network
                                    // call, so repeated taps cannot start more like requests while
                                    // one is running.
                                    getContext().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            like.setEnabled(false);
                                        }
                                    });
                                    // Only a true result marks the post liked and adds one to its
                                    // count. A false result leaves the post unchanged, and the
                                    // finally block re-enables the button.
                                    if (Utils.complexLike(post.getId())) {
                                        post.setLiked(true);
                                        post.setLikesCount(post.getLikesCount() + 1);
                                        getContext().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                                setPostLiked(imageLike, textLike, true);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An already-liked error is treated as success for the flag:
                                    // the post is marked liked, but its count is not increased.
                                    if (e instanceof FacebookAuthorizationActivity.FacebookAlreadyLiked) {
                                        getContext().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setPostLiked(imageLike, textLike, true);
                                                post.setLiked(true);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } finally {
                                    // This runs on every outcome, so the button is re-enabled.
                                    getContext().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            like.setEnabled(true);
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                } else {
                    // Without authorization, the post id is stored on the hosting activity before
                    // authorization starts with request code 10037. This only happens when the
                    // host is a FacebookPlugin.
                    Activity a = getContext();
                    if (a instanceof FacebookPlugin) {
                        ((FacebookPlugin) a).setLikeObject(post.getId());
                        Authorization.authorize(a, 10037, 1);
                    }
                    // If authorization 1 is already present at this point, likes are loaded right
                    // away.
                    if(Authorization.isAuthorized(1)){
                        initLikes();
                    }
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share work runs on a new thread, including the call to
                // Utils.getPostDirectUrl and the activity start.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String fullUrl = Utils.getPostDirectUrl(post.getId());

                        if (Authorization.isAuthorized(1)) {
                            Intent shareIntent = new Intent(getContext(), ActivitySharing.class);
                            shareIntent.putExtra("EXTRA_URL", fullUrl);
                            // With authorization, ActivitySharing receives the post URL under
                            // EXTRA_URL and its result comes back with request code 10813.
                            getContext().startActivityForResult(shareIntent, 10813);
                        } else {
                            Activity a = getContext();
                            if (a instanceof FacebookPlugin) {
                                ((FacebookPlugin) a).setShareUrl(fullUrl);
                                Authorization.authorize(a, 10037, 1);
                            }
                        }
                    }
                }).start();
            }
        });

        // The listener keeps only the position. The post is looked up again with getItem when the
        // click happens.
        comment.setOnClickListener(new CommentsListener(position));

        View countHolder = ViewHolder.get(convertView, R.id.count_holder);
        // The count bar is hidden only when both counts are zero. For example, 3 likes and 0
        // comments keep the bar visible, show the likes text and hide the comments text.
        if (post.getLikesCount() == 0 && post.getCommentsCount() == 0) {
            countHolder.setVisibility(View.GONE);
        } else {
            countHolder.setVisibility(View.VISIBLE);
        }

        // Building the count texts is wrapped so that any failure is only printed, and the rest of
        // the row stays as already set.
        try {
            a_2 pluralHelper = new a_2(resources);
            // The count is passed twice: once to choose the plural form and once as the value
            // formatted into it.
            likesCountTextView.setText(pluralHelper.a(R.plurals.numberOfLikes, post.getLikesCount(), post.getLikesCount()));

            if (post.getLikesCount() == 0) {
                likesCountTextView.setVisibility(View.GONE);
            } else {
                likesCountTextView.setVisibility(View.VISIBLE);
            }

            commentsCountTextView.setText(pluralHelper.a(R.plurals.numberOfViewComments, post.getCommentsCount(), post.getCommentsCount()));

            if (post.getCommentsCount() == 0) {
                commentsCountTextView.setVisibility(View.GONE);
            } else {
                commentsCountTextView.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return convertView;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Applies the liked or unliked icon and text colour to a row's like button.
     */
    public void setPostLiked(ImageView imageLike, TextView textLike, boolean liked) {
        // Both states use black text, and the liked state has the lower alpha, so a liked button's
        // label is drawn fainter.
        if (liked) {
            imageLike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.facebook_plugin_liked));
            textLike.setTextColor(Color.parseColor("#4d000000"));
        } else {
            imageLike.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.facebook_plugin_like));
            textLike.setTextColor(Color.parseColor("#a6000000"));
        }
    }

    public class CommentsListener implements View.OnClickListener {

        /**
         * Row index captured at bind time, used both for the current-position field and for the
         * item lookup.
         */
        private int position = 0;

        /**
         * Construct this listener
         *
         * @param position position in listview
         */
        public CommentsListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The current position is recorded before any branch, so it is set even when only
            // authorization starts.
            setCurrentPosition(position);
            // A post with no comments goes straight to writing one, and a post with comments opens
            // the comments list.
            if (getItem(position).getCommentsCount() == 0) {
                if (!Authorization.isAuthorized(1)) {
                    // Request code 10036 is used when authorization is needed before writing the
                    // first comment.
                    Authorization.authorize(
                            getContext(),
                            10036,
                            1);
                } else {
                    // SendMessageActivity receives the authorized user and the post id, and its
                    // result returns with request code 10042.
                    Intent intent = new Intent(getContext(), SendMessageActivity.class);
                    intent.putExtra("user", Authorization.getAuthorizedUser());
                    intent.putExtra("id",
                            getItem(position).getId());
                    getContext().startActivityForResult(intent,
                            10042);
                }
            } else {
                // CommentsViewActivity receives only the row position, not the post itself. Its
                // result returns with request code 10037.
                Intent intent = new Intent(getContext(),
                        CommentsViewActivity.class);
                intent.putExtra("position", position);
                getContext().startActivityForResult(intent,
                        10037);
            }
        }
    }

    public class ImageClickListener implements View.OnClickListener {

        private int position = 0;
        private int subPosition = 0;
        /**
         * The listener's own list, filled in the constructor. Later changes to the caller's list
         * do not reach it.
         */
        private ArrayList<String> images = new ArrayList<String>();

        /**
         * Construct this listener
         *
         * @param position position in listview
         */
        public ImageClickListener(int position, int subPosition, ArrayList<String> images) {
            this.position = position;
            this.subPosition = subPosition;
            // The incoming images are copied into this listener's list by addAll, so the list must
            // not be null.
            this.images.addAll(images);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), PhotoViewActivity.class);
            intent.putExtra("position",position);
            intent.putExtra("subposition",subPosition);
            intent.putStringArrayListExtra("images",images);
            // The photo viewer gets the row position, the tapped index, the full image list and a
            // data_source value of 11.
            intent.putExtra("data_source",11);
            getContext().startActivity(intent);
        }
    }
}
