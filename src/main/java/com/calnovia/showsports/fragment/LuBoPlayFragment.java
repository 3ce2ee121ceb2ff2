/*
 * Plays one local recorded video on a TextureView and offers play/pause, saving as private, and
 * deletion. The host must be a LuBoPhoneActivity. Its timer calls the progress listener registered
 * here, which copies the player's position into the progress bar. Each pause, start, stop and
 * completion is mirrored onto that timer. A MediaPlayer is built only when the TextureView's
 * surface becomes available and is released when that surface is destroyed, so the movie path must
 * be set before the surface appears.
 */
package com.calnovia.showsports.fragment;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calnovia.showsports.R;
import com.calnovia.showsports.activity.LuBoPhoneActivity;
import com.calnovia.showsports.utils.LocalMovieDbUtils;
import com.calnovia.showsports.utils.Utils;

import java.io.IOException;

import org.xutils.common.util.LogUtil;

public class LuBoPlayFragment extends Fragment implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener {
	private View mContentView;
	private String mMoviePath = "";
	private MediaPlayer mMediaPlayer;
	private Surface playerSurface;
	private TextureView tvPlayerView;
	ProgressBar pbPlayGress;
	LuBoPhoneActivity mActivity;
	private ImageView ivLuiBoHandle;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LogUtil.e("CommMovieLuBoFragment的onCreateView");
		mContentView = inflater.inflate(R.layout.fragment_lubo_play, null);
		// This cast throws ClassCastException unless the fragment is hosted by LuBoPhoneActivity.
		mActivity = (LuBoPhoneActivity) getActivity();
		pbPlayGress = (ProgressBar) mContentView.findViewById(R.id.pbPlayGress);
		tvPlayerView = (TextureView) mContentView.findViewById(R.id.tvPlayerView);
		tvPlayerView.setSurfaceTextureListener(surfaceTextureListener);
		mActivity.setOnPlayingListener(new LuBoPhoneActivity.OnPlayingListener() {
			
			@Override
			public void progress(int progress) {
				LogUtil.e("播放器状态当前==>" + mMediaPlayer.getCurrentPosition());
				// Progress is in milliseconds, matching the maximum set to the duration in
				// onPrepared; at 15000 ms into a 30000 ms clip the bar is half full.
				pbPlayGress.setProgress(mMediaPlayer.getCurrentPosition());
			}
		});
		ivLuiBoHandle = (ImageView) mContentView.findViewById(R.id.ivLuiBoHandle);
		ivLuiBoHandle.setOnClickListener(btnsOnClickListener);
		mContentView.findViewById(R.id.ivLuboMoiveSave).setOnClickListener(btnsOnClickListener);
		mContentView.findViewById(R.id.ivLuboMoiveDel).setOnClickListener(btnsOnClickListener);
		return mContentView;
	}
	
	
	private View.OnClickListener btnsOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ivLuiBoHandle://录播播放暂停的控制
					// The timer is paused or restarted together with the player, so the bar
					// advances only while playing. The icon set after pausing is the same one set
					// on completion.
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						mActivity.paulseTimer();
						ivLuiBoHandle.setImageResource(R.mipmap.lubo_zanting);
					}else {
						mMediaPlayer.start();
						mActivity.startTimer();
						ivLuiBoHandle.setImageResource(R.mipmap.lubo_bofang);
					}
					break;
				case R.id.ivLuboMoiveSave://保存到隐私录播
					mActivity.toSetYinSi(mMoviePath);
					break;
				case R.id.ivLuboMoiveDel://视频删除
					// Deletes the entry for this path through LocalMovieDbUtils, then closes the
					// activity.
					LocalMovieDbUtils.getInstance().delMovie(mMoviePath);
					Utils.showToast(mActivity, "视频删除成功!");
					mActivity.finish();
					break;
			}
		}
	};
	

	/**
	 * Stores the path first, because initMediaPlayer reads it when the surface appears; any
	 * exception from setDataSource here is only printed.
	 */
	public void setMoviePath(String path) {
		mMoviePath = path;
		try {
			mMediaPlayer.setDataSource(mMoviePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			
		}
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
				int height) {
			
		}
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			initMediaPlayer(surface);
		}
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// The activity's timer is stopped so it no longer calls the progress listener, which
			// reads this player.
			mMediaPlayer.stop();
			mActivity.stopTimer();
			// The player and its Surface are released; a new surface builds a new player.
			mMediaPlayer.release();
			playerSurface.release();
			// Returning true lets the TextureView release the SurfaceTexture itself.
			return true;
		}
	};
	private void initMediaPlayer(SurfaceTexture surface) {
		// The data source, surface and listeners must be set before prepare(). prepare() blocks the calling
		// thread until the file is ready, and any failure is printed and shown.
		playerSurface = new Surface(surface);
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(mMoviePath);
			mMediaPlayer.setSurface(playerSurface);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepare();
			onPrepared(mMediaPlayer); // prepare() returns prepared; the posted event can be dropped by pause()
			mMediaPlayer.start();	
			// Starting and then pausing at once leaves the player Paused at the start, so
			// isPlaying() is false and the first tap on the play button calls start().
			mMediaPlayer.pause();
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			Utils.showToast(mActivity, "视频播放出错!");
		}
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Fills the bar to the full duration, stops the timer and shows the paused icon. The next
		// tap therefore calls start(), which plays again from the beginning.
		pbPlayGress.setProgress(mMediaPlayer.getDuration());
		mActivity.stopTimer();
		ivLuiBoHandle.setImageResource(R.mipmap.lubo_zanting);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The bar's maximum is the duration in milliseconds, the same unit the timer listener uses
		// for progress.
		pbPlayGress.setMax(mp.getDuration());
		LogUtil.e("播放器状态总长==>" + mp.getDuration());
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next, which fills the bar and resets
		// the icon.
		mActivity.stopTimer();
		return false;
	}

}
