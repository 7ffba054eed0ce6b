/*
 * Starts the app once against the sample data and prints the chooser entries, the action bar title
 * and, for each row on screen, its title, description and whether its image is set. The server is
 * stopped in finally even when a step throws.
 */
package galvemex.newsreader.view;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import galvemex.newsreader.NewsApiStandIn;
import galvemex.newsreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with the news API stand-in on its sample data and prints what the screen shows.
 * Not one of the tests: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsApiStandIn.start("stubs/newsapi/data");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // On this first start the chooser is already open, so its rows list the source names.
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; i < choices.getCount(); i++)
                System.out.println("Chooser: " + choices.getItemAtPosition(i));
            ListView list = activity.findViewById(R.id.list);
            // Images load asynchronously; the wait ends once the last visible row has its image,
            // and earlier rows are not waited for.
            NewsApiStandIn.waitFor(() -> list.getChildCount() > 0 && imageSet(list.getChildAt(list.getChildCount() - 1)));
            System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
            // Only child views are printed, that is the rows laid out on screen, not every item of
            // the adapter.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("Row: " + ((TextView) row.findViewById(R.id.title)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.description)).getText() + " | image set: " + imageSet(row));
            }
        } finally {
            NewsApiStandIn.stop();
        }
    }

    private static boolean imageSet(View row) {
        return ((ImageView) row.findViewById(R.id.image)).getDrawable() != null;
    }
}
