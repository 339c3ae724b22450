/*
 * Blocks on a deletion Task and turns its failures into log output or a restored interrupt flag,
 * never into exceptions.
 */
package tasks;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;

/**
 * Waits for an FCM token deletion to finish. Blocks, so it must run off the main thread.
 */
public class FirebaseTokenDeleter {

    public static void delete(Task<Void> task) {
        try {
            Tasks.await(task);
        } catch (ExecutionException e) {
            // Logs the cause, because ExecutionException only wraps the task's own failure.
            Log.w("FirebaseTokenDeleter", "token delete failed", e.getCause());
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the calling thread can still notice the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
