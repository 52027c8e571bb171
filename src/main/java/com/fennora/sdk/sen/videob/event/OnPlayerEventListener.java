/*
 * VideoPlayer calls onPlayerEvent on its listener and always passes null as extra.
 */
package com.fennora.sdk.sen.videob.event;

import android.os.Bundle;

/**
 * Player events: VideoPlayer.EVENT_RENDER_START (-99015) when the first frame shows,
 * VideoPlayer.EVENT_PLAY_COMPLETE (-99016) when playback ends.
 */
public interface OnPlayerEventListener {
    void onPlayerEvent(int event, Bundle extra);
}
