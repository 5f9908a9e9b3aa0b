import ch.tormelia.appserver.util.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

//#############################################################################
// class FileLogger
//
// implements Logger interface for writing to a textfile
//#############################################################################

public class FileLogger implements Logger
{
   static final  int              buffer_size = 100;
   //-----------------------------------------------------------------------------
   static        String           logFile;                  // logFile

   static        FileOutputStream log = null;               // file to write to
   static        int              nestLevel = 0;            // nesting level
   static        int              errorCount = 0;           // errors counted
   static        String[]         buffer = new String[buffer_size];
   static        int              buffer_pos = 0;

   String                         module = "";              // default server-module

   //-----------------------------------------------------------------------------
   // constructor

   public FileLogger(String logfile)
   {
      logFile = logfile;
   }

   //-----------------------------------------------------------------------------
   // Interface Logger implementation

   public void setModule(String module)
   {
      this.module = module;
   }

   public String getModule()
   {
      return module;
   }


   public int getErrorCount()
   {
      // returns number of errors written to logfile

      return errorCount;
   }

   public FileInputStream getLogFile()
   {
      // returns stream to logfile

      try
      {
         return new FileInputStream(logFile);
      }
      catch (Exception e)
      {
         return null;
      }
   }

   //-----------------------------------------------------------------------------
   // open / close / clear

    public boolean  open()
    {
      // opens logfile

      try
      {
         log = new FileOutputStream(logFile, true);
         if (ConfigDB.getAppserverOptionNVL("CLEAR_LOG", "ON").compareTo("ON") == 0)
         {
            clear();
         }
         return true;
      }
      catch (Exception e)
      {
         System.out.println("unable to open log file " + logFile);
         return false;
      }

    }

    public void  clear()
    {
      // clears / empties logfile and the in-memory tail buffer

      try
      {
         close();

         log = new FileOutputStream(logFile, false);

         for (int i=0; i<buffer_size; i++) buffer[i] = null;
         buffer_pos = 0;
      }
      catch (Exception e)
      {
         log = null;
         System.out.println("unable to clear log file " + logFile);
      }
    }

    private void  close()
    {
      // closes logfile

      try
      {
         log.close();
      }
      catch (Exception e)
      {
      }

    }

   private void write(String s)
   {
      // writes string to the file

      try
      {
         log.write(s.getBytes());
      }
      catch (Exception e)
      {
      }
   }

   //-----------------------------------------------------------------------------
   // nesting routines

   public void  setNestLevel(int level)
   {
      // sets nesting level

      nestLevel = level;
   }

   public int  getNestLevel()
   {
      // returns nesting level

      return nestLevel;

   }

   public void  incNestLevel()
   {
      // increments nesting level

      nestLevel ++;
   }

   public void  decNestLevel()
   {
      // decrements nesting level

      nestLevel --;
   }

   //-----------------------------------------------------------------------------
   // writing a log message to the file
   // log file entry looks like:
   //   type, [module, ] date+time, nesting spaces, message

   private static synchronized void writeMsg(String module, String t, String s)
   {
      // writes message to the file

      String    message = t + ", ";

      if (!module.equals("")) message += module + ", ";

      String    time;

      time = SysUtil.getDateAndTime();
      message += time + ", ";

      for (int i=0; i<nestLevel; i++) message += "   ";

      message += s;

      try
      {
         if (buffer_pos >= buffer_size) buffer_pos = 0;
         buffer[buffer_pos] = message;
         buffer_pos ++;
            
         log.write((message + "\r\n").getBytes());
         log.flush();
      }
      catch (java.io.IOException ioe)
      {
         try
         {
            // writing failed, so reopen the log file and try again

            log.close();
            log = new FileOutputStream(logFile, true);
            log.write((message + "\r\n").getBytes());
            log.flush();
         }
         catch (Exception e)
         {
         }
      }
      catch (Exception e)
      {
      }
   }


   //-----------------------------------------------------------------------------
   // public routines for log entry writing, as required by Logger interface

    public Vector getLogTail() {
        Vector<String> l = new Vector<String>(buffer_size);
        if (buffer_pos >= buffer_size) buffer_pos = 0;
        for (int i=buffer_pos; ; ) {
            if (buffer[i] != null) l.add(buffer[i]);
            i++;
            if (i >= buffer_size) i = 0;
            if (i == buffer_pos) break;
        }
        return l;
    }

   public void debug(String message)
   {
      if (ConfigDB.getDebug())
        writeMsg(module, "DEBUG", message);
   }

   public void  message(String message)
   {
       writeMsg(module, "MESSAGE", message);
   }

   public void  warning(String message)
   {
       writeMsg(module, "WARNING", message);
   }

   public void  error(String message)
   {
      errorCount ++;

      writeMsg(module, "ERROR", message);
   }

   private void  logStackTrace(Exception e)
   {
      // writes stacktrace of an exception to logfile

      StackTraceElement[] s = e.getStackTrace();

      for (int i=0; i<s.length; i++)
      {
         error("   at " + s[i].toString());
      }
   }

   public void  error(String message, Exception e)
   {
      error(message + ": " + e.toString());

      logStackTrace(e);
   }

   public void  syserr(String message, String email)
   {
      // writes message to logfile; email is not used

      errorCount ++;

      writeMsg(module, "SYSERR", message);
   }

   public void  syserr(String message)
   {
      syserr(message, ConfigDB.getAdminEMail());
   }

   public void  syserr(String message, String email, Exception e)
   {
      syserr(message + ": " + e.toString(), email);

      logStackTrace(e);
   }

   public void  syserr(String message, Exception e)
   {
      syserr(message, ConfigDB.getAdminEMail(), e);
   }

   public void security(String message) {
       writeMsg(module, "SECURITY", message);
   }
}
