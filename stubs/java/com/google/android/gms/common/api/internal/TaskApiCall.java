// Stand-in for Play services' TaskApiCall and its builder (outside code, renamed): a call run
// against an API's client that completes a task. Only what the project calls.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.tasks.Task;

import java.util.function.BiConsumer;

public class TaskApiCall<A> {
    public final BiConsumer<A, Task> call;

    TaskApiCall(BiConsumer<A, Task> call) {
        this.call = call;
    }

    public static class Builder<A> {
        /** The call. */
        public BiConsumer<A, Task> a;
        /** The method key (logging only). */
        public int d;

        /** flags: none are used here. */
        public Builder(int flags) {
        }

        public TaskApiCall<A> a() {
            return new TaskApiCall<>(a);
        }
    }
}
