/*
 * Maps an APIConstants API path or web-view path to its URL string.
 */
package jp.veltevo.nengacore.webapi;

public interface ApiUrlProvider {

	String getApiUrl(APIConstants.APIPath path);

	String getWebViewUrl(APIConstants.WebViewURLPath path);

}
