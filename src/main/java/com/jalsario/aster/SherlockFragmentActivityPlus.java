/*
 * Base activity that shows an up arrow and a tiled red background on the action bar, and closes
 * itself when that arrow is pressed. It also shares the external storage root and a check for
 * whether a file exists in its Aster folder, which this check creates if needed.
 */
package com.jalsario.aster;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

public class SherlockFragmentActivityPlus extends SherlockFragmentActivity {

    protected ActionBar abar;
    /**
     * Read once, when the class is first loaded.
     */
    protected final static String root = Environment
            .getExternalStorageDirectory().toString();
    /**
     * Read in onCreate, so a subclass has to clear it before calling super.onCreate to hide the up
     * arrow.
     */
    protected boolean show_up = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        abar = getSupportActionBar();
        if (show_up)
            abar.setDisplayHomeAsUpEnabled(true);

        BitmapDrawable actionbar_background = (BitmapDrawable) getResources()
                .getDrawable(R.drawable.bg_red);
        // Tiles the bitmap on both axes so it fills the bar instead of stretching.
        actionbar_background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        getSupportActionBar().setBackgroundDrawable(actionbar_background);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow finishes this activity, returning to whatever is below it on the back
            // stack; other items return false and are left to other handlers.
            case android.R.id.home:
                finish();
                result = true;
                break;
        }
        return result;
    }

    /**
     * If file exists.
     *
     * @param file_name the file name
     * @return true if file exists
     */
    protected boolean checkIfFileExists(String file_name) {

        File myDir = new File(root + "/Aster");
        // Creates the Aster folder as a side effect, so later downloads have a place to go; its
        // result is ignored when the folder already exists.
        myDir.mkdirs();
        File file = new File(myDir, file_name);
        if (file.exists())
            return true;
        else
            return false;
    }

}
