// Part of the Play Core review stand-in: a Task completed with its result when made; a listener added to it
// runs at once, on the caller's thread.
package com.google.android.play.core.review;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

class CompletedTask<ResultT> extends Task<ResultT> {

    private final ResultT result;

    CompletedTask(ResultT result) {
        this.result = result;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public ResultT getResult() {
        return result;
    }

    @Override
    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    @Override
    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
