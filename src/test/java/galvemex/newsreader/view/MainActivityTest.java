/*
 * Drives MainActivity under Robolectric against one news API server shared by every test of the
 * class, serving stubs/newsapi/data. The helpers start an activity and wait for its first adapter,
 * click a source in the open chooser and wait for a new adapter, read row titles, and list the
 * image cache folder. Both download callbacks install a new FeedAdapter, so a new or changed
 * adapter marks a finished download whether it succeeded or not.
 */
package galvemex.newsreader.view;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import galvemex.newsreader.Constants;
import galvemex.newsreader.NewsApiStandIn;
import galvemex.newsreader.Preferences;
import galvemex.newsreader.R;
import galvemex.newsreader.model.Feed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The titles the sample data is expected to give for the source shown on a first start, in
     * list order.
     */
    private static final List<String> BBC_TITLES = asList("Flood defences hold as river peaks",
            "Rail line reopens after repairs", "Library wins design award");

    @BeforeClass
    public static void startNewsApi() throws Exception {
        NewsApiStandIn.start("stubs/newsapi/data");
    }

    @AfterClass
    public static void stopNewsApi() throws Exception {
        NewsApiStandIn.stop();
    }

    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        NewsApiStandIn.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /** Picks the source in the open chooser and waits for its download. */
    private static void pick(MainActivity activity, Constants.Source source) throws InterruptedException {
        ListView list = activity.findViewById(R.id.list);
        ListAdapter before = list.getAdapter();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, source.ordinal(), source.ordinal());
        NewsApiStandIn.waitFor(() -> list.getAdapter() != before);
    }

    private static List<String> titles(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            titles.add(((Feed) list.getItemAtPosition(i)).title);
        return titles;
    }

    private static File imageCacheFolder() {
        // A hidden ".news" folder under the public Pictures directory, where these tests expect
        // ImageDownloadManager to store images.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".news");
    }

    private static String[] imageCache() {
        return imageCacheFolder().list();
    }

    @Test
    public void showsTheTopArticlesOfTheSelectedSource() throws Exception {
        MainActivity activity = start();
        assertEquals(BBC_TITLES, titles(activity));
        assertEquals("BBC_NEWS", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aFailedDownloadToastsAndShowsTheLastGoodArticles() throws Exception {
        MainActivity activity = start();
        // The test counts on CNN's download failing against the sample data. The error path then
        // re-parses the BBC answer cached by the first download.
        pick(activity, Constants.Source.CNN);
        assertEquals(activity.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertEquals(BBC_TITLES, titles(activity));
    }

    @Test
    public void aFailedDownloadWithNothingCachedShowsAnEmptyList() throws Exception {
        // The source is stored before any start, so the first download is CNN's, which fails with
        // no answer cached yet in this test.
        new Preferences(RuntimeEnvironment.getApplication()).setSource(Constants.Source.CNN);
        assertTrue(titles(start()).isEmpty());
    }

    @Test
    public void aPickedSourceIsDownloadedAndStaysSelected() throws Exception {
        pick(start(), Constants.Source.TECHCRUNCH);
        // A second activity reads the stored source, so TechCrunch's sample titles and name show
        // without a pick.
        MainActivity restarted = start();
        assertEquals(asList("Startup ships a solar charger", "Open source database reaches 1.0"), titles(restarted));
        assertEquals("TECHCRUNCH", restarted.getSupportActionBar().getTitle());
    }

    @Test
    public void theChooserOpensOnTheFirstStartOnly() throws Exception {
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The second start in the same test finds the first-use flag cleared, so no second dialog
        // is shown.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eachRowsImageIsShownAndStoredAsJpeg() throws Exception {
        ListView list = start().findViewById(R.id.list);
        // Rows and images load asynchronously, so the check waits for the first row's drawable.
        NewsApiStandIn.waitFor(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
        assertTrue(imageCache()[0].endsWith(".jpg"));
    }

    @Test
    public void anImageWhoseDownloadFailedLoadsOnTheNextRequest() throws Exception {
        ImageDownloadManager images = new ImageDownloadManager(RuntimeEnvironment.getApplication());
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        String url = "https://newsapi.org/images/bbc-1.png";
        // The first request runs while the server is down and fails. After the restart the same
        // URL must still load, so the failure must not be remembered. The stub serves this path
        // from stubs/newsapi/data/images/bbc-1.png.
        NewsApiStandIn.stop();
        images.showImage(url, image);
        NewsApiStandIn.start("stubs/newsapi/data");
        images.showImage(url, image);
        NewsApiStandIn.waitFor(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable() != null);
    }

    @Test
    public void clearingTheImageCacheEmptiesItAndSaysSo() throws Exception {
        MainActivity activity = start();
        NewsApiStandIn.waitFor(() -> imageCache().length > 0);
        assertTrue(imageCache().length > 0);
        shadowOf(activity).clickMenuItem(R.id.clear_cache);
        // This is checked straight after the click, so clearing has to finish synchronously.
        assertEquals(0, imageCache().length);
        assertEquals(activity.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheImageCacheWorksWithoutItsFolder() {
        ImageDownloadManager images = new ImageDownloadManager(RuntimeEnvironment.getApplication());
        // With the folder deleted first, the test passes only if clearCache throws nothing.
        imageCacheFolder().delete();
        images.clearCache();
    }
}
