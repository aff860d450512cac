/*
 * Shows the page named by the "URL" intent extra in a JavaScript-enabled WebView under a small
 * header. While a page loads, the header shows the full URL in grey and the progress bar is
 * visible. When loading finishes, the header shows only the host in green and the bar hides. The
 * back button and the system back key both just close the activity.
 */
package com.obverex.notasnet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverex.notasnet.Class.Funciones;

import java.net.MalformedURLException;
import java.net.URL;

public class ExternalLink extends AppCompatActivity {
  WebView webview ;
  ProgressBar progressBar;
  TextView txt;
  ImageButton back;
  int width = 0, height = 0;
  View bar;
  private Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_external_link);
    String url =  getIntent().getStringExtra("URL");

    progressBar = findViewById(R.id.progressBar);
    bar             = findViewById(R.id.bar);
    webview         = findViewById(R.id.webview);

    WebSettings webSettings = webview.getSettings();
    webSettings.setJavaScriptEnabled(true);

    webview.setWebChromeClient(new WebChromeClient(){
      @Override
      public void onProgressChanged(WebView view, int progress) {
        // WebView reports progress from 0 to 100 while Activity.setProgress takes 0 to 10000, so
        // 42 percent becomes 4200.
        setProgress(progress * 100);
      }
    });

    webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        // If the finished URL cannot be parsed, for example one whose scheme java.net.URL has no
        // handler for, the header and progress bar stay as onPageStarted left them.
        URL url_host = null;
        try {
          url_host = new URL(url);

          txt.setText(url_host.getHost());
          txt.setTextColor(Color.parseColor("#2ECC71"));
          progressBar.setVisibility(View.GONE);
          Funciones.print("termino carga");

        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
      }
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
        txt.setTextColor(Color.parseColor("#666666"));
        txt.setText(url);
        Funciones.print("inicio carga");
      }
    });

    back = findViewById(R.id.btn_back);
    back.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v){
        finish();
      }
    });

    // txt must be assigned before loadUrl, because the page callbacks above write to it.
    txt = findViewById(R.id.txt_view);

    txt.setText(url);
    webview.loadUrl(url);
  }

  @Override
  public void onBackPressed() {
    finish();
  }
}
