/*
 * Plays the platform's stock fade-in animation on an image view, loaded through the given context.
 */
package galvemex.newsreader.view;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class Animations {

    public static void fadeIn(Context context, ImageView imageView) {
        imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }
}
