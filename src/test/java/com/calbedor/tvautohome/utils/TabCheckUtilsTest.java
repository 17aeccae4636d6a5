package com.calbedor.tvautohome.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbedor.host.Host;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.WelcomeActivity;
import com.calbedor.tvautohome.tab.ArticleNavigationManager;
import com.calbedor.tvautohome.tab.NavigationEntity;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.video.VideoCheckEntity;
import com.calbedor.tvautohome.video.VideoCheckServant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Review mode: the video tabs kept, and the mosaic flag of the review switch (tvswitch.ashx).
 */
@RunWith(RobolectricTestRunner.class)
public class TabCheckUtilsTest {
    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        WelcomeActivity.videoCheckEntity = null;
    }

    @Test
    public void reviewModeKeepsTheBundledOriginalChannelsInTheirOrder() {
        List<NavigationEntity> answers = new ArrayList<>();
        ArticleNavigationManager.getInstance().obtainHomeNavigationFromNet(answers::add);
        assertTrue(Host.idleUntil(() -> !answers.isEmpty(), 10000));
        NavigationEntity bundled = ArticleNavigationManager.getInstance().getCache(ArticleNavigationManager.KEY_VIDEO);
        List<String> names = new ArrayList<>();
        for (TabEntity tab : TabCheckUtils.getOriginalTabList(new ArrayList<>(bundled.getList()))) names.add(tab.getName());
        assertEquals(Arrays.asList("全部", "本站原创", "功能演示", "自测数据"), names);
    }

    @Test
    public void mosaicFollowsTheReviewSwitch() {
        assertFalse(TabCheckUtils.ifShowMasic(null));
        StandInServer.setting("tvswitch.ismosaic", "1");
        new VideoCheckServant().getVideoCheckInfo(new ResponseListener<VideoCheckEntity>() {
            @Override
            public void onReceiveData(VideoCheckEntity entity, EDataFrom from, Object tag) {
                WelcomeActivity.videoCheckEntity = entity;
            }
        });
        assertTrue(Host.idleUntil(() -> WelcomeActivity.videoCheckEntity != null, 15000));
        assertEquals(1, WelcomeActivity.videoCheckEntity.getResult().getIsok());
        assertTrue(TabCheckUtils.ifShowMasic(null));
    }
}
