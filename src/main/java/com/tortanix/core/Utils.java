package com.tortanix.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The current activity is kept in a static field. Most methods here dereference it and need
 * setActivity to have been called first.
 */
public class Utils
{
    public static final String NATIVE_CALL_HANDLER = "GameRuntime";
    static final String TAG = "Utils";

    private static Activity currentActivity;
    public static void setActivity(Activity ac){
        // A dialog belongs to the activity it was built on: a new activity builds its own.
        if (ac != currentActivity) {
            m_gdprDialog = null;
        }
        currentActivity = ac;
    }
    public static Activity getActivity(){
        return currentActivity;
    }

    /**
     * gets the current language
     */
    public static String getLanguage()
    {
    	Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Chinese is split by region: CN gives zhs, TW, HK and MO give zh, and any other region,
        // such as SG, also gives zhs. Other languages are returned as the plain language code.
        if (language.equals("zh"))
        {
            String country = locale.getCountry();
            if (country.equals("CN")) // Chinese(simplified)
            	language = "zhs";
            else if (country.equals("TW") || country.equals("HK") || country.equals("MO")) // Chinese(Traditional)
            	language = "zh";
            else
            	language = "zhs";
        }
        
        return language;
    }
    
	static long getTotalMemory() 
    {    
        long totalMemorySize = 0;
        int sdkNum = 0;
        try {
        	sdkNum = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
        }
        
        // API 16 and later read the total from ActivityManager. Older systems parse /proc/meminfo.
        if (sdkNum > 15) {
        	ActivityManager mi = (ActivityManager) currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        	ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        	mi.getMemoryInfo(outInfo);
        	totalMemorySize = outInfo.totalMem;
        } else {
        	FileReader reader = null;
    		BufferedReader br = null;
            try {
                reader = new FileReader("/proc/meminfo");
                br = new BufferedReader(reader);
                // the first line holds the total memory in kB
                String array[] = br.readLine().split("\\s+");
                // Example: the line "MemTotal: 1048576 kB" splits into MemTotal:, 1048576 and kB,
                // giving 1073741824 bytes.
                totalMemorySize = Long.valueOf(array[1]).longValue() * 1024;
            } catch (FileNotFoundException e) {
            	e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            } finally {
            	try {
            		reader.close();
            		br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            } 
        }
        
        // Bytes to MB with integer division: 1073741824 bytes gives 1024. Returns 0 when nothing
        // could be read.
        return totalMemorySize / (1024 * 1024);
    }

	/**
	 * 获得SD卡可用大小(KB)
	 * 
	 * @return
	 */
	public static long getFileSystemFreeSize() {
		StatFs fs = null;
		long freeSize = -1;
		try {
			String path = Environment.getExternalStorageDirectory().getPath();
			fs = new StatFs(path);
			long count = fs.getAvailableBlocks();
			long size = fs.getBlockSize();
			// Rounded up to whole KB: 3 blocks of 1000 bytes are 3000 bytes, or 2.93 KB, reported
			// as 3. Any failure leaves -1.
			freeSize = (long) Math.ceil((count * size) / 1024.0);
		} catch (Exception e) {
			Log.e(TAG, "getFileSystemFreeSize :" + e.getMessage());

		}
		return freeSize;
	}
    
    /**
     * gets the device unique id
     *
     * @param defaultValue value returned when no activity is set
     */
    public static String getUDID(String defaultValue) { 
        final Activity activity = currentActivity;
        // defaultValue is returned only when no activity has been set.
        if (activity != null) {
        	ContentResolver contentResolver = activity.getContentResolver();
        	String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        	return androidId;
        }

        return defaultValue;
    }
    
    /** 
     * gets the country region id
     * 
     */
    public static String getCountryCode() {
    	Locale locale = Locale.getDefault();
		return locale.getCountry();
    }
    
    /**
     * gets the device name
     * 
     */
    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    /**
     * gets the device sys version
     * 
     */
    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    
    /**
     * gets the system up time(returns: in milliseconds)
     * 
     */
    public static long getSystemUpTime() {
        return SystemClock.elapsedRealtime();
    }
    
    /**
     * Show a contact email editor
     * @param  title	The email title
     * @param  bodyText	The email content
     * @param  emailAddr	The target email receiver, or leave it empty
     */
    public static void sendEmail(String title, String bodyText, String emailAddr) {
    	trySendEmail(title, bodyText, emailAddr);
	}
    
    /**
     * Determine whether the device has the installed mail client
     * @param  title	The email title
     * @param  bodyText	The email content
     * @param  emailAddr	The target email receiver, or leave it empty
     */
    public static boolean trySendEmail(String title, String bodyText, String emailAddr) {
    	// True only means starting the activity did not throw. A device with no app for mailto:
    	// ends up returning false.
    	boolean result = false;
    	
    	try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // SENDTO with a bare mailto: limits the choice to email apps. The receiver goes in
            // EXTRA_EMAIL, not in the uri.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddr});
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            
            safedk_Activity_startActivity(currentActivity, intent);
            result = true;
    	} catch (Exception e) {
			e.printStackTrace();
    	}
 
		return result;
	}
    
