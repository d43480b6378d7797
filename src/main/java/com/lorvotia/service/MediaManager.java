/*
 * Singleton player for local recordings that tracks its own idle, playing and paused state. It
 * reports start, progress and completion through a single OnControlListener. playSound always
 * frees the previous MediaPlayer before creating a new one. Progress is polled by a Runnable that
 * re-posts itself on a main-looper Handler every 200 ms while playing; pause, completion and
 * release remove it. seekBarIsChanging mutes progress callbacks during a drag. release also drops
 * the listener, so a screen must set the listener again before the next play.
 */
package com.lorvotia.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 录音播放管理（单例）
 * 状态：0 空闲，2 播放中，3 已暂停
 */
public class MediaManager {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    // 播放进度刷新间隔（毫秒）
    private static final int POSITION_INTERVAL = 200;

    private static MediaManager instance;

    private MediaPlayer mPlayer;
    private int state = STATE_IDLE;
    // 拖动进度条时不回调播放进度
    private boolean seekBarIsChanging;
    private OnControlListener listener;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The task continues only while a player exists and the state is PLAYING. Otherwise it returns
     * without re-posting, which ends the polling loop.
     */
    private Runnable positionTask = new Runnable() {

        @Override
        public void run() {
            if (mPlayer != null && state == STATE_PLAYING) {
                if (!seekBarIsChanging && listener != null) {
                    listener.onPositionChangeListener(mPlayer, mPlayer.getCurrentPosition());
                }
                // The task re-posts itself even while a drag mutes the callback, so reports resume
                // as soon as setSeekBarIsChanging(false) is called.
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    public interface OnControlListener {
        // 开始播放，maxLength 为总时长（毫秒）
        void onStartListener(MediaPlayer mp, int maxLength);

        // 播放完成
        void onCompletionListener(MediaPlayer mp);

        // 播放进度（毫秒）
        void onPositionChangeListener(MediaPlayer mp, int position);
    }

    private MediaManager() {
    }

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    public void setListener(OnControlListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setSeekBarIsChanging(boolean seekBarIsChanging) {
        this.seekBarIsChanging = seekBarIsChanging;
    }

    /**
     * 从头播放本地录音
     */
    public void playSound(String path) {
        // Stops polling and frees any earlier player first, so only one MediaPlayer is held at a
        // time.
        releasePlayer();
        mPlayer = new MediaPlayer();
        // 播放器在主线程创建，回调也在主线程
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // On a natural end, the state returns to IDLE and polling stops. The player object
                // is kept until the next playSound or release.
                state = STATE_IDLE;
                handler.removeCallbacks(positionTask);
                if (listener != null) {
                    listener.onCompletionListener(mp);
                }
            }
        });
        // prepare() is synchronous, so the duration is known right after start. Any failure, such
        // as a bad path or an unreadable file, releases the player and leaves the state IDLE
        // without calling the listener.
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            return;
        }
        // The state is set before onStartListener runs, so a listener that calls getState sees
        // PLAYING, and positionTask finds PLAYING on its first run.
        state = STATE_PLAYING;
        if (listener != null) {
            listener.onStartListener(mPlayer, mPlayer.getDuration());
        }
        // The first progress report comes on the next looper pass, then every 200 ms.
        handler.post(positionTask);
    }

    /**
     * Does nothing unless the state is PLAYING. Removing the task means no progress reports arrive
     * while paused.
     */
    public void pause() {
        if (mPlayer != null && state == STATE_PLAYING) {
            mPlayer.pause();
            state = STATE_PAUSED;
            handler.removeCallbacks(positionTask);
        }
    }

    /**
     * Does nothing unless the state is PAUSED. A player that has completed sits in IDLE, so only
     * playSound can play it again.
     */
    public void resume() {
        if (mPlayer != null && state == STATE_PAUSED) {
            mPlayer.start();
            state = STATE_PLAYING;
            handler.post(positionTask);
        }
    }

    /**
     * Works in any state while a player exists, including after completion. It changes neither the
     * state nor the polling.
     */
    public void seekTo(int position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    /**
     * 停止播放并释放播放器
     */
    public void release() {
        // Unlike releasePlayer, which playSound also uses, this also clears the listener and the
        // drag flag.
        releasePlayer();
        listener = null;
        seekBarIsChanging = false;
    }

    private void releasePlayer() {
        // Pending ticks are cancelled first, then the player is released and nulled, and the state
        // is set to IDLE. When no player exists, only the tick removal and the state reset happen.
        handler.removeCallbacks(positionTask);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        state = STATE_IDLE;
    }
}
