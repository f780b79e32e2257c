/*
 * Owns one process-wide Flutter engine and a method channel to it. init creates the engine, runs
 * Dart's default entrypoint, caches the engine under a fixed key, opens the channel and at once
 * sends a CONFIG message built from the caller's settings. Later calls to init are ignored until
 * destroy clears the singleton. openFlutterActivity and destroy look the engine up by the same
 * cache key, so both rely on init having run.
 */
package com.alnovo.go_beauty.shared.images;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alnovo.android.base_library.ui.BaseActivity;
import com.alnovo.android.base_library.utils.AppLog;
import com.alnovo.go_beauty.shared.json.RequestJsonBuilder;
import com.alnovo.go_beauty.shared.model.unguarded.CommandMessage;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public class FlutterHelper {

    /**
     * Maps an environment name to a numeric id: "dev" gives 2, "staging" gives 1 and any other
     * name gives 0. environment must be non-null.
     */
    public static int environmentToId(String environment) {

        if (environment.equals("dev")) {
            return 2;
        }

        if (environment.equals("staging")) {
            return 1;
        }

        return 0;
    }

    private static FlutterHelper instance;
    private MethodChannel channel;

    public static FlutterHelper getInstance(){
        return instance;
    }

    public static void init(@NonNull Context context, boolean isClient, String locale, boolean isDebug, int flavor, String baseUrl, String sessionId){
        // A repeat call returns without resending config, so settings passed here are dropped
        // while an instance exists.
        if(instance != null){
            AppLog.debug("init", "we have FlutterHelper");
            return;
        }

        instance = new FlutterHelper();

        FlutterEngine flutterEngine = new FlutterEngine(context);
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put("CORE_FLUTTER", flutterEngine);

        // The channel must exist before sendConfig runs, because sendConfig skips silently when
        // the channel is null.
        instance.createChannel(flutterEngine);
        instance.sendConfig(isClient, locale, isDebug, flavor, baseUrl, sessionId);
    }

    public void sendConfig(boolean isClient, String locale, boolean isDebug, int flavor, String baseUrl, String sessionId){
        if(channel != null)
            channel.invokeMethod("CONFIG", RequestJsonBuilder.toCommandMessageJson(
                new CommandMessage(locale, isDebug,
                        isClient, flavor, baseUrl, sessionId)
            ));
    }

    public void destroy(){
        FlutterEngine engine = FlutterEngineCache.getInstance().get("CORE_FLUTTER");
        if(engine != null) {
            engine.destroy();
        }
        if(channel != null){
            channel.setMethodCallHandler(null);
        }
        // Clearing the singleton lets a later init build a fresh engine and channel.
        instance = null;
    }

    public void openFlutterActivity(BaseActivity activity){
        activity.startActivity(FlutterActivity.withCachedEngine("CORE_FLUTTER").build(activity));
    }

    public MethodChannel getChannel() {
        // Reads the static singleton rather than this object, so it returns null after destroy
        // even when called through an old reference.
        return (instance == null) ? null : instance.channel;
    }

    private void createChannel(FlutterEngine engine){
        instance.channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "com.alnovo.go_beauty/interface");
    }
}
