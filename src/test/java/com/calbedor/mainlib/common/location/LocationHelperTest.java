/*
 * Checks LocationHelper's defaults with empty preferences, and that its setters write the SpHelper
 * keys current_city_id, current_city_name, chose_city_id and chose_province_name.
 */
package com.calbedor.mainlib.common.location;

import static org.junit.Assert.assertEquals;

import com.calbedor.tvautohome.common.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The located and the chosen city, kept in the app's preferences through SpHelper. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void locationsAreKeptInThePreferencesAndDefaultToBeijing() {
        LocationHelper location = LocationHelper.getInstance();
        assertEquals("北京", location.getCurrentCityName());
        // With false the name has no default and answers empty.
        assertEquals("", location.getCurrentCityName(false));
        assertEquals("110100", location.getCurrentCityId());
        assertEquals(110100, location.getCurrentCityId(110100));

        location.setCurrentCityId("310100");
        location.setCurrentCityName("上海");
        // An empty name leaves the stored 上海 in place, as the later reads show.
        location.setCurrentCityName("");
        // A null chosen id is stored as "0".
        location.setChoseCityId(null);
        location.setChoseProvinceName("浙江");
        // The int form answers the stored id parsed, not its argument.
        assertEquals(310100, location.getCurrentCityId(0));
        assertEquals("上海", location.getCurrentCityName());
        assertEquals("310100", SpHelper.getString("current_city_id", ""));
        assertEquals("上海", SpHelper.getString("current_city_name", ""));
        assertEquals("0", SpHelper.getString("chose_city_id", ""));
        assertEquals("浙江", SpHelper.getString("chose_province_name", ""));
    }
}
