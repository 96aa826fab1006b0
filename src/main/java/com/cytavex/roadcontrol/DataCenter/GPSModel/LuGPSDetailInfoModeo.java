package com.cytavex.roadcontrol.DataCenter.GPSModel;

import com.cytavex.roadcontrol.DataCenter.LuBasicObject;

public class LuGPSDetailInfoModeo extends LuBasicObject {
    String datetime;            //  时间
    double coordinateLat;         // 百度坐标
    double coordinateLng;         // 百度坐标
    double googleCoordinateLat;   // 谷歌坐标
    double googleCoordinateLng;   // 谷歌坐标
    double altitude;            // 高度
    char nsState;               // 北南 半球数据
    char weState;               // 东西 半球数据
    /**
     * Speed from the device is in knots; km/h and mph are derived from it when the line is parsed.
     */
    double speed;               // 速度   节 knot， 1knot ＝ 1.852km/h
    double speed_kmh;
    double speed_mph;
    double angle;               // 航向角

    double xValue;              // X轴
    double yValue;              // Y轴
    double zValue;              // Z轴
}
