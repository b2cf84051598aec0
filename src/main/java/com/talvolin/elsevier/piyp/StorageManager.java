/*
 * Keeps one shared instance that chooses an app folder on external storage when it is mounted, or
 * else a fixed internal data path, and derives cache and temp subfolders from it. The first call
 * to single() builds the instance and creates all three directories; the private constructor only
 * computes the paths.
 */
package com.talvolin.elsevier.piyp;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageManager{
	
	private static final String DEVICE_APP_FOLDER = "/data/data/com.talvolin.elsevier.piyp/";
	private static final String DEVICE_SD_APP_FOLDER = "/Android/data/com.talvolin.elsevier.piyp/";
	private static final String CACHE_FOLDER = "cache/";
	private static final String TEMP_FOLDER = "temp/";
	
	private String cacheFolder;
	private String tempFolder;
	private String appFolder;
	
	private static StorageManager instance = null;

	private StorageManager() {

	    // Storage state is read once here, so the folder choice stays fixed for the life of the
	    // shared instance.
	    boolean isSdCardMounted = isStorageReady();
	    if (isSdCardMounted){
	    	this.appFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + DEVICE_SD_APP_FOLDER;
	    }else {
	    	this.appFolder = DEVICE_APP_FOLDER;
	    }
		// appFolder always ends in a slash, so appending gives paths such as
		// "/data/data/com.talvolin.elsevier.piyp/cache/".
		this.cacheFolder = appFolder + CACHE_FOLDER;
		this.tempFolder = appFolder + TEMP_FOLDER;
	}

	public static StorageManager single(){
		if ( instance == null ){
			instance = new StorageManager();
			// The directories are created only on this first-call path.
			instance.init(ElsevierApplication.single());
		}
		return instance;
	}
	
	public static boolean isStorageReady(){
	    String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state);
	}

	public void init( Context ctx ){
		createDirIfNotExist(appFolder);
		createDirIfNotExist(cacheFolder);
		createDirIfNotExist(tempFolder);
	}
	
	public String getCacheFolder(){
		return cacheFolder;
	}
	
	public String getTempFolder(){
		return tempFolder;
	}
	
	public static void createDirIfNotExist(String filePath){
    	File folder = new File(filePath);
    	if (!folder.exists()){
    		// mkdirs also creates any missing parent directories.
    		folder.mkdirs();
    	}
	}
	
}
