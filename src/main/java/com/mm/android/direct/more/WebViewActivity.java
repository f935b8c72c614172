/*
 * Opens a page in a WebView under a title, both taken from the intent that started the screen.
 */
package com.mm.android.direct.more;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.technaxxphoneplus.R;

/**
 * Shows the page of the "URL" extra under the title of the "title_center" extra.
 */
public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since the title and web view are looked up in it; the
        // title extra is a string resource ID read as an int, not text.
        setContentView(R.layout.web_view);
        ((TextView) findViewById(R.id.title_center)).setText(getIntent().getIntExtra("title_center", 0));
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("URL"));
    }
}
