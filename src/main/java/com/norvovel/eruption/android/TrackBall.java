/*
 * Holds a native trackball object. It takes a screen size, a camera set either from a platform
 * Transform or from eye, at and up vectors, and integer x, y points through dragStart, drag and
 * dragStop. It hands its state back by filling a caller's Transform. Every call passes the handle
 * from getNtvPointer and checks the native status with throwEx, except getMoveMode, which returns
 * the native value as is.
 */
package com.norvovel.eruption.android;

public final class TrackBall extends Object3D {
	public TrackBall() {
		// Under Eruption.isLocal() no native object is made and no handle is set.
		if (!Eruption.isLocal()) {
			int ptr = NtvCreate();
			throwEx(ptr);

			setNtvPointerNoRef(ptr);
		}
	}

	TrackBall(int ptr) {
		setNtvPointer(ptr);
	}

	public final void drag(int x, int y) {
		int ptr = getNtvPointer();
		throwEx(NtvDrag(ptr, x, y));
	}

	/**
	 * dragFunc and the coordinates are passed unchecked; any rejection comes from the native
	 * status.
	 */
	public final void dragStart(int x, int y, int dragFunc) {
		int ptr = getNtvPointer();
		throwEx(NtvDragStart(ptr, x, y, dragFunc));
	}

	public final void dragStop(int x, int y) {
		int ptr = getNtvPointer();
		throwEx(NtvDragStop(ptr, x, y));
	}

	public final int getMoveMode() {
		int ptr = getNtvPointer();
		int ret = NtvGetMoveMode(ptr);

		return ret;
	}

	/**
	 * Writes into t rather than returning a new Transform, so the caller supplies and keeps the
	 * object.
	 */
	public final void getTransform(Transform t) {
		int ptr = getNtvPointer();
		throwEx(NtvGetTransform(ptr, t));
	}

	/**
	 * A null camera goes to native as handle 0, while platform is passed as the Transform object
	 * itself.
	 */
	public final void setCamera(Camera camera, Transform platform) {
		int ptr = getNtvPointer();
		int cPtr = 0;

		if (camera != null) {
			cPtr = camera.getNtvPointer();
		}
		throwEx(NtvSetCamera(ptr, cPtr, platform));
	}

	/**
	 * Same camera handling, with the view given as three Vector3D objects passed by reference to
	 * native.
	 */
	public final void setCamera(Camera camera, Vector3D eye, Vector3D at,
			Vector3D up) {
		int ptr = getNtvPointer();
		int cPtr = 0;

		if (camera != null) {
			cPtr = camera.getNtvPointer();
		}
		throwEx(NtvSetCamera_at(ptr, cPtr, eye, at, up));
	}

	/**
	 * mode is not checked on the Java side; MCE_MOVE_MODE_OBJECT and MCE_MOVE_MODE_CAMERA are the
	 * values defined below.
	 */
	public final void setMoveMode(int mode) {
		int ptr = getNtvPointer();
		throwEx(NtvSetMoveMode(ptr, mode));
	}

	public final void setScreenSize(int width, int height) {
		int ptr = getNtvPointer();
		throwEx(NtvSetScreenSize(ptr, width, height));
	}

	public final void setTransform(Transform t) {
		int ptr = getNtvPointer();
		throwEx(NtvSetTransform(ptr, t));
	}

	/**
	 * オブジェクトを動かすモード.
	 */
	public static final int MCE_MOVE_MODE_OBJECT = (0);

	/**
	 * カメラの視点を動かすモード.
	 */
	public static final int MCE_MOVE_MODE_CAMERA = (1);

	/**
	 * 未定義.
	 */
	public static final int MCE_DRAG_FUNC_UNDEF = (0);

	/**
	 * X-Y 平面方向に動かすモード.
	 */
	public static final int MCE_DRAG_FUNC_MOVE_XY = (1);

	/**
	 * Z 軸方向に動かすモード.
	 */
	public static final int MCE_DRAG_FUNC_MOVE_Z = (2);

	/**
	 * X-Y 平面方向に回転させるモード.
	 */
	public static final int MCE_DRAG_FUNC_ROLL = (3);

	private static native int NtvCreate();

	private static native int NtvDrag(int ptr, int x, int y);

	private static native int NtvDragStart(int ptr, int x, int y, int func);

	private static native int NtvDragStop(int ptr, int x, int y);

	private static native int NtvGetMoveMode(int ptr);

	private static native int NtvGetTransform(int ptr, Object dest);

	private static native int NtvSetCamera(int ptr, int cPtr, Object platform);

	private static native int NtvSetCamera_at(int ptr, int cPtr, Object eye,
			Object at, Object up);

	private static native int NtvSetMoveMode(int ptr, int mode);

	private static native int NtvSetScreenSize(int ptr, int width, int height);

	private static native int NtvSetTransform(int ptr, Object src);
}
