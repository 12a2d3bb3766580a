/*
 * Owns a native transform through a private int handle, without the Object3D base the other
 * wrappers extend, and uses only Object3D.throwEx for error reporting. Setters, products and
 * vector transforms forward the handle, along with any other Transform or Vector3D objects, to
 * static natives. The handle lasts until dispose, called directly or from finalize, frees it and
 * sets ptr to 0. After that, getNtvPointer reports code 4 on any further use.
 */
package com.norvovel.eruption.android;

public final class Transform {
	public Transform() {
		// The create result is checked before it becomes ptr, so a failed create leaves ptr at 0
		// and dispose does nothing.
		int p = NtvCreate();
		Object3D.throwEx(p);
		ptr = p;
	}

	public Transform(float[] m) {
		int p = NtvCreate();
		Object3D.throwEx(p);
		// ptr is stored before NtvSet, so if setting m fails, the native object is still owned and
		// later freed by dispose or finalize.
		ptr = p;

		Object3D.throwEx(NtvSet(p, m));
	}

	/**
	 * Frees the native object when the caller never called dispose.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	public final void copy(Transform dest) {
		Object3D.throwEx(NtvCopy(getNtvPointer(), dest));
	}

	/**
	 * Resetting ptr to 0 makes a second dispose do nothing, such as the one finalize runs after an
	 * explicit call.
	 */
	public final void dispose() {
		if (ptr != 0) {
			NtvFinalize(ptr);
			ptr = 0;
		}
	}

	public final void get(float[] dest) {
		Object3D.throwEx(NtvGet(getNtvPointer(), dest));
	}

	public final void set(float[] m) {
		Object3D.throwEx(NtvSet(getNtvPointer(), m));
	}

	public final void multiply(Transform l) {
		Object3D.throwEx(NtvMultiply(getNtvPointer(), l));
	}

	public final void multiply(Transform l, Transform r) {
		Object3D.throwEx(NtvMultiply2(getNtvPointer(), l, r));
	}

	/**
	 * setIdentity, the float setScale and the float setTranslate call void natives, so no status
	 * reaches throwEx for them.
	 */
	public final void setIdentity() {
		NtvSetIdentity(getNtvPointer());
	}

	public final void setInvert(Transform t) {
		Object3D.throwEx(NtvSetInvert(getNtvPointer(), t));
	}

	public final void setRotate(Vector3D axis, float angle) {
		Object3D.throwEx(NtvSetRotate(getNtvPointer(), axis, angle));
	}

	public final void setRotateEuler(int order, Vector3D rot) {
		Object3D.throwEx(NtvSetRotateEuler(getNtvPointer(), order, rot));
	}

	public final void setScale(float scaleX, float scaleY, float scaleZ) {
		NtvSetScale(getNtvPointer(), scaleX, scaleY, scaleZ);
	}

	public final void setScale(Vector3D scale) {
		Object3D.throwEx(NtvSetScale_v(getNtvPointer(), scale));
	}
	
	public final void setTranslate(float x, float y, float z) {
		NtvSetTranslate(getNtvPointer(), x, y, z);
	}

	public final void setTranslate(Vector3D v) {
		Object3D.throwEx(NtvSetTranslate_v(getNtvPointer(), v));
	}

	public final void setTranspose(Transform t) {
		Object3D.throwEx(NtvSetTranspose(getNtvPointer(), t));
	}

	public final void transPosition(Vector3D v) {
		Object3D.throwEx(NtvTransPosition_v(getNtvPointer(), v));
	}

	public final void transPosition(Vector3D v, Vector3D w) {
		Object3D.throwEx(NtvTransPosition_v2(getNtvPointer(), v, w));
	}

	final void lookAt(Vector3D eye, Vector3D at, Vector3D up) {
		Object3D.throwEx(NtvLookAt(getNtvPointer(), eye, at, up));
	}

	final void getScale(Vector3D dest) {
		Object3D.throwEx(NtvGetScale(getNtvPointer(), dest));
	}

	final void getRotateEuler(int order, Vector3D dest) {
		Object3D.throwEx(NtvGetRotateEuler(getNtvPointer(), order, dest));
	}

	/**
	 * A disposed Transform reports code 4 through Object3D.throwEx before the handle is returned.
	 */
	final int getNtvPointer() {
		if (ptr == 0) {
			Object3D.throwEx(4);
		}
		return ptr;
	}

	private int ptr = 0;

	// euler 展開順序
	public static final int MCE_ROTATE_EULER_XYZ = 0;
	public static final int MCE_ROTATE_EULER_XZY = 1;
	public static final int MCE_ROTATE_EULER_YXZ = 2;
	public static final int MCE_ROTATE_EULER_YZX = 3;
	public static final int MCE_ROTATE_EULER_ZXY = 4;
	public static final int MCE_ROTATE_EULER_ZYX = 5;

	private static native int NtvCreate();

	private static native void NtvSetScale(int p, float w, float x, float y);

	private static native int NtvSetScale_v(int p, Object obj);

	private static native int NtvSet(int p, float[] m);

	private static native void NtvFinalize(int p);

	private static native int NtvCopy(int p, Object dest);

	private static native int NtvGet(int p, float[] dest);

	private static native int NtvMultiply(int p, Object r);

	private static native int NtvMultiply2(int p, Object l, Object r);

	private static native void NtvSetIdentity(int p);

	private static native int NtvSetInvert(int p, Object r);

	private static native int NtvSetRotate(int p, Object r, float w);

	/**
	 * order is passed unchecked; the MCE_ROTATE_EULER_* constants run from 0 to 5.
	 */
	private static native int NtvSetRotateEuler(int p, int order, Object r);

	private static native void NtvSetTranslate(int p, float x, float y, float z);

	private static native int NtvSetTranslate_v(int p, Object v);

	private static native int NtvSetTranspose(int p, Object r);

	private static native int NtvTransPosition_v(int p, Object r);

	private static native int NtvTransPosition_v2(int p, Object r, Object l);

	private static native int NtvLookAt(int p, Object eyePosition, Object at,
			Object up);
	
	private static native int NtvGetScale(int p, Object scale);

	private static native int NtvGetRotateEuler(int p, int order,
			Object dest);
}
