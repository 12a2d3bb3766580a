/*
 * Wraps a native uniform description behind an int handle: the constructor creates it, the setters
 * forward a name, type, count and value arrays to native calls, and dispose or finalization frees
 * it. Setters read the handle through getNtvPointer, so calls after dispose fail before native
 * code runs, and each native result code goes to Object3D.throwEx.
 */
package com.norvovel.eruption.android;

import com.valvirio.dqxtools_core.ActivityBasea;

final class UniformDescribe {
	/**
	 * Native handle; 0 means released or never stored.
	 */
	private int ptr = 0;

	public UniformDescribe() {
		super();
		int t = NtvCreate();
		Object3D.throwEx(t);
		// Stored only after Object3D.throwEx returns, so if creation fails ptr stays 0 and dispose
		// frees nothing.
		ptr = t; 
	}
	public final void dispose() {
		// Zeroing ptr after NtvFinalize lets both dispose and finalize run while the native object
		// is freed only once.
		if(ptr != 0){
			NtvFinalize(ptr);
			ptr = 0;
		}
	}
	@Override protected void finalize() throws Throwable {
		try{
			dispose();			//デストラクタから呼び出す
		} finally {
			super.finalize();
		}
	}
	final int getNtvPointer() {
		// Raises error 4 rather than give native code a 0 handle.
		if(ptr == 0) Object3D.throwEx(4);
		return ptr;
	}
	public final void setName(String strName) {
		Object3D.throwEx(NtvSetName(getNtvPointer(), strName));
	}
	public final void setType(int type) {
		Object3D.throwEx(NtvSetType(getNtvPointer(), type));
	}
	public final void setVarFloat(float[] floatVar) {
		Object3D.throwEx(NtvSetVarFloat(getNtvPointer(), floatVar));
	}
	public final void setVarInt(int[] intVar) {
		Object3D.throwEx(NtvSetVarInt(getNtvPointer(), intVar));
	}
	public final void setVarNum(int n) {
		Object3D.throwEx(NtvSetVarNum(getNtvPointer(), n));
	}
	public final void setVarSampler2D(Texture[] var) {
		// Maps textures to native handles by position: a null entry becomes 0 and a null array is
		// sent as null, so [a, null] goes out as [a's handle, 0].
		int[] sendData = null;
		if(var != null) {
			int n = var.length;
			sendData = new int[n];
			for(int i=0; i<n; i++) {
				if(var[i] != null) sendData[i] = var[i].getNtvPointer();
				else sendData[i] = 0;
			}
		}
		Object3D.throwEx(NtvSetVarSampler2D(getNtvPointer(), sendData));
	}
	public final void setVarSamplerCube(CubeTexture[] var) {
		int[] sendData = null;
		if(var != null) {
			int n = var.length;
			sendData = new int[n];
			for(int i=0; i<n; i++) {
				if(var[i] != null) sendData[i] = var[i].getNtvPointer();
				else sendData[i] = 0;
			}
		}
		Object3D.throwEx(NtvSetVarSamplerCube(getNtvPointer(), sendData));
	}
	public final void setVarTransform(Transform[] var) {
		int[] sendData = null;
		if(var != null) {
			int n = var.length;
			sendData = new int[n];
			for(int i=0; i<n; i++) {
				if(var[i] != null) sendData[i] = var[i].getNtvPointer();
				else sendData[i] = 0;
			}
		}
		Object3D.throwEx(NtvSetVarTransform(getNtvPointer(), sendData));
	}
	public final void setVarTransform(float[][] var) {
		for(float[] vecIn : var){
			// All rows are checked before the native call, so a row whose length is not
			// ActivityBasea.J is reported as error 1 before anything is sent.
			if(vecIn.length != ActivityBasea.J){
				Object3D.throwEx(1);
			}
		}
		Object3D.throwEx(NtvSetVarTransform_m4x4(getNtvPointer(), var));
	}
	public final void setVarVec4(float[][] var) {
		for(float[] vecIn : var){
			if(vecIn.length != 4){
				Object3D.throwEx(1);
			}
		}
		Object3D.throwEx(NtvSetVarVec4(getNtvPointer(), var));
	}
	
	//C++メソッドの呼び出し
	private native int     NtvCreate();
    private native void    NtvFinalize(int ptr);
    private native int     NtvSetName(int ptr, String strName);
    private native int     NtvSetType(int ptr, int type);
    private native int     NtvSetVarFloat(int ptr, float[] floatVar);
    private native int     NtvSetVarInt(int ptr, int[] intVar);
    private native int     NtvSetVarNum(int ptr, int n);
    private native int     NtvSetVarSampler2D(int ptr, int[] pTex);
    private native int     NtvSetVarSamplerCube(int ptr, int[] pTex);
    private native int     NtvSetVarTransform(int ptr, int[] pTrans);
    private native int     NtvSetVarTransform_m4x4(int ptr, Object[] floatVar);
    private native int     NtvSetVarVec4(int ptr, Object[] floatVar);
}
