/*
 * Keeps per-user copies of the system, secure and global settings tables in memory and persists
 * them to a per-user file. get and put load a user's three maps on first touch through loadCache.
 * get answers from the map when the map holds the key, and otherwise reads the device's real
 * setting. put records a change and posts message 1 to a background HandlerThread five seconds
 * later, and that message writes the file. Once no saves remain, message 2 follows a minute later
 * and quits the thread, and the next put creates a new one. The lock on SettingsCache.class guards
 * loading and the thread's lifetime.
 */
package com.melvabex.sandbox.s.service;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.SandboxPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SettingsCache {
	
	private HandlerThread saveThread;
	private SaveHandler saveHandler;
	private SparseArray<Map<String, String>> systemSettings = new SparseArray<Map<String,String>>();
	private SparseArray<Map<String, String>> secureSettings = new SparseArray<Map<String,String>>();
	private SparseArray<Map<String, String>> globalSettings = new SparseArray<Map<String,String>>();
	/**
	 * The table argument of get and put indexes this array: 0 is system, 1 is secure and 2 is
	 * global. Any other value throws ArrayIndexOutOfBoundsException.
	 */
	private SparseArray<Map<String, String>>[] settingsByTable = new SparseArray[]{systemSettings,secureSettings,globalSettings};
	private ContentResolver resolver;
	
	public SettingsCache(AltActivityManagerService ams) {
		this.resolver = ams.getContext().getContentResolver();
	}

	private void loadCache(int userId) {
		Map<String, String> system = new HashMap<String, String>();
	    Map<String, String> secure = new HashMap<String, String>();
	    Map<String, String> global = new HashMap<String, String>();
	    
	    // Empty maps are registered before the file is read. A missing, short or unreadable file
	    // therefore still leaves the user loaded, and loadCache is not run again for that user.
	    systemSettings.put(userId, system);
	    secureSettings.put(userId, secure);
	    globalSettings.put(userId, global);
	    
	    String filePath = SandboxPackageManager.getSettingsFilePath(userId);
	    File file = new File(filePath);
	    if (!file.exists()) {
	    	return;
	    }
	    byte[] value = new byte[(int) file.length()];
	    FileInputStream fis = null;
        try {
        	fis = new FileInputStream(file);
            // A single read must fill the whole buffer. A shorter read counts as a failed load,
            // and the maps stay empty.
            if (fis.read(value) != value.length) {
                DebugLog.error();
                value = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            value = null;
        }finally{
        	if (fis != null) {
				try {
					fis.close();
					
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
        }
        if (value != null) {
        	Parcel p = Parcel.obtain();
        	try {
        		p.unmarshall(value, 0, value.length);
                p.setDataPosition(0);
                // The file layout matches SaveHandler: a version int, then for system, secure and
                // global in turn, a count followed by that many key and value string pairs.
                int outVersion  = p.readInt();
                // A file written with a newer format version is ignored, which leaves all three
                // maps empty.
                if (outVersion > SAVE_VERSION) {
                    DebugLog.error();
                    return;
                }
                int tableSize;
                tableSize = p.readInt();
                for (int k = 0; k < tableSize; ++k) {
                    system.put(p.readString(), p.readString());
                }
                tableSize = p.readInt();
                for (int k = 0; k < tableSize; ++k) {
                    secure.put(p.readString(), p.readString());
                }
                tableSize = p.readInt();
                for (int k = 0; k < tableSize; ++k) {
                    global.put(p.readString(), p.readString());
                }
			} catch (Exception e) {
				// A parse error stops reading partway through, and the pairs already put stay in
				// the maps.
				e.printStackTrace();
			}finally {
				p.recycle();
			}
        }
	}
	
	private static final int SAVE_VERSION = 1;
	
	private static void writeMap(Map<String, String> mapNonNull, Parcel p) {
        if (mapNonNull != null) {
            p.writeInt(mapNonNull.size());
            for (String key : mapNonNull.keySet()) {
                p.writeString(key);
                p.writeString(mapNonNull.get(key));
            }
        } else {
            // A null map is written as count 0, so the reader still finds three counts in order.
            p.writeInt(0);
        }
    }
	
	final class SaveHandler extends Handler{

		private SettingsCache owner;
		
		public SaveHandler(Looper looper) {
			super(looper);
			this.owner = SettingsCache.this;
		}
		
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 saves the user held in arg1. Message 2 quits the save thread.
			switch (msg.what){
			case 1:
				int userId = msg.arg1;
				Parcel p = Parcel.obtain();
				try {
					String filePath = SandboxPackageManager.getSettingsFilePath(userId);
					p.writeInt(SAVE_VERSION);
					// The maps are read directly from the shared arrays. A save therefore writes
					// whatever values the user holds when the message runs, including changes made
					// after it was queued.
					writeMap(systemSettings.get(userId), p);
					writeMap(secureSettings.get(userId), p);
					writeMap(globalSettings.get(userId), p);
					
					byte[] value = p.marshall();
					if (value != null && value.length > 0) {
						FileOutputStream fos = null;
						try {
							File file = new File(filePath);
							if (!file.exists()) {
								file.createNewFile();
							}
							// Opening the stream truncates the existing file, so each save
							// replaces the whole file.
							fos = new FileOutputStream(file);
							fos.write(value);
							fos.close();
						} catch (IOException e) {
							DebugLog.error();
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					p.recycle();
				}
				// The one-minute idle timer starts only after the last pending save. A put during
				// that minute queues message 1, and message 2 checks for it before quitting.
				if (!owner.saveHandler.hasMessages(1)) {
					owner.saveHandler.sendEmptyMessageDelayed(2, 60000);
				}
				break;
				
			case 2:
				// This uses the same lock as put, so put cannot post to a handler that is being
				// torn down here. Clearing both fields makes the next put start a new thread.
				synchronized (SettingsCache.class) {
					if (!hasMessages(1)) {
						removeMessages(2);
						owner.saveThread.quit();
						owner.saveThread = null;
						owner.saveHandler = null;
					}
				}
				break;
				
			default:
				break;
			}
		}
		
	}
	
	public final String get(int userId,int table,String key){
		String value = null;
		SparseArray<Map<String, String>> settings = settingsByTable[table];
		Map<String, String> mapping = settings.get(userId);
		if (mapping == null) {
			synchronized (SettingsCache.class) {
				loadCache(userId);
			}
			mapping = settings.get(userId);
		}
		// This checks containsKey rather than testing for null. A key mapped to null therefore
		// answers null and skips the device lookup.
		if (mapping.containsKey(key)) {
			return mapping.get(key);
		}
		switch (table) {
		case 0:
			value = Settings.System.getString(resolver, key);
			break;
		case 1:
			value = Settings.Secure.getString(resolver, key);
			break;
		case 2:
			// The Global table needs API 17. Below that level, a key missing from the cache reads
			// as null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				value = Settings.Global.getString(resolver, key);
			}
			break;
		default:
			break;
		}
		return value;
	}
	
	public final void put(int userId,int table,String key,String value){
		SparseArray<Map<String, String>> settings = settingsByTable[table];
		synchronized (SettingsCache.class) {
			if (settings.get(userId) == null) {
				loadCache(userId);
			}
			Map<String, String> systemCache = settings.get(userId);
			// TextUtils.equals treats two nulls as equal. An unchanged value, or null for a key
			// not yet in the map, returns without storing or scheduling a save. For example,
			// put(0, 0, "k", null) on an empty map leaves get falling back to the device value.
			if (TextUtils.equals((CharSequence)systemCache.get(key), (CharSequence)value)) {
				return;
			}
			systemCache.put(key, value);
			synchronized (SettingsCache.class) {
				if (saveThread == null) {
					saveThread = new HandlerThread("save");
					saveThread.start();
					saveHandler = new SaveHandler(saveThread.getLooper());
				}
				// Only this user's pending save is replaced (the boxed small userId is the same
				// object each time).
				saveHandler.removeMessages(1, Integer.valueOf(userId));
				// Each change restarts the 5000 ms delay, so puts at 0 s and 3 s produce one write
				// at 8 s.
				saveHandler.sendMessageDelayed(saveHandler.obtainMessage(1, userId, 0, Integer.valueOf(userId)), 5000);
			}
		}
	}
}
