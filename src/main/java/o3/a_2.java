package o3;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Each nested holder class builds its instance once, on first use of that class, under the JVM's
 * class-initialization lock.
 */
public abstract class a_2 {
    /**
     * These fields receive Callables rather than instances, so a holder class is touched only when
     * its call() runs.
     */
    public static final Scheduler a = RxJavaPlugins.initSingleScheduler(new h_2());
    public static final Scheduler b = RxJavaPlugins.initComputationScheduler(new b_2());
    public static final Scheduler c = RxJavaPlugins.initIoScheduler(new c_2());
    public static final Scheduler d = TrampolineScheduler.instance();
    public static final Scheduler e = RxJavaPlugins.initNewThreadScheduler(new f_2());

    public static Scheduler a() {
        return RxJavaPlugins.onIoScheduler(c);
    }

    public static final class b_2 implements Callable {
        @Override
        public Scheduler call() {
            return a_3.a;
        }
    }

    public static final class h_2 implements Callable {
        @Override
        public Scheduler call() {
            return g_2.a;
        }
    }

    public static final class f_2 implements Callable {
        @Override
        public Scheduler call() {
            return e_2.a;
        }
    }

    public static final class c_2 implements Callable {
        @Override
        public Scheduler call() {
            return d_2.a;
        }
    }

    /**
     * The instance is created when e_2 is first accessed, from f_2.call().
     */
    public abstract static class e_2 {
        public static final Scheduler a = new NewThreadScheduler();
    }

    public abstract static class d_2 {
        public static final Scheduler a = new IoScheduler();
    }

    public abstract static class a_3 {
        public static final Scheduler a = new ComputationScheduler();
    }

    public abstract static class g_2 {
        public static final Scheduler a = new SingleScheduler();
    }
}
