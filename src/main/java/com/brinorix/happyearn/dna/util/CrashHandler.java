/*
 * Process-wide crash logger. init installs the singleton as the default uncaught-exception handler
 * and remembers the handler it replaced. On a crash, uncaughtException writes a report file
 * holding the time, app version, device, Android release, thread name and stack trace, then hands
 * the same exception on to the earlier handler. init must run before any crash that is to be
 * logged, since it supplies the directory and context that writeLog uses.
 */
package com.brinorix.happyearn.dna.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常时把崩溃信息写入 dir/crash-时间.log，再交给之前的处理器
 */
@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mDir;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(String dir, Context context) {
		mDir = dir;
		mContext = context;
		// 已经是默认处理器时不再记下自己，否则会循环调用
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failed write is only printed, so the earlier handler still gets the exception.
		try {
			writeLog(thread, ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void writeLog(Thread thread, Throwable ex) throws Exception {
		Date now = new Date();
		File dir = new File(mDir);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot make " + mDir);
		}
		// The name is precise to the second, and FileWriter opens in append mode, so two crashes
		// within the same second share one file.
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(now) + ".log");
		PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		PrintWriter out = new PrintWriter(new FileWriter(file, true));
		try {
			out.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			out.println("app: " + mContext.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")");
			out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
			out.println("android: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
		} finally {
			out.close();
		}
	}
}
