/*
 * Shows the quit screen: on creation it inflates the activity_quit layout and adds a new
 * QuitFragment into its container view through a fragment transaction.
 */
package com.calbedor.tvautohome.quit;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseActivity;

public class QuitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, QuitFragment.newInstance());
        // commit schedules the add, so the fragment is attached after onCreate returns rather than
        // at this line.
        transaction.commit();
    }
}
