// Stand-in for Play Core's com.google.android.play.core.tasks.Task.
package com.google.android.play.core.tasks;

/**
 * Lacks Play Core Task's isComplete, getException and addOnSuccessListener.
 */
public abstract class Task<ResultT> {

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);

    public abstract Task<ResultT> addOnFailureListener(OnFailureListener listener);
}
