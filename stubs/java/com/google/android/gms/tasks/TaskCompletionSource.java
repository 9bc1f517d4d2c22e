// Stand-in for Play services' TaskCompletionSource (outside code): only what the project calls.
// It settles its Task, which then calls the Task's listeners.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    public final Task<TResult> task = new Task<>();

    /** Fails the task. */
    public void a(Exception error) {
        task.setException(error);
    }

    /** Completes the task with a result. */
    public void b(TResult result) {
        // A second completion is allowed here; Play services throws.
        task.setResult(result);
    }
}
