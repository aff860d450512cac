package com.obverex.notasnet.Class;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Funciones {

  private static final String TAG = "Notasnet";

  public Funciones(Context context) {
  }

  // metodo para mostrar mensajes en el log, tambien un null
  public static void print(String texto) {
    // String.valueOf turns a null text into "null", so a null can be logged like any other text.
    Log.d(TAG, String.valueOf(texto));
  }

  // alto de la barra de estado en pixeles
  public int getStatusBarHeight(Activity activity) {
    int result = 0;
    // Lookup by name returns 0 when the platform has no such dimension, and the height then stays
    // 0.
    int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (id > 0) {
      result = activity.getResources().getDimensionPixelSize(id);
    }
    return result;
  }
}
