package com.norvovel.eruption.android;

/**
 * TransformTree（骨組）クラス
 */
public final class TransformTree extends Animatable {

	/*************************************************************************
	 * 定数																	 *
	 *************************************************************************/

	/** スケールの種類：通常 */
	public static final int MCE_SCALE_TYPE_NORMAL = 0;
	/** スケールの種類：ポスト */
	public static final int MCE_SCALE_TYPE_POST = 1;
	/** スケールの種類：ローカル */
	public static final int MCE_SCALE_TYPE_LOCAL = 2;
	/** ルートを示す骨番号 */
	public static final int MCE_TRANSFORMTREE_ROOT = -1;

	/*************************************************************************
	 * コンストラクタ															 *
	 *************************************************************************/

	/**
	 * 指定された骨数で骨組を作成する。
	 * @param skeleton 骨数
	 */
	public TransformTree(int skeleton, int no) {
		// NtvCreate returns either a new native handle or an error code, so throwEx checks the
		// value before it is stored as the pointer.
		int ptr = NtvCreate(skeleton, no);
		throwEx(ptr);
		// A handle created here is stored with the NoRef variant, while the package-only
		// constructor below stores an existing handle with setNtvPointer.
		setNtvPointerNoRef(ptr);
	}

	/**
	 * 内部処理用コンストラクタ
	 * @param ntvPointer handle
	 */
	TransformTree(int ntvPointer) {
		super();
		setNtvPointer(ntvPointer);
	}

	//C++メソッドの呼び出し
    private native static int    NtvCreate(int skeleton, int no);
    private native static int    NtvGetNumTransform(int ptr);
    private native static int    NtvGetParent(int ptr, int no, int[] ex);
    private native static int    NtvGetToWorldTransform(int ptr, int index, Object obj1 );
    private native static int    NtvGetTransform(int ptr, int index, Object obj1 );
    private native static boolean NtvLoopCheck(int ptr);
    private native static int    NtvMulScale(int ptr, int index, Object obj1);
    private native static int    NtvRelatedMultiply(int ptr);
    private native static int    NtvReset(int ptr);
    private native static int    NtvReset_i(int ptr, int index);
    private native static int    NtvSetDampingAngle(int ptr, int index, float dampingAngle);
    private native static int    NtvSetIdentity(int ptr, int index );
    private native static int    NtvSetParent(int ptr, int boneNumber, int parentBoneNumber);
    private native static int    NtvSetRestrictionAngle(int ptr, int index, Object obj1, Object obj2);
    private native static int    NtvSetRotateEuler(int ptr, int index, int order, Object obj1);
    private native static int    NtvSetTransform(int ptr, int index, Object obj1 );
    private native static int    NtvSetTranslate(int ptr, int index, Object obj1);
    private native static boolean NtvSolveIK(int ptr, int index, int effectorIndex, Object obj1, boolean useDampingAngle, int numOfIterations, int[] ex);

