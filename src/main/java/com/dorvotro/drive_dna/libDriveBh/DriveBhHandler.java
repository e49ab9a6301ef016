/*
 * Static registry of listeners for driving-behaviour events: addNotifyDriveBhListener builds the
 * list on first use and appends to it, and driveBhEvent calls every registered listener in the
 * order added, passing the event code and both data objects unchanged.
 */
package com.dorvotro.drive_dna.libDriveBh;

import java.util.LinkedList;

/**
 *驾控行为结果回调
 *提供给开发者使用的方法
 *具体每种行为代表的结果以接口为准
 */
public class DriveBhHandler {

	public interface INotifyDriveBhListener {
		public void onDriveBhHappened(int eventType,
				GPSData driveBhEventResulte,SensorData SensorData_max_value);
	}
	
	private static LinkedList<INotifyDriveBhListener> mListenerList = null;
	
	public static void driveBhEvent(int eventType,GPSData driveBhEventResulte,SensorData SensorData_max_value) {
		// Event codes of 0 or below, or no listener ever added, produce no calls.
		if (eventType > 0 && mListenerList != null) {
				for (int i = 0; i < mListenerList.size(); i++) {
					LibDBLogPrint.printLogToFile("调用底层库回调 方法  记录");
					mListenerList.get(i).onDriveBhHappened(eventType,driveBhEventResulte,SensorData_max_value);
				}
			}
	}
	
	
	public static boolean addNotifyDriveBhListener(INotifyDriveBhListener listener) {
		if (mListenerList == null) {
			mListenerList = new LinkedList<INotifyDriveBhListener>();
		}
		LibDBLogPrint.printLogToFile("注册底层库回调 方法  记录");
		// Duplicates are kept, so a listener added twice is called twice, and remove drops only
		// the first match.
		return mListenerList.add(listener);
	}
	
	public static boolean removeNotifyDriveBhListener(INotifyDriveBhListener listener) {
		if (mListenerList != null) {
			LibDBLogPrint.printLogToFile("注销底层库回调 方法  记录");
			return mListenerList.remove(listener);
		}
		return false;		
	}

}
