/*
 * Wraps a native shader program behind an int handle held by the Animatable base. The constructors
 * build or adopt that handle, and every other method fetches it with getNtvPointer and forwards it
 * to a matching static native. Setters, code loading and GL object creation return a status int
 * that goes straight to throwEx. Getters that must return a value instead pass the shared
 * Eruption.ex array, clearing slot 0 before the call and checking it after. Uniform value getters
 * allocate a fresh output array of the size for their type (1, 4 or 16 floats) and return what the
 * native call fills in.
 */
package com.norvovel.eruption.android;

import javax.microedition.khronos.opengles.GL11;

final class ShaderProgram extends Animatable {
	/**
	 * Adopts an existing native handle through setNtvPointer; no native program is created here.
	 */
	ShaderProgram(int ptr) {
		setNtvPointer(ptr);
	}

	/**
	 * Builds a program from an index and a uniform list; a null list reaches NtvCreate as a null
	 * array.
	 */
	public ShaderProgram(int index, UniformDescribe[] uniforms) {
		int[] ptrs = null;
		if (uniforms != null) {
			int len = uniforms.length;

			ptrs = new int[len];
			for (int i = 0; i < len; ++i) {
				// A null entry becomes handle 0 at its own position, so the handle array keeps the
				// same length and order as uniforms.
				if (uniforms[i] != null) {
					ptrs[i] = uniforms[i].getNtvPointer();
				} else {
					ptrs[i] = 0;
				}
			}
		}

		// The returned int serves both as a status, checked by throwEx, and as the new handle,
		// which is stored with setNtvPointerNoRef only after that check.
		int ptr = NtvCreate(index, ptrs);
		throwEx(ptr);

		setNtvPointerNoRef(ptr);
	}

	public final void createGLobject(Graphics3D g, ShaderProgramInfo info) {
		int gPtr = 0;
		int iPtr = 0;
		// Null Graphics3D or info arguments are sent as handle 0 rather than raising an error
		// here; throwEx sees whatever status the native call returns for them.
		if (g != null) {
			gPtr = g.getNtvPointer();
		}
		if (info != null) {
			iPtr = info.getNtvPointer();
		}
		throwEx(NtvCreateGLobject(getNtvPointer(), gPtr, iPtr));
	}

	/**
	 * Returned unchecked, since this native takes no error slot, as with getUniformNum.
	 */
	public final int getProgramCodeNum() {
		int ptr = getNtvPointer();
		return NtvGetProgramCodeNum(ptr);
	}

	public final int getProgramType(int index) {
		int ptr = getNtvPointer();

		// Eruption.ex is reached through the class and shared by every caller, so slot 0 is reset
		// first; without the reset an error code left by an earlier call would be raised here.
		Eruption.ex[0] = 0;
		int ret = NtvGetProgramType(ptr, index, Eruption.ex);
		throwEx(Eruption.ex[0]);

		return ret;
	}

	public final int getUniformIndex(String name) {
		int ptr = getNtvPointer();

		Eruption.ex[0] = 0;
		// The index comes back as the return value, while any lookup error lands in ex[0] and is
		// checked before that value is returned.
		int ret = NtvGetUniformIndex(ptr, name, Eruption.ex);
		throwEx(Eruption.ex[0]);

		return ret;
	}

	public final String getUniformName(int index) {
		int ptr = getNtvPointer();

		Eruption.ex[0] = 0;
		String ret = NtvGetUniformName(ptr, index, Eruption.ex);
		throwEx(Eruption.ex[0]);

		return ret;
	}

	public final int getUniformNum() {
		int ptr = getNtvPointer();
		return NtvGetUniformNum(ptr);
	}

	public final int getUniformType(int index) {
		int ptr = getNtvPointer();

		Eruption.ex[0] = 0;
		int ret = NtvGetUniformType(ptr, index, Eruption.ex);
		throwEx(Eruption.ex[0]);

		return ret;
	}

	public final int getUniformValueNum(int index) {
		int ptr = getNtvPointer();

		Eruption.ex[0] = 0;
		int ret = NtvGetUniformValueNum(ptr, index, Eruption.ex);
		throwEx(Eruption.ex[0]);

		return ret;
	}

	/**
	 * The one-element array is the out-slot for the float, and the native status is checked by
	 * throwEx before fVal[0] is read.
	 */
	public final float getUniformValue_f(int index, int vindex) {
		int ptr = getNtvPointer();

		float[] fVal = new float[1];
		throwEx(NtvGetUniformValue_f(ptr, index, vindex, fVal));

		return fVal[0];
	}

	public final int getUniformValue_i(int index, int vindex) {
		int ptr = getNtvPointer();

		int[] iVal = new int[1];
		throwEx(NtvGetUniformValue_i(ptr, index, vindex, iVal));

		return iVal[0];
	}

