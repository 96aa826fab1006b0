// Stand-in for the maker's native GPS extractor com.jni.gps.GPSAnalysis (native code that cannot
// run on the JVM; not the real library): it analyses nothing and writes no file, so
// LuGPSInfoModel.gpsModelWithFilePath returns null unless a <video>.txt already exists.
package com.jni.gps;

public class GPSAnalysis {

    /**
     * Would write the GPS track of the video at videoPath (container: 0 mov, 1 mp4, 2 ts) to
     * gpsPath. Returns -1: nothing was extracted.
     */
    public int StartVideoAnalysis(byte[] videoPath, byte[] gpsPath, int type) {
        return -1;
    }
}
