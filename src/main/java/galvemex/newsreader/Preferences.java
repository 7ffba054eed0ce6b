/*
 * Keeps three settings in a private SharedPreferences file: the last downloaded response text, the
 * chosen news source and a first-run flag. Each setter writes with commit, so the value is on disk
 * when the call returns.
 */
package galvemex.newsreader;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    /**
     * Static, so every instance shares one handle, and each new Preferences rebinds it to the same
     * file.
     */
    private static SharedPreferences mSharedPref;
    private final String FILE_NAME = "settings";
    private final String KEY_CACHED_CONTENT = "cached.content";
    private final String KEY_SELECTED_SOURCE = "source";
    private final String KEY_FIRST_USE= "first.use";

    public Preferences(Context context){
        mSharedPref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getCachedContent() {
        return mSharedPref.getString(KEY_CACHED_CONTENT, null);
    }

    public void setCachedContent(String content) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_CACHED_CONTENT, content);
        editor.commit();
    }

    public void setSource(Constants.Source source){
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(KEY_SELECTED_SOURCE, source.name());
        editor.commit();
    }

    public Constants.Source getSource(){
        // The source is stored by enum name, so a stored name that matches no Source constant
        // makes valueOf throw IllegalArgumentException.
        return Constants.Source.valueOf(mSharedPref.getString(KEY_SELECTED_SOURCE,
                Constants.DEFAULT_SOURCE.name()));
    }




    public boolean getFirstUse(){
        return mSharedPref.getBoolean(KEY_FIRST_USE,true);
    }

    public void setFirstUse( boolean firstuse) {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(KEY_FIRST_USE, firstuse);
        editor.commit();
    }
}
