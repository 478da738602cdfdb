/*
 * A FileGuard whose acquire and release both do nothing.
 */
package com.apptimize;

public class NoOpFileGuard extends FileGuard {
   @Override
   public void acquire() {
   }

   @Override
   public void release() {
   }
}
