/*
 * Requests navigation metadata for the news, video and image types and turns the reply into
 * NavigationEntity objects. getNavigation sends the locally stored timestamp of each type in a
 * single "types" parameter. parseData reads the JSON reply, and each key listed in metalist is
 * turned into an entity by ArticleNavigationManager's parser. The resulting list goes to the given
 * ResponseListener.
 */
package com.calbedor.tvautohome.tab;

import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.base.BaseServant;
import com.calbedor.tvautohome.common.ApiException;
import com.calbedor.tvautohome.common.URLFormatter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleNavigationServant extends BaseServant<List<NavigationEntity>> {

    public void getNavigation(ResponseListener<List<NavigationEntity>> responseListener) {
        List<NameValuePair> list = new ArrayList<>();
        String urlPath = "types";
        String value = getTypeParams();

        list.add(new BasicNameValuePair(urlPath, value));

        URLFormatter formatter = new URLFormatter(
                URLFormatter.EParamType.URL_PARAM, URLFormatter.EParamInfo.A_PM_V,
                list, "https://news.app.example/shouye_v7.7.0/mobile/metadata.ashx");

        getData(formatter.getFormatUrl(), responseListener);
    }

    /**
     * Builds the value from the manager's stored timestamps: for example, timestamps 5, 7 and 9
     * give "newstype|5,videotype|7,imagetype|9".
     */
    private String getTypeParams() {
        StringBuilder stringBuilder = new StringBuilder();
        long newstype = ArticleNavigationManager.getInstance().getTimestamp("newstype");
        long videotype = ArticleNavigationManager.getInstance().getTimestamp("videotype");
        long imagetype = ArticleNavigationManager.getInstance().getTimestamp("imagetype");
        stringBuilder.append("newstype|");
        stringBuilder.append(newstype);
        stringBuilder.append(",");
        stringBuilder.append("videotype|");
        stringBuilder.append(videotype);
        stringBuilder.append(",");
        stringBuilder.append("imagetype|");
        stringBuilder.append(imagetype);
        return stringBuilder.toString();
    }

    @Override
    public boolean isAntiHijackEnable() {
        return false;
    }

    @Override
    public List<NavigationEntity> parseData(String response) throws Exception {
        final List<NavigationEntity> retNavigationEntityList = new ArrayList<>();

        try {
            final JSONObject jsonObject = new JSONObject(response);
            final int returnCode = jsonObject.getInt("returncode");
            // A nonzero returncode or a missing result gives an empty list rather than an error.
            if (returnCode == 0 && jsonObject.has("result")) {
                JSONObject result = jsonObject.getJSONObject("result");
                // metalist is read as an array of strings; each one goes to the manager's parser,
                // and whatever entity comes back is added in order without a null check.
                JSONArray jsonArray = result.getJSONArray("metalist");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    String key = jsonArray.getString(i);
                    NavigationEntity entity = ArticleNavigationManager.getInstance().parser(key);
                    retNavigationEntityList.add(entity);
                }
            }

            return retNavigationEntityList;
        } catch (final JSONException e) {
            // JSON errors, such as a missing returncode or a metalist that is not an array, are
            // rethrown as ApiException with code -20002; the message means "JSON parse exception".
            throw new ApiException(-20002, "解析Json异常", e);
        }
    }
}
