/*
 * Holds a page as Gson reads it from JSON: its name, profile picture, cover and posts. Each post
 * has attachments, a likes edge and a comments edge, and each edge carries a total count. Gson
 * fills the private fields by field name or by @SerializedName, so the nested classes mirror the
 * JSON keys. Each post also keeps state that the screens change locally, namely the liked flag and
 * a list of picture addresses built on demand. These fields are transient, so Gson skips them.
 */
package com.drasalix.FacebookPlugin.model_;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Facebook page in the shape of the Graph API's page object, read with Gson.
 */
public class JsonFeed {

    private String name;
    private Picture picture;
    private Cover cover;
    private Posts posts;

    public String getName() {
        return name;
    }

    public Picture getPicture() {
        return picture;
    }

    public Cover getCover() {
        return cover;
    }

    public Posts getPosts() {
        return posts;
    }

    public static class Picture {
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private String url;
            /**
             * Maps the key is_silhouette; when the key is missing the value stays false.
             */
            @SerializedName("is_silhouette")
            private boolean isSilhouette;

            public String getUrl() {
                return url;
            }

            public boolean getIsSilhouette() {
                return isSilhouette;
            }
        }
    }

    public static class Cover {
        private String source;

        public String getSource() {
            return source;
        }
    }

    public static class Posts {
        private List<Post> data;

        public List<Post> getData() {
            return data;
        }

        /**
         * One wall post. Its likes and comments counts are read and changed through the summaries
         * of its two Edge objects.
         */
        public static class Post {
            private String id;
            private String message;
            private String type;
            private String source;
            /**
             * Kept as raw text and parsed only when getFormattedCreatedTime formats it.
             */
            @SerializedName("created_time")
            private String createdTime;
            private Attachments attachments;
            /**
             * Initialised so that a post whose JSON has no likes or comments key still has an
             * empty edge with a zero count instead of null; Gson replaces the edge when the key is
             * present.
             */
            private Edge likes = new Edge();
            private Edge comments = new Edge();
            /**
             * Transient, so Gson neither reads nor writes it; it starts false and is set only by
             * local code.
             */
            private transient boolean liked;
            private transient List<String> attachedImages;

            public String getId() {
                return id;
            }

            public String getMessage() {
                return message;
            }

            /** The message with its web addresses as links. */
            public Spannable getSpannableMessage() {
                SpannableString spannable = new SpannableString(message);
                Linkify.addLinks(spannable, Linkify.WEB_URLS);
                return spannable;
            }

            public String getType() {
                return type;
            }

            public String getSource() {
                return source;
            }

            /** The creation time in this device's time zone. */
            public String getFormattedCreatedTime() {
                try {
                    // Parses the time with a fixed US locale and a numeric zone offset such as
                    // +0000. It then prints the time in the device's default zone and locale as
                    // day, short month name, year and 24-hour time.
                    return new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()).format(
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(createdTime));
                } catch (ParseException e) {
                    // Text that doesn't parse is returned as it came.
                    return createdTime;
                }
            }

            /**
             * The attached pictures: the attachments' own, or their subattachments'. Collected
             * once, as a row asks for them many times.
             */
            public List<String> getAttachedImages() {
                // The list is built on the first call and reused afterwards, so later changes to
                // the attachments are not picked up.
                if (attachedImages == null) {
                    attachedImages = new ArrayList<String>();
                    addImages(attachments, attachedImages);
                }
                return attachedImages;
            }

            /**
             * Walks the attachment tree depth first. An attachment with subattachments adds none
             * of its own media and recurses into them instead; one without subattachments adds its
             * image if it has media. For example, one album attachment with four subattachments
             * yields four addresses, in order.
             */
            private static void addImages(Attachments attachments, List<String> images) {
                if (attachments != null) {
                    for (Attachment attachment : attachments.data) {
                        if (attachment.subattachments == null && attachment.media != null) {
                            images.add(attachment.media.image.src);
                        }
                        addImages(attachment.subattachments, images);
                    }
                }
            }

            public boolean isLiked() {
                return liked;
            }

            public void setLiked(boolean liked) {
                this.liked = liked;
            }

            /**
             * The count lives in the likes edge's summary, so setLikesCount changes what this
             * returns; a like on a count of 3 gives 4.
             */
            public int getLikesCount() {
                return likes.summary.totalCount;
            }

            public void setLikesCount(int likesCount) {
                likes.summary.totalCount = likesCount;
            }

            public int getCommentsCount() {
                return comments.summary.totalCount;
            }

            public List<Comment> getComments() {
                return comments.data;
            }

            /**
             * Appends a comment built locally and bumps the total, so the list and the count stay
             * in step; a post showing 2 comments then shows 3.
             */
            public void addComment(String name, String message) {
                Comment comment = new Comment();
                comment.from = new From();
                comment.from.name = name;
                comment.message = message;
                comments.data.add(comment);
                comments.summary.totalCount++;
            }
        }
    }

    /**
     * The attachment classes have only private fields; Post.addImages can read them because all
     * these classes nest inside JsonFeed.
     */
    public static class Attachments {
        private List<Attachment> data;
    }

    public static class Attachment {
        private Media media;
        private Attachments subattachments;
    }

    public static class Media {
        private Image image;
    }

    public static class Image {
        private String src;
    }

    /** A post's likes or comments, with their total count. */
    public static class Edge {
        /**
         * Both default to empty objects, so the list and count can be used when the JSON lacks
         * them. Likes and comments share this class, so a likes edge also holds a Comment list.
         */
        private List<Comment> data = new ArrayList<Comment>();
        private Summary summary = new Summary();
    }

    public static class Summary {
        /**
         * Maps the key total_count; when the key is missing the count is 0.
         */
        @SerializedName("total_count")
        private int totalCount;
    }

    public static class Comment {
        private From from;
        private String message;

        public From getFrom() {
            return from;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class From {
        private String name;

        public String getName() {
            return name;
        }
    }
}
