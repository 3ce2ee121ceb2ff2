/*
 * Shows a full-width share panel at the bottom of an Activity, dims the window while it is open,
 * and sends the configured title, text, image and link to the platform the user taps through the
 * Umeng ShareAction builder. The constructor inflates the panel and wires its buttons, show()
 * opens it, and every dismissal path ends in the dismiss listener that restores the window alpha.
 * A tap on a platform button runs onClick, which starts the share and then closes the panel.
 * Results arrive at umShareListener, and the host Activity is expected to pass its
 * onActivityResult calls to this object's onActivityResult so that UMShareAPI receives them.
 */
package com.calnovia.libumengshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import org.xutils.common.util.LogUtil;

public class ShareUtils implements View.OnClickListener {

    /**
     * Default callback. A success on WEIXIN_FAVORITE is only logged, any other success shows a
     * toast and logs, and errors and cancels always toast. mContext is read when a callback fires,
     * so it is set by then even though this initializer runs before the constructor body.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Compares the enum constant's name as a string, not the constant itself.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                LogUtil.e(platform + " 收藏成功啦");

            } else {
                Toast.makeText(mContext, " 分享成功！", Toast.LENGTH_SHORT).show();
                LogUtil.e(platform + " 分享成功啦");

            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, " 分享失败！", Toast.LENGTH_SHORT).show();
            LogUtil.e(platform + " 分享失败啦");

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, " 分享取消了！", Toast.LENGTH_SHORT).show();
            LogUtil.e(platform + " 分享取消了");
        }
    };
    /**
     * Created once by initCustomeView and reused by every show() call.
     */
    private PopupWindow showViewPop;
    private View showView;
    /**
     * Used for toasts, for dimming the window and as the Activity that ShareAction shares from.
     */
    private Activity mContext;

    //微信微博分享
    UMImage share_content_image;//分享时所显示的图片 设置图标
    private String share_content_url = "http://www.baidu.com";//分享链接
    private String share_content_title = "share_content_title";//分享标题
    private String share_content_text = "share_content_text";//分享内容


    /**
     * mContext has to be assigned first because both the UMImage and the popup setup read it.
     */
    public ShareUtils(Activity context) {
        mContext = context;
        share_content_image = new UMImage(mContext,
                "http://www.umeng.com/images/pic/social/integrated_3.png");
        initCustomeView(context);
    }

    /**
     * The parameter hides the field of the same name. Calling this again builds a new popup and
     * content view and replaces the old ones.
     */
    public void initCustomeView(Activity mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showView = inflater.inflate(R.layout.custom_share_layout, null);
        showViewPop = new PopupWindow();
        showViewPop.setContentView(showView);
        showViewPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        showViewPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        showViewPop.setFocusable(true);
        // A background drawable together with setOutsideTouchable lets a touch outside the panel
        // dismiss it.
        showViewPop.setBackgroundDrawable(new BitmapDrawable());
        showViewPop.setOutsideTouchable(true);
        // Undoes the 0.5 dimming from show(). It runs for the cancel button, the back key, outside
        // touches and the dismiss after a share.
        showViewPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
                lp.alpha = 1f;
                mContext.getWindow().setAttributes(lp);
            }
        });
        showView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the back key is consumed, and only while the panel is
                // showing; other keys return false and go on.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (showViewPop.isShowing()) {
                        showViewPop.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        showView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewPop.dismiss();
            }
        });
        // The five platform buttons share one handler, this class's onClick, which tells them
        // apart by view id.
        showView.findViewById(R.id.wx).setOnClickListener(this);
        showView.findViewById(R.id.wx_c).setOnClickListener(this);
        showView.findViewById(R.id.qq).setOnClickListener(this);
        showView.findViewById(R.id.q_z).setOnClickListener(this);
        showView.findViewById(R.id.sina).setOnClickListener(this);

    }

    /**
     * The panel is anchored to the bottom of the decor view with no offset, and then the whole
     * window is dimmed to half alpha until dismissal.
     */
    public void show() {
        //获取需要在其上面显示的空间的application token
        View rootView = mContext.getWindow().getDecorView();
        showViewPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = 0.5f;
        mContext.getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        // The share starts before the panel is dismissed. An unknown id does nothing and leaves
        // the panel open.
        if (v.getId() == R.id.wx) {
            shareOnePlatform(SHARE_MEDIA.WEIXIN);
            showViewPop.dismiss();
        } else if (v.getId() == R.id.wx_c) {
            shareOnePlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            showViewPop.dismiss();
        } else if (v.getId() == R.id.qq) {
            shareOnePlatform(SHARE_MEDIA.QQ);
            showViewPop.dismiss();
        } else if (v.getId() == R.id.q_z) {
            shareOnePlatform(SHARE_MEDIA.QZONE);
            showViewPop.dismiss();
        } else if (v.getId() == R.id.sina) {
            shareOnePlatform(SHARE_MEDIA.SINA);
            showViewPop.dismiss();
        }

    }

    /**
     * The current field values are read at each call, so setter changes made before a tap apply to
     * that share.
     */
    private void shareOnePlatform(SHARE_MEDIA platform) {
        new ShareAction(mContext).setPlatform(platform)
                .setCallback(umShareListener)
                .withTitle(share_content_title)
                .withText(share_content_text)
                .withMedia(share_content_image)
                .withTargetUrl(share_content_url)
                .share();
    }


    /**
     * Forwards the result so the share SDK can finish the share and call the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }


    public String getShare_content_text() {
        return share_content_text;
    }

    public void setShare_content_text(String share_content_text) {
        this.share_content_text = share_content_text;
    }


    public String getShare_content_title() {
        return share_content_title;
    }

    public void setShare_content_title(String share_content_title) {
        this.share_content_title = share_content_title;
    }


    public String getShare_content_url() {
        return share_content_url;
    }

    public void setShare_content_url(String share_content_url) {
        this.share_content_url = share_content_url;
    }

    public UMImage getShare_content_image() {
        return share_content_image;
    }

    public void setShare_content_image(UMImage share_content_image) {
        this.share_content_image = share_content_image;
    }

    public UMShareListener getUmShareListener() {
        return umShareListener;
    }

    /**
     * Only shares started after this call use the new listener, because shareOnePlatform reads the
     * field each time.
     */
    public void setUmShareListener(UMShareListener umShareListener) {
        this.umShareListener = umShareListener;
    }
}
