/*
 * Gives every subclass a log tag that defaults to its class name.
 */
package com.cytavex.roadcontrol.DataCenter;

/**
 * Used for debug
 */
public class LuBasicObject {
    public String TAG = "";


    public LuBasicObject() {
        // getClass is resolved at runtime, so a subclass gets its own fully qualified name.
        TAG = this.getClass().getName();
    }
}
