package galvemex.newsreader;

public class Constants {

    /**
     * The news sources offered. sourceCode is the news API's id of the source.
     */
    public enum Source {
        BBC_NEWS("bbc-news"), CNN("cnn"), TECHCRUNCH("techcrunch"), THE_VERGE("the-verge");

        public final String sourceCode;

        Source(String sourceCode) {
            this.sourceCode = sourceCode;
        }
    }

    public static final Source DEFAULT_SOURCE = Source.BBC_NEWS;
}
