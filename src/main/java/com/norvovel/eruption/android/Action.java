/*
 * Wraps a native animation action, held as an int address, behind Java getters. Each method passes
 * getNtvPointer() to a static native function. Errors come back in one of two ways: as a status
 * returned by the native call, or in slot 0 of the shared Eruption.ex array. Either way the code
 * is handed to throwEx before a result is returned. Transform results are new Java objects that
 * the native side fills in.
 */
package com.norvovel.eruption.android;

/**
 * 3Dアニメーション・アクションを表すクラスです。アクションは、フレームに応じた形状（Appearance）、座標（Transform）、色およびアニメーションの変形パターン（Deformer、Uniform）から構成されています。
 * 
 * <p>Actionは{@link Animatable#getAction}で得ることができます。</p>
 * @see ActionTable
 */
public final class Action extends Object3D {

    /**
     * Actionの繰り返しモードを示す値です。
     */
    public static final int MCE_REPEAT_MODE_CONSTANT = 1;

    /**
     * Actionの繰り返しモードを示す値です。
     */
    public static final int MCE_REPEAT_MODE_LOOP = 2;

    /**
     * ActionのActionTypeを示す値です。
     */
    public static final int MCE_ACTION_TYPE_TRANSFORM = 1;
    
    /**
     * ActionのActionTypeを示す値です。
     */
    public static final int MCE_ACTION_TYPE_APPEARANCE = 2;

    /**
     * ActionのActionTypeを示す値です。
     */
    public static final int MCE_ACTION_TYPE_LIGHT = 3;

    /**
     * ActionのActionTypeを示す値です。
     */
    public static final int MCE_ACTION_TYPE_CAMERA = 4;

    /**
     * ActionのActionTypeを示す値です。
     */
    public static final int MCE_ACTION_TYPE_NODE_DEFORMER = 5;

    /**
     * ActionのActionTypeを示す値です。
     */
    public static final int MCE_ACTION_TYPE_MORPH_DEFORMER = 6;
    
    /**
     * ActionのActionTypeを示す値です。
     */
    public static final int MCE_ACTION_TYPE_UNIFORM = 7;
    
    /**
     * Package-private, so only code in this package can wrap a raw native address as an Action.
     */
    Action(final int p) {
        setNtvPointer(p);
    }


    private static native int NtvGetActionTable(final int address);
    
    /**
     * このActionを持つアクションテーブルを取得します。
     * 
     * @return 自分を持つアクションテーブルの{@link ActionTable}をそのまま返します。
     */
    public final ActionTable getActionTable() {
        // The native call returns an address, and getLocalRef maps it to a Java object. The cast
        // throws ClassCastException if that object is not an ActionTable. There is no throwEx
        // check here.
        return (ActionTable) getLocalRef(NtvGetActionTable(getNtvPointer()));
    }

    private static native int NtvGetActionType(final int address);
    
    /**
     * このActionのアクションタイプを取得します。
     * 
     * @return ActionTypeを返します。
     */
    public final int getActionType() {
        // Read straight from native code with no error check. The MCE_ACTION_TYPE_ constants above
        // list the values 1 to 7.
        return NtvGetActionType(getNtvPointer());
    }

    private static native int NtvGetGid(final int address);
    /**
     * このActionのグローバルIDを取得します。グローバルIDとは、Eruptionで識別可能な範囲内におけるユニークな値です。
     * 
     * @return グローバルID
     */
    public final int getGid() {
        return NtvGetGid(getNtvPointer());
    }
    
    private static native int NtvGetInterpolatedPattern(final int address,
                                                        final float frame,
                                                        final int[] ex);
    /**
     * 指定した再生フレームでのPattern番号を取得します。
     * 
     * @param frame 要求フレーム
     * @return Patternの番号
     */
    public final int getInterpolatedPattern(final float frame) {
        // Eruption.ex is a shared one-element array, so it is cleared first; otherwise a code left
        // by an earlier call would be read.
        Eruption.ex[0] = 0;
        // The pattern number comes back as the return value, and any error code is written into
        // ex[0].
        final int ret = NtvGetInterpolatedPattern(getNtvPointer(), frame, Eruption.ex);
        // Checked before returning, so a value from a failed call is not handed back unchecked.
        throwEx(Eruption.ex[0]);
        return ret;
    }

    private static native int NtvGetInterpolatedTransform
        (final int address,
         final int subactionIndex,
         final float frame,
         final int refPtr,
         final Object tform);

    private static native int NtvGetInterpolatedTransform_s
        (final int address,
         final int subactionIndex,
         final float frame,
         final int refPtr,
         final Object tform,
         final Object v3d);
    
    /**
     * 指定したサブアクションの、指定した再生フレームでのTransformを取得します。
     * 
     * @param subactionIndex サブアクションインデックス。
     * @param frame 要求フレーム。
     * @param tt 基点となるTransformTree。nullの場合は基点なし。
     * @return 得られたTransform
     */
    public final Transform getInterpolatedTransform(final int subactionIndex,
                                                    final float frame,
                                                    final TransformTree tt) {
        // A null tree is passed to native code as address 0.
        final int ref = (tt != null)?tt.getNtvPointer():0;
        // A new Transform on every call, filled in by native code, so a returned result is never
        // overwritten by a later call.
        final Transform ret = new Transform();
        // Unlike the pattern lookup, this native function returns a status code, and the result
        // goes into ret.
        final int r = NtvGetInterpolatedTransform(getNtvPointer(), subactionIndex, frame, ref, ret);
        throwEx(r);
        return ret;
    }

    /**
     * 指定したサブアクションの、指定した再生フレームでのTransformを取得します。
     * 
     * @param subactionIndex サブアクションインデックス。
     * @param frame 要求フレーム。
     * @param tt 基点となるTransformTree。nullの場合は基点なし。
     * @param v3d 基点となるTransformTreeの補正用3D位置。
     * @return 得られたTransform
     */
    public final Transform getInterpolatedTransform(final int subactionIndex,
                                                    final float frame,
                                                    final TransformTree tt,
                                                    final Vector3D v3d) {
        final int ref = (tt != null)?tt.getNtvPointer():0;
        final Transform ret = new Transform();
        // v3d is passed through as an object without the null-to-0 mapping used for the tree.
        final int r
            = NtvGetInterpolatedTransform_s(getNtvPointer(), subactionIndex, frame, ref, ret, v3d);
        throwEx(r);
        return ret;
    }
    
    private static native float NtvGetNumFrame(final int address);
    /**
     * アクションの再生終了フレームを取得します。
     * 
     * @return 再生終了フレーム番号
     */
    public final float getNumFrame() {
        // The frame is a float, so fractional end frames pass through unrounded.
        return NtvGetNumFrame(getNtvPointer());
    }
}
