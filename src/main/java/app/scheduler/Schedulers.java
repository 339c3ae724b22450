/*
 * Provides the main-thread Scheduler: a HandlerScheduler on the main Looper, held in
 * MainThreadHolder and passed through RxAndroidPlugins hooks both at initialization and on every
 * mainThread call.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

public abstract class Schedulers
{
  public static final Scheduler mainThreadScheduler = RxAndroidPlugins.initMainThreadScheduler(new Callable()
  {
    @Override
    public Scheduler call()
    {
      return Schedulers.MainThreadHolder.DEFAULT;
    }
  });
  
  public static Scheduler mainThread()
  {
    return RxAndroidPlugins.onMainThreadScheduler(mainThreadScheduler);
  }
  
  public abstract static class MainThreadHolder
  {
    /**
     * false means the messages are posted as ordinary synchronous messages.
     */
    public static final Scheduler DEFAULT = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
  }
}
