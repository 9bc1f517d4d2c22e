/*
 * Checks TypedRequest: completing it finishes its task with the reply, and failing it fails the
 * task with the given error. Each test also checks the toString text built from the constructor
 * arguments.
 */
package ipc.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.cloudmessaging.zzq;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessengerRequestTest {
    @Test
    public void completingARequestCompletesItsTask() {
        // Built with id 7 and a final argument of 1, which toString shows as what=1 and
        // oneWay=false.
        TypedRequest request = new TypedRequest(7, new Bundle(), 1);
        List<Task<Bundle>> done = new ArrayList<>();
        request.completionSource.task.o(done::add);
        Bundle reply = new Bundle();

        request.complete(reply);

        assertEquals(1, done.size());
        assertTrue(done.get(0).isSuccessful());
        // The task's result is the same Bundle instance that was passed to complete.
        assertSame(reply, done.get(0).getResult());
        assertEquals("Request { what=1 id=7 oneWay=false}", request.toString());
    }

    @Test
    public void failingARequestFailsItsTask() {
        // A final argument of 0 shows as what=2 and oneWay=true.
        TypedRequest request = new TypedRequest(8, new Bundle(), 0);
        zzq error = new zzq("Timed out waiting for response");

        request.fail(error);

        Task<Bundle> task = request.completionSource.task;
        assertFalse(task.isSuccessful());
        // Reading the result of the failed task throws an IllegalStateException whose cause is the
        // exact error object passed to fail.
        assertSame(error, assertThrows(IllegalStateException.class, task::getResult).getCause());
        assertEquals("Request { what=2 id=8 oneWay=true}", request.toString());
    }
}
