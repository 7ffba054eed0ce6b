/*
 * Lists the top articles of the stored news source, each row with its title, description and an
 * image fetched by ImageDownloadManager. The activity is the NetworkCallback of every
 * NewsDownloaderTask it starts. startingDownload shows the progress bar. The success and error
 * callbacks hide it and install a new FeedAdapter; on error the adapter is built from the answer
 * cached in Preferences. Picking in the chooser stores the source and downloads again.
 */
package galvemex.newsreader.view;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import galvemex.newsreader.Constants;
import galvemex.newsreader.FeedParser;
import galvemex.newsreader.Preferences;
import galvemex.newsreader.R;
import galvemex.newsreader.comms.NetworkCallback;
import galvemex.newsreader.comms.NewsDownloaderTask;
import galvemex.newsreader.model.Feed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Shows the top articles of the selected source, each with its image.
 */
public class MainActivity extends BaseActivity implements NetworkCallback {

    private Preferences mPreferences;
    private ImageDownloadManager mImageDownloadManager;
    private ProgressBar mProgressBar;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mProgressBar = findViewById(R.id.progress);
        mListView = findViewById(R.id.list);
        mPreferences = new Preferences(this);
        mImageDownloadManager = new ImageDownloadManager(this);
        // The stored source's download starts before the first-use check, so on a first start the
        // chooser opens over a list that is already loading.
        download();
        if (mPreferences.getFirstUse()) {
            // The flag is cleared before the dialog is shown, so a chooser dismissed without a
            // pick still does not reopen on the next start.
            mPreferences.setFirstUse(false);
            chooseSource();
        }
    }

    private void download() {
        // The title is the enum constant's name, such as "BBC_NEWS", not its API code. It is set
        // before the download, so it also shows when the download fails.
        setTitle(mPreferences.getSource().name());
        new NewsDownloaderTask(this, this).execute();
    }

    private void chooseSource() {
        // Dialog rows follow the enum's declaration order, so the clicked index maps straight back
        // to sources[which] and ordinal() preselects the stored source; with CNN stored, the
        // second row is checked.
        final Constants.Source[] sources = Constants.Source.values();
        String[] names = new String[sources.length];
        for (int i = 0; i < sources.length; i++)
            names[i] = sources[i].name();
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_source)
                .setSingleChoiceItems(names, mPreferences.getSource().ordinal(), (dialog, which) -> {
                    dialog.dismiss();
                    mPreferences.setSource(sources[which]);
                    download();
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.choose_source) {
            chooseSource();
        } else if (item.getItemId() == R.id.clear_cache) {
            mImageDownloadManager.clearCache();
            showMsg(R.string.cache_cleared);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void startingDownload() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadSuccess(List<Feed> results) {
        mProgressBar.setVisibility(View.GONE);
        // A fresh adapter each time: MainActivityTest detects a finished download by the adapter
        // instance changing.
        mListView.setAdapter(new FeedAdapter(results));
    }

    @Override
    public void onDownloadError(Exception e) {
        mProgressBar.setVisibility(View.GONE);
        showMsg(R.string.download_error);
        // The list starts empty and stays so when nothing is cached or the cache fails to parse,
        // so the previous source's rows are cleared rather than left on screen.
        List<Feed> feeds = new ArrayList<>();
        String cachedContent = mPreferences.getCachedContent();
        try {
            if (cachedContent != null)
                feeds = FeedParser.parseJSONResponse(cachedContent, mPreferences.getSource());
        } catch (JSONException jsonException) {
            // Only parsed answers are cached, so this is not expected; the list stays empty.
        }
        mListView.setAdapter(new FeedAdapter(feeds));
    }

    private class FeedAdapter extends ArrayAdapter<Feed> {

        FeedAdapter(List<Feed> feeds) {
            super(MainActivity.this, R.layout.row, feeds);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.row, parent, false);
            Feed feed = getItem(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(feed.title);
            ((TextView) convertView.findViewById(R.id.description)).setText(feed.description);
            ImageView imageView = convertView.findViewById(R.id.image);
            // Clearing the drawable first keeps a recycled row from showing the previous article's
            // image until the new one arrives.
            imageView.setImageDrawable(null);
            mImageDownloadManager.showImage(feed.imageUrl, imageView);
            return convertView;
        }
    }
}
