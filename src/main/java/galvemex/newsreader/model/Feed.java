package galvemex.newsreader.model;

/**
 * One article of a news API answer.
 */
public class Feed {
    public final String title;
    public final String description;
    public final String imageUrl;

    public Feed(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }
}
