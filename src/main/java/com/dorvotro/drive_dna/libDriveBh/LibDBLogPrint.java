/*
 * Debug logging that does nothing unless openWriteLog is set to true. When it is, printLogToFile
 * writes the message to logcat at error level and, if external storage is mounted, appends it with
 * a timestamp to a file named after the current day.
 */
package com.dorvotro.drive_dna.libDriveBh;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *调试日志
 */
public class LibDBLogPrint {

	// 启用记录log
	@SuppressLint("SimpleDateFormat")
	public static boolean openWriteLog = false;



	/**
	 * 将调式信息输出到log原文件保存
	 */
	public static void printLogToFile(String msg) {
		if (openWriteLog) {
			Log.e("LibDBLogPrint",msg);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			// Gives one file per day, named LibLog_ followed by the yyyy-MM-dd date.
			String fileName = "LibLog_" + date + ".log";

			// Without mounted external storage the message goes only to logcat.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				File logFile = new File(sdcardDir, fileName);
				if (!logFile.exists()) {
					try {
						logFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				SimpleDateFormat formatterTime = null;
				BufferedWriter bw = null;
				try {
					formatterTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					Date curDateTime = new Date(System.currentTimeMillis());
					String dateTime = formatterTime.format(curDateTime);

					// The second argument opens the file in append mode, so each call adds one
					// line: the time, a colon and three spaces, then the message.
					bw = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(logFile, true)));
					bw.write(dateTime + ":   " + msg);
					bw.newLine();
					bw.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bw != null)
						try {
							bw.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
				}
			}
		}
	}
}
