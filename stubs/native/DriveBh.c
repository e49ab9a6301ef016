/*
 * Stand-in for the drive-DNA SDK's driving-behaviour library DriveBh, which ships only as an
 * Android binary. It implements the natives that DriveBh's called methods reach:
 *   init / uninit, the parameters, linear acceleration (hard acceleration 5, hard deceleration 4,
 *   hard turn 6: one of a kind per 3 s of sample time), fixes (trip distance in km, overspeed 7
 *   above 120 km/h, once per stretch) and the distance.
 * Each event calls DriveBhHandler.driveBhEvent(type, newest GPSData given, null).
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define HARD_ACCEL_MS2 3.0f
#define EVENT_GAP_MS 3000
#define OVERSPEED_KMH 120.0f
#define EARTH_RADIUS_KM 6371.0088

enum { EV_DEC = 4, EV_ACC = 5, EV_TURN = 6, EV_OVERSPEED = 7 };

static double distanceKm;
static jobject lastGps; /* global ref to the newest GPSData */
static double lastLon, lastLat;
static int haveLast;
static int overspeeding;
static long lastEventTime[8];
static int haveEvent[8];

static void reset(JNIEnv *env) {
    distanceKm = 0;
    if (lastGps != NULL) {
        (*env)->DeleteGlobalRef(env, lastGps);
        lastGps = NULL;
    }
    haveLast = 0;
    overspeeding = 0;
    memset(haveEvent, 0, sizeof haveEvent);
}

static void fireEvent(JNIEnv *env, int type) {
    jclass handler = (*env)->FindClass(env, "com/dorvotro/drive_dna/libDriveBh/DriveBhHandler");
    jmethodID event = (*env)->GetStaticMethodID(env, handler, "driveBhEvent",
            "(ILcom/dorvotro/drive_dna/libDriveBh/GPSData;Lcom/dorvotro/drive_dna/libDriveBh/SensorData;)V");
    (*env)->CallStaticVoidMethod(env, handler, event, type, lastGps, NULL);
}

/* An event of a kind is raised at most once per EVENT_GAP_MS of sample time. */
static void sampleEvent(JNIEnv *env, int type, long time) {
    if (haveEvent[type] && time - lastEventTime[type] < EVENT_GAP_MS) {
        return;
    }
    haveEvent[type] = 1;
    lastEventTime[type] = time;
    fireEvent(env, type);
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeInitDriveBhLib(JNIEnv *env, jclass cls, jbyteArray sensors) {
    reset(env);
    if (sensors == NULL || (*env)->GetArrayLength(env, sensors) < 11) {
        return 1;
    }
    jbyte slots[11];
    (*env)->GetByteArrayRegion(env, sensors, 0, 11, slots);
    return (slots[1] || slots[10]) ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeGetDriveBhParameter(JNIEnv *env, jclass cls, jobject parameter) {
    jclass type = (*env)->GetObjectClass(env, parameter);
    jbyteArray rates = (*env)->NewByteArray(env, 16);
    jbyte level = 1;
    (*env)->SetByteArrayRegion(env, rates, 1, 1, &level);
    (*env)->SetObjectField(env, parameter, (*env)->GetFieldID(env, type, "sensorRateArray", "[B"), rates);
    (*env)->SetIntField(env, parameter, (*env)->GetFieldID(env, type, "intervalForHandler", "I"), 1000);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeAccDataHandler(JNIEnv *env, jclass cls, jobjectArray samples) {
    if (samples == NULL) {
        return 1;
    }
    jclass type = (*env)->FindClass(env, "com/dorvotro/drive_dna/libDriveBh/MotionData");
    jfieldID mx = (*env)->GetFieldID(env, type, "mx", "F");
    jfieldID my = (*env)->GetFieldID(env, type, "my", "F");
    jfieldID time = (*env)->GetFieldID(env, type, "time", "I");
    jsize n = (*env)->GetArrayLength(env, samples);
    for (jsize i = 0; i < n; i++) {
        jobject sample = (*env)->GetObjectArrayElement(env, samples, i);
        if (sample == NULL) {
            continue;
        }
        float x = (*env)->GetFloatField(env, sample, mx);
        float y = (*env)->GetFloatField(env, sample, my);
        long t = (*env)->GetIntField(env, sample, time);
        if (y >= HARD_ACCEL_MS2) {
            sampleEvent(env, EV_ACC, t);
        } else if (y <= -HARD_ACCEL_MS2) {
            sampleEvent(env, EV_DEC, t);
        }
        if (fabsf(x) >= HARD_ACCEL_MS2) {
            sampleEvent(env, EV_TURN, t);
        }
        (*env)->DeleteLocalRef(env, sample);
    }
    return 0;
}

static double greatCircleKm(double lat1, double lon1, double lat2, double lon2) {
    double dLat = (lat2 - lat1) * M_PI / 180, dLon = (lon2 - lon1) * M_PI / 180;
    double h = sin(dLat / 2) * sin(dLat / 2)
            + cos(lat1 * M_PI / 180) * cos(lat2 * M_PI / 180) * sin(dLon / 2) * sin(dLon / 2);
    return 2 * EARTH_RADIUS_KM * asin(sqrt(h));
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeGpsDataHandler(JNIEnv *env, jclass cls, jobjectArray fixes) {
    if (fixes == NULL) {
        return 1;
    }
    jclass type = (*env)->FindClass(env, "com/dorvotro/drive_dna/libDriveBh/GPSData");
    jfieldID lonField = (*env)->GetFieldID(env, type, "longitude", "D");
    jfieldID latField = (*env)->GetFieldID(env, type, "latitude", "D");
    jfieldID speedField = (*env)->GetFieldID(env, type, "speed", "F");
    jsize n = (*env)->GetArrayLength(env, fixes);
    for (jsize i = 0; i < n; i++) {
        jobject fix = (*env)->GetObjectArrayElement(env, fixes, i);
        if (fix == NULL) {
            continue;
        }
        double lon = (*env)->GetDoubleField(env, fix, lonField);
        double lat = (*env)->GetDoubleField(env, fix, latField);
        if (haveLast) {
            distanceKm += greatCircleKm(lastLat, lastLon, lat, lon);
        }
        lastLon = lon;
        lastLat = lat;
        haveLast = 1;
        if (lastGps != NULL) {
            (*env)->DeleteGlobalRef(env, lastGps);
        }
        lastGps = (*env)->NewGlobalRef(env, fix);
        if ((*env)->GetFloatField(env, fix, speedField) > OVERSPEED_KMH) {
            if (!overspeeding) {
                overspeeding = 1;
                fireEvent(env, EV_OVERSPEED);
            }
        } else {
            overspeeding = 0;
        }
        (*env)->DeleteLocalRef(env, fix);
    }
    return 0;
}

JNIEXPORT jdouble JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeGetDistance(JNIEnv *env, jclass cls) {
    return distanceKm;
}

JNIEXPORT jint JNICALL Java_com_dorvotro_drive_1dna_libDriveBh_DriveBh_NativeUninitDriveBhLib(JNIEnv *env, jclass cls) {
    reset(env);
    return 0;
}
