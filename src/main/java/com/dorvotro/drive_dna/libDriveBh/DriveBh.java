/*
 * Thin Java front to the native DriveBh library: each public static method passes its argument
 * unchanged to a private native method of the same shape and returns that method's result. That
 * result is an int for every call except getDistance, which returns a double. The library is
 * loaded in the static initializer, so the first use of any member of the class loads it. The int
 * constants name codes grouped by the comments above them, and values repeat across groups: 1 is
 * both SENSOR_OPEN and FASTER_THEN_DEFINE, so a code only has meaning within its group.
 */
package com.dorvotro.drive_dna.libDriveBh;

/**
 *驾驶行为识别算法调用类
 *包含初始化驾驶行为库和获取驾驶行为库，也可用于输送加速度和位置信息
 */
public class DriveBh {
	// sensor_status
	public static final int SENSOR_CLOSE = 0;
	public static final int SENSOR_OPEN = 1;
	// speed change type
	public static final int FASTER_THEN_DEFINE = 1;
	public static final int EQUIVALENT_TO_DEFINE = 0;
	public static final int SLOWER_THEN_DEFINE = 2;

	public static final int HARDACCL = 5;
	public static final int HARDTURN = 6;
	public static final int HARDBRAK = 9;
	public static final int SNAP = 9999;
	// available_sensor
	public static final int SENSOR_NONEXISTENCE = 0;
	public static final int SENSOR_EXIST = 1;
	// smf_status
	public static final int SENSOR_SLOW = 0;
	// state
	public static final int FATIGUEDRIVING = 4;
	public static final int OVERSPEED = 7;

	public static final int RESULT_SUCCEED = 0;
	public static final int RESULT_ERROR = 1;

	public static final int SENSOR_NORMAL = 1;
	public static final int SENSOR_FASTER = 2;
	public static final int SENSOR_FASTEST = 3;

	static {
		// Runs once, when the class is initialized; if the library cannot be found,
		// UnsatisfiedLinkError is thrown and the class cannot be used afterwards.
		System.loadLibrary("DriveBh");
	}

	public static int initDriveBhLib(byte available_sensor[])
	{
		return NativeInitDriveBhLib(available_sensor);
	}
	public static int getDriveBhParameter(DriveBhlibParameter parmeter) {
		return NativeGetDriveBhParameter(parmeter);
	}
	public static int accDataHandler(MotionData[] acc_sensor) {
		return NativeAccDataHandler(acc_sensor);
	}
	public static int gyroDataHandler(MotionData[] data_sensor) {
		return NativeGyroDataHandler(data_sensor);
	}
	public static int gravityDataHandler(MotionData[] data_sensor) {
		return NativeGravityDataHandler(data_sensor);
	}
	public static int orientationDataHandler(MotionData[] vehicleHeading)
	{
		return NativeOrientationDataHandler(vehicleHeading);
	}
	public static int gpsDataHandler(GPSData[] data_gps) {
		return NativeGpsDataHandler(data_gps);
	}
	public static int autoDrDataHandler(GPSSensorData[] data_autoDr) {
		return NativeAutoDrDataHandler(data_autoDr);
	}
	public static int clearAutoDrData() {
		return NativeClearAutoDrData();
	}
	/**
	 * The one call that returns a double instead of an int code.
	 */
	public static double getDistance() {
		return NativeGetDistance();
	}
	public static int uninitDriveBhLib() {
		return NativeUninitDriveBhLib();
	}

	/**
	 * JNI binds each native method by package, class and method name, so renaming any of them, or
	 * moving the class, breaks the link to the library.
	 */
	private native static int NativeGetDriveBhParameter(
			DriveBhlibParameter parmeter);

	private native static int NativeInitDriveBhLib(byte[] available_sensor);

	private native static int NativeAccDataHandler(MotionData[] acc_sensor);

	private native static int NativeGyroDataHandler(MotionData[] data_sensor);

	private native static int NativeGravityDataHandler(MotionData[] data_sensor);

	private native static int NativeOrientationDataHandler(
			MotionData[] vehicleHeading);

	private native static int NativeGpsDataHandler(GPSData[] data_gps);

	private native static int NativeAutoDrDataHandler(
			GPSSensorData[] data_autoDr);

	private native static int NativeClearAutoDrData();

	private native static double NativeGetDistance();

	private native static int NativeUninitDriveBhLib();

}