    /**
     * Show app rating view
     * @param  appPackageName	to rate the application package name
     */
	public static void rateApp(String appPackageName) {
		// The store app is tried first. If nothing handles market: links, the web page is opened
		// instead, and a failure there is not caught.
		try {
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
		    safedk_Activity_startActivity(currentActivity, intent);
		} catch (ActivityNotFoundException anfe) {
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
		    safedk_Activity_startActivity(currentActivity, intent);
		}
	}

    /**
     * Run some runnable on ui thread
     * @param r	runnable to call on ui thread
     */
    public static void runOnUiThread(Runnable r) {
    	// Runs at once if already on the UI thread, otherwise it is posted to it.
    	currentActivity.runOnUiThread(r);
    }
    

	/**
	 * Batch queue filled between beginScheduleNotification and endScheduleNotification. It is
	 * static and shared by every caller until the batch is ended.
	 */
	static List<NotifyRec> notifyList = new ArrayList<NotifyRec>(); 
	static class NotifyRec {
		public int id;
		public int seconds;   // 第一次通知的延迟时间
		public int intervalSeconds;  // 以后的间隔时间
		public String title;
		public String text;
	}
	
	public final static void beginScheduleNotification() {
		notifyList.clear();
	}
	
	/**
	 * schedule notification
	 * @param  id	notification id
	 * @param  seconds	schedule notification after the giving seconds
	 * @param  notifyTitle	notification title
	 * @param  notifyText	notification content
	 */
	public final static void addNotification(int id, int seconds, String notifyTitle, String notifyText) {
		// A one-off notification is queued with an interval of 0.
		addRepeatNotification(id, seconds, notifyTitle, notifyText, 0);
	}
	
	public final static void addRepeatNotification(int id, int seconds, String notifyTitle, String notifyText, int intervalSeconds) {
		Log.e("Utils", "addRepeatNotification");
		
		NotifyRec r = new NotifyRec();
		r.id = id;
		r.seconds = seconds;
		r.title = notifyTitle;
		r.text = notifyText;
		r.intervalSeconds = intervalSeconds;
		notifyList.add(r);
	}
	
