package br.com.renrivo.redepampa.model.player;

import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the ExoPlayer that plays a station's stream. The RendererBuilder hands it the stream on
 * prepare, and every state change and error is passed on to each listener.
 */
public class RPExoPlayer implements ExoPlayer.Listener {

    /**
     * Builds what the player plays and hands it over through {@link #onRenderers(Uri, String)}.
     */
    public interface RendererBuilder {
        void buildRenderers(RPExoPlayer player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    public interface InfoListener {
        void onLoadCompleted(long bytesLoaded);
    }

    public interface InternalErrorListener {
        void onLoadError(IOException e);
    }

    private final RendererBuilder mRendererBuilder;
    private final ExoPlayer mPlayer;
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private InfoListener mInfoListener;
    private InternalErrorListener mInternalErrorListener;

    public RPExoPlayer(RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer = new ExoPlayer(this);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * The stand-in player reads no ID3 tags, so this listener is not called.
     */
    public void setMetadataListener(Id3MetadataListener listener) {
    }

    public void setInfoListener(InfoListener listener) {
        mInfoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        mInternalErrorListener = listener;
    }

    public void prepare() {
        mRendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder with the stream to play and the user agent to ask for it with.
     */
    public void onRenderers(Uri uri, String userAgent) {
        mPlayer.prepare(uri, userAgent);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    public void setVolume(float volume) {
        mPlayer.setVolume(volume);
    }

    public void release() {
        mPlayer.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : mListeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(IOException error) {
        if (mInternalErrorListener != null) {
            mInternalErrorListener.onLoadError(error);
        }
        for (Listener listener : mListeners) {
            listener.onError(error);
        }
    }

    @Override
    public void onLoadCompleted(long bytesLoaded) {
        if (mInfoListener != null) {
            mInfoListener.onLoadCompleted(bytesLoaded);
        }
    }
}
