package com.obverex.notasnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, on Robolectric (the host): the manifest's launcher activity,
 * after the content providers that the manifest declares, which Robolectric leaves out. Prints what
 * the started screen holds. Not part of the test run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        // Every provider in the manifest is created before the activity, as Android does at
        // process start; Firebase's init provider is among them.
        for (ProviderInfo provider : pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // create(provider) passes the ProviderInfo, so the provider keeps its declared
            // authority.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        Intent launch = pm.getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        // The sleep lets background work finish, and the idle runs what it posted, before anything
        // is printed.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();

        WebView webview = activity.findViewById(R.id.webview);
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("WebView loaded: " + shadowOf(webview).getLastLoadedUrl());
        // Lists the channels that exist after start; none are made by this test itself.
        for (NotificationChannel channel : context.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("Notification channel: " + channel.getId() + " (" + channel.getName() + ")");
        }
    }
}