	/**
	 * 骨データの数を取得する。
	 */
	public final int getNumTransform() {
		return NtvGetNumTransform(getNtvPointer());
	}
	/**
	 * 親骨番号を取得する。
	 * @param boneNumber 骨番号
	 * @return 親骨番号
	 */
	public final int getParent(int boneNumber) {
		// The shared error slot is cleared first so that a code left by an earlier call is not
		// thrown again. The native call writes a code there only on failure.
		Eruption.ex[0] = 0;
		int ret = NtvGetParent(getNtvPointer(), boneNumber, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return ret;
	}
	/**
	 * 骨番号を指定して、ワールド空間変換行列を取得する。
	 * @param index 骨番号
	 * @param transform 出力する変換行列
	 */
	public final void getToWorldTransform(int index, Transform transform) {
		// The result is written into the given transform, and a non-zero return code becomes an
		// exception through throwEx.
		throwEx(NtvGetToWorldTransform(getNtvPointer(), index, transform));
	}
	/**
	 * 骨番号を指定して、骨データの変換行列を取得する。
	 * @param index 骨番号
	 * @param transform 出力する変換行列
	 */
	public final void getTransform(int index, Transform transform) {
		throwEx(NtvGetTransform(getNtvPointer(), index, transform));
	}
	/**
	 * 親子関係のループ（自爆）をチェックする。
	 */
	public final boolean loopCheck() {
		// Returns the native result directly and throws nothing, so a detected loop is reported
		// only by the boolean.
		return NtvLoopCheck(getNtvPointer());
	}
	/**
	 * 指定した骨にスケール変換を適用する。
	 * @param boneNumber 骨番号
	 * @param scale スケール
	 */
	public final void mulScale(int boneNumber, Vector3D scale) {
		throwEx(NtvMulScale(getNtvPointer(), boneNumber, scale));
	}
	/**
	 * 関連する変換行列を乗算する。
	 */
	public final void relatedMultiply() {
		// Only the native return code is checked here, and throwEx turns a failure into an
		// exception.
		throwEx(NtvRelatedMultiply(getNtvPointer()));
	}
	/**
	 * すべての骨を初期化する。
	 */
	public final void reset() {
		throwEx(NtvReset(getNtvPointer()));
	}
	/**
	 * 骨番号を指定して初期化する。
	 * @param index 骨番号
	 */
	public final void reset(int index) {
		throwEx(NtvReset_i(getNtvPointer(), index));
	}
	/**
	 * 角度ダンピングの減衰率を設定する。
	 * @param boneIndex 骨番号
	 * @param dampingAngle 減衰率
	 */
	public final void setDampingAngle(int boneIndex, float dampingAngle) {
		throwEx(NtvSetDampingAngle(getNtvPointer(), boneIndex, dampingAngle));
	}
	/**
	 * 単位行列に初期化する。
	 * @param boneNumber 骨番号
	 */
	public final void setIdentity(int boneNumber) {
		throwEx(NtvSetIdentity(getNtvPointer(), boneNumber ));
	}
	/**
	 * 親骨番号を設定する。
	 * @param boneNumber 骨番号
	 * @param parentBoneNumber 親骨番号
	 */
	public final void setParent(int boneNumber, int parentBoneNumber) {
		// Bone numbers refer to the native tree. MCE_TRANSFORMTREE_ROOT (-1) is the value defined
		// for the root.
		throwEx(NtvSetParent(getNtvPointer(), boneNumber, parentBoneNumber));
	}
	/**
	 * 回転角を制限するパラメータを設定する。
	 * @param index 骨番号
	 * @param minimumAngle 最小角度
	 * @param maximumAngle 最大角度
	 */
	public final void setRestrictionAngle(int index, Vector3D minimumAngle, Vector3D maximumAngle) {
		throwEx(NtvSetRestrictionAngle(getNtvPointer(), index, minimumAngle, maximumAngle));
	}
	/**
	 * オイラー角の順序と回転角で骨データの変換行列を設定する。
	 * @param index 骨番号
	 * @param order オイラー角の順序
	 * @param rotate 回転する軸
	 */
	public final void setRotateEuler(int index, int order, Vector3D rotate) {
		throwEx(NtvSetRotateEuler(getNtvPointer(), index, order, rotate));
	}
	/**
	 * 骨データの変換行列を設定する。
	 * @param index 骨番号
	 * @param transform 骨データの変換行列
	 */
	public final void setTransform(int index, Transform transform) {
		throwEx(NtvSetTransform(getNtvPointer(), index, transform));
	}
	/**
	 * 骨移動量を設定する。
	 * @param index 骨番号
	 * @param translate 骨移動量
	 */
	public final void setTranslate(int index, Vector3D translate) {
		throwEx(NtvSetTranslate(getNtvPointer(), index, translate));
	}
	/**
	 * 逆運動学を適用する。
	 * @param selfNumber 自骨ナンバー
	 * @param targetNumber 影響する骨ナンバー
	 * @param targetPos ターゲット座標
	 * @param useDampingAngle 角度ダンピングを使用するか
	 * @param numOfIterations 反復回数
	 * return true：ターゲットに到達できるとき、false：ターゲットに到達できないとき
	 */
	public final boolean solveIK( int selfNumber, int targetNumber, Vector3D targetPos, boolean useDampingAngle, int numOfIterations ){
		// The error slot is reset before the call, as in getParent. The boolean result is returned
		// only if throwEx does not throw.
		Eruption.ex[0] = 0;
		boolean result = NtvSolveIK(getNtvPointer(), selfNumber, targetNumber, targetPos, useDampingAngle, numOfIterations, Eruption.ex);
		throwEx(Eruption.ex[0]);
		return result;
	}
}
