package fenlelin.RLib.RIgnis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import fenlelin.RLib.RAd.RGoogleAnalytics;
import fenlelin.RLib.RUtils.ROtherIntent;
import fenlelin.RLib.RView.RWebViewClients.RWebViewClient;

public class RIgnisWebViewClient extends RWebViewClient {

    private Activity mcsActivity = null;
    private String mstrFailURL = "";

    public RIgnisWebViewClient(Activity csActivity){
        super();
        mcsActivity = csActivity;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        //１回目のエラーだけ読み捨てる
        if(url.equals(mstrFailURL)) {
            //このURLをリセット
            mstrFailURL = "";
            // Returning before super skips the default handling once; clearing the field lets a
            // later load of the same URL proceed normally.
            return;
        }


        if (url.startsWith("app://")) {
            //クリックした件数のカウント
            RGoogleAnalytics.AddEvent("WebClick", url, url, 1);

            //読み込みを止めて前のページに戻す
            view.stopLoading();
            view.goBack();
            //ブラウザで開く
            url = url.replace("app://", "http://");
            ROtherIntent.ExecIntentBrowser(mcsActivity, url);
            return;
        }

        //jump://はhttp://として読み込む
        if(url.startsWith("jump://")){
            url = url.replace("jump://","http://");
            view.stopLoading();
            // The reload calls onPageStarted again with the http URL, which then reaches super.
            view.loadUrl(url);
            return;
        }

        super.onPageStarted(view,url,favicon);
    }

    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl)
    {
        //失敗したURLを捕獲
        mstrFailURL = failingUrl;

        //ホストが見つからない場合はWebViewを隠す
        if(errorCode == ERROR_HOST_LOOKUP)
        {
            if( view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadResource(WebView wv, String url){
        super.onLoadResource(wv, url);
    }

    @Override
    public void onPageFinished(WebView view, String url){
        super.onPageFinished(view,url);
    }
}
