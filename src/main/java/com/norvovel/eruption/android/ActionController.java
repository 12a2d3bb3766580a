/*
 * Drives frame and weight playback of an Action through a native controller. The public
 * constructor asks native code to create a controller for an action. The package-private one wraps
 * an existing address. Setters pass the native status to throwEx. Getters and enableFrame read or
 * write without a check.
 */
package com.norvovel.eruption.android;

/**
 * {@link Action}に対するフレーム操作を行うクラスです。
 */
public final class ActionController extends Object3D {

    /**
     * Package-private; wraps an address the native side already holds.
     */
    ActionController(final int p) {
        setNtvPointer(p);
    }
    
    private static native int NtvCreate(final int action);
    
    /**
     * コンストラクタ
     * 
     * @param action 対象アクション
     *
     * @see Action
     */
    public ActionController(final Action action) {
        // A null action reaches NtvCreate as address 0.
        final int action_p = (action != null)?action.getNtvPointer():0;
        // The same int serves as the status passed to throwEx and, once that returns, as the new
        // controller's address.
        final int r = NtvCreate(action_p);
        throwEx(r);
        // Stored with setNtvPointerNoRef, not the setNtvPointer used when wrapping an existing
        // address.
        setNtvPointerNoRef(r);
    }


    private static native void NtvEnableFrame(final int address,
                                              final boolean enable);
    /**
     * フレームの更新を有効または無効にします。trueを指定すると再生を開始し、falseを指定すると再生を停止します。
     * 
     * @param enable 「行う」場合はtrue、「行わない」場合はfalse
     */
    public final void enableFrame(final boolean enable) {
        // No status is returned, so a failure here is not passed to throwEx.
        NtvEnableFrame(getNtvPointer(), enable);
    }
    
    private static native int NtvGetRepeatMode(final int address);

    /**
     * アクションの繰り返しモードを取得します。
     * 
     * @return アクションの繰り返しモード。
     * @see Action#MCE_REPEAT_MODE_CONSTANT
     * @see Action#MCE_REPEAT_MODE_LOOP
     */
    public final int getRepeatMode() {
        return NtvGetRepeatMode(getNtvPointer());
    }

    private static native void NtvResetWeight(final int address);
    /**
     * ウェイト値をリセットします。
     */
    public final void resetWeight() {
        NtvResetWeight(getNtvPointer());
    }

    private static native int NtvSetFrame(final int address,
                                          final int actionPoolIdx,
                                          final float frame);
    /**
     * プールのアクションのフレームを指定します。
     * 
     * @param actionPoolIdx アクションプールインデックス
     * @param frame フレーム番号
     */
    public final void setFrame(final int actionPoolIdx, final float frame) {
        // actionPoolIdx selects one pool entry; its range is checked only on the native side, with
        // the status sent to throwEx.
        final int r = NtvSetFrame(getNtvPointer(), actionPoolIdx, frame);
        throwEx(r);
    }

    private static native int NtvSetFrameAll(final int address,
                                             final float frame);
    /**
     * プール中の全てのアクションに対して、フレーム値を設定します。
     * 
     * @param frame フレーム値
     */
    public final void setFrameAll(final float frame) {
        // One native call sets every pool entry, instead of looping over setFrame.
        final int r = NtvSetFrameAll(getNtvPointer(), frame);
        throwEx(r);
    }

    private static native int NtvSetRepeatMode(final int address,
                                               final int repeatMode);
    /**
     * アクションの繰り返しモードを設定します。
     * 
     * @param repeatMode アクションの繰り返しモード。
     * @see Action#MCE_REPEAT_MODE_CONSTANT
     * @see Action#MCE_REPEAT_MODE_LOOP
     *
     */
    public final void setRepeatMode(final int repeatMode) {
        // The mode is passed through unvalidated in Java; only the native status is checked.
        final int r = NtvSetRepeatMode(getNtvPointer(), repeatMode);
        throwEx(r);
    }
    
    private static native int NtvSetWeight(final int address,
                                           final int actionPoolIdx,
                                           final float weight);

    /**
     * アクションのウェイトを指定します。
     * 
     * @param actionPoolIdx ウェイト値を設定するアクションインデックスを指定します。
     * @param weight アクションウェイト値を指定します。
     * @see ActionController#setWeightAll
     */
    public final void setWeight(final int actionPoolIdx, final float weight) {
        // The parameter order (index, weight) matches setFrame here but not Animatable.setFrame.
        final int r = NtvSetWeight(getNtvPointer(), actionPoolIdx, weight);
        throwEx(r);
    }
    
    private static native int NtvSetWeightAll(final int address,
                                              final float weight);
    /**
     * プール中の全てのアクションに対して、アクションウェイトを設定します。
     * 
     * @param weight アクションウェイト値を指定します。
     * @see ActionController#setWeight
     */
    public final void setWeightAll(final float weight) {
        final int r = NtvSetWeightAll(getNtvPointer(), weight);
        throwEx(r);
    }
}
