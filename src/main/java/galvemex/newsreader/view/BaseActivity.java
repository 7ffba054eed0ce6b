/*
 * Common activity base whose showMsg shows a short toast for a string resource id.
 */
package galvemex.newsreader.view;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    public void showMsg(int id){
        Toast.makeText(getApplicationContext(),id,Toast.LENGTH_SHORT).show();
    }
}
