package app.coroutine;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public abstract class CoroutinesKt {
    // Creates the coroutine, intercepts it and resumes it with an empty value.
    public static final void startCoroutine(Function2 operation, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(operation, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The callback is intercepted before the first resume. Resuming the raw created callback
        // would skip the interceptor.
        Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(operation, receiver, completion));
        Result.Companion companion = Result.Companion;
        // Result.success(Unit) is Unit itself on the JVM.
        intercepted.resumeWith(Unit.INSTANCE);
    }
}
