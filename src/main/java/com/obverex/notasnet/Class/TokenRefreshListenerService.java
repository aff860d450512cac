/*
 * Receives Firebase token refresh callbacks, fetches the current instance ID token, logs it under
 * the class tag and hands it to sendRegistrationToServer.
 */
package com.obverex.notasnet.Class;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

public class TokenRefreshListenerService extends FirebaseMessagingService {

  private static final String TAG = "MyFirebaseMsgService";

  @Override
  public void onNewToken(String token) {
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d(TAG, "Refreshed token: " + refreshedToken);
    sendRegistrationToServer(refreshedToken);
  }

  private void sendRegistrationToServer(String token) {
  }
}
