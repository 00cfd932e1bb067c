/*
 * Shows a help page, or a page passed in through the arguments, inside a WebView with back,
 * forward and reload controls. onCreateView picks the URL and title from the fragment arguments,
 * falling back to API.HELP_URL and a default title. It then loads the page and keeps link
 * navigation inside the same WebView. After each page finishes loading, the back and forward
 * buttons are enabled to match the WebView's history.
 */
package obbetix.com.cn.home.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;

public class HelpFragment extends BaseFragment implements View.OnClickListener{
    private WebView webview;
    private Button next, pre;
    private ImageView refresh;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        String url = API.HELP_URL;
        String title = "";
        String argument = this.getArguments().getString("url");
        // The title argument is read only when a non-empty url argument is given. Otherwise the
        // default URL gets the default title set below.
        if(argument!=null&& argument.length()>0){
            url = argument;
            title = this.getArguments().getString("title");
        }
        if(title == null || title.length()<=0){
            title = "帮助中心";
        }
        setNavTitle(view, title, true);


        webview = (WebView) view.findViewById(R.id.help_webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl(url);
        //设置Web视图
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // pre and next are assigned further down in onCreateView; this callback reaches
                // them only once a page has finished loading.
                if(view.canGoBack()){
                    pre.setEnabled(true);
                }else {
                    pre.setEnabled(false);
                }
                if(view.canGoForward()){
                    next.setEnabled(true);
                }else {
                    next.setEnabled(false);
                }
            }
        });
        refresh = (ImageView) view.findViewById(R.id.help_refresh);
        refresh.setOnClickListener(this);
        next = (Button) view.findViewById(R.id.help_btn_next);
        pre = (Button) view.findViewById(R.id.help_btn_pre);
        next.setOnClickListener(this);
        pre.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each control maps to one WebView call; any other id is ignored.
        switch (v.getId()){
            case R.id.help_btn_pre:
                webview.goBack();
                break;
            case R.id.help_btn_next:
                webview.goForward();
                break;
            case R.id.help_refresh:
                webview.reload();
                break;
        }
    }
}
