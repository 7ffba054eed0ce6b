/*
 * Checks that an answer that cannot be parsed reaches onDownloadError as a JSONException and
 * leaves the answer already cached in Preferences unchanged. The test starts its own server on a
 * temporary data folder and stops it in finally.
 */
package galvemex.newsreader.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import galvemex.newsreader.Constants;
import galvemex.newsreader.NewsApiStandIn;
import galvemex.newsreader.Preferences;
import galvemex.newsreader.model.Feed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDownloaderTaskTest {

    @Test
    public void anUnparseableAnswerReachesOnDownloadErrorAndKeepsTheCache() throws Exception {
        Path data = Files.createTempDirectory("newsapi");
        // The stub wraps this as {"status":"ok","articles":[{"title": } and still answers 200, so
        // only parsing can fail.
        Files.writeString(data.resolve("cnn.json"), "[{\"title\": ");
        NewsApiStandIn.start(data.toString());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences preferences = new Preferences(context);
            // A known cached value lets the last assertion tell whether the failed answer
            // overwrote it.
            preferences.setCachedContent("{\"articles\":[]}");
            preferences.setSource(Constants.Source.CNN);
            // Collects whichever callback fires, the feed list or the exception; waitFor polls
            // until the list holds one.
            List<Object> results = new ArrayList<>();
            new NewsDownloaderTask(context, new NetworkCallback() {
                @Override
                public void startingDownload() {
                }

                @Override
                public void onDownloadSuccess(List<Feed> feeds) {
                    results.add(feeds);
                }

                @Override
                public void onDownloadError(Exception e) {
                    results.add(e);
                }
            }).execute();
            NewsApiStandIn.waitFor(() -> !results.isEmpty());

            assertTrue(results.get(0) instanceof JSONException);
            assertEquals("{\"articles\":[]}", preferences.getCachedContent());
        } finally {
            NewsApiStandIn.stop();
        }
    }
}
