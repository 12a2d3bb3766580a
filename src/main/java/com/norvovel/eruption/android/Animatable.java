/*
 * Shared base for native objects that play Actions. It exposes the current action, an indexed
 * action pool, per-action controllers, frames and resource-reference GIDs. Each method passes
 * getNtvPointer() to a static native function. Reference getters use the returned int both as a
 * status for throwEx and as the address for getLocalRef. Float and index getters report errors
 * through the shared Eruption.ex slot. Setters send the native status straight to throwEx. A null
 * Action or ActionController argument becomes address 0.
 */
package com.norvovel.eruption.android;

/**
 * アニメーションの対象となり得るクラスの基底クラスです。
 */
public abstract class Animatable extends Object3D {
    /**
     * Animatableクラスが持てるActionの最大数です。
     */
    public static final int MCE_MAX_ACTION_NUM = 4;

    private static native int NtvGetAction(final int address);
    /**
     * 現在設定されているActionを取得します。
     * 
     * @return 現在のAction。
     */
    public final Action getAction() {
        // One int serves as both status and address: throwEx sees it first, then getLocalRef maps
        // it to a Java object.
        final int ref = NtvGetAction(getNtvPointer());
        throwEx(ref);
        return (Action) getLocalRef(ref);
    }

    private static native int NtvGetActions(final int address,
                                            final int actionIndex);
    /**
     * 現在設定されているアクションのインデックスを指定して、対応するActionを取得します。
     * 
     * @param actionIndex アクションのインデックス
     * @return 現在のAction。
     */
    public final Action getAction(final int actionIndex) {
        // Same status-and-address pattern as getAction(), with an index into the action pool.
        final int r = NtvGetActions(getNtvPointer(), actionIndex);
        throwEx(r);
        return (Action) getLocalRef(r);
    }
    
    private static native int NtvGetActionController(final int address,
                                                     final int actionIdx);
    /**
     * アクションコントローラーを取得します。
     * 
     * @param actionIdx Actionのインデックス
     * @return 指定したActionのActionController。
     */
    public final ActionController getActionController(final int actionIdx) {
        // The cast throws ClassCastException if the mapped object is not an ActionController.
        final int r = NtvGetActionController(getNtvPointer(), actionIdx);
        throwEx(r);
        return (ActionController) getLocalRef(r);
    }
    
    private static native float NtvGetFrame(final int address, final int[] ex);
    /**
     * 現在のフレームを取得します。
     * 
     * @return 現在のフレーム番号
     */
    public final float getFrame() {
        // The shared error slot is cleared before the call so that only this call's error is read.
        Eruption.ex[0] = 0;
        final float r = NtvGetFrame(getNtvPointer(), Eruption.ex);
        throwEx(Eruption.ex[0]);
        return r;
    }


    private static native float NtvGetFrame_i(final int address,
                                               final int actionPoolIdx,
                                               final int[] ex);
    /**
     * 現在のフレームを取得します。
     * 
     * @param actionPoolIdx フレームを取得するアクションプールインデックス
     * @return 現在のフレーム番号
     */
    final float getFrame(final int actionPoolIdx) {
        // Package-private overload; callers outside the package get only the current frame.
        Eruption.ex[0] = 0;
        final float r = NtvGetFrame_i(getNtvPointer(), actionPoolIdx, Eruption.ex);
        throwEx(Eruption.ex[0]);
        return r;
    }

    private static native int NtvGetRefGid(final int address);
    /**
     * リソース参照プールのGIDを取得します。
     *
     * @return グローバルID値
     */
    public final int getRefGid() {
        // No error check, unlike the indexed overload, which uses Eruption.ex.
        return NtvGetRefGid(getNtvPointer());
    }
    
    private static native int NtvGetRefGids(final int address,
                                             final int refGidPoolIdx,
                                             final int[] ex);
    /**
     * リソース参照プールのGIDを得ます。
     * 
     * @param refGidPoolIdx リソース参照のインデックス
     * @return グローバルID値
     */
    public final int getRefGid(final int refGidPoolIdx) {
        // The GID is the return value; errors go through ex[0] and are checked before returning.
        Eruption.ex[0] = 0;
        final int r = NtvGetRefGids(getNtvPointer(), refGidPoolIdx, Eruption.ex);
        throwEx(Eruption.ex[0]);
        return r;
    }

