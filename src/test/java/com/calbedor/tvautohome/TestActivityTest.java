package com.calbedor.tvautohome;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbedor.host.Host;
import com.calbedor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /** The dev screen started by the host lays its 23 blank entries out through VideoAdapter, the last two as the 全部 and hint tiles. */
    @Test
    public void showsItsBlankEntriesThroughTheVideoRowAdapter() {
        StandInServer.ensureStarted();
        Host host = new Host();
        Activity activity = host.start(Host.explicitIntent(".TestActivity"));
        host.settle(300, 3000);
        RecyclerView grid = activity.findViewById(R.id.horizontal_recyclerview);
        assertEquals(23, grid.getAdapter().getItemCount());
        grid.scrollToPosition(22);
        host.settle(300, 3000);
        assertEquals("全部", ((TextView) grid.findViewHolderForAdapterPosition(21).itemView.findViewById(R.id.item_title)).getText().toString());
    }
}
