/*
 * Adds an image URL to a text post; the instance initializer fixes its view type at 5.
 */
package sport.model;

/**
 * A text post with an image (view type 5).
 */
public final class ImagePost extends TextPost {
    public String url;

    {
        this.viewType = 5;
    }
}
