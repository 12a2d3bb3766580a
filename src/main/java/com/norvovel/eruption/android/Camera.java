package com.norvovel.eruption.android;

/**
 * カメラオブジェクトです。
 */
public final class Camera extends Animatable implements NodeDeformerNode {
/*
 ***************************************************************
 * コンストラクタ・static変数・フィールド
 ***************************************************************
 */
    private static native int NtvCreate();
    /**
     * カメラオブジェクトを生成します。
     */
    public Camera() {
        // Same creation pattern as other wrappers: check the returned value with throwEx first,
        // then store it as the native pointer.
        int i = NtvCreate();
        throwEx(i);
        setNtvPointerNoRef(i);
    }
    Camera(int pointer) {
        // Wraps an existing native camera pointer. No native object is created here.
        setNtvPointer(pointer);
    }
    /**
     * カメラタイプを示す定数です。
     */
    public static final int MCE_CAMERA_TYPE_PARALLEL = 0;
    /**
     * カメラタイプを示す定数です。
     */
    public static final int MCE_CAMERA_TYPE_PERSPECTIVE = 1;
    /**
     * カメラタイプを示す定数です。
     */
    public static final int MCE_CAMERA_TYPE_FRUSTUM = 2;
    /**
     * フォグタイプを表す定数です。
     */
    public static final int MCE_FOG_TYPE_NONE = 0;
    /**
     * フォグタイプを表す定数です。
     */
    public static final int MCE_FOG_TYPE_LINEAR = 1;
    /**
     * フォグタイプを表す定数です。
     */
    public static final int MCE_FOG_TYPE_EXPONENT = 2;
/*
 ***************************************************************
 * メソッド(MCAPIと対応)
 ***************************************************************
 */
    /**
     * ノードを兄弟として追加します。
     * @param node 追加するノード
     * @param trans 追加するノードの変換
     */
    @Override
    public final void addSiblingNode(NodeDeformerNode node, Transform trans) {
	// All NodeDeformerNode operations forward to the shared underscore helpers, so the node
	// behaviour is the same as on other node types.
	_addSiblingNode(node, trans);
    }
    /**
     * カメラの視野角を取得します。<br>
     * @return カメラの視野角
     */
    public final float getAngle() {
	return NtvGetAngle(getNtvPointer());
    }
    private static native float NtvGetAngle(int pointer);
    /**
     * カメラの縦横比を取得します。
     * @return カメラの縦横比
     */
    public final float getAspect() {
	return NtvGetAspect(getNtvPointer());
    }
    private static native float NtvGetAspect(int pointer);
    /**
     * カメラのタイプを取得します。
     * @return カメラのタイプ
     */
    public final int getCameraType() {
	return NtvGetCameraType(getNtvPointer());
    }
    private static native int NtvGetCameraType(int pointer);
    /**
     * カメラの遠クリップ距離を取得します。
     * @return 遠クリップ面の距離
     */
    public final float getFar() {
	return NtvGetFar(getNtvPointer());
    }
    private static native float NtvGetFar(int pointer);
    /**
     * フォグの色を取得します。<br>
     * MCAPIとの違いとしてAlpha(0-255)が色情報に含まれます。
     * @return 設定済のフォグ色
     */
    public final int getFogColor() {
	// The value includes an alpha channel (0-255), unlike MCAPI.
	return NtvGetFogColor(getNtvPointer());
    }
    private static native int NtvGetFogColor(int pointer);
    /**
     * 指数フォグの密度を取得します。
     * @return フォグの密度
     */
    public final float getFogDensity() {
	return NtvGetFogDensity(getNtvPointer());
    }
    private static native float NtvGetFogDensity(int pointer);
    /**
     * フォグ終点までの距離を取得します。
     * @return フォグ終点距離
     */
    public final float getFogEnd() {
	return NtvGetFogEnd(getNtvPointer());
    }
    private static native float NtvGetFogEnd(int pointer);
    /**
     * 動的フォグの生成を自動制御するかどうかを取得します。<br>
     * この情報は本体へ実際に反映された状態を反映しません。<br>
     * 現在のAPIの利用状況を集計した結果です。
     * @return 動的フォグの生成を自動制御するかどうか。
     */
    public final boolean getFogHint() {
	// Reports what has been requested through this API, not what the device actually applies.
	return NtvGetFogHint(getNtvPointer());
    }
    private static native boolean NtvGetFogHint(int pointer);
    /**
     * フォグ開始点までの距離を取得します。<br>
     * 線形フォグのみで使用します。<br>
     * @return フォグ開始距離
     */
    public final float getFogStart() {
	return NtvGetFogStart(getNtvPointer());
    }
    private static native float NtvGetFogStart(int pointer);
    /**
     * フォグのタイプを取得します。<br>
     * @return フォグタイプ操作
     */
    public final int getFogType() {
	return NtvGetFogType(getNtvPointer());
    }
    private static native int NtvGetFogType(int pointer);
    /**
     * 縦方向の解像度を取得します。
     * (通常はレンダーターゲットのサイズと同一です)
     * @return 縦方向の解像度(ピクセル)
     */
    public final int getHeight() {
	return NtvGetHeight(getNtvPointer());
    }
    private static native int NtvGetHeight(int pointer);
    /**
     * カメラの近クリップ距離を取得します。
     * @return 近クリップ面の距離
     */
    public final float getNear() {
	return NtvGetNear(getNtvPointer());
    }
    private static native float NtvGetNear(int pointer);
    /**
     * 射影の情報をオフセットする値を取得します。<br>
     * オフセットは表示領域の中心に対して行われます。
     * @return オフセットX
     */
    public final float getOpticalCenterX() {
	return NtvGetOpticalCenterX(getNtvPointer());
    }
    private static native float NtvGetOpticalCenterX(int pointer);
    /**
     * 射影の情報をオフセットする値を取得します。<br>
     * オフセットは表示領域の中心に対して行われます。
     * @return オフセットY
     */
    public final float getOpticalCenterY() {
	return NtvGetOpticalCenterY(getNtvPointer());
    }
    private static native float NtvGetOpticalCenterY(int pointer);
    /**
     * 親の{@link NodeDeformer}を返します。
     */
    @Override
    public final NodeDeformer getParent() {
	return _getParent();
    }
    /**
     * 親に対するインデックスを返します。
     */
    @Override
    public final int getParentIndex() {
	return _getParentIndex();
    }
    /**
     * 視点ノードを返します。
     * @return 視点ノード
     */
    public final NodeDeformerNode getTargetNode() {
	// The native call returns a pointer, and getLocalRef maps it back to its Java wrapper. The
	// cast assumes that wrapper implements NodeDeformerNode.
	return (NodeDeformerNode)getLocalRef(NtvGetTargetNode(getNtvPointer()));
    }
    private static native int NtvGetTargetNode(int nodeNtvPointer);
    /**
     * ワールド座標系での変換を取得します。
     * @param trans ワールド座標系での変換
     */
    @Override
    public final void getToWorldTransform(Transform trans) {
	_getToWorldTransform(trans);
    }
    /**
     * 親オブジェクトに対する変換行列を取得します。
     * @param trans 親ノードに対する変換
     */
    @Override
    public final void getTransform(Transform trans) {
	_getTransform(trans);
    }
    /**
     * 上方向ベクトル計算用ノードを返します。
     * @return 上方向ベクトル計算用ノード
     */
    public final NodeDeformerNode getUpNode() {
	return (NodeDeformerNode)getLocalRef(NtvGetUpNode(getNtvPointer()));
    }
    private static native int NtvGetUpNode(int nodeNtvPointer);
    /**
     * 横方向の解像度を取得します。
     * (通常はレンダーターゲットのサイズと同一です)
     * @return 横方向の解像度(ピクセル)
     */
    public final int getWidth() {
	return NtvGetWidth(getNtvPointer());
    }
    private static native int NtvGetWidth(int pointer);
    /**
     * ノードが表示されるかどうかを返します。
     * @return 表示の場合はtrueを返します。
     */
    @Override
    public final boolean isVisible() {
	return _isVisible();
    }
    /**
     * ベクトルをスケール変換します。
     * @param s ベクトルのスケール倍率
     */
    @Override
    public final void mulScale(Vector3D s) {
	_mulScale(s);
    }
    /** 親ノードから解放します。*/
    @Override
    public final void removeFromParent() {
	_removeFromParent();
    }
    /** 変換状態をリセットします。*/
    @Override
    public final void resetTransform() {
	_resetTransform();
    }
    /**
     * フォグの色を設定します。<br>
     * MCAPIとの違いとしてAlpha(0-255)が色情報に含まれます。
     * @param color フォグの色
     */
    public final void setFogColor(int color) {
	// The fog setters return nothing, so no status is checked here. Only setFogType reports an
	// error.
	NtvSetFogColor(getNtvPointer(), color);
    }
    private static native void NtvSetFogColor(int pointer, int color);
    /**
     * 指数フォグの密度を設定します。
     * @param density フォグの密度
     */
    public final void setFogDensity(float density) {
	NtvSetFogDensity(getNtvPointer(), density);
    }
    private static native void NtvSetFogDensity(int pointer, float density);
    /**
     * 動的なフォグの生成を自動制御するかどうかを設定します。<br>
     * ヒントはあくまでヒントであり、実際に動的フォグが自動生成されるかどうかは、
     * プロジェクト設定に依存します。
     * @param hint 動的なフォグの生成を自動制御するかどうか。
     */
    public final void setFogHint(boolean hint) {
	NtvSetFogHint(getNtvPointer(), hint);
    }
    private static native void NtvSetFogHint(int pointer, boolean hint);
    /**
     * フォグの開始点および終了点までの距離を設定します。<br>
     * フォグ開始距離はフォグ終了距離と一致するか、より小さい値を設定してください。
     * フォグタイプがMCE_FOG_TYPE_LINEARであるときのみ有効です。
     * @param constant_start フォグの開始距離
     * @param constant_end フォグの終了距離
     */ 
    public final void setFogStartEnd(float constant_start, float constant_end) {
        // The values are passed through unchecked. Keep start less than or equal to end. They take
        // effect only while the fog type is MCE_FOG_TYPE_LINEAR.
        NtvSetFogStartEnd(getNtvPointer(), constant_start, constant_end);
    }
    private static native void NtvSetFogStartEnd(int pointer, float start, float end);
    /**
     * フォグタイプの操作を設定します。<br>
     * 予め設定すべきパラメータは設定しておく必要があります。
     * @param fog_type フォグタイプ
     */
    public final void setFogType(int fog_type) {
	// Set the color, density or start/end that the new type needs before calling this, because the
	// parameters must already be in place when the type changes.
	throwEx(NtvSetFogType(getNtvPointer(), fog_type));
    }
    private static native int NtvSetFogType(int pointer, int fog_type);
    /**
     * 視錐体の直接指定で透視射影を作成する。
     * @param left クリップ面左辺の位置を指定します。
     * @param right クリップ面右辺の位置を指定します。
     * @param bottom クリップ面下辺の位置を指定します。
     * @param top クリップ面上辺の位置を指定します。
     * @param near クリップ面手前の位置を指定します。
     * @param far クリップ面後方の位置を指定します。
     */
    public final void setFrustum(
        float left,float right, float bottom,float top, float near, float far) {
	// Frustum, parallel and perspective setup all return a native status, and throwEx turns that
	// status into an exception.
	throwEx(NtvSetFrustum(getNtvPointer(), left, right, bottom, top, near, far));
    }
    private static native int NtvSetFrustum(
        int pointer, float left,float right, float bottom,float top, float near, float far);
    /**
     * ノードの変換状態を恒等変換するように設定します。
     */
    @Override
    public final void setIdentity() {
	_setIdentity();
    }
    /**
     * 平行射影を作成します。
     * @param width ディスプレイの横方向の解像度を指定します。
     * @param height ディスプレイの縦方向の解像度を指定します。
     * @param near クリップ面手前の位置を指定します。
     * @param far クリップ面後方の位置を指定します。
     */
    public final void setParallel(int width,int height, float near, float far) {
	throwEx(NtvSetParallel(getNtvPointer(), width, height, near, far));
    }
    private static native int NtvSetParallel(
        int pointer,int width,int height, float near, float far);
    /**
     * 透視射影を作成します。
     * @param fovy 画角を指定します。実際には視錐体の下辺と上辺のなす角を指定します。
     * @param aspect アスペクト比を指定します。視錐体近クリップ面の横と縦の比率を指定します。
     * @param near クリップ面手前の位置を指定します。
     * @param far クリップ面後方の位置を指定します。
     */
    public final void setPerspectiveFov(float fovy, float aspect, float near, float far) {
	throwEx(NtvSetPerspectiveFov(getNtvPointer(), fovy, aspect, near, far));
    }
    private static native int NtvSetPerspectiveFov(
	int pointer, float fov, float aspect, float near, float far);
    /**
     * 透視射影を作成します。
     * @param width 投影面の大きさを指定します。
     * @param aspect アスペクト比(横:縦)を指定します。
     * @param near クリップ面手前の位置を指定します。
     * @param far クリップ面後方の位置を指定します。
     * @param cx 画面中心の x 座標を指定します。
     * @param cy 画面中心の y 座標を指定します。
     */
    public final void setPerspectiveFov(float width, float aspect, 
                                        float near, float far, float cx, float cy) {
	// This overload takes the projection plane width rather than an angle, and also places the
	// screen center at cx, cy.
	throwEx(NtvSetPerspectiveFov_op(getNtvPointer(),width, aspect, near, far, cx, cy));
    }
    private static native int NtvSetPerspectiveFov_op(int pointer, float width, 
	float aspect, float near, float far, float cx, float cy);
    /**
     * カメラ行列を設定します。
     * @param projection カメラ行列
     */
    public final void setProjection(Transform projection) {
	// The Transform is passed as a plain Object, and the native side reads its contents directly.
	throwEx(NtvSetProjection(getNtvPointer(), projection));
    }
    private static native int NtvSetProjection(int pointer, Object projection);
    /**
     * ノードの回転変換をオイラー角で設定します。
     * @param order  回転順序
     * @param rot 回転角
     */
    @Override
    public final void setRotateEuler(int order, Vector3D rot) {
	_setRotateEuler(order, rot);
    }
    /**
     * 視点ノードと上方向ベクトル計算用ノードを設定します。<br>
     * {@link Object3D}でないノードを指定するとエラーになります。
     * @param target 視線の終点方向のノード
     * @param up 上方向ベクトル計算用ノード
     */
    public final void setTargetAndUpNode(NodeDeformerNode target, NodeDeformerNode up) {
	// A pointer of 0 means no target node is set.
	int targetPointer = 0;
	if(target != null) {
	    if(target instanceof Object3D) {
		targetPointer = ((Object3D)target).getNtvPointer();
	    } else {
		// A node that is not an Object3D has no native pointer. The error is raised before the
		// native call, so neither node changes. target is checked before up.
		throwEx(1);
	    }
	}
	int upPointer = 0;
	if(up != null) {
	    if(up instanceof Object3D) {
		upPointer = ((Object3D)up).getNtvPointer();
	    } else {
		throwEx(1);
	    }
	}
	// Both pointers are resolved first so that target and up are set together in one native call.
	throwEx(NtvSetTargetAndUpNode(getNtvPointer(), targetPointer, upPointer));
    }
    private static native int NtvSetTargetAndUpNode(int pointer, int target, int up);
    /**
     * 親オブジェクトに対する変換行列を指定します。
     * @param trans 親ノードに対する変換
     */
    @Override
    public final void setTransform(Transform trans) {
	_setTransform(trans);
    }
    /**
     * 変換のオフセットをベクトルで設定します。
     * @param v 変換ベクトル
     */
    @Override
    public final void setTranslate(Vector3D v) {
	_setTranslate(v);
    }
    /**
     * ノードをフレーム画面に表示するかを設定します。<br>
     * ノードが非表示の場合、子オブジェクトは表示されません。
     * @param vis 表示/非表示を指定します。
     */
    @Override
    public final void setVisible(boolean vis) {
	_setVisible(vis);
    }
}
