/*
 * Loads remote images into ImageViews through three layers: an in-memory bitmap map, JPEG files in
 * a public pictures folder named by URL hash, and HTTP download. showImage answers from memory on
 * the calling thread or queues an ImageDownloader on a four-thread pool. That task tries the file
 * first, then the network, saving downloads to disk and memory. Finished bitmaps go back through a
 * Handler to ImagePlacer, which sets the image and fades it in.
 */
package galvemex.newsreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloadManager {
    private static final int MAX_MEM_SIZE = 15;
    private static final int MAX_THREADS = 4;
    private static final int COMPRESSION_QUALITY = 60;
    private static final String CACHE_DIR = ".news";
    private static final String FILE_EXT = ".jpg";
    private static final String LOG_TAG = "ImageDownloadManager";
    private File cacheDir;
    private Context mContext;
    private ExecutorService mExecutorService;
    /**
     * Synchronized because pool threads add entries while showImage reads them on the caller's
     * thread.
     */
    private Map<String , Bitmap> memCache = Collections.synchronizedMap(new HashMap<String,Bitmap>());
    /**
     * Marks URLs with a download in flight, so a second task for the same URL skips the network
     * instead of downloading it twice.
     */
    private Map<String , Boolean> serverRequests = Collections.synchronizedMap(new HashMap<String,Boolean>());
    /**
     * Bound to the looper of the thread that constructs the manager, so ImagePlacer runs there.
     * Handler() throws if that thread has no looper.
     */
    private Handler mHandler = new Handler();


    public ImageDownloadManager(Context context){
        mContext = context;
        mExecutorService = Executors.newFixedThreadPool(MAX_THREADS);
        cacheDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES +
                "/" + CACHE_DIR +"/");
        cacheDir.mkdir();
    }

    public void showImage(String url,ImageView imageView ){

        Bitmap bitmap = memCache.get(url);
        if (bitmap!=null)
            imageView.setImageBitmap(bitmap);
        else
            mExecutorService.submit(new ImageDownloader(url, imageView));
    }

    public void clearCache(){
        String[] files = cacheDir.list();
        // list returns null if the folder cannot be read, and the loop guard treats that as empty.
        for (int i=0;files!=null && i<files.length;i++){
            File file = new File(cacheDir,files[i]);
            file.delete();
        }
        memCache.clear();
    }

    private Bitmap getFileFromStorage(String url){
        Bitmap fromStorage = null;
        try {
            // File names come from String.hashCode; for example, a hash of -12345 gives
            // -12345.jpg. Two URLs with equal hashes share one file.
            File file = new File(cacheDir,url.hashCode()+FILE_EXT);
            if (file.exists()){
                FileInputStream in = new FileInputStream(file);
                fromStorage = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (IOException e) {
            Log.i(LOG_TAG,"Cached bitmap not found!");
        }
        return fromStorage;
    }

    private void saveBitmap(Bitmap downloadedBitmap, String url){
        //Save picture
        File file = new File(cacheDir, url.hashCode() + FILE_EXT);
        try {
            file.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                downloadedBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, fOut);
                fOut.flush();
            }
        } catch (Exception e) {
            // A partial or failed write is deleted so getFileFromStorage never decodes it. A null
            // bitmap also lands here, because compress is called on it.
            file.delete();
            Log.e(LOG_TAG,"Error when saving image to cache. ",e);
        }
    }

    private void addBitmapToMemCache(String url, Bitmap bitmap) {
        // Eviction runs before the insert, so the map settles at 16 entries: at size 16 one entry
        // is removed, leaving 15, and the put brings it back to 16. HashMap iteration order is
        // arbitrary, so the removed entry is not necessarily the oldest.
        if (memCache.size() > MAX_MEM_SIZE )
            memCache.remove(memCache.keySet().toArray()[0]);
        memCache.put(url, bitmap);
    }

    class ImageDownloader implements Runnable {
        String imageUrl = null;
        ImageView imageView;

        public ImageDownloader(String imageUrl, ImageView imageView) {
            this.imageUrl = imageUrl;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            Bitmap bitmap = getFileFromStorage(imageUrl);
            if (bitmap!=null){
                // A bitmap found on disk is promoted to memory, so later showImage calls skip the
                // pool.
                mHandler.post(new ImagePlacer(bitmap,imageView));
                addBitmapToMemCache(imageUrl,bitmap);
                return;
            }
            try {

                // A task that finds the URL already in flight does nothing, leaving its ImageView
                // unchanged.
                if (serverRequests.get(imageUrl) == null) {

                    serverRequests.put(imageUrl, true);

                    URL url = new URL(imageUrl);

                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();

                    InputStream input = connection.getInputStream();
                    Bitmap downloadedBitmap = BitmapFactory.decodeStream(input);

                    saveBitmap(downloadedBitmap, imageUrl);

                    if (downloadedBitmap!=null)
                        mHandler.post(new ImagePlacer(downloadedBitmap,imageView));
                    // A failed decode stores null, which memCache.get treats as a miss, so the
                    // next showImage retries.
                    addBitmapToMemCache(imageUrl, downloadedBitmap);

                    serverRequests.remove(imageUrl);
                }
            }
            catch (Exception e) {
                // Clearing the flag on failure lets a later request try again.
                serverRequests.remove(imageUrl);
                e.printStackTrace();
            }
            finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    class ImagePlacer implements Runnable {
        ImageView imageView;
        Bitmap bitmap=null;
        public ImagePlacer(Bitmap bitmap, ImageView imageView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            imageView.setImageBitmap(bitmap);
            Animations.fadeIn(mContext,imageView);
        }
    }

}
