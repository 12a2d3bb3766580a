/*
 * Exposes a native bone deformer through static native calls keyed by the int handle kept in the
 * Object3D base. Setters and getTransformAndWeights pass the native status to throwEx, while
 * getTransIndexMap and getTransNum return native results unchecked. The index map and the
 * per-entry bone and weight rules are set and read through separate calls.
 */
package com.norvovel.eruption.android;

/**
 * ボーン変形を行うディフォーマです。
 * 階層構造を持たないアニメーション対象も定義可能です。
 */
public final class BoneDeformer extends Object3D {
/*
 ***************************************************************
 * メソッド(MCAPIと対応)
 ***************************************************************
 */
    /**
     * 指定の{@link TransformTree}を、ボーンとして設定します。
     * @param tree ボーンとして設定する{@link TransformTree}
     * @param index ボーンへの登録場所
     */
    public final void couplingTransformTree(TransformTree tree, int index) {
	// A null tree is sent as handle 0; any rejection comes back as a status through throwEx.
	throwEx(NtvCouplingTransformTree(getNtvPointer(),(tree != null)?tree.getNtvPointer():0, index));
    }
    /**
     * ボーン構造の絶対インデックスと配列インデックスの対応表を取得します。
     * @return 対応表
     */
    public final short[] getTransIndexMap() {
	return NtvGetTransIndexMap(getNtvPointer());
    }
    /**
     * 設定可能な最大ボーン数を取得します。
     * @return 最大ボーン数
     */
    public final int getTransNum() {
	return NtvGetTransNum(getNtvPointer());
    }
    /**
     * ボーンの参照ルールを配列内部に持っている場合、
     * 指定要素の参照ルールを取得します。
     * @param index 配列インデックス
     * @param idx 参照ボーンのインデックス
     * @param weight 指定を反映する率
     */
    public final void getTransformAndWeights(int index, short[] idx, float[] weight) {
	// Results come back only through the caller's idx and weight arrays, so both must be allocated
	// before the call.
	throwEx(NtvGetTransformAndWeights(getNtvPointer(), index, idx, weight));
    }
    /**
     * ボーン構造の絶対インデックスと配列インデックスの対応表を設定します。
     * @param map 設定する対応表
     */
    public final void setTransIndexMap(short[] map) {
	throwEx(NtvSetTransIndexMap(getNtvPointer(), map));
    }
    /**
     * 指定インデックスのボーン設定を変更します。(低速)<br>
     * このメソッドを呼び出すと、変更に際して内部データを再構成し、
     * ボーン変形が中断されます。
     * 連続動作の中で呼び出すことは避けてください。
     * @param index 配列インデックス
     * @param idx 相対ボーン番号、絶対ボーン番号のペア配列
     * @param weight 指定するボーンに対して変形を反映する割合
     * @param dimension 参照ボーン数
     */
    public final void setTransformAndWeights(
	int index, short[] idx, float[] weight, int dimension) {
	throwEx(NtvSetTransformAndWeights(getNtvPointer(),index, idx, weight, dimension));
    }
/*
 ***************************************************************
 * private ネイティブメソッド
 ***************************************************************
 */
    private static native int NtvCreate(int pointer,int index);
    /**
     * Every int-returning native here except NtvGetTransNum yields a status code that the wrappers
     * check with throwEx.
     */
    private static native int NtvCouplingTransformTree(int pointer, int tree, int index);
    private static native short[] NtvGetTransIndexMap(int pointer);
    private static native int NtvGetTransNum(int pointer);
    private static native int NtvGetTransformAndWeights(
	int pointer, int index, short[] idx, float[] weight);
    private static native int NtvSetTransIndexMap(int pointer, short[] map);
    private static native int NtvSetTransformAndWeights(
	int pointer, int index, short[] idx, float[] weight, int dimension);
/*
 ***************************************************************
 * その他のメソッド
 ***************************************************************
 */
    BoneDeformer(int pointer) {
	// Wraps an existing handle through setNtvPointer, unlike the public constructor, which stores
	// a newly created one through setNtvPointerNoRef.
	setNtvPointer(pointer);
    }
    public BoneDeformer(int pointer, int index) {
	// NtvCreate's single int result serves as both the status given to throwEx and, once that
	// passes, the new object's handle.
	int i = NtvCreate(pointer,index);
	throwEx(i);
	setNtvPointerNoRef(i);
    }
}
