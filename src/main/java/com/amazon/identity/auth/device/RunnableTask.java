/*
 * Runnable that executes the owner executor's RequestManager on whichever thread runs it.
 */
package com.amazon.identity.auth.device;

public final class RunnableTask
  implements Runnable
{
  public final RequestExecutor owner;

  public RunnableTask(RequestExecutor owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    this.owner.dispatcher.execute();
  }
}
