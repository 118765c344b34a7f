/*
 * Counts down from a fixed duration on the message loop of the thread that builds it, calling
 * onTick about once per second and onFinish once the deadline passes. start fixes an absolute
 * deadline in elapsed realtime and posts message 1. Each handled message recomputes the time left
 * from that deadline, so ticks do not drift. pause records the time left and sets a flag that
 * makes the handler drop its next message, and resume rebuilds the deadline from that value and
 * posts a fresh message.
 */
package ad.waterfall;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer2
{
  private long millisRemaining;
  long stopTimeInFuture;
  boolean cancelled = false;
  boolean paused = false;
  private final long millisInFuture;
  final long countDownInterval;
  private Handler handler = new Handler()
  {
    public final void handleMessage(Message message)
    {
      synchronized (CountDownTimer2.this)
      {
        CountDownTimer2 timer = CountDownTimer2.this;
        if (timer.paused) {
          return;
        }

        long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
        if (millisLeft <= 0L)
        {
          timer.onFinish();
        }
        else
        {
          // With less than one interval left there is no tick, only a wait for the remainder: 400
          // ms left waits 400 ms, and the next message then calls onFinish.
          if (millisLeft < timer.countDownInterval)
          {
            sendMessageDelayed(obtainMessage(1), millisLeft);
          }
          else
          {
            long lastTickStart = SystemClock.elapsedRealtime();
            timer.onTick(millisLeft);
            // skip ticks if onTick took longer than one interval
            long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
            // Example with a 1000 ms interval where onTick took 2300 ms: delay starts at -1300,
            // becomes -300, then 700, so the missed ticks are skipped rather than fired late.
            while (delay < 0L) {
              delay += countDownInterval;
            }
            if (!cancelled)
              sendMessageDelayed(obtainMessage(1), delay);
          }
        }
      }
    }
  };

  public CountDownTimer2(long millisInFuture)
  {
    this.millisInFuture = (millisInFuture);
    countDownInterval = 1000L;
  }

  public abstract void onFinish();

  public abstract void onTick(long millisUntilFinished);

  public final void cancel()
  {
    handler.removeMessages(1);
    cancelled = true;
  }

  public final synchronized CountDownTimer2 start()
  {
    if (this.millisInFuture <= 0L)
    {
      onFinish();
    }
    else
    {
      this.stopTimeInFuture = (SystemClock.elapsedRealtime() + millisInFuture);
      this.handler.sendMessage(this.handler.obtainMessage(1));
      this.cancelled = false;
      this.paused = false;
    }
    return this;
  }

  public final long pause()
  {
    // Saved for resume, which adds it to the current clock to rebuild the deadline.
    this.millisRemaining = (this.stopTimeInFuture - SystemClock.elapsedRealtime());
    this.paused = true;
    return this.millisRemaining;
  }

  public final long resume()
  {
    this.stopTimeInFuture = (this.millisRemaining + SystemClock.elapsedRealtime());
    this.paused = false;
    this.handler.removeMessages(1);
    this.handler.sendMessage(this.handler.obtainMessage(1));
    return this.millisRemaining;
  }
}
