/*
 * Wraps a native shader program info object whose log string and status code are read from native
 * without any error check.
 */
package com.norvovel.eruption.android;

final class ShaderProgramInfo extends Object3D {
	ShaderProgramInfo(int ptr) {
		setNtvPointer(ptr);
	}

	public ShaderProgramInfo() {
		// Under Eruption.isLocal() no native object is made and no handle is set.
		if (!Eruption.isLocal()) {
			int ptr = NtvCreate();
			throwEx(ptr);

			setNtvPointerNoRef(ptr);
		}
	}

	public final String getLog() {
		int ptr = getNtvPointer();
		String ret = NtvGetLog(ptr);
		return ret;
	}

	public final int getStatus() {
		int ptr = getNtvPointer();
		int ret = NtvGetStatus(ptr);
		
		return ret;
	}

	private native String NtvGetLog(int ptr);

	private native int NtvGetStatus(int ptr);

	private native int NtvCreate();
}
