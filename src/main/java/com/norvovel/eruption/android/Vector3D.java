/*
 * Holds a three-component vector in native memory behind an int handle, with Java methods that
 * check operands for null and forward them to native calls. Operands are passed as Java objects
 * rather than as handles, while this vector's own handle comes from getNtvPointer, which fails
 * once dispose has run. Each constructor creates the native vector first and then fills it, and
 * dispose or finalize releases it once. The static length helper works on plain floats and needs
 * no native vector.
 */
package com.norvovel.eruption.android;

/**
 * 3次元ベクトルクラス
 */
public final class Vector3D {
	/*************************************************************************
	 * フィールド																*
	 *************************************************************************/

	private int ptr = 0;	//ネイティブポインタ

	/*************************************************************************
	 * コンストラクタ															*
	 *************************************************************************/

	public Vector3D(){
		super();
		int t = NtvCreate();
		// ptr is set only after the creation result has passed Object3D.throwEx.
		Object3D.throwEx(t); ptr = t;
	}
	public Vector3D(Vector3D vectorIn){
		super();
		int t = NtvCreate();
		Object3D.throwEx(t); ptr = t;
		// The null check runs after the native vector is created and ptr is set, so a failure here
		// still leaves a handle for dispose or finalize to release.
		if( vectorIn == null) Object3D.throwEx(2);
		Object3D.throwEx(NtvSet_v(t, vectorIn));
	}
	public Vector3D(float x, float y, float z){
		super();
		int t = NtvCreate();
		Object3D.throwEx(t); ptr = t;
		NtvSet(t, x, y, z);
	}

	/*************************************************************************
	 * ネイティブメソッド														*
	 *************************************************************************/

    private native     int     NtvAdd(int ptr, Object vectorIn1, Object vectorIn2 );
    private native     int     NtvCreate();
    private native     void NtvCross(int ptr, Object vectorIn);
    private native     void NtvCross2(int ptr, Object vectorIn1, Object vectorIn2 );
    private native     float NtvDistance(int ptr, Object vectorIn);
    private native     float NtvDot(int ptr, Object vectorIn);
    private native     void    NtvFinalize(int ptr);
    private native     float NtvGetX(int ptr);
    private native     float NtvGetY(int ptr);
    private native     float NtvGetZ(int ptr);
    private native     int     NtvMul(int ptr, Object vectorIn, float val);
    private native     void NtvNormalize(int ptr, Object vectorIn);
    private native     void NtvSet(int ptr, float x, float y, float z);
    private native     int     NtvSet_v(int ptr, Object vectorIn);
    private native     int         NtvSub(int ptr, Object vectorIn1, Object vectorIn2 );

	/*************************************************************************
	 * アクセサ																	*
	 *************************************************************************/

	final int getNtvPointer() {
		// Raises error 4 for a disposed vector; every instance method except dispose and finalize
		// reaches native code through this check.
		if(ptr == 0) Object3D.throwEx(4);
		return ptr;
	}

	/*************************************************************************
	 * パブリックメソッド														*
	 *************************************************************************/

	public final void add(Vector3D v1, Vector3D v2) {
		// Null operands raise error 2 before this vector's handle is read.
		if(v1 == null || v2 == null) Object3D.throwEx(2);
		NtvAdd(getNtvPointer(), v1, v2);
	}
	public final void cross(Vector3D vectorIn) {
		if(vectorIn == null) Object3D.throwEx(2);
		NtvCross(getNtvPointer(), vectorIn);
	}
	public final void cross(Vector3D vectorIn1, Vector3D vectorIn2) {
		if(vectorIn2 == null || vectorIn1 == null) Object3D.throwEx(2);
		NtvCross2(getNtvPointer(), vectorIn1, vectorIn2);
	}
	public final void dispose() {
		// ptr is zeroed after NtvFinalize so a second dispose, or finalize after dispose, does
		// nothing.
		if(ptr != 0){
			NtvFinalize(ptr);
			ptr = 0;
		}
	}
	public final float distance(Vector3D vectorIn) {
		if(vectorIn == null) Object3D.throwEx(2);
		return NtvDistance(getNtvPointer(), vectorIn);
	}
	public final float dot(Vector3D vectorIn) {
		if(vectorIn == null) Object3D.throwEx(2);
		return NtvDot(getNtvPointer(), vectorIn);
	}
	@Override protected void finalize() throws Throwable {
		try{
			dispose();			//デストラクタから呼び出す
		} finally {
			super.finalize();
		}
	}
	public final float getX() {
		return NtvGetX(getNtvPointer());
	}
	public final float getY() {
		return NtvGetY(getNtvPointer());
	}
	public final float getZ() {
		return NtvGetZ(getNtvPointer());
	}
	public final void mul(Vector3D vectorIn, float valueIn) {
		if(vectorIn == null) Object3D.throwEx(2);
		NtvMul(getNtvPointer(), vectorIn, valueIn);
	}
	public final void normalize(Vector3D vectorIn ) {
		if(vectorIn == null) Object3D.throwEx(2);
		NtvNormalize(getNtvPointer(), vectorIn);
	}
	public final void set(float x, float y, float z) {
		NtvSet(getNtvPointer(), x, y, z);
	}
	public final void set(Vector3D vectorIn ) {
		if(vectorIn == null) Object3D.throwEx(2);
		// Copies the other vector's components through native code, and the native result code
		// goes to throwEx.
		Object3D.throwEx(NtvSet_v(getNtvPointer(), vectorIn));
	}
	public final void sub(Vector3D v1, Vector3D v2 ) {
		if(v1 == null || v2 == null) Object3D.throwEx(2);
		NtvSub(getNtvPointer(), v1, v2);
	}

	/*************************************************************************
	 * 静的メソッド																*
	 *************************************************************************/

	public final static float length(float x, float y, float z){
		// Computed without a native vector: for (3, 4, 0) the sum of squares is 25 and Util3D.sqrt
		// returns 5.
		return Util3D.sqrt(x * x + y * y + z * z);
	}
}