	/**
	 * A new 16-float array is allocated on each call, so the caller owns the result;
	 * getUniformValue_t4x4 instead writes into a Transform the caller supplies.
	 */
	public final float[] getUniformValue_m4x4(int index, int vindex) {
		int ptr = getNtvPointer();

		float[] fVal = new float[16];
		throwEx(NtvGetUniformValue_m4x4(ptr, index, vindex, fVal));

		return fVal;
	}

	public final void getUniformValue_t4x4(int index, int vindex, Transform t) {
		int ptr = getNtvPointer();

		throwEx(NtvGetUniformValue_t4x4(ptr, index, vindex, t));
	}

	/**
	 * Four floats per vec4 value, returned in a new array each call.
	 */
	public final float[] getUniformValue_vec4(int index, int vindex) {
		int ptr = getNtvPointer();

		float[] fVal = new float[4];
		throwEx(NtvGetUniformValue_vec4(ptr, index, vindex, fVal));

		return fVal;
	}

	/**
	 * g is not passed on; only the program handle reaches native code, and no status is checked.
	 */
	public final void purgeGLobject(Graphics3D g) {
		int ptr = getNtvPointer();
		NtvPurgeGLobject(ptr);
	}

	/**
	 * gl10 is not used; the call reduces to purgeGLobject(g).
	 */
	public final void purgeGLobject(Graphics3D g, GL11 gl10) {
		purgeGLobject(g);
	}

	/**
	 * body, signature, type and n go straight to native; the limits such as MCE_MAX_PROGRAM_LENGTH
	 * and MCE_MAX_PROGRAM_TYPE_NUM are not checked on the Java side.
	 */
	public final void setProgramCode(int type, int n, byte[] body,
			byte[] signature) {
		int ptr = getNtvPointer();
		throwEx(NtvSetProgramCode(ptr, type, n, body, signature));
	}

	public final void setUniformValue_f(int index, int vindex, float value) {
		int ptr = getNtvPointer();
		throwEx(NtvSetUniformValue_f(ptr, index, vindex, value));
	}

	public final void setUniformValue_i(int index, int vindex, int value) {
		int ptr = getNtvPointer();
		throwEx(NtvSetUniformValue_i(ptr, index, vindex, value));
	}

	/**
	 * value is handed over as given, with no Java check that it holds 16 floats;
	 * setUniformValue_vec4 likewise does not check for 4.
	 */
	public final void setUniformValue_m4x4(int index, int vindex, float[] value) {
		int ptr = getNtvPointer();
		throwEx(NtvSetUniformValue_m4x4(ptr, index, vindex, value));
	}

	/**
	 * The Transform reaches native as an object reference, not as its handle, since the native
	 * parameter is declared as Object.
	 */
	public final void setUniformValue_t4x4(int index, int vindex, Transform value) {
		int ptr = getNtvPointer();
		throwEx(NtvSetUniformValue_t4x4(ptr, index, vindex, value));
	}

	public final void setUniformValue_vec4(int index, int vindex, float[] value) {
		int ptr = getNtvPointer();
		throwEx(NtvSetUniformValue_vec4(ptr, index, vindex, value));
	}

	/**
	 * シェーダープログラムプログラムコードの最大長.
	 */
	public static final int MCE_MAX_PROGRAM_LENGTH = 65535;

	/**
	 * シェーダープログラム内のブロック数の最大値.
	 */
	public static final int MCE_MAX_PROGRAM_TYPE_NUM = 255;

	/**
	 * uniform変数名の最大長.
	 */
	public static final int MCE_MAX_UNIFORM_NAME_LENGTH = 32 - 1;

	/**
	 * uniform変数の個数の最大値.
	 */
	public static final int MCE_MAX_UNIFORM_NUM = 255;

	/**
	 * 浮動小数点で表現されるuniform変数の値の数の最大値.
	 */
	public static final int MCE_MAX_UNIFORM_VALUE_NUM = 255;

	/**
	 * ShaderProgramInfoのログの最大値。
	 */
	public static final int MCE_SHADERPROGRAMINFO_LOG_MAX = 1024;

	/**
	 * 正常終了.
	 */
	public static final int MCE_SHADERPROGRAM_NO_ERROR = (0);

	/**
	 * 頂点シェーダのコンパイルに失敗. ログが生成されます。
	 */
	public static final int MCE_SHADERPROGRAM_VERTEXPROGRAM_COMPILE_ERROR = (-1);

	/**
	 * フラグメントシェーダのコンパイルに失敗. ログが生成されます。
	 */
	public static final int MCE_SHADERPROGRAM_FRAGMENTPROGRAM_COMPILE_ERROR = (-2);

	/**
	 * 頂点シェーダとフラグメントシェーダのリンクに失敗. ログが生成されます。
	 */
	public static final int MCE_SHADERPROGRAM_LINK_ERROR = (-3);

	/**
	 * メモリー確保に失敗.
	 */
	public static final int MCE_SHADERPROGRAM_MEMORY_ERROR = (-4);

