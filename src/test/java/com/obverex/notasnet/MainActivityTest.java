/*
 * Runs MainActivity under Robolectric and exercises it mostly as the portal page would: through
 * its JavaScript bridge, registered as Android on the WebView, and through the WebView's client
 * callbacks. setUp starts Firebase, and each test then launches the app with the manifest's
 * launcher intent; launch also fetches the WebView and the bridge and clears activities started
 * earlier. Results are read from the Data store, shared preferences, the shadow WebView's last
 * loaded URL or evaluated JavaScript, and the intents the activity starts. Work that the activity
 * posts to the main looper needs idle() before it can be checked.
 */
package com.obverex.notasnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.obverex.notasnet.Class.Data;
import com.obverex.notasnet.Class.scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The URL the app loads on start. Requests to this host get the session cookie and keep the
     * login; other hosts do not.
     */
    static final String PORTAL = "https://school-portal.example/app/";

    private Context context;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webview;
    private MainActivity.WebAppInterface bridge;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Firebase is reset before every test, because each launch of MainActivity and each topic
        // call reach it.
        Host.startFirebase();
    }

    /** Starts the app the way Android does: the manifest's launcher intent. */
    private void launch(Intent intent) {
        // setup() runs create, start, post-create, resume and post-resume, so the WebView and its
        // JavaScript interface already exist when they are fetched.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webview = activity.findViewById(R.id.webview);
        bridge = (MainActivity.WebAppInterface) shadowOf(webview).getJavascriptInterface("Android");
        // Clears what the launch itself started, so getNextStartedActivity later returns only what
        // the test's own calls start.
        shadowOf(activity).clearNextStartedActivities();
    }

    private Intent launcher() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Runs every task currently queued on the main looper, such as loads and broadcasts the
     * activity posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Old-format topics stored under topicNotasnet move to TOPICS on the first run. Each
     * ##/topics/ prefix becomes a ; separator and a space becomes a dot, so ##/topics/curso
     * 1##/topics/general turns into ;curso.1;general, and vertopic is set to 1.0.0. The same
     * launch creates the default notification channel and asks for the notification permission.
     */
    @Test
    public void startLoadsPortalAndMovesOldTopicsOnFirstRun() {
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("topicNotasnet", "##/topics/curso 1##/topics/general").commit();
        // Confirms that the manifest's launcher is MainActivity before every test relies on
        // launcher().
        assertEquals(MainActivity.class.getName(), launcher().getComponent().getClassName());
        launch(launcher());

        assertEquals(PORTAL, shadowOf(webview).getLastLoadedUrl());
        assertEquals("0", Data.get("full"));
        // The bar heights are stored as decimal strings, so they are parsed before being compared
        // with zero.
        assertTrue(Integer.parseInt(Data.get("StatusHeight")) > 0);
        assertTrue(Integer.parseInt(Data.get("NavigationHeight")) > 0);
        assertEquals(";curso.1;general", Data.get("TOPICS"));
        assertEquals("1.0.0", Data.get("vertopic"));
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(context.getString(R.string.default_notification_channel_id)));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void laterRunLeavesTopicsAlone() {
        // The old topic preference is still present at the second launch, but the TOPICS value
        // written through the bridge survives, so the move does not run again.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("topicNotasnet", "##/topics/antiguo").commit();
        launch(launcher());
        bridge.SetData("TOPICS", "curso1;general");
        // Destroying the first activity makes the second launch a new instance, as after the app
        // is closed.
        controller.pause().stop().destroy();

        launch(launcher());
        assertEquals("curso1;general", bridge.TopicsList());
    }

    @Test
    public void setDataAndGetDataKeepValuesAndLoginClears() throws Exception {
        launch(launcher());
        bridge.SetData("colegio", "c1");
        bridge.SetData("usuario", "ana");
        bridge.SetData("pass", "x1");
        assertEquals("ana", bridge.GetData("usuario"));
        // login is assembled from colegio, usuario and pass into a JSON object in which the pass
        // value sits under the password key.
        JSONObject login = new JSONObject(bridge.GetData("login"));
        assertEquals("c1", login.getString("colegio"));
        assertEquals("ana", login.getString("usuario"));
        assertEquals("x1", login.getString("password"));

        WebViewClient client = shadowOf(webview).getWebViewClient();
        // Starting a page on another host empties login and pass; the following call returns to
        // the portal before the login is set again.
        client.onPageStarted(webview, "https://other.example/", null);
        assertEquals("", bridge.GetData("login"));
        assertEquals("", bridge.GetData("pass"));
        client.onPageStarted(webview, PORTAL + "notas", null);

        // Setting login to the JSON text of an empty string stores that raw text in Data. GetData
        // still answers with an object whose three fields are empty strings.
        bridge.SetData("login", "\"\"");
        login = new JSONObject(bridge.GetData("login"));
        assertEquals("", login.getString("colegio"));
        assertEquals("", login.getString("usuario"));
        assertEquals("", login.getString("password"));
        assertEquals("\"\"", Data.get("login"));
    }

    @Test
    public void barColoursAndIconStyles() {
        launch(launcher());
        View decor = activity.getWindow().getDecorView();
        bridge.SetStatusColor("#112233");
        // The status colour shows only after insets are dispatched. From then on the decor view's
        // background is a ColorDrawable of 0xFF112233, the given colour with full alpha.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(0xFF112233, ((ColorDrawable) decor.getBackground()).getColor());
        bridge.SetNavColor("#445566");
        assertEquals(0xFF445566, activity.getWindow().getNavigationBarColor());

        // white and black clear and set the light-bar flags. After both black calls both flags are
        // set, and after setStatusIcon white the value is back to 0, with neither flag left.
        bridge.SetNavIcon("white");
        assertEquals(0, decor.getSystemUiVisibility());
        bridge.SetNavIcon("black");
        bridge.setStatusIcon("black");
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                decor.getSystemUiVisibility());
        bridge.setStatusIcon("white");
        assertEquals(0, decor.getSystemUiVisibility());
    }

    @Test
    public void clearCacheAndReloadErrorLoadThePortalAgain() throws Exception {
        launch(launcher());
        webview.loadUrl("file:///android_asset/error-app.html");
        // The reload from ReloadError and ClearCache shows only after idle(), so the URL is
        // checked after the looper runs.
        bridge.ReloadError();
        idle();
        assertEquals(PORTAL, shadowOf(webview).getLastLoadedUrl());
        webview.loadUrl("https://school-portal.example/app/notas");
        bridge.ClearCache();
        idle();
        assertEquals(PORTAL, shadowOf(webview).getLastLoadedUrl());

        // A DNS failure, as a device without a network would report it.
        WebResourceError offline = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // An error on a subresource leaves the portal loaded; only an error on the main frame
        // switches to the bundled error page.
        shadowOf(webview).getWebViewClient().onReceivedError(webview, load(false), offline);
        assertEquals(PORTAL, shadowOf(webview).getLastLoadedUrl());
        shadowOf(webview).getWebViewClient().onReceivedError(webview, load(true), offline);
        assertEquals("file:///android_asset/error-app.html", shadowOf(webview).getLastLoadedUrl());

        // The error page calls Android.ReloadError() itself, which is how the user gets from it
        // back to the portal.
        try (InputStream in = context.getAssets().open("error-app.html")) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains("Android.ReloadError()"));
        }
    }

    /**
     * A fake request whose isForMainFrame answers mainFrame; every other method answers the portal
     * URI, which is what getUrl would return.
     */
    private static WebResourceRequest load(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(PORTAL));
    }

    /** The device's layout: the public folders lie in the external storage, as FileProvider expects. */
    private static void deviceStorage() {
        // Puts the public Download folder inside external storage, so a finished file falls under
        // a FileProvider root and gets a content URI.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots that it read in the test before, as a process would
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    private DownloadManager.Request downloadRequest() {
        DownloadManager dm = context.getSystemService(DownloadManager.class);
        // The shadow keeps each enqueued request by its id, and activity.downloadId holds the id
        // from the latest Download call.
        return ((ShadowDownloadManager) shadowOf(dm)).getRequest(activity.downloadId);
    }

    private void completeDownload(int status) {
        // The status is set before the broadcast because the receiving side queries the manager
        // for it. idle() then lets the broadcast be delivered and handled.
        shadowOf(downloadRequest()).setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.downloadId));
        idle();
    }

    @Test
    public void downloadEnqueuesWithCookieAndOpensTheFile() {
        deviceStorage();
        CookieManager.getInstance().setCookie(PORTAL, "session=abc");
        launch(launcher());
        // A relative path is resolved against the portal. The space is percent-encoded in the URI
        // but kept as a space in the title, which is Descargando plus the file name.
        bridge.Download("boletines/nota final.pdf");
        idle();

        DownloadManager.Request request = downloadRequest();
        assertEquals(PORTAL + "boletines/nota%20final.pdf", shadowOf(request).getUri().toString());
        assertEquals("Descargando nota final.pdf", shadowOf(request).getTitle().toString());
        // The WebView's cookie for the portal is copied into the download's request headers.
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("session=abc"));

        completeDownload(DownloadManager.STATUS_SUCCESSFUL);
        // A successful download opens the file with ACTION_VIEW through the app's FileProvider,
        // under authority com.obverex.notasnet and the downloads path.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.obverex.notasnet/downloads/nota%20final.pdf", view.getData().toString());
    }

    @Test
    public void downloadOfFullUrlAndItsFailures() {
        deviceStorage();
        launch(launcher());
        bridge.Download("https://www.school-portal.example/files/acta 1.pdf?download=1");
        idle();
        DownloadManager.Request request = downloadRequest();
        assertEquals("https://school-portal.example/files/acta%201.pdf?download=1",
                shadowOf(request).getUri().toString());
        assertEquals("Descargando acta 1.pdf", shadowOf(request).getTitle().toString());

        // With activity checking on, starting an intent that no installed activity handles throws,
        // which is how the missing-viewer message below is reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A single failed completion produces both toasts: the download-failure message and the
        // missing-viewer message.
        completeDownload(DownloadManager.STATUS_FAILED);
        assertTrue(ShadowToast.showedToast("No se pudo completar la descarga."));
        assertTrue(ShadowToast.showedToast(
                "No pdf viewing application detected. File saved in download folder"));

        CookieManager.getInstance().setCookie(PORTAL, "session=abc");
        // A download from a different host gets no portal cookie in its headers.
        bridge.Download("https://other.example/acta.pdf");
        idle();
        assertFalse(shadowOf(downloadRequest()).getRequestHeaders().toString().contains("session=abc"));
        // activity still refers to the first instance after recreation. The test only needs the
        // completion broadcast for that id to be handled without throwing.
        controller.recreate();
        completeDownload(DownloadManager.STATUS_SUCCESSFUL);
    }

    @Test
    public void getQrAsksCameraThenScannerResultReachesThePage() throws Exception {
        launch(launcher());
        // Without the camera permission, GetQr asks for it. Once the permission is granted, the
        // same call starts the scanner activity instead.
        bridge.GetQr();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        bridge.GetQr();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(scanner.class.getName(), scan.getComponent().getClassName());

        // Pausing stands for MainActivity going behind the scanner; the scanned text reaches the
        // page only when MainActivity resumes.
        controller.pause();
        Activity scannerActivity = Host.scan(scan, "ALUMNO-42");
        assertTrue(scannerActivity.isFinishing());
        controller.resume();
        // On resume the scanned text is passed to $iosQr in the page, and barcodeResp is emptied
        // afterwards.
        assertEquals("$iosQr(\"ALUMNO-42\")", shadowOf(webview).getLastEvaluatedJavascript());
        assertEquals("", MainActivity.barcodeResp);
    }

    @Test
    public void topicsGoToFirebaseAndAllClearsThem() throws Exception {
        launch(launcher());
        // A ;-separated list subscribes to each topic in it.
        bridge.TopicSubscribe("curso1;general");
        bridge.TopicUnsubscribe("curso2");
        SharedPreferences firebase = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        String queue = "";
        // Firebase writes topic operations to its preference queue asynchronously, S! for
        // subscribe and U! for unsubscribe. The test therefore polls up to 100 times, 50 ms apart,
        // until the last operation appears.
        for (int i = 0; i < 100 && !queue.contains("U!curso2"); i++) {
            Thread.sleep(50);
            idle();
            queue = firebase.getString("topic_operation_queue", "");
        }
        assertTrue(queue, queue.contains("S!curso1") && queue.contains("S!general") && queue.contains("U!curso2"));

        bridge.SetData("TOPICS", "curso1;general");
        assertEquals("curso1;general", bridge.TopicsList());
        // ALL empties the stored TOPICS list.
        bridge.TopicUnsubscribe("ALL");
        assertEquals("", bridge.TopicsList());
    }

    @Test
    public void notificationTapOpensItsPage() throws Exception {
        launch(launcher());
        // The portal is reported as finished loading before the push, as it would be while the app
        // is running.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, PORTAL);
        Host.push("Aviso", "Nueva nota", "12:34");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The tap reaches the running activity as a new intent between pause and resume, and
        // idle() lets the forwarded call run.
        controller.pause().newIntent(tap).resume();
        idle();
        assertEquals("$app.device.notificaClick(\"12:34\")", shadowOf(webview).getLastEvaluatedJavascript());
        // The pending id that the push stored in Data is cleared once it has been sent to the
        // page.
        assertEquals("", Data.get("notiID"));
    }

    @Test
    public void notificationIdsOnColdStartAndOtherIds() throws Exception {
        // On a cold start, the id arrives as an extra of the launch intent.
        launch(launcher().putExtra("notiID", "5:6"));
        shadowOf(webview).getWebViewClient().onPageFinished(webview, PORTAL);
        // The id is forwarded only after real time has passed, so the test sleeps 3.3 s before
        // running the main looper.
        Thread.sleep(3300);
        idle();
        assertEquals("$app.device.notificaClick(\"5:6\")", shadowOf(webview).getLastEvaluatedJavascript());

        // aviso, with no colon, and 1:2:3, with two colons, send nothing, so the last evaluated
        // call still carries 5:6.
        activity.notifi("aviso");
        activity.notifi("1:2:3");
        idle();
        assertEquals("$app.device.notificaClick(\"5:6\")", shadowOf(webview).getLastEvaluatedJavascript());
        // The apostrophe goes into the double-quoted argument unchanged.
        activity.notifi("7:it's");
        idle();
        assertEquals("$app.device.notificaClick(\"7:it's\")", shadowOf(webview).getLastEvaluatedJavascript());
    }

    /**
     * A permission request that asks for video capture, records what grant receives and ignores
     * deny; its origin can be changed per request.
     */
    static class Request extends PermissionRequest {
        String[] granted;
        Uri origin = Uri.parse(PORTAL);

        @Override
        public Uri getOrigin() {
            return origin;
        }

        @Override
        public String[] getResources() {
            return new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
        }
    }

    @Test
    public void pageCameraRequestAndPermissionResult() {
        launch(launcher());
        WebChromeClient chrome = shadowOf(webview).getWebChromeClient();
        Request request = new Request();
        // Without the camera permission nothing is granted yet, and the activity asks Android for
        // CAMERA.
        chrome.onPermissionRequest(request);
        assertNull(request.granted);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A granted result with request code 100 reloads the page once.
        activity.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(webview).getReloadInvocations());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission held, a request from the portal is granted video capture, but a
        // request from another origin gets nothing.
        chrome.onPermissionRequest(request);
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, request.granted[0]);
        Request other = new Request();
        other.origin = Uri.parse("https://other.example/");
        chrome.onPermissionRequest(other);
        assertNull(other.granted);
    }

    /**
     * Chooser parameters such as a page's PDF file input would send.
     */
    static class Params extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[] {"application/pdf"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        }
    }

    /**
     * A callback that records whether it was answered and with which value.
     */
    static class Answer implements ValueCallback<Uri[]> {
        boolean called;
        Uri[] value;

        @Override
        public void onReceiveValue(Uri[] uris) {
            called = true;
            value = uris;
        }
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        // Installs the file-chooser parsing before the activity exists, so the picker's result can
        // be turned into a Uri array.
        Host.webViewStatics();
        launch(launcher());
        WebChromeClient chrome = shadowOf(webview).getWebChromeClient();
        Answer pending = new Answer();
        Answer answer = new Answer();
        assertTrue(chrome.onShowFileChooser(webview, pending, new Params()));
        // A second chooser while one is pending answers the first callback with null and keeps the
        // new one.
        assertTrue(chrome.onShowFileChooser(webview, answer, new Params()));
        assertTrue(pending.called);
        assertNull(pending.value);

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("*/*", picker.getType());
        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // The picked file's URI is handed to the newest callback.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, answer.value[0]);
    }

    @Test
    public void backKeyGoesBackInTheWebView() {
        launch(launcher());
        shadowOf(webview).pushEntryToHistory(PORTAL);
        shadowOf(webview).pushEntryToHistory(PORTAL + "notas");
        // With two history entries, the back key makes the WebView go back exactly once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webview).getGoBackInvocations());
    }
}
