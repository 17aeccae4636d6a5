/*
 * Full-screen picture viewer driven by a TV remote. It reads the launching intent's extras, builds
 * a PictureDetailFragment, pairs it with a new presenter and adds it to the layout container. Key
 * presses are then routed to the fragment first, so paging and back are handled by the gallery
 * before the activity's default handling.
 */
package com.calbedor.tvautohome.picture;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseActivity;

public class PictureDetailActivity extends BaseActivity {
    private PictureDetailFragment pictureDetailFragment;
    private String imageId;
    private String typeId;
    private String specid;
    private String seriesid;
    private String title;
    public static final String KEY_IMAGE_ID = "imageId";
    public static final String KEY_TYPE_ID = "typeId";
    public static final String PIC_LIST_TYPE_1 = "1";
    public static final String PIC_LIST_TYPE_2 = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_detail);
        imageId = getIntent().getStringExtra(KEY_IMAGE_ID);
        typeId = getIntent().getStringExtra(KEY_TYPE_ID);
        specid = getIntent().getStringExtra("specid");
        seriesid = getIntent().getStringExtra("seriesid");
        title = getIntent().getStringExtra("title");
        // Only typeId "1" uses the spec, series and title variant; "2", any other value, or a
        // missing extra opens the fragment by image id alone.
        if (typeId != null && typeId.equals(PIC_LIST_TYPE_1)) {
            pictureDetailFragment = PictureDetailFragment.newInstance(specid, seriesid, imageId, title);
        } else {
            pictureDetailFragment = PictureDetailFragment.newInstance(imageId);
        }
        // 构造时与Fragment相互绑定
        new PictureDetailPresenter(pictureDetailFragment);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.picture_container, pictureDetailFragment);
        transaction.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are routed; key-up events go straight to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                boolean consume = pictureDetailFragment.moveToNext();
                // When the fragment cannot move on, the right key falls through to the default
                // handling below.
                if (consume)
                    return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                boolean consume = pictureDetailFragment.moveToBefore();
                return consume || super.dispatchKeyEvent(event);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                boolean consume = pictureDetailFragment.doBackButtonClick();
                return consume || super.dispatchKeyEvent(event);
            } else {
                // Other keys go to the fragment and then also to the default handling; the
                // fragment's answer is not used.
                pictureDetailFragment.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
