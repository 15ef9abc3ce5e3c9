package br.com.renrivo.redepampa;

import br.com.renrivo.redepampa.globals.Stations;
import br.com.renrivo.redepampa.model.NewsDataManager;

import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

/**
 * Robolectric's application in place of RPApplication: gives what a device gives and the JVM
 * lacks. Each test starts as a new process would, free disk space is reported, and Fresco
 * decodes without native code.
 */
public class TestRPApplication extends RPApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        // Robolectric keeps the app's static state from test to test; a device starts each
        // process without it.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        setStatic(Stations.class, "instance", null);
        setStatic(Stations.class, "mBound", false);
        setStatic(Stations.class, "mService", null);
        Stations.CurrentStationIndex = 0;
        Stations.mOnAudioStatusChangeListener = null;
        setStatic(NewsDataManager.class, "cachedList", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
