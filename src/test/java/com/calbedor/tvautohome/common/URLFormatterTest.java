/*
 * Checks URLFormatter's query building and HttpHttpsManager's rewriting of https URLs for listed
 * hosts. It runs under a plain Application, so TVApplication's start does not run.
 */
package com.calbedor.tvautohome.common;

import static org.junit.Assert.assertEquals;

import com.calbedor.tvautohome.HttpHttpsManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class URLFormatterTest {
    /**
     * Pairs alternating name and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static List<NameValuePair> pairs(String... nameValues) {
        List<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < nameValues.length; i += 2) list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        return list;
    }

    @Test
    public void queryStartsWithTheFixedPairsAndEncodesValues() {
        // A_PM_V puts a=2, pm=2 and v=7.6.0 before the caller's pairs, and "x y&z" is encoded as
        // x+y%26z.
        String url = new URLFormatter(URLFormatter.EParamType.URL_PARAM, URLFormatter.EParamInfo.A_PM_V,
                pairs("q", "x y&z"), "https://h.example/a.ashx").getFormatUrl();
        assertEquals("https://h.example/a.ashx?a=2&pm=2&v=7.6.0&q=x+y%26z", url);
    }

    @Test
    public void aListedHostsHttpsUrlGoesAsHttpWithItsEscapesKept() {
        String url = new URLFormatter(URLFormatter.EParamType.URL_PARAM, URLFormatter.EParamInfo.A_PM_V,
                pairs("q", "x y&z"), "https://h.example/a.ashx").getFormatUrl();
        HttpHttpsManager manager = HttpHttpsManager.getInstance();
        // With h.example in both lists, each getter returns the http form and keeps the query's
        // escapes unchanged.
        manager.setAPIList(Collections.singletonList("h.example"));
        manager.setH5List(Collections.singletonList("h.example"));
        String http = "http://h.example/a.ashx?a=2&pm=2&v=7.6.0&q=x+y%26z";
        assertEquals(http, manager.getCurAPIUrl(url));
        assertEquals(http, manager.getCurAPIUrl(url, "h.example"));
        assertEquals(http, manager.getCurH5Url(url));
    }
}
