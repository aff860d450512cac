/*
 * Hosts one WebView on a fixed start page and bridges it to Android through a JavaScript object
 * named "Android" that stores and reads Data entries, manages push topics, recolors system bars,
 * starts QR scanning, opens external links and triggers downloads. Downloads are enqueued with
 * DownloadManager, and a completion receiver that lives between onResume and onPause opens the
 * file for the last enqueued id through a FileProvider URI. Notification ids reach the page
 * through notifi, either from the intent extra three seconds after a page finishes loading or from
 * stored Data on resume once a page has loaded. Host comparison against the start URL gates camera
 * grants by request origin and GetData by the current pageUrl, and scanner results come back
 * through static fields that onResume hands to the page.
 */
package com.obverex.notasnet;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obverex.notasnet.Class.Data;
import com.obverex.notasnet.Class.DonwloadCompleteReceiver;
import com.obverex.notasnet.Class.Funciones;
import com.obverex.notasnet.Class.scanner;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Used for camera requests from both the page's permission prompt and GetQr;
     * onRequestPermissionsResult checks the permission name, not this code.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final short REQUEST_CODE = 6545;
    /**
     * Shares its value with MY_CAMERA_REQUEST_CODE, but arrives through onActivityResult rather
     * than onRequestPermissionsResult, so the two paths never meet.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    Funciones fun = new Funciones(MainActivity.this);
    /**
     * Base that Download prepends to relative paths.
     */
    String urlDescarga = "https://school-portal.example/app/";
    /**
     * Start page; also the host reference for isPortal and the page that ClearCache and
     * ReloadError reload.
     */
    String url = "https://school-portal.example/app/";
    WebView webview;
    /**
     * Overwritten by each enqueue; onComplete looks up only the row with this id.
     */
    long downloadId;
    String cookieString;
    /**
     * Volatile because onPageStarted writes it on the UI thread while bridge methods such as
     * GetData read it on the WebView's JavaScript thread.
     */
    volatile String pageUrl = url;
    DownloadManager manager;
    /**
     * Static so the scanner activity can fill them; onResume forwards a non-empty barcodeResp to
     * the page and resets both to "".
     */
    public static String barcodeResp = "", barcodeRespType = "";
    /**
     * Pending file chooser callback; at most one is held, and it is answered once, either with
     * null when a newer chooser replaces it or with the picked result in onActivityResult.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Set on the first onPageFinished and never reset; onResume only forwards a stored
     * notification id after it is true.
     */
    boolean finishLoad = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any CookieSyncManager.getInstance() call in onResume or SetData.
        CookieSyncManager.createInstance(this);
        setContentView(R.layout.activity_main);
        setBar();

        Data data=new Data(MainActivity.this);
        // Runs once: while "vertopic" is empty, every subscription is dropped and TOPICS cleared,
        // and then "vertopic" is written so later launches skip this.
        if(data.get("vertopic").equalsIgnoreCase("")) {
            WebAppInterface myApp = new WebAppInterface(this);
            myApp.TopicUnsubscribe("ALL");
            Data.save("TOPICS", "");
            Data.save("vertopic","1.0.0");
        }
        Data.save("full", "0");
        Funciones.print("statusheinht: "+fun.getStatusBarHeight(MainActivity.this)+", navi: "+GetNavigationBarSize());

        // Bar heights are stored so the page can read them through GetData.
        Data.save("StatusHeight", String.valueOf(fun.getStatusBarHeight(MainActivity.this)));
        Data.save("NavigationHeight", GetNavigationBarSize());

        // One-time migration of topics from the "preferences" SharedPreferences: "##/topics/"
        // becomes ";" and spaces become ".", so "##/topics/a b##/topics/c" turns into ";a.b;c" and
        // keeps its leading empty entry.
        if(Data.get("startTopics").equalsIgnoreCase("")) {
            SharedPreferences prefs = this.getSharedPreferences("preferences", MODE_PRIVATE);
            String  topics=prefs.getString("topicNotasnet","");
            topics=topics.replace("##/topics/", ";");
            topics=topics.replace(" ", ".");
            // TOPICS is only overwritten when the old value held something.
            if(!topics.equalsIgnoreCase("")){
                Data.save("TOPICS", topics);

            }
            Funciones.print("topics antiguo " + topics);
            Funciones.print("topics nuevos " + Data.get("TOPICS"));

            Data.save("startTopics", "true");

        }

        // Must come before loadUrl, since it assigns webview and installs the clients and the
        // bridge.
        initView();
        webview.clearCache(true);
        webview.loadUrl(url);
        webview.clearCache(true);
        setConfig();

        // Notification channels exist only from Android O; IMPORTANCE_LOW shows notifications
        // without sound.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getString(R.string.default_notification_channel_id);
            String CHANNEL_NAME = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = (NotificationManager) ActivityApiHelper.getSystemServiceCompat(this, NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        // On Android 13 and above, asks for POST_NOTIFICATIONS only when it is not yet granted.
        askNotificationPermission();
    }
    private void askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires; the answer only produces a toast.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Toast.makeText(MainActivity.this,"Permiso de notificaciones concedido",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this,"Notasnet solicita permisos para recibir notificaciones.",Toast.LENGTH_LONG).show();
                }
            });



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only file chooser results are handled; a null callback means nothing is pending, and
        // parseResult gives null on cancel, which tells the WebView no file was picked.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null)
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            // Cleared so a later chooser does not answer a callback that was already used.
            uploadMessage = null;
            return;
        }


        }

    private void setBar() {

            // Dark status-bar icons, because the bars are painted white just below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 23 o superior iconos negro
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = MainActivity.this.getWindow();
                // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
                // and FLAG_TRANSLUCENT_STATUS cleared.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(MainActivity.this.getResources().getColor(R.color.white));
                window.setNavigationBarColor(MainActivity.this.getResources().getColor(R.color.white));
            }

    }

    private void initView() {
        webview = findViewById(R.id.webview);
        // Lets page media start playing without a tap.
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setBlockNetworkLoads(false);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        WebView.setWebContentsDebuggingEnabled(true);

        webview.setWebViewClient(new CustomWebViewClient());

        // Public @JavascriptInterface methods of this instance become callable from page script as
        // window.Android; it is a separate instance from the one built in onCreate.
        webview.addJavascriptInterface(new WebAppInterface(this), "Android");
        webview.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.requestFocus();

        webview.setWebChromeClient(new WebChromeClient() {

            // While the app lacks CAMERA, the WebView request is left unanswered and the user is
            // asked, and onRequestPermissionsResult then reloads the page so the page asks again.
            // With CAMERA held, every requested resource is granted only when the origin's host
            // matches the start URL's host; any other origin is denied. Below Android M nothing is
            // answered.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Funciones.print("pidiendo permiso");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityApiHelper.checkPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityApiHelper.requestPermissionsCompat(MainActivity.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                        Funciones.print("else 0");
                    } else {
                        Funciones.print("else 1");
                        if (isPortal(request.getOrigin())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                } else {
                    Funciones.print("else 2");
                }
            }

            // Returning true promises the WebView the callback will be called later from
            // onActivityResult.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if(uploadMessage != null){
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;


                Intent intent = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    intent = fileChooserParams.createIntent();
                    // Overrides the page's accept types so any file can be picked.
                    intent.setType("*/*");
                }
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException ex) {
                    // The callback is dropped on failure, and returning false tells the WebView no
                    // chooser was shown.
                    uploadMessage = null;
                    Toast.makeText(MainActivity.this,"Error no se puede abrir ficheros.", Toast.LENGTH_LONG).show();
                    return false;
                }

                return true;
            }

        });
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    }

            @Override
    public void onRequestPermissionsResult
            (
                    int requestCode, @NonNull String[] permissions,
                     int[] grantResults
            ) {
        // Reloads whenever the first permission is CAMERA, granted or not, so the page's camera
        // request runs again; after a GetQr request the scanner itself is not started here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                if(permissions.length>0) {
                    if (permissions[0].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                        webview.reload();
                    }
                }

    }



    private void setConfig() {
        // The night mode setting is read for logging only.
        int modoOscuroActualStatus=AppCompatDelegate.getDefaultNightMode();

        Funciones.print("modeType "+modoOscuroActualStatus);

    }


    /**
     * The page calls these methods on a WebView background thread, so each UI change is moved to
     * the main thread through runOnUiThread or webview.post.
     */
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void SetStatusColor(String color) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Funciones.print("status bar color "+color);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
                        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                            v.setBackgroundColor(Color.parseColor(color));
                            return insets;
                        });
                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.parseColor(color));
                    }

                }
            });

        }

        @JavascriptInterface
        public void SetNavColor(String color) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Funciones.print("setNavColor "+color);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setNavigationBarColor(Color.parseColor(color));
                    }
                }
            });

        }
        @JavascriptInterface
        public void SetNavIcon(String color) {
            Funciones.print("SetNavIcon -"+color+"-");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        View decorView = getWindow().getDecorView();
                        if(color.equalsIgnoreCase("black")){
                            Funciones.print("SetNavIcon -"+color+"-if");
                            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                        }else if(color.equalsIgnoreCase("white")){
                            Funciones.print("SetNavIcon -"+color+"-else");
                            decorView.setSystemUiVisibility(0);
                        }
                    }
                }
            });

        }

        @JavascriptInterface
        public void setStatusIcon(String color) {
            Funciones.print("setStatusIcon -"+color+"-");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        View decorView = getWindow().getDecorView();
                        if(color.equalsIgnoreCase("black")){
                            Funciones.print("setStatusIcon -"+color+"-if");
                            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 23 o superior iconos negro
                        }else if(color.equalsIgnoreCase("white")){
                            Funciones.print("setStatusIcon -"+color+"-else");
                            decorView.setSystemUiVisibility(0);
                        }
                    }
                }
            });

        }
        @JavascriptInterface
        public void ClearCache() {
            Funciones.print("ClearCache");
                webview.post(new Runnable() {
                    @Override
                    public void run() {

                        webview.clearCache(true);
                        webview.loadUrl(url);
                    }
                });

        }
        @JavascriptInterface
        public void ExternalLink(String url) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Funciones.print("ExternalLink "+url);
                    Intent i = new Intent(MainActivity.this, ExternalLink.class );
                    i.putExtra("URL", url);
                    startActivity(i);
                }
            });

        }
        @JavascriptInterface
        public void ReloadError() {
            Funciones.print("ReloadError");
            webview.post(new Runnable() {
                @Override
                public void run() {

                    webview.clearCache(true);
                    webview.loadUrl(url);
                }
            });


        }

        @JavascriptInterface
        public void TopicSubscribe(String topic) {
            Funciones.print("TopicSubscribe "+topic);

            if (topic != null) {
                try {
                    String[] topics = topic.split(";");
                    for(String topico:topics) {
                        FirebaseMessaging.getInstance().subscribeToTopic(topico)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (!task.isSuccessful()) {
                                            Funciones.print("error al suscribir topic");
                                        } else {
                                            Funciones.print("topic suscrito correctamente");
                                        }
                                    }
                                });

                    }
                } catch(Exception e ) {
                    Funciones.print("error al suscribir topic "+e);
                }

            }

        }



        @JavascriptInterface
        public void TopicUnsubscribe(String topic) {
            Funciones.print("TopicUnsubscribe "+topic);

            if (topic != null) {
                try {

                    if(topic.equalsIgnoreCase("ALL")){
                        Data.save("TOPICS", "");
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FirebaseInstanceId.getInstance().deleteInstanceId();
                                } catch (IOException e) {
                                }
                            }
                        });

                        thread.start();

                    }else {
                        String[] savedTopics = Data.get("TOPICS").split(";");
                        ArrayList<String> list = new ArrayList<>(Arrays.asList(savedTopics));

                        String[] topics = topic.split(";");
                        for (String topico : topics) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topico)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (!task.isSuccessful()) {
                                                Funciones.print("error al unsubscribe topic");
                                            } else {
                                                Funciones.print("topic unsubscribe correctamente");
                                            }
                                        }
                                    });

                            list.remove(topico);
                        }
                        Data.save("TOPICS", TextUtils.join(";", list));
                    }
                }catch(Exception e){
                    Funciones.print("error al eliminar instance topic "+e);
                }

            }

        }

        @JavascriptInterface
        public String TopicsList() {
            Funciones.print("getData TopicsList"+Data.get("TOPICS"));
            return Data.get("TOPICS");
        }


        @JavascriptInterface
        public void SetData(String key, String data) {
            Funciones.print("setdata " + key + " data " + data);
            if (key.equalsIgnoreCase("login")) {
                if(data.replace("\"","").equalsIgnoreCase("")) {
                    Funciones.print("dentro if setdata login");
                    Data.save("colegio", "");
                    Data.save("usuario", "");
                    Data.save("pass", "");

                }

            }

            CookieSyncManager.getInstance().sync();
            Data.save(key, data);

        }

        @JavascriptInterface
        public String GetData(String key) {
            Funciones.print("getData k " + key + " r " + Data.get(key));
            if (!isPortal(Uri.parse(pageUrl))) {
                return "";
            }
            if (key.equalsIgnoreCase("login")) {
                String acc=           "\"colegio\":"+JSONObject.quote(Data.get("colegio"));
                acc=acc+",\"usuario\":"+JSONObject.quote(Data.get("usuario"));
                acc=acc+",\"password\":"+JSONObject.quote(Data.get("pass"));
                acc="{"+acc+"}";
                return acc;

            } else {
                return Data.get(key);
            }
        }

        @JavascriptInterface
        public void Download(String url) {

            Funciones.print("DownloadSyscol "+MainActivity.this.url);
            Funciones.print(url);

            webview.post(new Runnable() {
                @Override
                public void run() {
                    if (!url.contains("http")) {
                        descarga(urlDescarga+ url.replace(" ", "%20"));
                    } else {
                        descarga(url.replace(" ", "%20"));
                    }
                }
            });
        }

        @JavascriptInterface
        public void GetQr() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityApiHelper.checkPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityApiHelper.requestPermissionsCompat(MainActivity.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    initQr();
                }
            } else {
                initQr();
            }
        }
    }

    /**
     * The scanner reports back through barcodeResp, which onResume reads.
     */
    public void initQr() {
        Funciones.print("Dentro getqr");
        Intent i = new Intent(this, scanner.class);
        startActivity(i);
    }

    //funcion que recibe los datos de la descarga
    public void descarga(String url) {
        Funciones.print(url);
        String urlFine = url.replaceAll("https://www.", "https://");
        String path = "";
        try {
            path = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int index = path.lastIndexOf("/");
        String fil= path.substring(index + 1);
        fil=fil.split("\\?download")[0];
        String namefile = fil.replace("%20", "_");

        if (isDownloadManagerAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkSelfPermission(urlFine, namefile);
            } else {
                checkSelfPermission(urlFine, namefile);
            }
        } else {
            Toast.makeText(MainActivity.this, "El manejador de descarga no está disponible.", Toast.LENGTH_LONG).show();
        }
    }

    private static boolean isDownloadManagerAvailable() {
        return true;
    }

    /**
     * Despite its name it checks nothing and goes straight to executeDownload.
     */
    private void checkSelfPermission(String url, String namefile) {
        executeDownload(url, namefile);
    }

    /**
     * Each call registers a new DonwloadCompleteReceiver besides onComplete, sends the WebView's
     * cookies for the URL so session-bound files download, and saves the file under the public
     * Downloads folder as namefile.
     */
    private void executeDownload(String url, String namefile) {
        // Apps targeting API 34 that run on API 34 or above must give an export flag when
        // registering a runtime receiver; this one is registered not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityApiHelper.registerReceiverCompat(this, new DonwloadCompleteReceiver(),
                            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                                             Context.RECEIVER_NOT_EXPORTED);

        } else {
            registerReceiver(new DonwloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        }


        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Downloading file " + namefile);
        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));

        request.setTitle("Descargando " + namefile);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, namefile);
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id that onComplete later queries.
        downloadId = manager.enqueue(request);
    }

    /**
     * Lives only between onResume and onPause. On any completion broadcast it reads the local URI
     * of the downloadId row and opens it. An empty cursor makes getString throw; the catch logs
     * that, and the cursor is still closed afterwards.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        Funciones.print("onComplete descarga");
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor c = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
            if (c != null) {
            Funciones.print("onComplete  dentro if");
                c.moveToFirst();
                try {
                    String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    File mFile = new File(Uri.parse(fileUri).getPath());
                    Funciones.print("onComplete  dentro if mFile "+mFile);
                    String fileName = mFile.getAbsolutePath();
                    Funciones.print("onComplete  dentro if fileName "+fileName);
                    openFile(fileName);
                } catch (Exception e) {
                    Log.e("error", "Could not open the downloaded file");
                }
                c.close();

            } else {
                Funciones.print("onComplete descarga dentro else");
            }
        }
    };


    //open File after download complete
    private void openFile(String fileUrl) {
        try {
            Uri path;
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String ext = map.getMimeTypeFromExtension(fileUrl);
            Funciones.print("typo de dato " + ext);

            final File mFile = new File(fileUrl);

            // Get URI and MIME type of file
            path = FileProvider.getUriForFile(this, "com.obverex.notasnet", mFile);
            // Granting URI permissions to view the file
            grantUriPermission(getPackageName(), path, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Opening the file
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(path, map.getMimeTypeFromExtension(fileUrl)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            Funciones.print("openFile");
        }catch(Exception e){
            Funciones.print("error al abrir archivo: "+e.toString());
            Toast.makeText(MainActivity.this, "No pdf viewing application detected. File saved in download folder", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            webview.goBack();

        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CookieSyncManager.getInstance().startSync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityApiHelper.registerReceiverCompat(this, onComplete,
                            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                                             Context.RECEIVER_NOT_EXPORTED);

        } else {
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        }

        Funciones.print("onResumen");
        Funciones.print(getIntent().getDataString());
        String notificationID = Data.get("notiID");
        System.out.println("notificationID r1 "+notificationID);
        if (notificationID != null&&finishLoad) {
            getIntent().removeExtra("notiID");
            Data.save("notiID", "");
            notifi(notificationID);


        }

        if(!barcodeResp.equalsIgnoreCase("")){
            Funciones.print("tipo de codigo de barra "+barcodeRespType);
            // the scanned text is passed as a quoted JS string literal
            webview.evaluateJavascript("$iosQr(" + JSONObject.quote(barcodeResp) + ")", null);
            barcodeResp = "";
            barcodeRespType = "";
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
       CookieSyncManager.getInstance().stopSync();
        // Pairs with the registration in onResume, so a download that finishes while paused is not
        // opened.
        unregisterReceiver(onComplete);

         // Keeps only the light-navigation flag and drops the light status-bar flag set in setBar.
         getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
    /**
     * Looks up the platform's navigation_bar_height dimen by name; an id of 0 means not found, and
     * "0" is returned. The result is a String so it can go straight into Data.save.
     */
    public String GetNavigationBarSize() {
        int result = 0;
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            result = getResources().getDimensionPixelSize(id);
        }
        return String.valueOf(result);
    }

    class CustomWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Funciones.print("onReceivedSslError " );
            SslCertificate cert=error.getCertificate();
            SslError ssl = new SslError(error.getPrimaryError(), cert,view.getUrl());
            Funciones.print(ssl.getPrimaryError()+"" );
            Funciones.print(ssl.toString() );
            Funciones.print("Emitido a: " + cert.getIssuedTo().getCName() );
            Funciones.print("Emitido por: " + cert.getIssuedBy().getCName() );
            Funciones.print("Fecha de expiración: " + cert.getValidNotAfterDate() );
            Funciones.print("Fecha de emisión: " + cert.getValidNotBeforeDate() );
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Funciones.print("shouldOverrideUrlLoading "+url);


            return false;


        }
        /**
         * Overrides the base method without the annotation; pageUrl is updated as each load
         * starts, so GetData checks the page being loaded.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageUrl = url;
            Funciones.print("************************ onPageStarted ***********************");
            Funciones.print("star************************ "+webview.getOriginalUrl()+" ***********************");

        }
        /**
         * Runs for every finished page, the bundled error page included. The notiID extra is
         * removed on first use, so later loads do not repeat it. The three-second delay runs on a
         * Timer thread, which is why notifi posts to the WebView.
         */
        public void onPageFinished(WebView view, String url) {
            finishLoad = true;
            webview.setVisibility(View.VISIBLE);
            Funciones.print("************************ onPageFinished "+webview.getOriginalUrl()+" ***********************");
            cookieString = CookieManager.getInstance().getCookie(url);
            Funciones.print("cookies "+cookieString);
            String notificationID = getIntent().getStringExtra("notiID");
            System.out.println("notificationID r2 "+notificationID);
            if (notificationID != null) {
                getIntent().removeExtra("notiID");
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        notifi(notificationID);
                    }
                }, 3000L);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            webview.setVisibility(View.VISIBLE);
            Funciones.print("************************ onPageCommitVisible ***********************");

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            Funciones.print("onReceivedHttpError "+errorResponse.getData());
        }

        /**
         * Negative codes are WebViewClient ERROR_* values such as ERROR_HOST_LOOKUP (-2), so any
         * such failure shows the bundled error page; ReloadError on the bridge loads the start URL
         * again.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if(errorCode<0){
                webview.loadUrl("file:///android_asset/error-app.html");
            }

            Funciones.print("************************" + description + "     "+errorCode+"***********************");

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures are passed to the older overload, so errors in images or
            // scripts are just logged.
            if(error.getErrorCode()>=400){
                webview.loadUrl("file:///android_asset/error-app.html");


            }

            Funciones.print("************************" + error.getDescription().toString() + "     "+error.getErrorCode()+"***********************");
            int errorCode = error.getErrorCode();
            String errorDescription = error.getDescription().toString();
            String failingUrl = request.getUrl().toString();
            if (request.isForMainFrame()) {
                onReceivedError(view, errorCode,errorDescription,failingUrl);
            }

        }


        /**
         * An Enter key the page did not consume hides the soft keyboard from the focused window.
         */
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            Funciones.print("onKeyUp" +event.getKeyCode()+"     "+KeyEvent.KEYCODE_ENTER);
            if (event.getKeyCode()== KeyEvent.KEYCODE_ENTER) {
                //on enter button close the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);

            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Compares only hosts, ignoring case, scheme and port, so a subdomain does not match; a page
     * with no host, such as about:blank, gives false because equalsIgnoreCase(null) is false.
     */
    boolean isPortal(Uri page) {
        return Uri.parse(url).getHost().equalsIgnoreCase(page.getHost());
    }

    /**
     * The value must split into exactly two parts on ":". "12:news" gives ["12","news"] and calls
     * $app.device.notificaClick("12:news"); "a:b:c" is ignored, and so is "12:", because split
     * drops the trailing empty part. Posting to the WebView lets Timer threads call it.
     */
    public void notifi(String valor){
        String[] nid;
        nid=valor.split(":");
        if (nid.length == 2) {
            webview.post(new Runnable() {
                @Override
                public void run() {

                    webview.evaluateJavascript("$app.device.notificaClick(" + JSONObject.quote(nid[0] + ":" + nid[1]) + ")", null);
                }
            });

        }



    }

}
