/*
 * Shared static helpers for the app's screens: turning a count of seconds into an h:m:s string,
 * building fixed option sets for the xUtils image loader, showing short toasts through one reused
 * Toast, and shrinking a picture file into a JPEG copy. Picture work starts in compressPicture,
 * which picks the target file and then hands off to one of the two compress methods. Each of those
 * decodes the source at reduced size, rescales it to an exact size and writes the result. Both
 * showToast overloads share the single static toast field.
 */
package com.calnovia.showsports.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.calnovia.showsports.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;

public class Utils {

    /**
     * One Toast shared by both showToast overloads. It is created once from the application
     * context, so later calls only replace its text and show it again.
     */
    private static Toast toast;

    /**
     * Divides the seconds by 3600 and 60: for 3725 that is 1 hour, 125 seconds left, 2 minutes and
     * 5 seconds, giving "01:02:05". The "#00" pattern pads each part to two digits but does not
     * cap it, so 360000 seconds gives "100:00:00".
     */
    public static String formatTime(int mZhiBoLastTime){
        int hour = mZhiBoLastTime / 3600;  //得到小时
        int minute = (mZhiBoLastTime % 3600) / 60; //得到分钟
        int second = (mZhiBoLastTime % 3600) % 60; //得到秒
        DecimalFormat format = new DecimalFormat("#00");
        String result = format.format(hour) + ":" + format.format(minute) + ":" + format.format(second);
        return result;
    }

    /**
     * A square 120dp target, cropped with center-crop scaling, with the logo shown only when
     * loading fails.
     */
    public static ImageOptions getCommImageOptions(){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFailureDrawableId(R.mipmap.ic_log)
                .build();
        return imageOptions;
    }

    /**
     * The same 120dp size with a 50dp corner radius, and the logo shown both while loading and on
     * failure.
     */
    public static ImageOptions getMyFrendItemImageOptions(){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(50))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.ic_log)
                .setFailureDrawableId(R.mipmap.ic_log)
                .build();
        return imageOptions;
    }


    /**
     * Like the friend-item options, but with a 100dp radius.
     */
    public static ImageOptions getMyHeadImageOptions(){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(100))
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.ic_log)
                .setFailureDrawableId(R.mipmap.ic_log)
                .build();
        return imageOptions;
    }

    /**
     * A cropped 120dp target with no scale type set, and the logo shown while loading and on
     * failure.
     */
    public static ImageOptions getFangImageOptions(){
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setCrop(true)
                .setLoadingDrawableId(R.mipmap.ic_log)
                .setFailureDrawableId(R.mipmap.ic_log)
                .build();
        return imageOptions;
    }


    /**
     * Does nothing for a non-positive resource id or a null context; otherwise it resolves the
     * string through the caller's context.
     */
    public static void showToast(Context context, int resId) {
        if (resId <= 0 || context == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(context.getResources().getString(resId));
        toast.show();
    }

    public static void showToast(Context context, CharSequence info) {
        if (TextUtils.isEmpty(info) || context == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(info);
        toast.show();
    }

    public static final int COMM_IMG_SIZE_LARGE = 400;
    public static final int COMM_IMG_SIZE_NORMAL = 200;
    public static final int COMM_IMG_SIZE_SMALL = 100;

    /**
     *
     * @param isheadimg  是否是头像压缩
     * @param filepath  压缩文件路径
     * @return  文件保存路径
     */
    public static String compressPicture(boolean isheadimg,String filepath){
        LogUtil.e("文件是否存在=>"+new File(filepath).exists());
        String name = new File(filepath).getName();
        // The file name is joined to the directory by plain concatenation, so the directory
        // constant must end with a separator. mkdir creates only the last directory level. A file
        // of the same name already in that directory is overwritten.
        String savenewpath = Constants.UP_HEAD_IMG_SAVE_PATH;
        if(!new File(savenewpath).exists()){
            new File(savenewpath).mkdir();
        }
        savenewpath += name;

        if(isheadimg){
            compressHeadimgPicture(filepath,savenewpath);
        }else {
            compressNoramlPicture(filepath,savenewpath);
        }

        LogUtil.e("文件是否存在=>"+new File(savenewpath).exists());
        return savenewpath;
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with inSampleSize
     * set to the whole part of the scale factor. createScaledBitmap then reaches the exact target
     * size. For 1000x800 the factor is about 1.67, so inSampleSize is 1 and the full image is
     * scaled to 600x480. For 2400x1800 the factor is 4, giving 600x450. The result is written as
     * JPEG at quality 100.
     */
    public static void compressNoramlPicture(String srcPath, String desPath) {
        BitmapFactory.Options op = new BitmapFactory.Options();

        op.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, op);
        op.inJustDecodeBounds = false;

        float w = op.outWidth;
        float h = op.outHeight;
        float hh = 600f;
        float ww = 600f;
        float be = 1.0f;
        // The longer side is brought down to 600, and a square counts as wide. An image whose
        // longer side is at most 600 keeps a factor of 1.
        if (w >= h && w > ww) {
            be = w / ww;
        } else if (w < h && h > hh) {
            be = h / hh;
        }
        if (be <= 0) {
            be = 1.0f;
        }
        op.inSampleSize = (int) be;
        bitmap = BitmapFactory.decodeFile(srcPath, op);

        int desWidth = (int) (w / be);
        int desHeight = (int) (h / be);
        bitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, true);

        int startwidth = 0;
        int startheight = 0;
        bitmap = Bitmap.createBitmap(bitmap, startwidth, startheight, desWidth, desHeight);
        try {
            FileOutputStream fos = new FileOutputStream(desPath);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the same way as compressNoramlPicture, then cuts a square of the shorter side from
     * the top-left corner. For example, 2400x1800 becomes 600x450 and then 450x450.
     */
    public static void compressHeadimgPicture(String srcPath, String desPath) {
        BitmapFactory.Options op = new BitmapFactory.Options();

        //inJustDecodeBounds如果设置为true，仅仅只是解析和返回最新的图片大小，解码器不会分配返回的bitmap的空间，允许程序调用bitmap时，避免抛出太大内存的错误出现。然而，可以根据options.outWidth, options.outHeight and options.outMimeType获取图片的大小
        op.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, op); // 此时返回的bitmap为null
        //计算缩放比
        op.inJustDecodeBounds = false;

        float w = op.outWidth;
        float h = op.outHeight;
        float hh = 600f;
        float ww = 600f;
        float be = 1.0f;
        if (w >= h && w > ww) {
            be = w / ww;
        } else if (w < h && h > hh) {
            be = h / hh;
        }
        if (be <= 0) {
            be = 1.0f;
        }
        op.inSampleSize = (int) be;// 设置缩放比例
        bitmap = BitmapFactory.decodeFile(srcPath, op);

        int desWidth = (int) (w / be);
        int desHeight = (int) (h / be);
        bitmap = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, true);

        int startwidth = 0;
        int startheight = 0;
        // After the first test the sides can differ only if the height is larger, so the second
        // test trims the height to the width.
        if (desWidth > desHeight) {
            desWidth = desHeight;
        }
        if (desHeight > desWidth) {
            desHeight = desWidth;
        }
        bitmap = Bitmap.createBitmap(bitmap, startwidth, startheight, desWidth, desHeight);
        try {
            FileOutputStream fos = new FileOutputStream(desPath);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把数据写入文件
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
