/*
 * Static float math and library version queries, each a direct call into a native function with
 * its argument and result passed through unchanged; nothing is checked on the Java side.
 */
package com.norvovel.eruption.android;

/**
 * 3D用ユーティリティ
 */
public final class Util3D {

	//C++メソッドの呼び出し
    private native static float NtvAcos(float val);
    private native static float    NtvAsin(float val);
    private native static float    NtvAtan(float val);
    private native static float    NtvAtan2(float y, float x);
    private native static float    NtvCos(float val);
    private native static int    NtvGetBuildNo();
    private native static int    NtvGetVersion();
    private native static float    NtvSin(float val);
    private native static float    NtvSqrt(float value);


	/**
	 * 静的メソッド
	 */
	public final static float acos(float val) {
		return NtvAcos(val);
	}
	public final static float asin(float val) {
		return NtvAsin(val);
	}
    public final static float atan(float val) {
		return NtvAtan(val);
	}
    /**
     * Arguments go to native code in y, x order, the same order as the parameters.
     */
    public final static float atan2(float y, float x){
		return NtvAtan2(y, x);
	}
    public final static float cos(float val) {
		return NtvCos(val);
	}
    /**
     * The build number and the version both come straight from the native library as plain ints.
     */
    public final static int getBuildNo() {
		return NtvGetBuildNo();
	}
    public final static int getVersion() {
		return NtvGetVersion();
	}
    public final static float sin(float val) {
		return NtvSin(val);
	}
    public final static float sqrt(float val) {
		return NtvSqrt(val);
	}
}
