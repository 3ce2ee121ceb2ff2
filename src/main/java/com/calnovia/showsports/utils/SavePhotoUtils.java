package com.calnovia.showsports.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.util.LogUtil;

/**
 * Saves the camera's JPEG picture taken before a live (the live's cover).
 */
public class SavePhotoUtils {

    /**
     * Writes the JPEG bytes to Constants.PIC_SAVE_PATH as a timestamped .jpg and returns its
     * path, or null when it could not be written.
     */
    public String savePic(byte[] data) {
        if (data == null) {
            return null;
        }
        File dir = new File(Constants.PIC_SAVE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("保存图片失败", e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
