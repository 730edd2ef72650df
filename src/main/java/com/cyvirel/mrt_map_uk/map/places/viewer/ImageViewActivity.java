/*
 * Shows one bitmap full screen in an ImageView, with a PhotoViewAttacher on that view. The bitmap
 * comes through the public static field bitmap, which must be set before the activity is created
 * because onCreate reads it only once. Every way out of the screen (hardware back, the back menu
 * item, the up arrow) and onDestroy runs releaseResources, which drops both the attacher and the
 * static bitmap reference; across a configuration change the bitmap stays for the new screen.
 */
package com.cyvirel.mrt_map_uk.map.places.viewer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

import com.cyvirel.mrt_map_uk.R;

public class ImageViewActivity extends AppCompatActivity {
    /**
     * Static, so the value is shared by every instance and is set by callers outside this class.
     * onCreate copes with both null and recycled bitmaps.
     */
    public static Bitmap bitmap;
    private PhotoViewAttacher attacher;

    // release the zoom attacher and drop the shared bitmap reference.
    private synchronized void releaseResources() {
        // The null checks make a second call do nothing. This matters because a back press calls
        // this and then onDestroy calls it again.
        if (attacher != null) {
            attacher.cleanup();
            attacher = null;
        }

        // Kept across a configuration change, so the recreated screen shows the same photo.
        if (bitmap != null && !isChangingConfigurations()) {
            bitmap = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed. It releases first and then finishes directly, so the
        // later release in onDestroy finds nothing left to clear.
        releaseResources();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        int displayOptions = ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE;
        actionBar.setDisplayOptions(displayOptions);

        ImageView imageView = (ImageView) findViewById(R.id.iv);
        if (imageView != null) {
            // A recycled bitmap cannot be drawn, so the view is hidden and no attacher is created.
            // A null bitmap falls into the else branch, which leaves the view empty but visible
            // with an attacher.
            if (bitmap != null && bitmap.isRecycled()) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
                imageView.requestLayout();

                // attach zoom handling to the image view
                attacher = new PhotoViewAttacher(imageView);
                attacher.setMaximumScale(5.0f);
                attacher.setMinimumScale(1.0f);
                attacher.update();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_imageviewer, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The back menu item and the action bar up arrow both leave the same way the hardware
            // back button does.
            case R.id.action_back:
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
