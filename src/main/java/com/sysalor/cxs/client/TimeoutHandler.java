package com.sysalor.cxs.client;

/**
 * Runs a subclass's execute on a daemon thread and waits up to a time limit. It returns the
 * result, rethrows the thrown exception, or throws InterruptedException when the limit passes
 * first. The worker alone sets SUCCESSFUL or FAILED, and start reads the status after it wakes.
 */
public abstract class TimeoutHandler
{
  public final static int SUCCESSFUL  = 0;
  public final static int RUNNING     = 1;
  public final static int FAILED      = 2;
  public final static int TIMEOUT     = 3;
  public final static int INTERRUPTED = 4;


  public Object start (long timeout) throws Exception
  {
    ExecuteThread thread = new ExecuteThread();

    thread.setDaemon(true);

    // The monitor is taken before the thread starts, so the worker's notifyAll cannot run until
    // wait has released the monitor, and the signal cannot be missed.
    synchronized (thread)
    {
      thread.start();

      try
      {
        thread.wait (timeout);
      }
      catch (InterruptedException e)
      {
        thread.setStatus(INTERRUPTED);
      }
    }

    // A status still at RUNNING means the wait ended at the timeout. The worker is then stopped
    // and the caller gets InterruptedException.
    if (thread.getStatus() == INTERRUPTED || thread.getStatus() == RUNNING)
    {
      thread.stop();
      throw new InterruptedException();
    }

    if (thread.getStatus() == SUCCESSFUL)
      return thread.getResult();
    else
    {
      if (thread.getException() != null)
        throw thread.getException();
      else
        throw new Exception ("internal error");
    }
  }

  protected abstract Object execute() throws Exception;

  private class ExecuteThread extends Thread
  {

    private volatile int status = RUNNING;
    private Exception exception;
    private Object    result;

    public void setStatus (int status)
    {
      this.status = status;
    }

    public int getStatus()
    {
      return status;
    }

    public Exception getException()
    {
      return exception;
    }

    public Object getResult()
    {
      return result;
    }

    public void run()
    {
      status = RUNNING;

      try
      {
        result = execute();
        status = SUCCESSFUL;
      }
      catch (Exception e)
      {
        exception = e;
        status    = FAILED;
      }

      synchronized (this)
      {
        notifyAll();
      }
    }
  }
}
