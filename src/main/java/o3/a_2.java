package o3;

import java.util.concurrent.Callable;

import l3.j_2;
import l3.k_2;

/**
 * Each nested holder class builds its instance once, on first use of that class, under the JVM's
 * class-initialization lock.
 */
public abstract class a_2 {
    /**
     * These fields receive Callables rather than instances, so a holder class is touched only when
     * its call() runs.
     */
    public static final z2.h_2 a = n3.a_2.g(new h_2());
    public static final z2.h_2 b = n3.a_2.d(new b_2());
    public static final z2.h_2 c = n3.a_2.e(new c_2());
    public static final z2.h_2 d = k_2.e();
    public static final z2.h_2 e = n3.a_2.f(new f_2());

    public static z2.h_2 a() {
        return n3.a_2.k(c);
    }

    public static final class b_2 implements Callable {
        @Override
        public z2.h_2 call() {
            return a_3.a;
        }
    }

    public static final class h_2 implements Callable {
        @Override
        public z2.h_2 call() {
            return g_2.a;
        }
    }

    public static final class f_2 implements Callable {
        @Override
        public z2.h_2 call() {
            return e_2.a;
        }
    }

    public static final class c_2 implements Callable {
        @Override
        public z2.h_2 call() {
            return d_2.a;
        }
    }

    /**
     * The instance is created when e_2 is first accessed, from f_2.call().
     */
    public abstract static class e_2 {
        public static final z2.h_2 a = new l3.d_2();
    }

    public abstract static class d_2 {
        public static final z2.h_2 a = new l3.c_2();
    }

    public abstract static class a_3 {
        public static final z2.h_2 a = new l3.b_2();
    }

    public abstract static class g_2 {
        public static final z2.h_2 a = new j_2();
    }
}
