package com.obverex.notasnet.Class;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

/**
 * Checks how the download of the broadcast ended and tells the user when it failed; opening a
 * finished file is left to MainActivity.onComplete.
 */
public class DonwloadCompleteReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    Cursor c = manager.query(new DownloadManager.Query().setFilterById(id));
    if (c != null && c.moveToFirst()) {
      // Only a failed download is reported; success and any other state are just logged.
      int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
      Funciones.print("descarga " + id + " estado " + status);
      if (status == DownloadManager.STATUS_FAILED) {
        Toast.makeText(context, "No se pudo completar la descarga.", Toast.LENGTH_LONG).show();
      }
    }
    // Closed outside the moveToFirst branch, so a cursor with no row is released too.
    if (c != null) {
      c.close();
    }
  }
}
