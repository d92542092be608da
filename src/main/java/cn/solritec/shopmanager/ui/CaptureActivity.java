/*
 * Starts the camera app at once in onCreate and again whenever the scan button is pressed. The
 * returned bitmap's ARGB pixels are turned into a luminance source, binarized and decoded by
 * ZXing's QRCodeReader. Decoded text goes back to the caller with RESULT_OK and the screen closes.
 * A cancelled capture leaves the screen as it is.
 */
package cn.solritec.shopmanager.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import cn.solritec.shopmanager.R;

import com.bravonix.aframe.core.ui.base.CoreBaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 扫一扫: takes a picture with the camera app, reads the QR code in it and answers the code's
 * text in extra "qrcode". A picture without a code leaves the screen open for another try.
 */
public class CaptureActivity extends CoreBaseActivity {
    /**
     * onActivityResult ignores results that arrive under any other request code.
     */
    private static final int REQUEST_CODE_CAMERA = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        takePicture();
    }

    @OnClick(R.id.scanIb)
    private void clickScan(View v) {
        takePicture();
    }

    @OnClick(R.id.backIb)
    private void clickBack(View v) {
        finish();
    }

    private void takePicture() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, another request or a missing intent gives nothing to read, and no
        // toast is shown.
        if (requestCode != REQUEST_CODE_CAMERA || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Without an output file the camera app hands back the picture as extra "data".
        Bitmap picture = (Bitmap) data.getParcelableExtra("data");
        // A missing bitmap and an unreadable code both end as null and get the same retry toast.
        String text = picture == null ? null : decode(picture);
        if (text == null) {
            toast("没有识别到二维码，请重新拍摄");
            return;
        }
        Intent result = new Intent();
        // SIntent.scan's callers read the text under this extra name.
        result.putExtra("qrcode", text);
        setResult(RESULT_OK, result);
        finish();
    }

    private String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // One int per pixel, row after row; a stride equal to width packs the rows back to back.
        // For example, a 160×120 picture fills 19200 ints.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            // HybridBinarizer turns the luminance into black and white with local thresholds.
            // decode throws when no code is found or it cannot be read, and the catch turns that
            // into null.
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            logThrowable(e);
            return null;
        }
    }
}
