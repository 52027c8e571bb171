/*
 * Wraps a single lazily built VideoView and tracks its own state codes for it. Screens call setup
 * once to build the view and attachContainer or switchContainer to move it into their layout. They
 * then drive it with play, pause, resume and stop; release keeps the view, while destroy drops
 * both the view and the instance. MediaPlayer callbacks update the state, reset the saved position
 * on completion, and forward render start and completion to the one listener. Positions are saved
 * through recordPosition before the source changes, on pause and on stop.
 */
package com.fennora.sdk.sen.videob.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.fennora.sdk.sen.videob.cache.VideoCache;
import com.fennora.sdk.sen.videob.event.OnPlayerEventListener;
import com.fennora.sdk.sen.videob.source.DataSource;

import java.lang.ref.WeakReference;

/**
 * The SDK's one video player: a VideoView that screens move between their containers. It plays
 * the previews of the ad wall and the recover list; the ad videos themselves play in HTML pages.
 * Where playback of a video stopped is kept in VideoCache, and playing it again goes on from there.
 */
public class VideoPlayer {
    public static final int EVENT_RENDER_START = -99015;
    public static final int EVENT_PLAY_COMPLETE = -99016;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_COMPLETED = 6;

    /**
     * Built on the first getInstance; destroy clears it, so the next call builds a fresh player.
     */
    private static VideoPlayer instance;

    private VideoView videoView;
    /**
     * Set only in onPrepared and cleared whenever playback restarts or stops, so setVolume reaches
     * only a prepared player.
     */
    private MediaPlayer mediaPlayer;
    private DataSource dataSource;
    private OnPlayerEventListener listener;
    /**
     * Held weakly, so the player, which outlives screens, does not keep a finished Activity from
     * being collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Remembered so that a volume set before preparation is applied once onPrepared runs.
     */
    private float volume = 1f;
    private int state = STATE_IDLE;

    public static synchronized VideoPlayer getInstance() {
        if (instance == null) {
            instance = new VideoPlayer();
        }
        return instance;
    }

    /** Keeps the screen the player now plays for. */
    public void attach(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /** Creates the player's view once; renderType is kept for callers, a VideoView renders all. */
    public void setup(Context context, int renderType) {
        if (videoView != null) {
            return;
        }
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept for setVolume; the pending volume is applied here because VideoView itself
                // offers no volume call.
                mediaPlayer = mp;
                mp.setVolume(volume, volume);
                // Moves to STARTED only if no stop or release came in between, since play already
                // called start.
                if (state == STATE_PREPARING) {
                    state = STATE_STARTED;
                }
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The first rendered frame is reported as EVENT_RENDER_START; returning false
                // leaves the info unhandled.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    dispatch(EVENT_RENDER_START);
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Saving 0 makes the next play of this URL start from the beginning instead of at
                // the end.
                state = STATE_COMPLETED;
                if (dataSource != null) {
                    VideoCache.putPosition(dataSource.getUrl(), 0);
                }
                dispatch(EVENT_PLAY_COMPLETE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; the ERROR state then blocks pause, resume and replay.
                state = STATE_ERROR;
                return true;
            }
        });
    }

    /** Moves the player's view into the container, filling it. */
    public void attachContainer(ViewGroup container) {
        if (videoView == null || container == null) {
            return;
        }
        // A view can have only one parent, so it is removed from the old container before being
        // added; the same-container check skips a needless remove and add.
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent == container) {
            return;
        }
        if (parent != null) {
            parent.removeView(videoView);
        }
        container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void switchContainer(FrameLayout container, boolean keepPlaying) {
        attachContainer(container);
        // Without keepPlaying, the move also pauses, which saves the position.
        if (!keepPlaying) {
            pause();
        }
    }

    public void play(DataSource source) {
        if (videoView == null || source == null) {
            return;
        }
        // Saves the outgoing source's position before dataSource is replaced; done afterwards, the
        // old position would be filed under the new URL.
        recordPosition();
        dataSource = source;
        // Dropping the old MediaPlayer keeps setVolume away from it until the new one is prepared.
        mediaPlayer = null;
        state = STATE_PREPARING;
        videoView.setVideoURI(Uri.parse(source.getUrl()));
        // Resumes where this URL last stopped: a cached 12000 seeks there first, while 0, also
        // returned for unknown URLs, plays from the start.
        int position = VideoCache.getPosition(source.getUrl());
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
    }

    public void pause() {
        // Pausing saves the position, so a later play of the same URL continues from there.
        if (videoView != null && isInPlaybackState()) {
            videoView.pause();
            state = STATE_PAUSED;
            recordPosition();
        }
    }

    public void resume() {
        if (videoView != null && isInPlaybackState()) {
            videoView.start();
            state = STATE_STARTED;
        }
    }

    public void stop() {
        if (videoView != null) {
            // Must run before stopPlayback, which ends the playback the position is read from;
            // STOPPED then stays outside the playback states until the next play.
            recordPosition();
            videoView.stopPlayback();
            mediaPlayer = null;
            state = STATE_STOPPED;
        }
    }

    public void replay(int msec) {
        // Works after completion too, since COMPLETED counts as a playback state.
        if (videoView != null && isInPlaybackState()) {
            videoView.seekTo(msec);
            videoView.start();
            state = STATE_STARTED;
        }
    }

    /** 0 mutes, 1 is full volume. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isInPlaybackState() {
        // PREPARING, STOPPED, IDLE and ERROR are excluded, so pause, resume, replay and position
        // saving do nothing in those states.
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_COMPLETED;
    }

    public int getState() {
        return state;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        this.listener = listener;
    }

    /** Stops playback; the view stays for the next play. */
    public void release() {
        stop();
        state = STATE_IDLE;
    }

    /** Stops playback, takes the view out of its container and drops the player. */
    public void destroy() {
        release();
        // Takes the view out of its container before dropping it; otherwise the container would
        // keep showing and holding it.
        if (videoView != null && videoView.getParent() != null) {
            ((ViewGroup) videoView.getParent()).removeView(videoView);
        }
        videoView = null;
        listener = null;
        // Uses the same lock as getInstance, so clearing the instance cannot interleave with
        // creating one.
        synchronized (VideoPlayer.class) {
            instance = null;
        }
    }

    private void recordPosition() {
        // COMPLETED is skipped, so the 0 saved on completion is not overwritten by the end
        // position.
        if (dataSource != null && videoView != null && state != STATE_COMPLETED && isInPlaybackState()) {
            VideoCache.putPosition(dataSource.getUrl(), videoView.getCurrentPosition());
        }
    }

    private void dispatch(int event) {
        // Read once into a local, so a listener cleared between the check and the call cannot
        // cause a null call.
        OnPlayerEventListener current = listener;
        if (current != null) {
            current.onPlayerEvent(event, null);
        }
    }
}
