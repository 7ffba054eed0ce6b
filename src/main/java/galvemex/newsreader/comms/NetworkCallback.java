/*
 * Receives download progress: a start notice, then either the parsed feeds or the failure.
 */
package galvemex.newsreader.comms;

import galvemex.newsreader.model.Feed;

import java.util.List;

public interface NetworkCallback {
    void startingDownload();

    void onDownloadSuccess(List<Feed> results);

    void onDownloadError(Exception e);
}
