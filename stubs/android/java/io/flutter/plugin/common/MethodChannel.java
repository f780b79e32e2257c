// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel. No Dart side runs here: the channel keeps
// the calls invoked on it (getInvokedCalls) and its handler (getMethodCallHandler), so that whoever plays the
// Dart side can read what was sent and deliver its own calls to the handler.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.List;

public class MethodChannel {

    private MethodCallHandler handler;
    private final List<MethodCall> invokedCalls = new ArrayList<>();

    public MethodChannel(BinaryMessenger messenger, String name) {
    }

    public void invokeMethod(String method, Object arguments) {
        invokedCalls.add(new MethodCall(method, arguments));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public MethodCallHandler getMethodCallHandler() {
        return handler;
    }

    public List<MethodCall> getInvokedCalls() {
        return invokedCalls;
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void notImplemented();
    }
}
