package com.selbero.traffic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import com.sannee.util.ScreenUtil;
import com.selbero.traffic.EtrafficConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照/相册取图，缩放、压缩、加日期水印，转成上传用的字节。
 * Results come back to the activity's onActivityResult with request code 0 (camera) or 1 (album).
 */
public class PicUploadUtil {
    // 读入图片时长边的上限(像素)
    private static final int MAX_SIDE = 1280;

    /**
     * Starts the camera, which writes the picture to a new file under
     * EtrafficConfig.getMamaCameraPath(). Returns that file's path.
     */
    public static String startGetPicFromPai(Activity activity) {
        File dir = new File(EtrafficConfig.getMamaCameraPath());
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, EtrafficConfig.REQUESTCODE_PAI);
        return file.getAbsolutePath();
    }

    /**
     * 打开相册选图
     */
    public static void startGetPicFromPhotoAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, EtrafficConfig.REQUESTCODE_PHOTOS_ALBUM);
    }

    /**
     * File path of the picture picked in the album: a file Uri gives its path, a content Uri is
     * looked up in MediaStore. Null when there is none.
     */
    public static String getPhotoAlbumPath(Intent data, Context context) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Path of the newest picture in MediaStore, or null when there is none.
     */
    public static String getMostRecentPicturePath(Context context) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Decodes the file, sampled down so that its longer side is at most 1280 px.
     *
     * @throws IOException when the file cannot be decoded
     */
    public static Bitmap getScaledBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        return bitmap;
    }

    /**
     * Scales the bitmap down so that its longer side is at most maxSide px (头像用).
     * A bitmap already small enough is returned as it is.
     */
    public static Bitmap processImage(Bitmap bitmap, int maxSide) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / side;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Returns a new bitmap decoded from a JPEG of the picture whose quality is lowered (by 10
     * from 100, not below 10) until the JPEG is at most maxKb kilobytes.
     */
    public static Bitmap imageCompress(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Returns a copy of the bitmap with the text (the picture's date) drawn at its lower right.
     * source is where the picture came from (0 camera, 1 album); both are stamped alike.
     */
    public static Bitmap addWordOnBitmap(Context context, Bitmap bitmap, String text, int source) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(Math.max(result.getWidth() / 24f, ScreenUtil.dip2px(context, 12)));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        paint.setTextAlign(Paint.Align.RIGHT);
        float margin = paint.getTextSize() / 2;
        canvas.drawText(text, result.getWidth() - margin, result.getHeight() - margin, paint);
        return result;
    }

    /**
     * 保存为JPEG文件(覆盖原文件)
     */
    public static void saveFile(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * PNG bytes of the bitmap (the upload declares image/png)
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