	/**
	 * 渡されたプログラムコードのタイプがプラットフォームでサポートされていない.
	 */
	public static final int MCE_SHADERPROGRAM_TYPE_INCOMPATIBILITY_ERROR = (-5);

	/**
	 * Uniform関連の不正.
	 */
	public static final int MCE_SHADERPROGRAM_UNIFORM_ERROR = (-6);

	/**
	 * Uniform関連の警告.
	 */
	public static final int MCE_SHADERPROGRAM_UNIFORM_WARNING = (-106);

	/**
	 * 未定義.
	 */
	public static final int MCE_SHADERPROGRAM_TYPE_UNDEF = 0;

	/**
	 * GLSL 通常テキスト.
	 */
	public static final int MCE_SHADERPROGRAM_TYPE_SRC_GLSL = (1);

	/**
	 * HLSL 通常テキスト.
	 */
	public static final int MCE_SHADERPROGRAM_TYPE_SRC_HLSL = (2);

	/**
	 * One past MCE_SHADERPROGRAM_TYPE_SRC_HLSL (2), so source types run from 1 up to but not
	 * including 3.
	 */
	public static final int MCE_SHADERPROGRAM_TYPE_SRC_END = (3);

	/**
	 * PVR 独自バイナリ.
	 */
	public static final int MCE_SHADERPROGRAM_TYPE_BINARY_PVR = (128);

	/**
	 * Evaluates to 129, one past MCE_SHADERPROGRAM_TYPE_BINARY_PVR (128), ending the binary type
	 * range the way SRC_END ends the source range.
	 */
	public static final int MCE_SHADERPROGRAM_TYPE_BINARY_END = (1 + 128);

	public static final int MCE_UNIFORM_TYPE_UNDEF = (0);

	/**
	 * int型 uniform 変数.
	 */
	public static final int MCE_UNIFORM_TYPE_INT = (1);

	/**
	 * float 型 uniform 変数.
	 */
	public static final int MCE_UNIFORM_TYPE_FLOAT = (2);

	/**
	 * vector[4] 型 uniform変数.
	 */
	public static final int MCE_UNIFORM_TYPE_VEC4 = (3);

	/**
	 * transform[4][4] 型 uniform変数.
	 */
	public static final int MCE_UNIFORM_TYPE_TRANSFORM_4x4 = (4);

	/**
	 * GLシェーダー言語における 2D テクスチャー sampler 型 uniform 変数.
	 */
	public static final int MCE_UNIFORM_TYPE_SAMPLER_2D = (5);

	/**
	 * GLシェーダー言語における Cube テクスチャー sampler 型 uniform 変数.
	 */
	public static final int MCE_UNIFORM_TYPE_SAMPLER_CUBE = (6);

	/**
	 * Returns the new program handle and any error code in the same int, which the constructor
	 * checks with throwEx before storing.
	 */
	private static native int NtvCreate(int index, int[] uniform);

	private static native int NtvCreateGLobject(int ptr, int g, int info);

	private static native int NtvGetProgramCodeNum(int ptr);

	/**
	 * On these natives the trailing int[] is the error out-slot; every caller passes Eruption.ex.
	 */
	private static native int NtvGetProgramType(int ptr, int n, int[] ex);

	private static native int NtvGetUniformIndex(int ptr, String name, int[] ex);

	private static native String NtvGetUniformName(int ptr, int index, int[] ex);

	private static native int NtvGetUniformNum(int ptr);

	private static native int NtvGetUniformType(int ptr, int index, int[] ex);

	private static native int NtvGetUniformValueNum(int ptr, int index, int[] ex);

	private static native int NtvGetUniformValue_f(int ptr, int index,
			int vindex, float[] value);

	private static native int NtvGetUniformValue_i(int ptr, int index,
			int vindex, int[] value);

	private static native int NtvGetUniformValue_m4x4(int ptr, int index,
			int vindex, float[] value);

	/**
	 * Fills the Transform passed as Object rather than returning a new array.
	 */
	private static native int NtvGetUniformValue_t4x4(int ptr, int index,
			int vindex, Object t);

	private static native int NtvGetUniformValue_vec4(int ptr, int index,
			int vindex, float[] v);

	private static native void NtvPurgeGLobject(int ptr);

	private static native int NtvSetProgramCode(int ptr, int type, int n,
			byte[] body, byte[] signature);

	private static native int NtvSetUniformValue_f(int ptr, int index,
			int vindex, float value);

	private static native int NtvSetUniformValue_i(int ptr, int index,
			int vindex, int value);

	private static native int NtvSetUniformValue_m4x4(int ptr, int index,
			int vindex, float[] value);

	private static native int NtvSetUniformValue_t4x4(int ptr, int index,
			int vindex, Object t);

	private static native int NtvSetUniformValue_vec4(int ptr, int index,
			int vindex, float[] value);
}
