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
  
  public HandlerScheduler(Handler handler1, boolean async)
  {
    this.handler = handler1;
    this.async = async;
  }
  
  @Override
  public Scheduler.Worker createWorker()
  {
    return new HandlerScheduler.HandlerWorker(this.handler, this.async);
  }
  
  @Override
  public Disposable scheduleDirect(Runnable paramRunnable, long paramLong, TimeUnit paramTimeUnit)
  {
    if (paramRunnable != null)
    {
      if (paramTimeUnit != null)
      {
        Runnable localRunnable = RxJavaPlugins.onSchedule(paramRunnable);
        HandlerScheduler.ScheduledRunnable scheduled = new HandlerScheduler.ScheduledRunnable(this.handler, localRunnable);
        Message localMessage = Message.obtain(this.handler, scheduled);
        if (this.async) {
          localMessage.setAsynchronous(true);
        }
        this.handler.sendMessageDelayed(localMessage, paramTimeUnit.toMillis(paramLong));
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
    
    public HandlerWorker(Handler handler1, boolean async)
    {
      this.handler = handler1;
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
    public Disposable schedule(Runnable paramRunnable, long paramLong, TimeUnit paramTimeUnit)
    {
      if (paramRunnable != null)
      {
        if (paramTimeUnit != null)
        {
          if (this.disposed) {
            return Disposables.disposed();
          }
          Runnable localRunnable = RxJavaPlugins.onSchedule(paramRunnable);
          HandlerScheduler.ScheduledRunnable scheduled = new HandlerScheduler.ScheduledRunnable(this.handler, localRunnable);
          Message localMessage = Message.obtain(this.handler, scheduled);
          localMessage.obj = this;
          if (this.async) {
            localMessage.setAsynchronous(true);
          }
          this.handler.sendMessageDelayed(localMessage, paramTimeUnit.toMillis(paramLong));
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
    
    public ScheduledRunnable(Handler handler1, Runnable paramRunnable)
    {
      this.handler = handler1;
      this.runnable = paramRunnable;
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
      try
      {
        this.runnable.run();
        return;
      }
      catch (Throwable localThrowable)
      {
        RxJavaPlugins.onError(localThrowable);
      }
    }
  }
}
