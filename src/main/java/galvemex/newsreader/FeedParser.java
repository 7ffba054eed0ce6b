package galvemex.newsreader;

import galvemex.newsreader.model.Feed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedParser {

    /**
     * Reads the articles of a news API v1 answer. Throws JSONException when the answer is not an
     * object with an "articles" array of objects.
     */
    public static List<Feed> parseJSONResponse(String response, Constants.Source source) throws JSONException {
        JSONArray articles = new JSONObject(response).getJSONArray("articles");
        List<Feed> feeds = new ArrayList<>();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            feeds.add(new Feed(article.optString("title"), article.optString("description"),
                    article.optString("urlToImage")));
        }
        return feeds;
    }
}
