/*
 * Keeps two sets of location data in memory: a located "current" set (province and city ids and
 * names, plus longitude and latitude) and a user-chosen set, with each value mirrored to SpHelper
 * storage under its own key. A single lazily created instance loads every stored value once, in
 * its constructor. Each setter updates its field and commits the value, so later reads come from
 * memory. Current-set setters ignore null or empty input, while chosen-set setters store null as
 * "0" for ids or as "" for names. Current city and province getters fall back to fixed defaults
 * when empty, unless the caller passes false.
 */
package com.calbedor.mainlib.common.location;

import android.text.TextUtils;

import com.calbedor.tvautohome.common.SpHelper;

public class LocationHelper {

    /**
     * Storage keys for the located values; the KEY_OF_CHOSE_* keys below keep the chosen set
     * apart, so writing one set never overwrites the other.
     */
    private static final String KEY_OF_CURRENT_PROVINCE_ID = "current_province_id";

    private static final String KEY_OF_CURRENT_PROVINCE_NAME = "current_province_name";

    private static final String KEY_OF_CURRENT_CITY_NAME = "current_city_name";

    private static final String KEY_OF_CURRENT_LONGITUDE = "current_longitude";

    private static final String KEY_OF_CURRENT_LATITUDE = "current_latitude";

    private static final String KEY_OF_CURRENT_CITY_ID = "current_city_id";

    private static final String KEY_OF_CHOSE_CITY_ID = "chose_city_id";

    private static final String KEY_OF_CHOSE_CITY_NAME = "chose_city_name";

    private static final String KEY_OF_CHOSE_PROVINCE_ID = "chose_province_id";

    private static final String KEY_OF_CHOSE_PROVINCE_NAME = "chose_province_name";

    /**
     * Fallbacks returned only by the getters when the matching current value is empty; they are
     * never written to storage.
     */
    private static final String DEFAULT_CURRENT_PROVINCE_ID = "0";

    private static final String DEFAULT_CURRENT_PROVINCE_NAME = "北京";

    private static final String DEFAULT_CURRENT_CITY_NAME = "北京";

    private static final String DEFAULT_CURRENT_CITY_ID = "110100";

    private static LocationHelper sLocationHelper;

    private String mCurrentProvinceId = "";

    private String mCurrentProvinceName = "";

    private String mCurrentCityName = "";

    private String mCurrentLatitude = "";

    private String mCurrentLongitude = "";

    private String mCurrentCityId = "";

    /**
     * Integer form of the current city id, assigned only when setCurrentCityId parses its
     * argument; 0 is treated as unset.
     */
    private int mCurrentCityIdInt = 0;

    /**
     * Chosen ids start as "0" rather than "", which matches what their setters store for null.
     */
    private String mChoseCityId = "0";

    private String mChoseCityName = "";

    private String mChoseProvinceId = "0";

    private String mChoseProvinceName = "";

    /**
     * Private, so instances come only from getInstance; loading storage here means the fields are
     * filled before the first caller reads them.
     */
    private LocationHelper() {
        init();
    }

    /**
     * Each stored value is read with the field's initial value as its default, so a missing key
     * leaves "" for current fields and "0" for chosen ids.
     */
    private void init() {
        // 定位结果
        mCurrentCityId = SpHelper.getString(KEY_OF_CURRENT_CITY_ID, mCurrentCityId);
        mCurrentCityName = SpHelper.getString(KEY_OF_CURRENT_CITY_NAME, mCurrentCityName);
        mCurrentProvinceId = SpHelper.getString(KEY_OF_CURRENT_PROVINCE_ID, mCurrentProvinceId);
        mCurrentProvinceName = SpHelper.getString(KEY_OF_CURRENT_PROVINCE_NAME, mCurrentProvinceName);
        mCurrentLongitude = SpHelper.getString(KEY_OF_CURRENT_LONGITUDE, mCurrentLongitude);
        mCurrentLatitude = SpHelper.getString(KEY_OF_CURRENT_LATITUDE, mCurrentLatitude);
        // 选择城市
        mChoseCityId = SpHelper.getString(KEY_OF_CHOSE_CITY_ID, mChoseCityId);
        mChoseCityName = SpHelper.getString(KEY_OF_CHOSE_CITY_NAME, mChoseCityName);
        mChoseProvinceId = SpHelper.getString(KEY_OF_CHOSE_PROVINCE_ID, mChoseProvinceId);
        mChoseProvinceName = SpHelper.getString(KEY_OF_CHOSE_PROVINCE_NAME, mChoseProvinceName);
    }

    /**
     * Synchronized so two threads calling at first use cannot both build and load a helper.
     */
    public static synchronized LocationHelper getInstance() {
        if (sLocationHelper == null) {
            sLocationHelper = new LocationHelper();
        }
        return sLocationHelper;
    }

    public String getCurrentCityName() {
        return getCurrentCityName(true);
    }

    /**
     * With isDefault true, an empty or null name yields the default name; with false the raw
     * field, possibly "", is returned, which lets a caller tell whether any name was stored.
     */
    public String getCurrentCityName(boolean isDefault) {
        if (isDefault && TextUtils.isEmpty(mCurrentCityName)) {
            return DEFAULT_CURRENT_CITY_NAME;
        }
        return mCurrentCityName;
    }

