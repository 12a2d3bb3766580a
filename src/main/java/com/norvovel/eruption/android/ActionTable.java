/*
 * Looks up Actions inside a native action table by global ID or temporary ID, and reports the
 * largest end frame. Each lookup maps a native address back to a Java object through getLocalRef.
 * No result is passed to throwEx.
 */
package com.norvovel.eruption.android;

/**
 * ActionTableはアクションをまとめております。ActionTableを作成（ActionTableのコンストラクタは非公開）することはできません。
 */
public final class ActionTable extends Object3D {

    /**
     * Package-private no-arg constructor that leaves the native address unset.
     */
    ActionTable() {};

    ActionTable(final int p) {
        setNtvPointer(p);
    }


    private static native int NtvFindAction(final int address, final int gid);

    /**
     * アクションテーブルの中から指定されたグローバルIDを持つ{@link Action}を検索します。
     * 
     * @param gid 指定するグローバルID
     * @return 該当するオブジェクトの{@link Action}を返します。
     * @see Action#getGid()
     */
    public final Action findAction(int gid) {
        return (Action) getLocalRef(NtvFindAction(getNtvPointer(), gid));
    }

    private static native int NtvFindAction_t(final int address, final int gid);
    /**
     * 指定された一時的なID (TempID)を持つActionを検索します。
     * 
     * @param tempId 探すActionのTempID
     * @return 該当する{@link Action}を返します。
     */
    public final Action findAction_t(int tempId) {
        // TempIDs use a separate native lookup from global IDs, so the two ID spaces are never
        // mixed.
        return (Action) getLocalRef(NtvFindAction_t(getNtvPointer(), tempId));
    }

    
    private static native float NtvGetMaxFrame(final int address);
    /**
     * アクションテーブルが持つアクションの中において、最大の再生終了フレーム値を取得します。
     * 
     * @return 再生終了フレーム値
     */
    public final float getMaxFrame() {
        return NtvGetMaxFrame(getNtvPointer());
    }
}
