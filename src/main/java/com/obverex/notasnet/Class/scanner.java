/*
 * Runs a full-screen camera activity that decodes PDF417 and QR codes. The camera runs only
 * between onResume and onPause. On a result, the text and the format name are written to static
 * fields on MainActivity before the activity finishes, so the caller reads them after it returns.
 */
package com.obverex.notasnet.Class;

import android.app.Activity;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obverex.notasnet.MainActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class scanner extends Activity implements ZXingScannerView.ResultHandler {
  private ZXingScannerView mScannerView;

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    mScannerView = new ZXingScannerView(this); // Programmatically initialize the scanner view
    List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
    formats.add(BarcodeFormat.PDF_417);
    formats.add(BarcodeFormat.QR_CODE);
    mScannerView.setFormats(formats);
    mScannerView.setVerticalFadingEdgeEnabled(true);
    setContentView(mScannerView); // Set the scanner view as the content view
  }

  @Override
  public void onResume() {
    super.onResume();
    mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
    mScannerView.startCamera();          // Start camera on resume
  }

  @Override
  public void onPause() {
    super.onPause();
    mScannerView.stopCamera();           // Stop camera on pause
  }

  @Override
  public void handleResult(Result rawResult) {
    try {
      // The text is encoded to ISO-8859-1 bytes and decoded as ASCII, so only seven-bit characters
      // come through unchanged. If either charset is unsupported, barcodeResp keeps its previous
      // value while barcodeRespType is still updated.
      Funciones.print("resultado scanner demo " + new String(rawResult.getText().getBytes("ISO8859_1"), "ascii"));

      MainActivity.barcodeResp = new String(rawResult.getText().getBytes("ISO8859_1"), "ascii");

    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    Funciones.print("resultado scanner " + rawResult.getText());
    MainActivity.barcodeRespType = rawResult.getBarcodeFormat().toString();
    mScannerView.stopCamera();

    finish();
  }
}
