/*
 * Parses GPS track text that the native GPSAnalysis library extracts from a video into a list of
 * points. Each point is converted from degree-minute text into signed decimal degrees, which are
 * the "google" values. The decimal degrees are then converted in two stages into the "baidu"
 * values. gpsModelWithFilePath is the entry point: it finds or creates the sidecar .txt file and
 * feeds each of its lines to addCoordString. baiduJson and googleJson serialise the accumulated
 * coordList into coordinate-array text. Each builds its text once and keeps it in a field.
 */
package com.cytavex.roadcontrol.DataCenter.GPSModel;

import com.jni.gps.GPSAnalysis;
import com.cytavex.roadcontrol.DataCenter.LuBasicObject;
import com.cytavex.roadcontrol.Tools.LuFileManager;
import com.cytavex.roadcontrol.Tools.LuLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LuGPSInfoModel extends LuBasicObject {
    private String mBaiduJson = null;
    private String mGoogleJson = null;
    private String mOpenstreetJson = null;

    private int mCurCoordIndex = 0;

    public List<LuGPSDetailInfoModeo> coordList = new ArrayList<>();

    public LuGPSInfoModel() {
    }

    /**
     * Ignores null or empty input and any line not starting with A or V. Parse errors are not
     * caught here: Double.valueOf throws NumberFormatException, and an empty hemisphere field
     * throws from charAt, so callers must catch RuntimeException.
     */
    public void addCoordString(String coordStr) {
        if (coordStr == null || coordStr.isEmpty()) {
            return;
        }
        String tmp = coordStr.substring(0, 1);
        if (!tmp.equals("A") && !tmp.equals("V")) {
            return;
        }
        // Needs at least ten comma fields: status letter plus datetime, lat, N/S, lng, E/W, speed,
        // angle, then x, y and z. Any fields beyond the tenth are ignored.
        final String[] segs = coordStr.split(",");
        if (segs.length < 10) {
            return;
        }

        LuGPSDetailInfoModeo point = new LuGPSDetailInfoModeo();
        // Drops the leading A/V letter, so the rest of the first field is the datetime.
        point.datetime = segs[0].substring(1);
        final String lat = segs[1];
        final String ns = segs[2];
        point.nsState = ns.charAt(0);
        final String lng = segs[3];
        final String we = segs[4];
        point.weState = we.charAt(0);
        point.speed = Double.valueOf(segs[5]);
        point.angle = Double.valueOf(segs[6]);
        point.xValue = Double.valueOf(segs[7]);
        point.yValue = Double.valueOf(segs[8]);
        point.zValue = Double.valueOf(segs[9]);

        double latValue = Double.valueOf(lat);
        double lngValue = Double.valueOf(lng);

        // Dividing by 100 moves the degrees in front of the decimal point. The degrees are then
        // read back as the integer part of the decimal string.
        latValue = latValue / 100;
        lngValue = lngValue / 100;

        String latStr = Double.valueOf(latValue).toString();
        String lngStr = Double.valueOf(lngValue).toString();
        // 小数点位置
        int index1 = latStr.indexOf(".");
        int index2 = lngStr.indexOf(".");

        // 度
        double latDegrees = 0;
        // If the string has no decimal point, the degrees stay 0 and the whole value is treated as
        // minutes.
        if (index1 > 0) {
            String str = latStr.substring(0, index1);
            latDegrees = Integer.valueOf(str);

        }
        // 分
        double latMinutes = ((latValue - latDegrees) * 100);

        // 经度
        double lngDegrees = 0;
        if (index2 > 0) {
            String str = lngStr.substring(0, index2);
            lngDegrees = Integer.valueOf(str);
        }
        double lngMinutes = ((lngValue - lngDegrees) * 100);

        // Minutes keep their fraction and become degrees over 60. Example: 4807.038 gives
        // 48.07038, so latDegrees = 48, latMinutes = 7.038, result 48 + 7.038/60 = 48.1173.
        point.googleCoordinateLng = lngDegrees + (lngMinutes) / 60;
        point.googleCoordinateLat = latDegrees + (latMinutes) / 60;

        // The sign is applied only after conversion, and only for the exact strings "S" and "W".
        // Any other hemisphere text leaves the value positive.
        if (ns.equals("S")) {
            point.googleCoordinateLat = -point.googleCoordinateLat;
        }
        if (we.equals("W")) {
            point.googleCoordinateLng = -point.googleCoordinateLng;
        }

        // One-element arrays serve as out parameters for the two static converters.
        double []gcjCoordLat = new double[1];
        double []gcjCoordLng = new double[1];
        double []baidu_coord_latitude = new double[1];
        double []baidu_coord_longitude = new double[1];
        // Every point goes through both stages, with no region check. The second stage's output
        // becomes coordinateLat/Lng, which baiduJson emits.
        convert_wgs84_to_gcj02(point.googleCoordinateLat, point.googleCoordinateLng, gcjCoordLat, gcjCoordLng);
        convert_gcj02_to_bd09(gcjCoordLat[0], gcjCoordLng[0], baidu_coord_latitude, baidu_coord_longitude);

        point.coordinateLng = baidu_coord_longitude[0];
        point.coordinateLat = baidu_coord_latitude[0];
        point.speed_kmh = LuGPSInfoModel.kmhFromKnot(point.speed);
        point.speed_mph = LuGPSInfoModel.mphFromKnot(point.speed);
        coordList.add(point);
    }

    private static final double pi = 3.14159265358979324;

    //
    // Krasovsky 1940
    //
    // a = 6378245.0, 1/f = 298.3
    // b = a * (1 - f)
    // ee = (a^2 - b^2) / a^2;
    private static final double semiMajorAxis = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    private static final double x_PI = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * Returns a latitude shift built from a polynomial plus sine terms. x is longitude minus 105
     * and y is latitude minus 35, as passed by convert_wgs84_to_gcj02.
     */
    static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Mirrors transformLat for the longitude shift, using the same offset inputs.
     */
    static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Turns the shifts into degrees by dividing by the ellipsoid radii at this latitude. Latitude
     * uses the meridian radius a(1-ee)/(1-ee·sin²)^1.5. Longitude uses a/sqrt(1-ee·sin²)·cos(lat).
     * The shifts are then added to the input.
     */
    public static void convert_wgs84_to_gcj02(double lat, double lng, double []g_lat, double []g_lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLon = transformLon(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);

        g_lat[0] = lat + dLat;
        g_lng[0] = lng + dLon;
    }

    /**
     * Treats (lng, lat) as polar radius z and angle theta, each perturbed slightly. It converts
     * them back to Cartesian form and adds fixed offsets.
     */
    public static void convert_gcj02_to_bd09(double gg_lat, double gg_lon, double []bd_lat, double []bd_lon) {
        double z = Math.sqrt(gg_lon * gg_lon + gg_lat * gg_lat) + 0.00002 * Math.sin(gg_lat * x_PI);
        double theta = Math.atan2(gg_lat, gg_lon) + 0.000003 * Math.cos(gg_lon * x_PI);
        bd_lon[0] = z * Math.cos(theta) + 0.0065;
        bd_lat[0] = z * Math.sin(theta) + 0.006;
    }

    public static final double g_meter_per_miles = 1069.344;
    public static final double g_meter_per_km = 1000.0;
    /**
     * Distances are currently expressed in kilometres.
     */
    public static final double g_current_distance_unit = g_meter_per_km;

    /**
     * Example: 10 knots gives 18.52 km/h. knoteFromKmh is the exact inverse.
     */
    public static double kmhFromKnot(double knot) {
        return knot * 1.852;
    }

    public static double knoteFromKmh(double kmh) {
        return kmh / 1.852;
    }

    public static double knoteFromMPH(double mph) {
        return mph / 1.150779;
    }

    /**
     * Uses 1.150779 mph per knot, so 10 knots gives about 11.51 mph. knoteFromMPH divides by the
     * same factor.
     */
    public static double mphFromKnot(double knote) {
        return knote * 1.150779;
    }

    /**
     * Built once and cached in mBaiduJson, so points added after the first call never appear.
     * Points with a zero latitude or longitude are left out. Locale.ENGLISH keeps the decimal
     * point regardless of device locale. Example: lng 113.5, lat 22.25 gives
     * {lng:113.500000,lat:22.250000}.
     */
    public String baiduJson() {
        if (mBaiduJson == null) {
            StringBuffer jsonStr = new StringBuffer();
            jsonStr.append("[");
            for (int i = 0 ; i < coordList.size(); i++) {
                final LuGPSDetailInfoModeo point = coordList.get(i);
                if (point.coordinateLat != 0 && point.coordinateLng != 0) {
                    jsonStr.append(String.format(Locale.ENGLISH, "{lng:%.6f,lat:%.6f}", point.coordinateLng, point.coordinateLat));
                    if (i < coordList.size() - 1) {
                        jsonStr.append(",");
                    }
                }
            }
            jsonStr.append("]");
            mBaiduJson = jsonStr.toString();
        }
        return mBaiduJson;
    }

    /**
     * Same scheme as baiduJson, but over the signed decimal-degree values, with its own cache in
     * mGoogleJson.
     */
    public String googleJson() {
        if (mGoogleJson == null) {
            StringBuffer jsonStr = new StringBuffer();
            jsonStr.append("[");
            for (int i = 0 ; i < coordList.size(); i++) {
                final LuGPSDetailInfoModeo point = coordList.get(i);
                if (point.googleCoordinateLat != 0 && point.googleCoordinateLng != 0) {
                    jsonStr.append(String.format(Locale.ENGLISH, "{lng:%.6f,lat:%.6f}", point.googleCoordinateLng, point.googleCoordinateLat));
                    if (i < coordList.size() - 1) {
                        jsonStr.append(",");
                    }
                }
            }
            jsonStr.append("]");
            mGoogleJson = jsonStr.toString();
        }
        return mGoogleJson;
    }

    public String openStreetJson() {
        return googleJson();
    }

    /**
     * The track path swaps the extension for .txt, so "/d/clip.MP4" gives "/d/clip.txt". A path
     * with no dot throws from substring. If the track file is missing or empty, it is deleted and
     * regenerated by the native analysis. The mode passed depends on the extension: 1 for mp4, 0
     * for mov, 2 for ts. Other extensions get no analysis.
     */
    public static LuGPSInfoModel gpsModelWithFilePath(String filePath) {
        String gpsPath = filePath.substring(0, filePath.lastIndexOf(".")) + ".txt";
        File file = new File(gpsPath);

        if (!file.exists() || file.length() == 0) {
            LuFileManager.deleteFile(gpsPath);
            byte[] filePathBytes = filePath.getBytes();
            byte[] gpsPathBytes = gpsPath.getBytes();
            if (filePath.endsWith(".mp4") || filePath.endsWith(".MP4")) {
                new GPSAnalysis().StartVideoAnalysis(filePathBytes, gpsPathBytes, 1);
            } else if (filePath.endsWith(".mov") || filePath.endsWith(".MOV")) {
                new GPSAnalysis().StartVideoAnalysis(filePathBytes, gpsPathBytes, 0);
            } else if (filePath.endsWith(".ts") || filePath.endsWith(".TS")) {
                new GPSAnalysis().StartVideoAnalysis(filePathBytes, gpsPathBytes, 2);
            }
        }
        // Re-checks on disk after analysis. Returns null when there is still no usable track.
        if (!file.exists() || file.length() == 0) {
            return null;
        }

        LuGPSInfoModel gpsModel = new LuGPSInfoModel();

        BufferedReader br = null;
        try {
            String line;
            br = new BufferedReader(new FileReader(file));
            line = br.readLine();
            // Lines that fail addCoordString's filters add no point and raise no error.
            while (line != null) {
                LuLog.d("LuGPSInfoModel", "GPS info: " + line);
                try {
                    gpsModel.addCoordString(line);
                } catch (RuntimeException e) {
                    // A malformed line is skipped; the lines after it are still read.
                    e.printStackTrace();
                }
                line = br.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return gpsModel;
    }


}