	/**
	 * cancel existing notifications, then schedule the queued ones
	 */
	public final static void endScheduleNotification(String activity) {
		// All existing notifications are cancelled first, so the queued batch replaces them rather
		// than adding to them.
		try {
			AlarmHelper alarm = new AlarmHelper(currentActivity, activity);
			alarm.unScheduleNotification();
			for (NotifyRec r : notifyList) {
				// Fire time is counted from this call, per entry: seconds 60 means one minute from
				// now.
				Calendar fireTime = Calendar.getInstance();
				fireTime.add(Calendar.SECOND, r.seconds);
				
				Log.e("Utils", "alarm.scheduleNotification" + r.id + "," + r.title + "," + r.intervalSeconds);
				
				// The interval goes in as milliseconds: 3600 seconds become 3600000.
				alarm.scheduleNotification(r.id, r.title, r.text, fireTime, r.intervalSeconds*1000);
			}
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The queue is emptied even when scheduling threw, so entries not yet scheduled are
		// dropped.
		notifyList.clear();
	}
	
	/**
	 * 取消所有已设置的通知
	 * @param activity	As the last startup activity name, as when the notification wake-up
	 */
	public final static void unScheduleNotification(String activity) {
		try {
			AlarmHelper alarm = new AlarmHelper(currentActivity, activity);
			alarm.unScheduleNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Native Share
	 */
	public final static void nativeShare(String item, String subject, String body, String mime, UtilsListener utilsListener) {
		NativeShare.share(item, subject, body, mime, utilsListener);
	}
	
	public final static void saveImageToGallery(String title, String filename, UtilsListener utilsListener) {
		NativeGallery.saveMedia(title, filename, true, utilsListener);
	}
	
	public final static void saveVideoToGallery(String title, String filename, UtilsListener utilsListener) {
		NativeGallery.saveMedia(title, filename, false, utilsListener);
	}
	
	/** 取类类型 
	 * @param  className	The name of the class
	 * */
	public static final Class<?> GetClass(String className) {
		Log.d(TAG, "GetCls: " + className);
		try {
			// null comes back for a null or empty name and for any class that cannot be loaded.
			if (className != null && !className.isEmpty()) {
				Class<?> c = Class.forName(className);
				Log.d(TAG, "GetCls: " + c.getName());
				return c;
			}
		} catch (Exception e) {
			Log.e(TAG, "GetCls: " + className, e);
		}
		return null;
	}
	
	private static AlertDialog m_gdprDialog = null;
	/**
	 * Show GDPR dialog.
	 * @param  title	Dialog title
	 * @param  message	Dialog content
	 * @param  usingPackyPublicList	Text of the button that opens the url
	 * @param  url	GDPR url
	 * @param  btnAcceptText	Accept button text
	 * @param  btnRejectText	Cancel button text
	 */
	public static void showSystemGdpr(String title, String message,
									  String usingPackyPublicList, String url, String btnAcceptText, String btnRejectText,
									  final UtilsListener listener) {
		// A missing required text shows nothing. Only the reject text may be null.
		if (title == null || message == null ||
				usingPackyPublicList == null || url == null || btnAcceptText == null) {
			return;
		}
		
		// Calls made while the dialog is open are ignored.
		if (m_gdprDialog != null && m_gdprDialog.isShowing()) {
			return;
		}
		
		// Built once per activity and reused: later calls show the first dialog with its first
		// texts, url and listener.
		if (m_gdprDialog == null) {
			AlertDialog.Builder gdprDialogBuilder = new AlertDialog.Builder(currentActivity);
			final String thisUrl = url;
			// Not cancelable, so back and outside taps do nothing. Only a button closes it.
			gdprDialogBuilder.setTitle(title)
			.setMessage(message)
			.setPositiveButton(btnAcceptText,new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (null != listener) {
						listener.onGdprAgree();
					}
				}
			}).setNeutralButton(usingPackyPublicList,new android.content.DialogInterface.OnClickListener()
			{		
				public void onClick(DialogInterface dialog, int which)
				{
					if (null != listener) {
						listener.onOpenGdprUrl();
					}
					// The listener is told before the url is opened. Like accept, this button also
					// closes the dialog.
					Uri uri = Uri.parse(thisUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					safedk_Activity_startActivity(currentActivity, intent);
				}
			}).setCancelable(false);
			// A blank or missing reject text leaves out the negative button.
			if(btnRejectText != null && !btnRejectText.trim().isEmpty()) {
				gdprDialogBuilder.setNegativeButton(btnRejectText,new android.content.DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						if (null != listener) {
							listener.onGdprCancel();
						}
						m_gdprDialog.dismiss();
					}
				});
			}
			m_gdprDialog = gdprDialogBuilder.create();
		}

		m_gdprDialog.show();
	}
	
	/**
	 * exit app
	 */
	public static void exit() {
		final Activity m_activity = currentActivity;
		m_activity.finish();
		// Finishes the activity, then ends the process. Code after these calls cannot be relied on
		// to run.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * get notification enable
	 */
	public static boolean getNotificationAuthorization() {
		return NotificationManagerCompat.from(currentActivity).areNotificationsEnabled();
	}

	/**
	 * get pending intent flags
	 */
	public static int getPendingIntentFlags() {
		// From API 31 a PendingIntent must state its mutability or creation throws.
		// FLAG_UPDATE_CURRENT makes a matching existing intent take the new extras.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
	}

	/**
	 * Starts an activity through SafeDK's logged call; a null intent is ignored.
	 */
	public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}
}
