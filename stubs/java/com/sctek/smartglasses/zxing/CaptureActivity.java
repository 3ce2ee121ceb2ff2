/* Stand-in for the smart-glasses QR scanner's CaptureActivity (a camera that can't be had here). The
 * camera's frame is the picture file named by the system property "showsports.camera.frame"; it is decoded
 * with zxing at once. Result: RESULT_OK with the decoded text in the extra "name", or RESULT_CANCELED when
 * there is no frame or no code in it. */
package com.sctek.smartglasses.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.xutils.common.util.LogUtil;

import java.io.FileInputStream;
import java.io.InputStream;

public class CaptureActivity extends Activity {
    private static final String FRAME_PROPERTY = "showsports.camera.frame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(System.getProperty(FRAME_PROPERTY));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("name", text);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static String decode(String path) {
        Bitmap frame = null;
        try (InputStream in = new FileInputStream(path)) {
            frame = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // no frame: no camera picture set, or none at that path
        }
        if (frame == null) {
            LogUtil.e("扫一扫: 没有相机画面 " + path);
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(bitmap).getText();
        } catch (NotFoundException e) {
            LogUtil.e("扫一扫: 画面中没有二维码");
            return null;
        }
    }
}
