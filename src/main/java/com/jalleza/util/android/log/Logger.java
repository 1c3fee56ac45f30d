/*
 * Writes log lines to logcat and, when enabled, appends them to a per-instance text file through a
 * background HandlerThread. Callers only post a formatted message; LogHandler does the file I/O on
 * that thread, one message at a time in posting order. Two BaseConfig flags choose the outputs
 * independently for every level.
 */
package com.jalleza.util.android.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalleza.util.android.base.BaseConfig;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.file.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Logger {
	
	private static final String TAG = Logger.class.getSimpleName();
	private Handler handler = null;
	
	protected Logger(){
		File logPathFile = new File(FileUtil.LOG_PATH);
		if(!logPathFile.exists()){
			logPathFile.mkdirs();
		}
		HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		// The file is named by the construction time, so each Logger starts a new file in
		// FileUtil.LOG_PATH.
		File file = new File(logPathFile , DateUtil.getTime("yyyy_MM_dd_HH_mm_ss", new Date()) + ".txt");
		handler = new LogHandler(looper, file);
	}
	
	private void writeLog(String tag, String type, String log){
		Message msg = handler.obtainMessage();
		// Line format is '<current date time>: <type>/<tag>: <text>', e.g. E/MainActivity: load
		// failed.
		msg.obj = DateUtil.getCurrentDateTime() + ": " + type + "/" + tag + ": " + log;
		handler.sendMessage(msg);
	}
	
	public void d(String tag, String log){
		if(BaseConfig.IS_LOG_ON_SD){
			writeLog(tag, "D", log);
		}
		if(BaseConfig.IS_LOG_OUT){
			Log.i(tag, log);
		}
	}

	public void w(String tag, String log){
		if(BaseConfig.IS_LOG_ON_SD){
			writeLog(tag, "w", log);
		}
		if(BaseConfig.IS_LOG_OUT){
			Log.i(tag, log);
		}
	}
	
	public void e(String tag, String log){
		if(BaseConfig.IS_LOG_ON_SD){
			writeLog(tag, "E", log);
		}
		if(BaseConfig.IS_LOG_OUT){
			Log.i(tag, log);
		}
	}
	
	public void e(String tag, String log, Throwable e){
		if(BaseConfig.IS_LOG_ON_SD){
			// Only the text goes to the file; the throwable reaches logcat alone.
			writeLog(tag, "E", log);
		}
		if(BaseConfig.IS_LOG_OUT){
			Log.i(tag, log, e);
		}
	}
	
	public void i(String tag, String log){
		if(BaseConfig.IS_LOG_ON_SD){
			writeLog(tag, "I", log);
		}
		if(BaseConfig.IS_LOG_OUT){
			Log.i(tag, log);
		}
	}
	
	static class LogHandler extends Handler{
		private File file = null;
		public LogHandler(Looper looper, File f){
			super(looper);
			file = f;
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(file != null){
				BufferedWriter bw = null;
				String log = msg.obj.toString();
				try {
					// Opened in append mode and closed after each line, so every message is
					// flushed to disk before the next is handled.
					bw = new BufferedWriter(new FileWriter(file, true));
					bw.write(log);
					bw.newLine();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}finally{
					FileUtil.closeQuietly(bw);
				}	
			}
		}
	}
}
