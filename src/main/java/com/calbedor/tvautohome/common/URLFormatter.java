/*
 * Builds request URLs from a base URL and a list of name/value pairs, either as a hyphen-joined
 * path ending in .json or as a query string. getFormatUrl first inserts fixed leading pairs,
 * chosen by the info enum, into the caller's list. It then passes that list to RegroupHtmlParams
 * or concatParams, as the type enum chooses; the static helpers also work on their own.
 */
package com.calbedor.tvautohome.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class URLFormatter {
	public enum EParamType{
		URL_PARAM,
		HTML_PARAM
	}
	/**
	 * Picks the fixed pairs getFormatUrl puts in front of the caller's pairs; NULL adds none.
	 */
	public enum EParamInfo{
			PM,
			A_PM,
			PM_V,
			A_PM_V,
			NULL
	}
	private EParamType mParamType;
	private EParamInfo mParamInfo = EParamInfo.PM;
	/**
	 * Held by reference, so getFormatUrl changes the caller's own list, which must be modifiable,
	 * and a second call on the same instance prepends the fixed pairs again.
	 */
	private List<NameValuePair> params;
	private String baseUrl;
	
	public URLFormatter(List<NameValuePair> params,String baseUrl){
		mParamType = EParamType.HTML_PARAM;
		this.params = params;
		this.baseUrl = baseUrl;
	}
	
	public URLFormatter(EParamType paramType , EParamInfo paramInfo ,List<NameValuePair> params,String baseUrl){
		this.mParamInfo = paramInfo;
		this.mParamType = paramType;
		this.params = params;
		this.baseUrl = baseUrl;
	}
	
	public String getFormatUrl(){
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		switch (mParamInfo) {
		case A_PM_V:
			// Each insert goes to index 0, so the pairs land in reverse order: params [id=5]
			// become [a=2, pm=2, v=<client version>, id=5], giving -a2-pm2-v<version>-id5.json in
			// the HTML form.
			params.add(0, new BasicNameValuePair("v", AHClientConfig.getInstance().getAhClientVersion()));
			params.add(0, new BasicNameValuePair("pm", "2"));
			params.add(0, new BasicNameValuePair("a", "2"));
			break;
		case PM:
			params.add(0, new BasicNameValuePair("pm", "2"));
			break;
		case A_PM:
			params.add(0, new BasicNameValuePair("pm", "2"));
			params.add(0, new BasicNameValuePair("a", "2"));
			break;
		case PM_V:
			params.add(0, new BasicNameValuePair("v", AHClientConfig.getInstance().getAhClientVersion()));
			params.add(0, new BasicNameValuePair("pm", "2"));
			break;
		default:
			break;
		}
		if( mParamType == EParamType.HTML_PARAM ){
			return sb.append(RegroupHtmlParams(params)).toString();
		}else if(mParamType == EParamType.URL_PARAM){
			return sb.append(concatParams(params)).toString();
		}
		// Reached only when the four-argument constructor was given a null type.
		return null;
	}
	
	/**
	 * Writes a hyphen, the name and the value for each pair with no encoding, then .json; a null
	 * list gives an empty string and an empty list gives just .json.
	 */
	public static String RegroupHtmlParams(List<NameValuePair> params) {
		if (params != null) {
			StringBuilder builderParam = new StringBuilder();
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);

				builderParam.append("-" + param.getName());
				builderParam.append(param.getValue());
			}
			builderParam.append(".json");
			return builderParam.toString();
		} else {
			return "";
		}

	}
	public static String concatParams(final List<NameValuePair> params) {
		if (params != null && params.size() > 0) {
			StringBuilder builderParam = new StringBuilder();
			for (int i = 0; i < params.size(); i++) {
				NameValuePair param = params.get(i);

				// Only the first pair gets ? and explicit UTF-8; later pairs get & and the
				// one-argument encode, which uses the platform default charset. Null names or
				// values become empty strings, so [q=a b, n=null] gives ?q=a+b&n=.
				if (i == 0) {
					builderParam.append("?");
					try {
						builderParam
								.append(URLEncoder.encode(param.getName() == null ? ""
										: param.getName(), "UTF-8"))
								.append("=")
								.append(URLEncoder
										.encode(param.getValue() == null ? ""
												: param.getValue(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					builderParam.append("&");
					builderParam.append(
							URLEncoder.encode(param.getName() == null ? "" : param.getName())).append("=").append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue()));
				}
			}
			return builderParam.toString();
		} else {

			return "";
		}

	}
	
	/**
	 * 等号，&符拼装请求URL
	 *
	 */
	public static String getEqualsListsReqURL(String baseURL, List<NameValuePair> paramsList) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(baseURL);
		stringBuilder.append("?");
		// Nothing is encoded, an empty list still leaves a trailing ?, and & goes only between
		// pairs, so [a=1, b=2] gives base?a=1&b=2.
		for (int i = 0; i < paramsList.size(); i++) {
			NameValuePair nameValuePair = paramsList.get(i);
			stringBuilder.append(nameValuePair.getName());
			stringBuilder.append("=");
			stringBuilder.append(nameValuePair.getValue());
			
			if (i != paramsList.size()-1) {
				stringBuilder.append("&");
			}
		}
		return stringBuilder.toString();
	}
	
	/**
	 * 以中划线，html形式拼装请求url
	 */
	public static String getLineListsReqURL(String baseURL, List<NameValuePair> paramsList) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(baseURL);
		stringBuilder.append("-");
		// One fixed hyphen comes first and the others go only between pairs, so an empty list
		// gives base-.json rather than the base.json that RegroupHtmlParams would add.
		for (int i = 0; i < paramsList.size(); i++) {
			NameValuePair nameValuePair = paramsList.get(i);
			stringBuilder.append(nameValuePair.getName());
			stringBuilder.append(nameValuePair.getValue());
			
			if (i != paramsList.size()-1) {
				stringBuilder.append("-");
			}
		}
		stringBuilder.append(".json");
		return stringBuilder.toString();
	}
	
}