    /**
     * Null or empty names are dropped, so the current name can be replaced but not cleared; a kept
     * name is committed to storage at once.
     */
    public void setCurrentCityName(String cityName) {
        if (!TextUtils.isEmpty(cityName)) {
            mCurrentCityName = cityName;
            SpHelper.commitString(KEY_OF_CURRENT_CITY_NAME, cityName);
        }
    }

    public String getCurrentCityId() {
        return getCurrentCityId(true);
    }

    /**
     * Same fallback rule as the name: with nothing stored, true gives "110100" and false gives "".
     */
    public String getCurrentCityId(boolean isDefault) {
        if (isDefault && TextUtils.isEmpty(mCurrentCityId)) {
            return DEFAULT_CURRENT_CITY_ID;
        }
        return mCurrentCityId;
    }

    /**
     * 返回int型的currentCityId，未设置时返回传入的defaultId
     */
    public int getCurrentCityId(int defaultId) {
        // Zero counts as unset, so getCurrentCityId(-1) returns -1 until a numeric id such as
        // "123" has been set, and 123 after that.
        if (mCurrentCityIdInt != 0) {
            return mCurrentCityIdInt;
        }
        return defaultId;
    }

    /**
     * The string id is stored and committed even when it is not numeric; a parse failure is only
     * printed and leaves mCurrentCityIdInt at its earlier value.
     */
    public void setCurrentCityId(String cityId) {
        if (!TextUtils.isEmpty(cityId)) {
            mCurrentCityId = cityId;
            SpHelper.commitString(KEY_OF_CURRENT_CITY_ID, cityId);
            try {
                mCurrentCityIdInt = Integer.parseInt(cityId);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getCurrentProvinceName() {
        return getCurrentProvinceName(true);
    }

    public String getCurrentProvinceName(boolean isDefault) {
        if (isDefault && TextUtils.isEmpty(mCurrentProvinceName)) {
            return DEFAULT_CURRENT_PROVINCE_NAME;
        }
        return mCurrentProvinceName;
    }

    public void setCurrentProvinceName(String provinceName) {
        if (!TextUtils.isEmpty(provinceName)) {
            mCurrentProvinceName = provinceName;
            SpHelper.commitString(KEY_OF_CURRENT_PROVINCE_NAME, provinceName);
        }
    }

    public String getCurrentProvinceId() {
        return getCurrentProvinceId(true);
    }

    /**
     * Same fallback rule as the city id; for example, an empty province id gives "0" when
     * isDefault is true.
     */
    public String getCurrentProvinceId(boolean isDefault) {
        if (isDefault && TextUtils.isEmpty(mCurrentProvinceId)) {
            return DEFAULT_CURRENT_PROVINCE_ID;
        }
        return mCurrentProvinceId;
    }

    public void setCurrentProvinceId(String provinceId) {
        if (!TextUtils.isEmpty(provinceId)) {
            mCurrentProvinceId = provinceId;
            SpHelper.commitString(KEY_OF_CURRENT_PROVINCE_ID, provinceId);
        }
    }

    /**
     * Unlike the city and province getters, the coordinate getters have no default and return ""
     * when nothing was stored.
     */
    public String getCurrentLongitude() {
        return mCurrentLongitude;
    }

    public void setCurrentLongitude(String currentLongitude) {
        if (!TextUtils.isEmpty(currentLongitude)) {
            mCurrentLongitude = currentLongitude;
            SpHelper.commitString(KEY_OF_CURRENT_LONGITUDE, currentLongitude);
        }
    }

    public String getCurrentLatitude() {
        return mCurrentLatitude;
    }

    public void setCurrentLatitude(String currentLatitude) {
        if (!TextUtils.isEmpty(currentLatitude)) {
            mCurrentLatitude = currentLatitude;
            SpHelper.commitString(KEY_OF_CURRENT_LATITUDE, currentLatitude);
        }
    }

    public String getChoseCityId() {
        return mChoseCityId;
    }

    /**
     * Null is stored as "0", so the chosen id is never null; any other value, an empty string
     * included, is kept and committed as given.
     */
    public void setChoseCityId(String choseCityId) {
        if (choseCityId == null) {
            choseCityId = "0";
        }
        this.mChoseCityId = choseCityId;
        SpHelper.commitString(KEY_OF_CHOSE_CITY_ID, choseCityId);
    }

    public String getChoseCityName() {
        return mChoseCityName;
    }

    /**
     * Null becomes ""; unlike the current-name setter, an empty name is accepted here, so the
     * chosen name can be cleared.
     */
    public void setChoseCityName(String choseCityName) {
        if (choseCityName == null) {
            choseCityName = "";
        }
        this.mChoseCityName = choseCityName;
        SpHelper.commitString(KEY_OF_CHOSE_CITY_NAME, choseCityName);
    }

    public String getChoseProvinceId() {
        return mChoseProvinceId;
    }

    public void setChoseProvinceId(String choseProvinceId) {
        if (choseProvinceId == null) {
            choseProvinceId = "0";
        }
        this.mChoseProvinceId = choseProvinceId;
        SpHelper.commitString(KEY_OF_CHOSE_PROVINCE_ID, choseProvinceId);
    }

    public String getChoseProvinceName() {
        return mChoseProvinceName;
    }

    public void setChoseProvinceName(String choseProvinceName) {
        if (choseProvinceName == null) {
            choseProvinceName = "";
        }
        this.mChoseProvinceName = choseProvinceName;
        SpHelper.commitString(KEY_OF_CHOSE_PROVINCE_NAME, choseProvinceName);
    }
}
