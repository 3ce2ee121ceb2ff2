/*
 * Exercises the user center and the screens it opens (avatar, QR code, nickname, sex and settings)
 * under Robolectric, reaching the server through AuthroizeToolV2 and Backend. openUserCenter
 * starts Backend, signs up a fresh phone and waits for the center to show a name, so each test
 * begins logged in with center built. Pictures are drawn on the JVM with java.awt and written with
 * ImageIO, either into MediaStore or into the camera's output file. Uploaded avatars are read back
 * from the server URL, and the QR code is decoded with ZXing from the drawn view. open and choose
 * build each following screen from the intent the previous one started.
 */
package com.calnovia.showsports.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.photoselector.ui.PhotoMakeActivity;
import com.calnovia.photoselector.ui.PhotoSelectorActivity;
import com.calnovia.showsports.Backend;
import com.calnovia.showsports.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import static com.calnovia.showsports.Backend.text;
import static com.calnovia.showsports.Backend.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile jobs through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Both are fresh for each test. uploaded uses center to watch the avatar change.
     */
    private String phone, uid;
    private UserCenterActivity center;

    @Before
    public void openUserCenter() throws Exception {
        Backend.start();
        phone = Backend.newPhone();
        uid = Backend.signUp(phone, "secret123");
        center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The name appears only after the user info has come back, so every test starts with it
        // loaded.
        until(() -> text(center, R.id.tvUserName).length() > 0);
    }

    @Test
    public void userCenter() throws Exception {
        // The avatar URL is set to the user's QR image, so the head view also gets a server image.
        // center is rebuilt so that it loads it.
        setAvatar(qrUrl());
        center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        until(() -> bitmap(center, R.id.ivUserHead) != null && bitmap(center, R.id.ivMyIwcode) != null);
        assertEquals(phone, text(center, R.id.tvUserName));
        // A freshly signed-up user reads as 女, which the sex test also starts from.
        assertEquals("女", text(center, R.id.tvUserSex));
        // Each row and the screen it must start share an index.
        int[] rows = {R.id.rlUserHead, R.id.llMyIwcode, R.id.rlUserName, R.id.rlUserSex, R.id.rlUserSet};
        Class<?>[] screens = {UserHeadActivity.class, UserIwcodeActivity.class, UserNameEditActivity.class,
                UserSexEditActivity.class, UserSetActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Backend.tap(center.findViewById(rows[i]));
            assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void changeAvatarFromAlbumOrCamera() throws Exception {
        // Two album pictures are made so that picking a second one can be refused.
        inAlbum("album.jpg", Color.RED);
        inAlbum("other.jpg", Color.RED);
        // album: choose one picture (the avatar screen allows one) in the selector's grid and confirm
        UserHeadActivity head = open(center, R.id.rlUserHead);
        ShadowActivity.IntentForResult asked = choose(head, R.id.ivChoosePicByAlarm);
        Activity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, asked.intent).setup().get();
        GridView grid = selector.findViewById(R.id.gvPhotos);
        selector.findViewById(R.id.tvPhotoOk).performClick();
        // Confirming with nothing picked only shows a toast and returns nothing.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The second pick is refused, because the avatar screen allows one picture.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        selector.findViewById(R.id.tvPhotoOk).performClick();
        assertEquals(1, ((List<?>) shadowOf(selector).getResultIntent().getSerializableExtra(PhotoSelectorActivity.RESULT_SELECTED_IMGS)).size());
        uploaded(head, asked.intent, selector, Color.RED);
        // camera: a shot that wrote no picture hands nothing back; then the camera app writes the picture where asked
        head = open(center, R.id.rlUserHead);
        Activity none = Robolectric.buildActivity(PhotoMakeActivity.class, choose(head, R.id.ivChoosePicByPhoto).intent).setup().get();
        // The camera answers OK, but no file was written, so the maker returns CANCELED.
        shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        asked = choose(head, R.id.ivChoosePicByPhoto);
        Activity maker = Robolectric.buildActivity(PhotoMakeActivity.class, asked.intent).setup().get();
        Intent capture = shadowOf(maker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("/pictures/" + out.getLastPathSegment(), out.getPath()); // file_paths.xml: files/Pictures
        picture(new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()), 1000, 1000, Color.BLUE); // square, over the 600 px limit
        shadowOf(maker).receiveResult(capture, Activity.RESULT_OK, null);
        uploaded(head, asked.intent, maker, Color.BLUE);
    }

    @Test
    @Config(qualifiers = "200dpi") // the code's 240dp frame is then the server's 300 px image
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myQrCode() throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream(); // a photo, served by the stand-in's file server
        ImageIO.write(image(200, 200, Color.RED), "jpg", head);
        // The file server serves the upload under its id plus ".jpg", and that URL becomes the
        // avatar.
        setAvatar("http://dev.api.example:8010/lecloud/" + Backend.server("/lecloud/upload?name=head.jpg", head.toByteArray()).getString("videoId") + ".jpg");
        Activity qr = open(center, R.id.llMyIwcode);
        until(() -> bitmap(qr, R.id.ivUserIwcode) != null && bitmap(qr, R.id.ivUserHeadImgBig) != null
                && bitmap(qr, R.id.ivUserHeadImgSamll) != null);
        View code = (View) qr.findViewById(R.id.ivUserIwcode).getParent(); // as drawn, the small head over it
        // The parent is drawn into an ARGB bitmap and its pixels go to ZXing. A decode that yields
        // the uid proves the code is still readable with the small head drawn over it.
        Bitmap b = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        code.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
        assertEquals(uid, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        assertEquals(phone, text(qr, R.id.tvIwcodeUserName));
        // Back at once: the user info that comes after the screen is gone must not load into it
        Backend.tap(center.findViewById(R.id.llMyIwcode));
        ActivityController<UserIwcodeActivity> left = Robolectric.buildActivity(UserIwcodeActivity.class,
                shadowOf(center).getNextStartedActivity()).create();
        left.get().onBackPressed();
        left.destroy();
        String[] info = {null};
        // A later getUserInfo call is awaited to give the closed screen's earlier request time to
        // answer. The name on that screen must still be empty.
        AuthroizeToolV2.getInstance().getUserInfo(json -> info[0] = json);
        until(() -> info[0] != null);
        assertEquals("", text(left.get(), R.id.tvIwcodeUserName));
    }

    @Test
    public void editMyNickname() throws Exception {
        Activity edit = open(center, R.id.rlUserName);
        EditText name = edit.findViewById(R.id.etUserNewName);
        assertEquals(phone, name.getText().toString());
        // After clearing the field, confirming with an empty name shows a toast and does not save.
        Backend.tap(edit.findViewById(R.id.ivClearText));
        Backend.tap(edit.findViewById(R.id.ivTitleRight));
        assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
        name.setText("跑者小王");
        Backend.tap(edit.findViewById(R.id.ivTitleRight));
        // The screen finishes only after the server accepts the name, so this is polled.
        until(edit::isFinishing);
        until(() -> "跑者小王".equals(text(center, R.id.tvUserName)));
    }

    @Test
    public void editMySex() throws Exception {
        Activity edit = open(center, R.id.rlUserSex);
        RadioButton boy = edit.findViewById(R.id.cbSexBoy), girl = edit.findViewById(R.id.cbSexGirl);
        // A new user starts as girl, so tapping the boy row must move the check.
        assertTrue(girl.isChecked() && !boy.isChecked());
        Backend.tap(edit.findViewById(R.id.rlSexBoy));
        assertTrue(boy.isChecked() && !girl.isChecked());
        Backend.tap(edit.findViewById(R.id.vClickRight));
        until(edit::isFinishing);
        assertEquals("修改用户性别成功!", ShadowToast.getTextOfLatestToast());
        until(() -> "男".equals(text(center, R.id.tvUserSex)));
    }

    @Test
    public void settingsOpenBoxConfiguration() throws Exception {
        Activity set = open(center, R.id.rlUserSet);
        Activity box = open(set, R.id.rlConfigHezi);
        assertEquals(SetHeZiActivity.class, box.getClass());
    }

    /** Taps the row, builds the screen it started. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, int row) throws Exception {
        Backend.tap(from.findViewById(row));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started class name is loaded with Class.forName, so callers do not have to pass the
        // class. A wrong T fails only at the caller's assignment.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Opens the avatar screen's bottom sheet and taps a source; returns the screen it started for a result. */
    private static ShadowActivity.IntentForResult choose(Activity head, int source) throws Exception {
        // The title's right control opens the sheet, and the source is tapped inside the latest
        // dialog.
        Backend.tap(head.findViewById(R.id.ivTitleRight));
        Backend.tap(ShadowDialog.getLatestDialog().findViewById(source));
        return shadowOf(head).getNextStartedActivityForResult();
    }

    /** Hands the picker's result back to the avatar screen; then the server keeps that picture, cut square and small, and the user center shows it. */
    private void uploaded(Activity head, Intent asked, Activity picker, Color color) throws Exception {
        assertTrue(picker.isFinishing());
        // The old drawable is kept so that its replacement can be detected by reference.
        Drawable before = ((ImageView) center.findViewById(R.id.ivUserHead)).getDrawable();
        shadowOf(head).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The avatar screen finishes once the server has taken the picture.
        until(head::isFinishing);
        assertEquals("修改用户头像成功!", ShadowToast.getTextOfLatestToast());
        String[] got = new String[1];
        AuthroizeToolV2.getInstance().getUserInfo(json -> got[0] = json);
        until(() -> got[0] != null);
        // avatar_large from the user info is fetched and read with ImageIO, so the check is
        // against what the server actually stored.
        BufferedImage img = ImageIO.read(new URL(new JSONObject(got[0]).getString("avatar_large")));
        // Square and at most 600 px: the 900×600 album picture must be cut square, and the
        // 1000×1000 shot shrunk.
        assertTrue(img.getWidth() == img.getHeight() && img.getWidth() <= 600);
        // Masking with 0xF0F0F0 drops the low four bits of each channel to allow for JPEG drift.
        // Pixel (0,0) lies in the left half that image paints in the color.
        assertEquals(color.getRGB() & 0xF0F0F0, img.getRGB(0, 0) & 0xF0F0F0);
        // The center refreshes asynchronously, so the head is polled until it shows another
        // drawable.
        until(() -> ((ImageView) center.findViewById(R.id.ivUserHead)).getDrawable() != before);
    }

    private static void setAvatar(String url) throws Exception {
        String[] got = new String[1];
        // The URL goes into two argument slots and the rest are empty. Prefixing "" turns even a
        // null answer into a string, so the wait below still ends.
        AuthroizeToolV2.getInstance().editUserInfo(json -> got[0] = "" + json, "", "", "", "", url, url, "");
        until(() -> got[0] != null);
    }

    private String qrUrl() {
        return "http://dev.usercenter.example:8010/ucv2/tools/tools/get_iwcode_img?iwcode=" + uid;
    }

    /** A picture in the device's images (MediaStore), its left half in the color. */
    private static void inAlbum(String name, Color color) throws Exception {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting the row gives MediaStore a DATA path, and the picture is then written to that
        // file.
        Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = app().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // The cursor has the one inserted row, and column 0 is its DATA path.
            c.moveToFirst();
            picture(new File(c.getString(0)), 900, 600, color);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static File picture(File file, int w, int h, Color color) throws Exception {
        // The parent folders may not exist yet, as with the app's Pictures folder before the
        // camera writes to it.
        file.getParentFile().mkdirs();
        ImageIO.write(image(w, h, color), "jpg", file);
        return file;
    }

    private static BufferedImage image(int w, int h, Color color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        // Only the left half, w/2 wide, is filled. The rest stays black, as a TYPE_INT_RGB image
        // starts, so the picture is not one flat color.
        g.fillRect(0, 0, w / 2, h);
        g.dispose();
        return img;
    }

    /** The picture Glide put in the view, or null. */
    private static Bitmap bitmap(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // getCurrent resolves a container drawable to the one it currently shows. Only a
        // GlideBitmapDrawable counts as loaded, so a placeholder gives null.
        d = d == null ? null : d.getCurrent();
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }
}
