/*
 * Lets the user view and replace their profile picture. It loads avatar_large from the profile
 * reply, and the title-bar button opens a bottom dialog offering camera or gallery. Each chosen
 * image comes back through onActivityResult and is compressed and uploaded as multipart by
 * sysnacImages. The upload reply's group and filename form the new picture URL. editUserInfo then
 * saves that URL as both avatar sizes; on success it posts UserInfoChangeEvent, so a registered
 * UserCenterActivity reloads, and finishes.
 */
package com.calnovia.showsports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnovia.libumengshare.AuthroizeToolV2;
import com.calnovia.nettool.BaseCallBack;
import com.calnovia.nettool.JsonTools;
import com.calnovia.photoselector.model.PhotoModel;
import com.calnovia.photoselector.ui.PhotoMakeActivity;
import com.calnovia.photoselector.ui.PhotoSelectorActivity;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.event.UserInfoChangeEvent;
import com.calnovia.showsports.utils.StringUtils;
import com.calnovia.showsports.utils.Utils;
import com.calnovia.showsports.view.ShowOnBottomDialog;
import com.lecloud.xutils.util.LogUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_userhead)
public class UserHeadActivity extends BaseActivity {

    @ViewInject(R.id.ivUserHead)
    private ImageView ivUserHead;

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    @ViewInject(R.id.ivTitleRight)
    private ImageView ivTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tvTitle.setText(R.string.usercenter_title);
        // The right title button is shown because it opens the picture-source dialog.
        ivTitleRight.setVisibility(View.VISIBLE);
        getUserInfo();
    }


    @Event(R.id.ivTitleBack)
    private void back(View v) {
        finish();
    }

    @Event(R.id.ivTitleRight)
    private void more(View v) {
        // The dialog and its listeners are built on the first tap only and reused on later taps
        // through the field.
        if (mSetHeadPicTypeDialog == null) {
            mSetHeadPicTypeDialog = new ShowOnBottomDialog(this);
            mSetHeadPicTypeDialog.setShowView(R.layout.view_set_user_head_type);
            // One listener serves all three buttons and dispatches by view id; each picker path
            // starts its activity and then dismisses the dialog.
            View.OnClickListener btnsOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.ivChoosePicCancel:
                            mSetHeadPicTypeDialog.dismiss();
                            break;
                        case R.id.ivChoosePicByPhoto:
                            Intent toMakePhoto = new Intent(UserHeadActivity.this, PhotoMakeActivity.class);
                            // 4517 is the request code onActivityResult matches to read the camera
                            // result.
                            startActivityForResult(toMakePhoto, 4517);
                            mSetHeadPicTypeDialog.dismiss();
                            break;
                        case R.id.ivChoosePicByAlarm:
                            Intent intent = new Intent(UserHeadActivity.this, PhotoSelectorActivity.class);
                            // Limits the gallery picker to one image.
                            intent.putExtra("KEY_SELECTED_IUMG_MAX_FLAG", 1);
                            startActivityForResult(intent, PhotoSelectorActivity.REQUSET_TO_SELECT_PHOTO);
                            mSetHeadPicTypeDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            };
            // The listeners go on views inside the dialog content set by setShowView just above,
            // so setShowView must run first.
            View view = mSetHeadPicTypeDialog.getShowView();
            view.findViewById(R.id.ivChoosePicByPhoto).setOnClickListener(btnsOnClickListener);
            view.findViewById(R.id.ivChoosePicByAlarm).setOnClickListener(btnsOnClickListener);
            view.findViewById(R.id.ivChoosePicCancel).setOnClickListener(btnsOnClickListener);
        }

        mSetHeadPicTypeDialog.show();
    }

    /**
     * Null until the first tap on the title button.
     */
    private ShowOnBottomDialog mSetHeadPicTypeDialog;

    private void getUserInfo() {
        AuthroizeToolV2.getInstance().getUserInfo(new AuthroizeToolV2.UserInfoBack() {

            @Override
            public void onUserInfoBack(String json) {
                LogUtil.e("userinfojson==>" + json);
                JSONObject jsonObject = JsonTools.getJSONObject(json);
                String server_status = JsonTools.getString(jsonObject, "server_status");
                if ("200".equalsIgnoreCase(server_status)) {
                    String user_headimg = JsonTools.getString(jsonObject, "username");
                    user_headimg = JsonTools.getString(jsonObject, "avatar_large");
                    // Loads the large avatar with no crop, unlike the round small avatar on the
                    // user center screen.
                    Glide.with(UserHeadActivity.this).load(user_headimg).into(ivUserHead);
                } else {
                    Utils.showToast(UserHeadActivity.this, "读取好友信息失败!");
                }
            }
        });
    }

    @SuppressWarnings({"unchecked", "resource"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK, so cancelling either picker uploads nothing.
        if (PhotoSelectorActivity.REQUSET_TO_SELECT_PHOTO == requestCode && resultCode == RESULT_OK) {
            // The selector returns a serializable list of PhotoModel; a missing or empty list ends
            // here with no upload.
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("RESULT_SELECTED_IMGS");
            if (photos == null || photos.size() < 1) {
                return;
            }
            // Each selected photo triggers its own upload and profile edit.
            for (int i = 0; i < photos.size(); i++) {
                String imageurl = photos.get(i).getOriginalPath();
                sysnacImages(imageurl);
                LogUtils.e("选择照片返回，是否是添加地址状态===>" + imageurl);
            }
        } else if (4517 == requestCode && resultCode == RESULT_OK) {
            // The camera screen returns a single file path under "RESULT_IMG_SRC".
            String makeimgsrc = data.getStringExtra("RESULT_IMG_SRC");
            LogUtils.e("拍照返回，是否是添加地址状态===>" + makeimgsrc);
            sysnacImages(makeimgsrc);
        }
    }


    public void sysnacImages(String filepath) {
        LogUtils.e("1.开始上传照片" + filepath);
        RequestParams params = new RequestParams("http://upload.tripphotos.example:85/upload.php?m=base");
        params.addQueryStringParameter("wd", "xUtils");
        // 加入文件
        params.setMultipart(true);
        // The path returned by Utils.compressPicture is what gets sent, as image/jpeg under the
        // "file" field, so the compressed file is uploaded, not the one picked.
        params.addBodyParameter("file", new File(Utils.compressPicture(true, filepath)), "image/jpeg");
        x.http().post(params, new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {

                super.onSuccess(result);
                LogUtil.e("sysnacImages onSuccess==>" + result);
                JSONObject resultObj = JsonTools.getJSONObject(result);
                // Success is the boolean "status"; the stored location sits under "msg".
                boolean success = JsonTools.getBoolean(resultObj, "status");
                if (success) {
                    JSONObject msgObject = JsonTools.getJSONObject(resultObj, "msg");
                    String group = JsonTools.getString(msgObject, "group_name");
                    String file = JsonTools.getString(msgObject, "filename");
                    // Example: group_name "g1" and filename "ab.jpg" give the file host base
                    // followed by "g1/ab.jpg".
                    String finalurl = "http://files.tripphotos.example:8888/" + group + "/" + file;
                    editUserInfo(finalurl);
                } else {
                    // A failed status shows a toast; a network error only logs, and in both cases
                    // the screen stays open.
                    Utils.showToast(UserHeadActivity.this, "上传用户头像失败!");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LogUtil.e("onError==>" + ex);
            }
        });
    }

    private void editUserInfo(String userheadimg) {
        LogUtil.e("修改用户头像===>" + userheadimg);
        // Only the two avatar fields carry a value; every other editUserInfo field is passed as an
        // empty string.
        String password = "";
        String nick_name = "";
        String email = "";
        String gender = "";
        String avatar_large = userheadimg;
        String avatar_small = userheadimg;
        String address = "";
        AuthroizeToolV2.getInstance().editUserInfo(new AuthroizeToolV2.UserInfoBack() {

                                                       @Override
                                                       public void onUserInfoBack(String json) {
                                                           LogUtil.e("修改用户资料结果===>" + json);
                                                           JSONObject object = JsonTools.getJSONObject(json);
                                                           String server_status = JsonTools.getString(object, "server_status");

                                                           String status = JsonTools.getString(object, "status");
                                                           // Both server_status "200" and status "1" must
                                                           // match; any other reply is only logged, with no
                                                           // toast, and the screen stays open.
                                                           if (StringUtils.isEqual(server_status, "200")) {

                                                               if (StringUtils.isEqual(status, "1")) {
                                                                   Utils.showToast(UserHeadActivity.this, "修改用户头像成功!");
                                                                   // Posting before finish lets a registered
                                                                   // UserCenterActivity reload the profile with the new
                                                                   // avatar.
                                                                   EventBus.getDefault().post(new UserInfoChangeEvent());
                                                                   finish();
                                                               }
                                                           }

                                                       }
                                                   }, password, nick_name, email, gender, avatar_large, avatar_small,
                address);
    }

}
