/*
 * WebViewClient subclass with no overrides, so pages load with the default WebView behaviour.
 */
package fenlelin.RLib.RView.RWebViewClients;

import android.webkit.WebViewClient;

/**
 * RLibのWebViewクライアント
 * ページ遷移はWebView内で読み込みます
 */
public class RWebViewClient extends WebViewClient
{
	public RWebViewClient()
	{
		super();
	}
}
