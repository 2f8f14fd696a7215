/*
 * Turns text or an image file into single-line Base64 strings; the image path decodes the picture
 * at reduced size and re-encodes it as JPEG first, so the string stays small.
 */
package com.example.smartsteps.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Encode64 {

    public static String encode(String text){
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public static String getEnc64BitMapReducedSize(String filePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel in each direction: a 4000x3000 file loads as
        // 2000x1500, a quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
