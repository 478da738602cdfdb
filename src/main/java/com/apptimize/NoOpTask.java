package com.apptimize;

public class NoOpTask extends FileGuard {
   @Override
   public void acquire() {
   }

   @Override
   public void release() {
   }
}
