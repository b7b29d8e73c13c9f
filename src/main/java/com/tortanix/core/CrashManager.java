/*
 * Records a main-thread crash so that the next launch can learn of it. Init sets the file
 * directory and installs this object as the default uncaught-exception handler, keeping the
 * previous one. It also makes sure the record file exists. On a main-thread crash the handler
 * overwrites the file with the crash time, then passes the exception to the previous handler.
 * hasCrashRecord later reads that value once and empties the file.
 */
package com.tortanix.core;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class CrashManager implements Thread.UncaughtExceptionHandler {
  public static final String TAG = "CrashHandler";

  private Thread.UncaughtExceptionHandler mDefaultHandler;
  private static CrashManager instance;
  private Context mContext;
  private static String LOCAL_FILE_PATH;

  private static String CRASH_FILE_NAME = "crashRecord";
  private Object lock;

  /**
   * Returns the one shared instance, creating it under the class lock on first use.
   */
  public static CrashManager getInstance() {
    if (instance == null) {
      synchronized (CrashManager.class) {
        if (instance == null) {
          instance = new CrashManager();
        }
      }
    }
    return instance;
  }

  /**
   * Must run before any crash or record call, because it creates the lock and sets the file path
   * that write and read use.
   */
  public void Init(Context con) {
    lock = new Object();

    mContext = con;
    LOCAL_FILE_PATH = mContext.getFilesDir().getPath() + "/";
    // A second Init (the launcher created again) keeps the handler it already passes on to.
    if (Thread.getDefaultUncaughtExceptionHandler() != this) {
      mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
    }
    create(CRASH_FILE_NAME);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    Log.e(TAG, "uncaughCrash: message = " + ex.getMessage(), ex);
    // Only main-thread crashes are recorded, found either by the main looper's thread or by a
    // thread group named main. Any other crash is only logged and then forwarded.
    if (thread == Looper.getMainLooper().getThread() || "main".equals(thread.getThreadGroup().getName())) {
      Log.e(TAG, "caughCrash:", ex);
      Date date = new Date();
      long timestamp = date.getTime();
      // The record is the crash time in epoch milliseconds, written as decimal text.
      write(CRASH_FILE_NAME, String.valueOf(timestamp));
    }
    mDefaultHandler.uncaughtException(thread, ex);
  }

  public String hasCrashRecord() {
    String timestamp = read(CRASH_FILE_NAME);
    Log.d(TAG, "read crash record:" + timestamp);
    // An empty or missing file reads as an empty string and yields null. Otherwise the record is
    // cleared, so the same crash is reported only once.
    if(!timestamp.isEmpty()){
      write(CRASH_FILE_NAME, "");
      return timestamp;
    }

    return null;
  }

  private void create(String fileName) {
    File dir = new File(LOCAL_FILE_PATH);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    String fullFileName = LOCAL_FILE_PATH + fileName;
    File f = new File(fullFileName);
    try {
      if (!f.exists()) {
        f.createNewFile();
        Log.d(TAG, "create crash record:" + fullFileName);
      }
    } catch (Exception e) {
      Log.e(TAG, "create crash record:", e);
    }
  }

  //写记录内容
  private void write(String fileName, String contents) {
    // The lock keeps the crash write and the clearing write in hasCrashRecord from interleaving;
    // read does not take it.
    synchronized (lock) {
      File dir = new File(LOCAL_FILE_PATH);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      File crashFile = new File(LOCAL_FILE_PATH + fileName);
      FileOutputStream outputStream = null;
      try {
        // Passing false opens the file in truncate mode, so each write replaces the whole record.
        outputStream = new FileOutputStream(crashFile, false);
        outputStream.write(contents.getBytes());
        Log.d(TAG, "write crash record:" + contents);
      } catch (Exception e) {
        e.printStackTrace();
        Log.e(TAG, "write crash record:", e);
      } finally {
        if (outputStream != null) {
          try {
            outputStream.flush();
            outputStream.close();
          } catch (IOException e) {
            Log.e(TAG, "write crash record:", e);
          }
        }
      }
    }
  }

  //读日志内容
  private String read(String fileName) {
    File dir = new File(LOCAL_FILE_PATH);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    File crashFile = new File(LOCAL_FILE_PATH + fileName);
    StringBuilder sb = new StringBuilder();
    if (crashFile.exists()) {
      FileInputStream in = null;
      BufferedReader br = null;
      try {
        in = mContext.openFileInput(fileName);
        br = new BufferedReader(new InputStreamReader(in));
        String line = null;
        while ((line = br.readLine()) != null) {
          // Lines are joined without separators; each write stores a single line of text.
          sb.append(line);
        }
      } catch (Exception e) {
        Log.e(TAG, "read crash record:", e);
      } finally {
        try {
          if (br != null) {
            br.close();
          }
          if (in != null) {
            in.close();
          }
        } catch (IOException e) {
          Log.e(TAG, "read crash record:", e);
        }
      }
    }
    return sb.toString();
  }
}
