package crashlytics.waiting;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.common.Utils;

import java.util.concurrent.CountDownLatch;

public final class TaskLatchContinuation implements Continuation {
    public final CountDownLatch latch;

    public TaskLatchContinuation(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public final Object then(Task task) {
        Utils.a(this.latch, task);
        return null;
    }
}
