/*
 * Tests the QR scanner screen by answering its camera request with bitmaps instead of running a
 * camera. A picture holding a generated QR code of an order page makes the scanner finish with OK,
 * and the main screen, given that result, opens the page in WebActivity. A blank white picture
 * shows a retry toast and leaves the scanner open.
 */
package cn.solritec.shopmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import cn.solritec.shopmanager.ui.CaptureActivity;
import cn.solritec.shopmanager.ui.MainActivity;
import cn.solritec.shopmanager.ui.WebActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CaptureTest extends AppTestBase {

    private static Bitmap qrCode(String text) throws Exception {
        // ZXing renders the text into a 200 by 200 BitMatrix. Each set cell becomes a black pixel
        // and each unset cell a white one, so the bitmap matches the matrix pixel for pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static Intent cameraResult(Bitmap picture) {
        // A camera thumbnail result carries its bitmap in the data extra, which is the shape this
        // intent imitates.
        return new Intent().putExtra("data", picture);
    }

    @Test
    public void aPictureOfAnOrdersCodeOpensItsPage() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.orderIb).performClick();
        // The scan icon exists only once the order tab's fragment is added, which can happen after
        // the click returns.
        Waits.until("the order tab", () -> main.findViewById(R.id.OrderScanIv) != null);
        main.findViewById(R.id.OrderScanIv).performClick();
        Intent scan = nextActivity(CaptureActivity.class);
        CaptureActivity capture = launch(scan);

        // The scanner starts the camera capture request by itself as soon as it opens.
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String url = "http://www.shopstore.example/order/orderdetail/3001";
        // The encoded text has a word and a space before the address, and the expected extra is
        // the bare address. So the scanner must pick the address out of the decoded text rather
        // than pass the whole text on.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, cameraResult(qrCode("订单 " + url)));

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Robolectric does not route one activity's result to another, so the scanner's result
        // intent is handed to the main screen as the answer to the scan request.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(url, nextActivity(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void aPictureWithoutACodeKeepsTheScanner() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, cameraResult(blank));
        assertEquals("没有识别到二维码，请重新拍摄", ShadowToast.getTextOfLatestToast());
        // A failed decode keeps the scanner open so the user can take another picture.
        assertFalse(capture.isFinishing());
    }
}
