/*
 * Defines what a renderer's player must provide: volume and mute, transport commands (prepare,
 * play from a position, stop, pause, seek), duration and position queries, the media types it
 * accepts and its transport state. It also fixes shared constants for media type names, the 0 to
 * 100 volume range with a default of 20, and a default time zone and time pattern.
 */
package com.ralsadex.multiscreen.mediarenderer;

import java.util.List;

public interface MediaPlayInterface {
    public String MEDIA_TYPE_VIDEO = "Video";
    public String MEDIA_TYPE_AUDIO = "Audio";
    public String MEDIA_TYPE_IMAGE = "Image";
    public String MEDIA_TYPE_TCLVOD = "Tclvod";
    public String MEDIA_TYPE_UNKNOW = "Unknow";

    /**
     * The value the UPnP AVTransport service uses for a state variable a device does not support.
     */
    public String UPNP_NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    public int PLAY_VOLUME_MIN_VALUE = 0;
    public int PLAY_VOLUME_MAX_VALUE = 100;
    public int PLAY_VOLUME_DEFAULT_VALUE = 20;
    public String DEFAULT_TIME_ZONE = "GMT+0:00";
    public String DEFAULT_TIME_FORMAT = "HH:mm:ss";

    /**
     * These names match the UPnP AVTransport TransportState values, and PLAY_STATUS matches
     * TransportStatus.
     */
    public static enum PLAY_STATE {
        STOPPED, PLAYING, TRANSITIONING, PAUSED_PLAYBACK
    }

    public static enum PLAY_STATUS {
        OK, ERROR_OCCURRED
    }

    public void setVolume(int volume);

    public int getVolume();

    public void setMute(boolean isMute);

    public boolean getMute();

    public PLAY_STATE getPlayState();

    public PLAY_STATUS getPlayStatus();

    public void preparePlay(String uri);

    public void play(String uri, int startPosition);

    public void stop();

    public void pause();

    public void seek(long time);

    public long getMediaDuration();

    public long getCurPlayPosition();

    public List<String> getSupportedMediaType();

    public String getCurrentTransportActions();
}
