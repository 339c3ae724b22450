/*
 * An RxJava Scheduler that runs tasks by posting Messages to one Android Handler, so the work runs
 * on that Handler's thread after an optional delay. Each task is wrapped in a ScheduledRunnable,
 * which is both the Message callback and the Disposable handed back, so disposing it removes the
 * pending message. Workers tag their Messages with themselves as obj, which lets a worker's
 * dispose drop all of its pending tasks at once. The async flag marks messages asynchronous, so
 * sync barriers do not hold them back.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

public final class HandlerScheduler
  extends Scheduler
{
  public final boolean async;
  public final Handler handler;
  
  public HandlerScheduler(Handler handler, boolean async)
  {
    this.handler = handler;
    this.async = async;
  }
  
  @Override
  public Scheduler.Worker createWorker()
  {
    return new HandlerScheduler.HandlerWorker(this.handler, this.async);
  }
  
  @Override
  public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit)
  {
    if (run != null)
    {
      if (unit != null)
      {
        // The plugin hook may wrap or replace the task before it is queued.
        Runnable hooked = RxJavaPlugins.onSchedule(run);
        HandlerScheduler.ScheduledRunnable scheduled = new HandlerScheduler.ScheduledRunnable(this.handler, hooked);
        Message message = Message.obtain(this.handler, scheduled);
        if (this.async) {
          message.setAsynchronous(true);
        }
        // unit.toMillis converts the delay, so 2 seconds becomes 2000 ms. Direct tasks carry no
        // obj tag, so only their own Disposable can cancel them.
        this.handler.sendMessageDelayed(message, unit.toMillis(delay));
        return scheduled;
      }
      throw new NullPointerException("unit == null");
    }
    throw new NullPointerException("run == null");
  }
  
  public static final class HandlerWorker
    extends Scheduler.Worker
  {
    public final boolean async;
    public volatile boolean disposed;
    public final Handler handler;
    
    public HandlerWorker(Handler handler, boolean async)
    {
      this.handler = handler;
      this.async = async;
    }
    
    @Override
    public void dispose()
    {
      this.disposed = true;
      this.handler.removeCallbacksAndMessages(this);
    }
    
    @Override
    public boolean isDisposed()
    {
      return this.disposed;
    }
    
    @Override
    public Disposable schedule(Runnable run, long delay, TimeUnit unit)
    {
      if (run != null)
      {
        if (unit != null)
        {
          if (this.disposed) {
            return Disposables.disposed();
          }
          Runnable hooked = RxJavaPlugins.onSchedule(run);
          HandlerScheduler.ScheduledRunnable scheduled = new HandlerScheduler.ScheduledRunnable(this.handler, hooked);
          Message message = Message.obtain(this.handler, scheduled);
          // This tag is what removeCallbacksAndMessages(this) in dispose matches.
          message.obj = this;
          if (this.async) {
            message.setAsynchronous(true);
          }
          this.handler.sendMessageDelayed(message, unit.toMillis(delay));
          // Checks again after posting: if dispose ran on another thread in between, its removal
          // may have missed this message, so it is removed here.
          if (this.disposed)
          {
            this.handler.removeCallbacks(scheduled);
            return Disposables.disposed();
          }
          return scheduled;
        }
        throw new NullPointerException("unit == null");
      }
      throw new NullPointerException("run == null");
    }
  }
  
  public static final class ScheduledRunnable
    implements Runnable, Disposable
  {
    public volatile boolean disposed;
    public final Handler handler;
    public final Runnable runnable;
    
    public ScheduledRunnable(Handler handler, Runnable run)
    {
      this.handler = handler;
      this.runnable = run;
    }
    
    @Override
    public void dispose()
    {
      this.handler.removeCallbacks(this);
      this.disposed = true;
    }
    
    @Override
    public boolean isDisposed()
    {
      return this.disposed;
    }
    
    @Override
    public void run()
    {
      // Errors from the task go to RxJavaPlugins.onError rather than escaping into the Handler's
      // Looper.
      try
      {
        this.runnable.run();
        return;
      }
      catch (Throwable e)
      {
        RxJavaPlugins.onError(e);
      }
    }
  }
}
