/*
 * Supplies the parts of the device that Robolectric lacks: a fresh Firebase start for each test, a
 * push message delivered to the notification service, the WebView implementation's file-chooser
 * parsing, and a camera frame carrying a QR code. Each helper is static and changes state for the
 * whole process: Firebase statics, the WebView provider, or the shadow camera list. A test
 * therefore calls a helper before it builds the activity or service that relies on it.
 * startFirebase in particular comes before any MainActivity launch or Firebase service.
 */
package com.obverex.notasnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obverex.notasnet.Class.NotificationsListenerService;
import com.obverex.notasnet.Class.scanner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import me.dm7.barcodescanner.core.CameraWrapper;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** The host's part that Robolectric leaves out: Firebase's start and its push, a camera frame. */
final class Host {

    static void startFirebase() {
        // Robolectric keeps Firebase's statics from the test before; each test starts it afresh,
        // as a new process would.
        FirebaseApp.clearInstancesForTest();
        // The instance-id cache is cleared along with the apps, so
        // FirebaseInstanceId.getInstance() builds a new instance for this test's app.
        FirebaseInstanceId.clearInstancesForTest();
        // The messaging store and the topics store's weak reference are nulled, so both are built
        // again against the new Firebase app rather than reused.
        ReflectionHelpers.setStaticField(FirebaseMessaging.class, "store", null);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Host.class.getClassLoader(),
                "com.google.firebase.messaging.TopicsStore"), "topicsStoreWeakReference", null);
        // Running the init provider under the app's authority starts the default FirebaseApp, as
        // the provider's manifest entry would on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.obverex.notasnet.firebaseinitprovider");
    }

    /** Firebase handing a notification message to the service that the manifest declares. */
    static void push(String title, String body, String acc) {
        // The gcm.n. keys give the RemoteMessage a notification part with a title and a body.
        // asunto and acc travel as data, and ServicesTest shows them coming back as the ticker
        // text and the notiID.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString("asunto", "Calificaciones");
        bundle.putString("acc", acc);
        // The service is created but never started; onMessageReceived is called directly, so the
        // notification exists as soon as this returns.
        Robolectric.buildService(NotificationsListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
    }

    /** The WebView implementation's part of a file chooser's result: the picked file's URI. */
    static void webViewStatics() {
        ClassLoader loader = Host.class.getClassLoader();
        // Only parseFileChooserResult answers: with RESULT_OK and a non-null intent it returns a
        // one-element array holding the intent's data URI, and it returns null otherwise.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> method.getName().equals("parseFileChooserResult")
                        && (int) args[0] == Activity.RESULT_OK && args[1] != null
                        ? new Uri[] {((Intent) args[1]).getData()} : null);
        // Every provider method other than getStatics returns null, so only file-chooser result
        // parsing works through this provider.
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.class},
                (proxy, method, args) -> method.getName().equals("getStatics") ? statics : null);
        // Replacing the cached provider instance means WebView code that asks the factory for its
        // provider gets these proxies.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
    }

    /** Opens the scanner from its intent and shows the back camera a QR code with the text. */
    static Activity scan(Intent intent, String text) throws Exception {
        // A single back camera at index 0, mounted at 90 degrees like a phone held upright, is
        // what the scanner view opens.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        scanner activity = Robolectric.buildActivity(scanner.class, intent).setup().get();
        // The cast relies on the scanner's content view having the ZXingScannerView as its first
        // child.
        ZXingScannerView view = (ZXingScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        CameraWrapper camera = null;
        // The camera opens asynchronously, so the loop polls up to 100 times, 20 ms apart (about 2
        // s), running the main looper each time until the view holds a CameraWrapper.
        for (int i = 0; i < 100 && camera == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            camera = ReflectionHelpers.getField(view, "mCameraWrapper");
        }
        // a portrait frame arrives turned by the camera's 90 degrees; the code goes in the framing rect
        Camera.Size size = camera.mCamera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The framing rect is requested in portrait, with height and width swapped; for example, a
        // 640x480 preview is framed as 480 wide and 640 tall.
        Rect rect = view.getFramingRectInPreview(h, w);
        // Subtracting 10 leaves a 5-pixel white margin on each side of the code inside the framing
        // rect, so its edges stay inside the area that is decoded.
        int side = Math.min(rect.width(), rect.height()) - 10;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // A YUV 4:2:0 frame is w*h luminance bytes followed by half as many chroma bytes; filling
        // everything with 255 makes the background white.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // col and row are portrait coordinates, with the code centred on the framing rect.
                int col = rect.centerX() - side / 2 + x, row = rect.centerY() - side / 2 + y;
                // Turns the portrait point back into the camera's landscape frame: portrait column
                // col becomes frame row h-1-col, and portrait row becomes frame column. For
                // example, col 0, row 0 lands at index (h-1)*w, the first pixel of the last row.
                frame[(h - 1 - col) * w + row] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // The frame is handed to the view as a preview callback; running the looper afterwards
        // lets the decoded result reach the activity, which the caller expects to be finishing.
        view.onPreviewFrame(frame, camera.mCamera);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A holder of static helpers only, so it is never instantiated.
     */
    private Host() {
    }
}
