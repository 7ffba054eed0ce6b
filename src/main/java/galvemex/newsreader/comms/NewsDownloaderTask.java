/*
 * Fetches top articles for the saved news source from NewsAPI on a background thread, parses them
 * into Feed objects and reports back through NetworkCallback. onPreExecute signals the start.
 * doInBackground downloads and parses, recording a result code and any exception. onPostExecute
 * then picks the success or error callback from that code. A response body that parsed is also
 * saved as cached content in Preferences.
 */
package galvemex.newsreader.comms;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import galvemex.newsreader.Constants;
import galvemex.newsreader.FeedParser;
import galvemex.newsreader.Preferences;
import galvemex.newsreader.model.Feed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;

public class NewsDownloaderTask extends AsyncTask<Void, Void, List<Feed>> {

    private static final String LOG_TAG = "NewsDownloaderTask";
    private NetworkCallback mNetworkCallback;
    /**
     * Written in doInBackground and read in onPostExecute. SUCCESS is set only after parsing
     * succeeds, and any exception caught later overwrites it with FAIL.
     */
    private ResultCode mResultCode;
    private Exception mException;
    Preferences preferences;

    public NewsDownloaderTask(Context context,NetworkCallback networkCallback){
        this.mNetworkCallback = networkCallback;
        preferences = new Preferences(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mNetworkCallback.startingDownload();
    }

    @Override
    protected List<Feed> doInBackground(Void... params) {

        HttpURLConnection httpUrlConnection = null;
        BufferedReader reader = null;

        String responseStr;
        List<Feed> feedList = null;
        try {
            // Read once, so the same source builds the URL and is passed to the parser.
            Constants.Source source = preferences.getSource();
            // Construct the URL for the NewsAPI query
            String baseUrl = "https://newsapi.org/v1/articles?sortBy=top&apiKey=YOUR_API_KEY&source=" +
                    source.sourceCode;
            URL url = new URL(baseUrl);
            Log.i(LOG_TAG, "Performing HTTP get: " + url);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.connect();
            int responseCode = httpUrlConnection.getResponseCode();
            Log.i(LOG_TAG, "HTTP response: "+responseCode);
            // Any status other than 200 is turned into an exception, so it takes the same FAIL
            // path as network errors.
            if (responseCode!=HttpURLConnection.HTTP_OK)
                throw new Exception("Response code not 200: "+responseCode);
            //create buffered reader and convert into json string
            InputStream inputStream = httpUrlConnection.getInputStream();
            StringBuffer buffer = new StringBuffer();
            if (inputStream == null)
                throw new Exception("Input stream null!");
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine strips line breaks, so the lines are appended without them.
            while((line = reader.readLine()) != null)
                buffer.append(line);
            if (buffer.length()>0)
                responseStr = buffer.toString();
            else
                throw new Exception("Buffer reader length 0!");
            feedList = FeedParser.parseJSONResponse(responseStr, source);
            mResultCode = ResultCode.SUCCESS;
            // The raw text is cached only after parsing succeeded, so a body that does not parse
            // never replaces the stored content.
            preferences.setCachedContent(responseStr);

        } catch (IOException e) {
            Log.e(LOG_TAG, "Network IO Error: " + e.getMessage());
            onError(e);
            e.printStackTrace();
        }
        catch (JSONException e) {
            Log.e(LOG_TAG, "JSON Parsing Error: " + e.getMessage());
            onError(e);
            e.printStackTrace();
        }
        catch (Exception e){
            Log.e(LOG_TAG, "Network Error: " + e.getMessage());
            onError(e);
            e.printStackTrace();
        }
        finally {
            if (httpUrlConnection!=null){
                httpUrlConnection.disconnect();
            }
            if (reader!=null){
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Network error while closing reader: "+e.getMessage());
                    // A close failure also sets FAIL, even after a successful parse, so the caller
                    // gets the error callback.
                    onError(e);
                }
            }
        }
        // Null whenever an exception occurred before parsing finished.
        return feedList;
    }

    private void onError(Exception exception){
        mException = exception;
        mResultCode = ResultCode.FAIL;
    }

    @Override
    protected void onPostExecute(List<Feed> results) {
        super.onPostExecute(results);
        // Runs on the UI thread and fires one of the two callbacks, chosen by the code recorded in
        // the background.
        switch (mResultCode){
            case SUCCESS:
                mNetworkCallback.onDownloadSuccess(results);
                break;
            case FAIL:
                mNetworkCallback.onDownloadError(mException);
                break;
        }
    }

    enum ResultCode{
        SUCCESS,FAIL
    }
}
