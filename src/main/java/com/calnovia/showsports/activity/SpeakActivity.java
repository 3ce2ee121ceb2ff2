/*
 * Records speech while a button is held and returns the recognized text to the calling activity.
 * Pressing the button clears the buffer and starts the iFlytek recognizer, and releasing it stops
 * listening. Partial results are parsed and appended to sb; the final result shows the text and,
 * if it is non-empty, returns it as RESULT_OK under RESULT_SPEACH and closes the page.
 */
package com.calnovia.showsports.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.calnovia.libxunfeivoice.VoiceJsonParser;
import com.calnovia.showsports.R;
import com.calnovia.showsports.base.BaseActivity;
import com.calnovia.showsports.utils.UmengEvents;
import com.calnovia.showsports.utils.Utils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_speak)
public class SpeakActivity extends BaseActivity {
    @ViewInject(R.id.tvSpeakResult)
    private TextView tvSpeakResult;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    private SpeechRecognizer mIat;
    StringBuilder sb=new StringBuilder();

    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
        x.view().inject(this);

        initView();
        // The recognizer is built after the touch listener is set, but still inside onCreate, so
        // it exists before any touch can arrive.
        initXunFei();
    }

    private void initView() {
        tvTitle.setText("语音输入");
        findViewById(R.id.ivSpeakStart).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    //重新开始
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.e("开始语音输入");
                        // A fresh buffer on every press means each hold starts new text rather
                        // than adding to the last attempt.
                        sb=new StringBuilder();
                        tvSpeakResult.setText(sb.toString());
                        mIat.startListening(mRecoListener);
                        break;
                    //结束语音输入
                    case MotionEvent.ACTION_UP:
                        LogUtil.e("结束语音输入");
                        mIat.stopListening();
                        break;
                }
                // Returning true claims the gesture, which Android requires before it delivers the
                // matching ACTION_UP that stops listening.
                return true;
            }
        });
    }

    @Event({R.id.ivTitleLeft})
    private void back(View view){
        finish();
    }

    @Event({R.id.rlSpeakClear})
    private void toSpeakClear(View view){
        sb=new StringBuilder();
        tvSpeakResult.setText(sb.toString());
    }

    private RecognizerListener mRecoListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
            LogUtil.e("接口回调onBeginOfSpeech");
            Utils.showToast(SpeakActivity.this,"松开按钮结束说话");
        }

        @Override
        public void onEndOfSpeech() {
            LogUtil.e("接口回调onEndOfSpeech");
            Utils.showToast(SpeakActivity.this,"不清楚你说的什么.");
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            LogUtil.e(recognizerResult.getResultString()+"isLast==>"+isLast);
            // The last result's own string is only logged; the text shown and returned is whatever
            // the earlier partial results appended.
            if(isLast){
                tvSpeakResult.setText(sb.toString());
                returnresult();
            }else {
                // Each partial JSON result is turned into text and appended in the order it
                // arrives.
                String result= VoiceJsonParser.parseIatResult(recognizerResult.getResultString());
                sb.append(result);
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            speechError.getPlainDescription(true);
            Utils.showToast(SpeakActivity.this,"不清楚你说的什么.");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    private void initXunFei() {
        mIat = SpeechRecognizer.createRecognizer(mContext, null);
        // These parameters are set once and apply to every later startListening call.
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
    }

    public static final int REQUEST_SPEACH=9814;
    /**
     * Intent extra key under which returnresult hands the recognized text back.
     */
    public static final String RESULT_SPEACH="RESULT_SPEACH";

    private void returnresult(){
        // An empty buffer leaves the page open with no result set, so the user can hold the button
        // and try again.
        if(!TextUtils.isEmpty(sb.toString())){
            Intent intent=new Intent();
            intent.putExtra(RESULT_SPEACH,sb.toString());
            setResult(Activity.RESULT_OK,intent);
            UmengEvents.onEvent(this,"voiceSearch");
            finish();
        }
    }
}
