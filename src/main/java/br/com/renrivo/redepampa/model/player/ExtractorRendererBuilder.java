package br.com.renrivo.redepampa.model.player;

import android.content.Context;
import android.net.Uri;

/**
 * Hands the player a station's stream, to be read with the given user agent.
 */
public class ExtractorRendererBuilder implements RPExoPlayer.RendererBuilder {

    private final String mUserAgent;
    private final Uri mUri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        mUserAgent = userAgent;
        mUri = uri;
    }

    @Override
    public void buildRenderers(RPExoPlayer player) {
        player.onRenderers(mUri, mUserAgent);
    }
}
