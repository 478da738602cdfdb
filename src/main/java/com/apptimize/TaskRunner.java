/*
 * A Runnable that, when run, tells its RequestProcessor to drain its queue.
 */
package com.apptimize;

class TaskRunner implements Runnable {
   final RequestProcessor processor;

   TaskRunner(RequestProcessor processor) {
      this.processor = processor;
   }

   @Override
   public void run() {
      this.processor.drainQueue();
   }
}
