/*
 * Waits for a byte on standard input, then prints a "thread trace:" line for each active thread in
 * this thread's group, up to 200. Thread.dumpStack prints the calling thread's stack, so every
 * trace printed is this debug thread's own.
 */
package com.jaltatia.gwagent;

import java.io.IOException;

class Debug extends Thread
{
   public void run()
   {
      System.out.println("starting debug");
      while (true)
      {
         Thread[] threads = new Thread[200];
         
         try
         {
            System.in.read();
            
            System.out.println("have read\texception");
         }
         catch (IOException e)
         {
         }  

         int count = Thread.enumerate(threads);
         
         for (int i=0; i < count; i++)
         {
            System.out.println("thread trace:\t");
            Thread thread = threads[i];
            Thread.dumpStack();
         }   
      }
   }
}
