/*
 * Activity that, on creation, shows the activity_image_list_test layout and has no other
 * behaviour.
 */
package com.calbedor;

import android.app.Activity;
import android.os.Bundle;

import com.calbedor.tvautohome.R;

public class ImageListTestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list_test);
    }

}
