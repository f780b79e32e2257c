package com.alnovo.android.base_library.network.api;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A callback that notes each step it hears, with the thread it ran on: "pre@main", "bg 200@worker",
 * "ok 200@main", "error CODE 400@main", "nonet@main".
 */
public class Recorder extends ApiCallback<Object> {

    public final List<String> steps = new ArrayList<>();
    public ApiResponse<?> response;

    public Recorder() {
        super(null, NO_PROGRESS);
    }

    private synchronized void note(String step) {
        steps.add(step + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
    }

    @Override
    public void onPreExecute() {
        note("pre");
    }

    @Override
    public void inTheEndOfDoInBackground(ApiResponse<Object> response) {
        note("bg " + response.code);
    }

    @Override
    public void onSuccess(ApiResponse<Object> response) {
        this.response = response;
        note("ok " + response.code);
    }

    @Override
    public void onError(String message, ApiResponse response) {
        this.response = response;
        note("error " + message + " " + (response == null ? null : response.code));
    }

    @Override
    public void onNoNetwork() {
        note("nonet");
    }

    /** The last step, without its thread. */
    public synchronized String outcome() {
        return steps.isEmpty() ? null : steps.get(steps.size() - 1).replaceAll("@\\w+$", "");
    }
}
