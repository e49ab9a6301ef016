/*
 * Packs a list of GPS and sensor points into a compact byte format and unpacks it again. zip_V1
 * writes a header with the version, the point count and one reference point (the last point's
 * time, longitude and latitude). It then writes 14 bytes per point, holding offsets from that
 * reference and scaled sensor values, and parse_V1 reverses this. Coordinates are stored as
 * integers in units of 0.00001 degree. Only the reference time is stored, so parse rebuilds point
 * times one second apart ending at it. Version 1 is the only one either direction handles.
 */
package com.dorvotro.drive_dna.utils;

import android.annotation.SuppressLint;

import com.dorvotro.drive_dna.bean.GpsInfo;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CEXCompress implements Compress {

    // 计算日期所需的格式
    public static String format = "yyyy-MM-dd HH:mm:ss";

    /**
     * 解析数据
     *
     * @param da 需要解析的数据
     * @return GpsInfo List 对于的经纬度
     */
    @Override
    public List<GpsInfo> parse(byte[] da) {
        List<GpsInfo> list = null;
        int version;
        if ((da == null) || (da.length == 0)) {
            return list;
        }
        ByteBuffer buff = ByteBuffer.wrap(da); // 解压数据
        version = 0xff & buff.get();
        // A first byte equal to the whole length is treated as uncompressed data and yields null,
        // as does any version other than 1.
        if (version == da.length) {
            // 无压缩的类型
            return list;
        } else {
            switch (version) {
                case 1: // 版本为 1
                    list = parse_V1(buff);
                    break;
            }
        }
        return list;
    }

    /**
     * 解析数据的版本结构
     *
     * @param buff
     * @return list
     */
    private List<GpsInfo> parse_V1(ByteBuffer buff) {
        int verSize = 1;
        int realSize = 1;
        int curSize = 12; // 当前时间， 当前经度， 当前纬度
        int offSize = 14;
        List<GpsInfo> list = new ArrayList<GpsInfo>();

        try {
            buff.rewind();
            int lenSize = buff.limit();
            buff.get(); // 版本号
            // Read as unsigned, 0–255, so lists of 127 points or more keep their count.
            int count = 0xff & buff.get();
            // Body size follows from the buffer length: zip writes 14 header bytes plus 14 per
            // point, so 3 points give 56 bytes and bodyCount (56-1-12-1)/14 = 3.
            int bodyCount = (lenSize - verSize - curSize - realSize) / offSize;
            long cur_time = buff.getInt(); // 当前时间(最后一个点的时间)
            // zip stores count as points + 1, so this steps back to the first point: for 3 points
            // ending at time T, count is 4 and cur_time becomes T-2, giving times T-2, T-1 and T.
            cur_time = cur_time - count + 2; // 当前时间(恢复)
            int cur_Longitude = buff.getInt(); // 当前经度
            int cur_latitude = buff.getInt(); // 当前纬度

            for (int i = 0; i < bodyCount; i++) {
                GpsInfo info = new GpsInfo();
                if (i < count) {
                    int long_off = buff.getShort();
                    int lat_off = buff.getShort();
                    short high = buff.getShort();
                    int direction = buff.get();
                    if (direction != 127) {
                        // Direction was stored divided by 3 with integer division, so 200 comes
                        // back as 198; 127 is the no-value marker and is left as is.
                        direction = 3 * direction; // 恢复 精准度问题
                    }
                    // Speed and meter are read unsigned (0–255), while turn and altitude stay
                    // signed shorts.
                    short speed = (short) (0xff & buff.get());
                    int meter = 0xff & buff.get();
                    int turn = buff.getShort();
                    float x = buff.get();
                    if (x != 127) {
                        // X, Y and Z were stored as value/2*100, so a stored 75 becomes 1.5; the
                        // 127 marker is kept as 127.0.
                        x = x * 2 / 100; // 恢复 精准度问题
                    }
                    float y = buff.get();
                    if (y != 127) {
                        y = y * 2 / 100; // 恢复 精准度问题
                    }
                    float z = buff.get();
                    if (z != 127) {
                        z = z * 2 / 100; // 恢复 精准度问题
                    }

                    double longitude = 32767;
                    double latitude = 32767;

                    // Both offsets at 32767 mark a point that zip rejected: its coordinates stay
                    // 32767, and its speed, meter, altitude and direction are zeroed.
                    if ((long_off == 32767) && (lat_off == 32767)) {
                        // 已经超过误差范围以外 丢弃-则这些点均为 默认值
                        speed = 0;
                        meter = 0;
                        high = 0;
                        direction = 0;
                    } else {
                        int longtemp = cur_Longitude + long_off;
                        // Reference plus offset gives 0.00001-degree units again; for example,
                        // 11634567 becomes 116.34567.
                        longitude = lonlat2Double(longtemp);
                        int lattemp = cur_latitude + lat_off;
                        latitude = lonlat2Double(lattemp);
                    }

                    String time = getTimeFormat((cur_time + i) * 1000, format);
                    // 放置到传递的数据中
                    info.setLongitude(longitude);
                    info.setLatitude(latitude);
                    info.setTime(time);
                    info.setSpeed(speed);
                    info.setMeter(meter);
                    info.setHigh(high);
                    info.setDirection(direction);// 方向
                    info.setTurn(turn); // 司机设置转动圈数
                    info.setX(x); // 方向机值 X
                    info.setY(y); // 方向机值 Y
                    info.setZ(z); // 方向机值 Z
                }
                list.add(info);
            }
        } catch (Exception ex) {
            // Running out of bytes, or any other error, returns the points parsed so far instead
            // of failing.
            return list;
        }
        return list;
    }

    @Override
    public byte[] zip(List uploadList, int version) {
        byte[] buf = null;
        switch (version) {
            case 1: // 版本为 1
                buf = zip_V1(uploadList, version);
                break;
        }
        return buf;
    }

    /**
     * version 1
     * count 1
     * cur_time 4
     * cur_Longitude 4
     * cur_latitude 4
     * long_off 2
     * lat_off 2
     * high 2
     * direction 1
     * speed 1
     * meter 1
     * turn 2 // 司机设置转动圈数
     * x 1
     * y 1
     * z 1
     */

    private byte[] zip_V1(List<GpsInfo> uploadList, int version) {
        if (uploadList != null && uploadList.size() > 0) {
            int offSize = 14; // 每个点的大小-去掉时间
            int validSize = 1;
            int realSize = 1;
            int curSize = 12; // 当前时间 经度 纬度
            // The buffer is sized for one more point than is written plus spare bytes; only the
            // written part, 14 + 14 × points, is copied out at the end.
            int buf_size = validSize + realSize + curSize
                    + (uploadList.size() + 1) * offSize + 6;
            ByteBuffer buff = ByteBuffer.allocate(buf_size);

            buff.put((byte) version); // 版本号
            // The count byte is points + 1, which parse relies on to rebuild times; as a single
            // byte it holds only the low 8 bits of that number.
            buff.put((byte) (uploadList.size() + 1)); // 存储有效点

            GpsInfo info;
            short da16; // 2个字节
            byte da8; // 1个字节
            short lonDV; // 经度偏移
            short latDV = 0; // 纬度偏移

            // 记录当前的信息

            // 先存储参考点(最后一个点)
            String time = uploadList
                    .get(uploadList.size() - 1).getTime();

            

            // Only this reference time is stored. getTimeMillis returns 0 when the time string is
            // null or does not match format, which makes this value 0.
            int cur_time = (int) (getTimeMillis(time, format) / 1000); // 到时间戳
            buff.putInt(cur_time);
            // The reference is the last point, so that point's own offsets come out as 0,0.
            int refer_lon = lonlat2Int(uploadList
                    .get(uploadList.size() - 1).getLongitude()); // 当前经度
            int refer_lat = lonlat2Int(uploadList
                    .get(uploadList.size() - 1).getLatitude()); // 当前纬度
            buff.putInt(refer_lon);
            buff.putInt(refer_lat);

            for (int i = 0; i < uploadList.size(); i++) {
                info = uploadList.get(i);

                double d = info.getLongitude();
                // A point counts as valid only when both longitude and latitude are positive.
                // Otherwise both offsets get the 32767 marker, so parse discards the point.
                if (!(d > 0 && info.getLatitude() > 0)) {
                    lonDV = 32767; // 经度 纬度 无效 设置为默认值
                    latDV = 32767;
                } else {
                    // Offsets are in units of 0.00001 degree from the reference, and a short holds
                    // up to ±32767, about ±0.33 degree. They are checked before the cast to short.
                    int lonOff = lonlat2Int(info.getLongitude()) - refer_lon;// 当前经度 - 参考点的经度

                    int latOff = lonlat2Int(info.getLatitude()) - refer_lat;// 当前纬度 - 参考点的纬度

                    if ((Math.abs(lonOff) > 32767) || (Math.abs(latOff) > 32767)) {
                        lonDV = 32767; // 偏移大于 限制 则将该点抛弃
                        latDV = 32767;
                    } else {
                        lonDV = (short) lonOff;
                        latDV = (short) latOff;
                    }
                }
                buff.putShort(lonDV);// 经度偏移
                buff.putShort(latDV); // 纬度偏移
                da16 = (short) info.getHigh(); // 海拔
                buff.putShort(da16);

                // 方向
                da8 = (byte) 127;
                if (info.getDirection() != 127) {
                    // Dividing by 3 lets 0–359 degrees fit in a signed byte (at most 119).
                    da8 = (byte) (info.getDirection() / 3);
                }
                buff.put(da8);
                // 速度 最大 255
                da8 = (byte) info.getSpeed();
                if (da8 > 255) {
                    da8 = (byte) 0xFF;
                }
                buff.put(da8);

                da8 = (byte) info.getMeter(); // 里程
                buff.put(da8);

                da16 = (short) info.getTurn(); // 司机设置转动圈数
                buff.putShort(da16);

                // 方向机 范围 -2.55 ~ 2.55 默认 127 扩大100倍
                da8 = (byte) 127;
                // Inside the range, x/2*100 fits a byte, so 2.5 gives 125; outside it, the 127
                // marker is written.
                if ((info.getX() > -2.56) && (info.getX() < 2.55)) {
                    da8 = (byte) float2Int(info.getX() / 2);
                }
                buff.put(da8);

                da8 = (byte) 127;
                if ((info.getY() > -2.56) && (info.getY() < 2.55)) {
                    da8 = (byte) float2Int(info.getY() / 2);
                }
                buff.put(da8);

                da8 = (byte) 127;
                if ((info.getZ() > -2.56) && (info.getZ() < 2.55)) {
                    da8 = (byte) float2Int(info.getZ() / 2);
                }
                buff.put(da8);
            }

            byte[] temp = new byte[buff.position()];

            buff.rewind(); // 将position 移动到初始位置
            buff.get(temp);
            // temp holds exactly the bytes written, dropping the unused tail of the allocation.
            return temp;
        } else {
            return null;
        }
    }

    /**
     * 获取指定时间戳的时间
     *
     * @param timestamp
     * @param format
     * @return String
     */
    private static String getTimeFormat(long timestamp, String format) {
        String result = null;

        if (format != null) {
            try {
                Date date = new Date(timestamp);
                // Formats in the device's default time zone, the same one getTimeMillis parses in,
                // so a round trip gives back the same string.
                SimpleDateFormat sdf = new SimpleDateFormat(format); // 计算的日期格式
                result = sdf.format(date);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    @SuppressLint("SimpleDateFormat")
	private static long getTimeMillis(String date, String format) {
        long result = 0;
        if ((format != null) && (date != null)) {
            try {

                SimpleDateFormat sdf = new SimpleDateFormat(format); // 计算的日期格式

                result = sdf.parse(date).getTime(); // 到时间戳

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    private static int getTimeDiffer(String cur, String refer) {
        long r_millis = getTimeMillis(cur, format);
        long c_millis = getTimeMillis(refer, format);

        // Seconds from refer to cur, so two times 10 seconds apart give 10; a time that fails to
        // parse counts as 0.
        return (int) ((r_millis - c_millis) / 1000);
    }

    private static int lonlat2Int(double noVal) {
        // Truncates toward zero, so 116.345678 becomes 11634567.
        return (int) (noVal * 100000);
    }

    private static double lonlat2Double(int tempVal) {
        // Divides back to degrees and rounds to six decimals to remove floating-point noise.
        return Math.round((double) tempVal / 100000 * 1000000) / 1000000.0;
    }

    private static int float2Int(float tempVal) {
        return (int) (tempVal * 100);
    }

    private static float int2Float(int intVal) {
        // Inverse of float2Int: 75 becomes 0.75.
        return (float) intVal / 100;
    }
}