    private static native int NtvSetAction(final int address,
                                           final int actionAddr);
    /**
     * 現在のカレントActionを設定します。
     *
     * @param action 設定するAction
     */
    public final void setAction(final Action action) {
        // A null action passes address 0 to native code.
        final int r = ((action != null)?action.getNtvPointer():0);
        throwEx(NtvSetAction(getNtvPointer(), r));
    }

    
    private static native int NtvSetActions(final int address,
                                            final int actionAddr,
                                            final int actionPoolIdx);
    /**
     * Actionプールの指定したインデックスにActionを設定します。
     * 
     * @param action 設定するAction
     * @param actionPoolIdx 設定するアクションインデックス
     */
    public final void setAction(final Action action, final int actionPoolIdx) {
        // The Java order (action, index) is kept in the native call after the object address.
        final int r = ((action != null)?action.getNtvPointer():0);
        throwEx(NtvSetActions(getNtvPointer(), r, actionPoolIdx));
    }
    
    private static native int NtvSetActionController(final int address,
                                                     final int ref,
                                                     final int actionIdx);
    /**
     * アクションに対し、アクションコントローラーを設定します。
     * 
     * @param ref 設定するアクションコントローラー
     * @param actionIdx アクションコントローラーを設定するアクションインデックス
     */
    public final void setActionController(final ActionController ref,
                                          final int actionIdx
                                          ) {
        // A null controller is sent as address 0 for the given action index.
        final int r = (ref != null)?ref.getNtvPointer():0;
        throwEx(NtvSetActionController(getNtvPointer(), r, actionIdx));
    }
    
    private static native int NtvSetFrame(final int address,
                                          final float frame);
    /**
     * Actionのフレームを指定します。
     * 
     * @param frame フレーム
     */
    public final void setFrame(final float frame) {
        // The native status is passed straight to throwEx; nothing is returned.
        throwEx(NtvSetFrame(getNtvPointer(), frame));
    }

    private static native int NtvSetFrame_i(final int address,
                                            final float frame,
                                            final int actionPoolIdx);
    /**
     * プールのアクションのフレームを指定します。
     *
     * @param frame フレーム
     * @param actionPoolIdx アクションプールインデックス
     */
    final void setFrame(final float frame, final int actionPoolIdx) {
        // Here the frame comes before the pool index, the reverse of
        // ActionController.setFrame(idx, frame).
        throwEx(NtvSetFrame_i(getNtvPointer(), frame, actionPoolIdx));
    }
    
    private static native int NtvSetRefGid(final int address,
                                           final int refGid);
    /**
     * リソース参照のグローバルIDを設定します。
     *
     * @param refGid グローバルID値
     */
    public final void setRefGid(final int refGid) {
        throwEx(NtvSetRefGid(getNtvPointer(), refGid));
    }

    private static native int NtvSetRefGids(final int address,
                                            final int refGidPoolIdx,
                                            final int refGid);
    /**
     * リソース参照のグローバルIDを設定します。
     * 
     * @param refGidPoolIdx リソース参照プールインデックス
     * @param refGid グローバルID値
     */
    public final void setRefGid(final int refGidPoolIdx, final int refGid) {
        // The pool index comes before the GID value here, unlike the single-argument setRefGid.
        throwEx(NtvSetRefGids(getNtvPointer(), refGidPoolIdx, refGid));
    }
    
    private static native int NtvSetUseActionControllerNum(final int address,
                                                           final int num);
    /**
     * アクションコントローラを有効にするアクション数を設定します。
     * 
     * @param num アクションコントローラを有効にするアクション数
     */
    public final void setUseActionControllerNum(final int num) {
        // num is passed through unvalidated; only the native status is checked.
        throwEx(NtvSetUseActionControllerNum(getNtvPointer(), num));
    }

    
    private static native int NtvUpdatePosture(final int address);
    /**
     * ポスチャの更新を行います。
     */
    public final void updatePosture() {
        // No arguments besides the object's own address; any failure status reaches throwEx.
        throwEx(NtvUpdatePosture(getNtvPointer()));
    }
}
