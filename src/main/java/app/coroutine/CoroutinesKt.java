package app.coroutine;

import app.functions.BinaryFunction;
import app.outcome.NoValue;
import app.outcome.Outcome;
import app.suspend.CoroutineStarter;

import c4.j_2;

public abstract class CoroutinesKt {
    // Creates the coroutine, intercepts it and resumes it with an empty value.
    public static final void startCoroutine(BinaryFunction operation, Object receiver, ResumeCallback completion) {
        j_2.e(operation, "<this>");
        j_2.e(completion, "completion");
        // The callback is intercepted before the first resume. Resuming the raw created callback
        // would skip the interceptor.
        ResumeCallback intercepted = CoroutineStarter.intercept(CoroutineStarter.create(operation, receiver, completion));
        Outcome.Companion companion = Outcome.Companion;
        intercepted.resumeWith(Outcome.of(NoValue.INSTANCE));
    }
}
