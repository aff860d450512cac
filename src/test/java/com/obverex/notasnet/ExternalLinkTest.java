/*
 * Drives the ExternalLink screen from the intent that the portal's JavaScript bridge actually
 * produces, not from a hand-built one. The tests therefore follow the real path from
 * MainActivity's ExternalLink(url) call into the new activity. One test follows a page load
 * through the WebViewClient and checks the address bar and the progress indicator. The other
 * checks that both the system back action and the on-screen back button finish the activity.
 */
package com.obverex.notasnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExternalLinkTest {
    private static final String LINK = "https://www.example.org/calendario";

    /** The intent that the bridge's ExternalLink(url) starts from the portal. */
    private static Intent linkIntent() {
        // MainActivity is launched here, so Firebase is reset before it, as in every other test
        // that launches it.
        Host.startFirebase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView portal = main.findViewById(R.id.webview);
        // Drops what MainActivity started while setting itself up, so the next started activity is
        // the one ExternalLink(LINK) requests.
        shadowOf(main).clearNextStartedActivities();
        ((MainActivity.WebAppInterface) shadowOf(portal).getJavascriptInterface("Android")).ExternalLink(LINK);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void opensTheLinkAndShowsItsHostWhenLoaded() {
        ExternalLink activity = Robolectric.buildActivity(ExternalLink.class, linkIntent()).setup().get();
        WebView webview = activity.findViewById(R.id.webview);
        TextView bar = activity.findViewById(R.id.txt_view);
        View progress = activity.findViewById(R.id.progressBar);
        assertEquals(LINK, shadowOf(webview).getLastLoadedUrl());
        assertEquals(LINK, bar.getText().toString());

        // The client's start and finish callbacks are called by hand, because the shadow WebView
        // loads nothing; the start shows the progress bar and the finish hides it again.
        shadowOf(webview).getWebViewClient().onPageStarted(webview, LINK, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webview).getWebViewClient().onPageFinished(webview, LINK);
        assertEquals("www.example.org", bar.getText().toString());
        assertEquals(Color.parseColor("#2ECC71"), bar.getCurrentTextColor());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void backAndBackButtonClose() {
        // One intent builds two activities, because each finishing check needs an activity that
        // has not finished yet.
        Intent intent = linkIntent();
        ExternalLink activity = Robolectric.buildActivity(ExternalLink.class, intent).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(ExternalLink.class, intent).setup().get();
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
