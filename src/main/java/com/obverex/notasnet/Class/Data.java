/*
 * Stores string key-value pairs in the private "dataSyscol" preferences file through static
 * methods. The constructor must run before save or get, because it fills the shared static prefs
 * and editor. clear instead reopens the file from the stored context.
 */
package com.obverex.notasnet.Class;

import android.content.Context;
import android.content.SharedPreferences;

public class Data {

  static SharedPreferences prefs;
  static SharedPreferences.Editor editor;
  private static Context mContext;

  public Data(Context context){
    super();
    mContext = context;
    prefs = mContext.getSharedPreferences("dataSyscol", Context.MODE_PRIVATE);
    editor = prefs.edit();

  }

  // metodo para guardar datos
  public static void save(String key, String value) {
    System.out.println("put");
    editor.putString(key, value);
    editor.commit();
  }

  // metodo para obtener valor de una llabe
  public static String get(String key) {
    System.out.println("get");
    // Missing keys come back as an empty string, never null.
    return prefs.getString(key, "");
  }

  // metodo para limpiar storage.
  public static void clear() {
    System.out.println("clear");
    SharedPreferences settings = mContext.getSharedPreferences("dataSyscol", Context.MODE_PRIVATE);
    settings.edit().clear().commit();
  }
}
