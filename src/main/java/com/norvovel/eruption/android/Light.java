/*
 * Wraps a native light source with its type, RGB color, intensity, constant/linear/quadratic
 * attenuation, spot cutoff and exponent, and an optional target node. Each property is a direct
 * static native call on the handle from getNtvPointer. setAttenuation, setSpot and setTargetNode
 * check the returned status with throwEx, while setColor and setIntensity do not. Node placement
 * and visibility come from NodeDeformerNode and are forwarded to the Object3D helpers. The target
 * node is stored natively as a handle and resolved back through getLocalRef.
 */
package com.norvovel.eruption.android;

/**
 * 光源を表すクラス。<br />
 * 光源の種類、色、強度、減衰、スポットのパラメータおよび照射対象のノードを保持する。
 */
public final class Light extends Animatable implements NodeDeformerNode {
    /**
     * 光源の種類が設定されていないことを表す定数。
     */
    public final static int MCE_LIGHT_TYPE_NONE = -1;
    /**
     * アンビエントライトを表す定数。
     */
    public final static int MCE_LIGHT_TYPE_AMBIENT = 0;
    /**
     * 平行光を表す定数。
     */
    public final static int MCE_LIGHT_TYPE_DIRECTION = 1;
    /**
     * 点光源(オムニ光)を表す定数。
     */
    public final static int MCE_LIGHT_TYPE_OMNI = 2;
    /**
     * スポット光を表す定数。
     */
    public final static int MCE_LIGHT_TYPE_SPOT = 3;

    //////////////////////////////////////////////////
    // public
    //////////////////////////////////////////////////
    public Light(int nptr) {
        // Loader.loadInstance brackets wrapper creation with Eruption.setLocal and resetLocal.
        // When that flag is set, the argument is adopted as an existing handle; otherwise
        // NtvCreate derives a new handle from it, checked by throwEx.
        if (Eruption.isLocal()) {
            setNtvPointer(nptr);
        } else {
            nptr = NtvCreate(nptr);
            throwEx(nptr);
            setNtvPointerNoRef(nptr);
        }
    }

    public final void addSiblingNode(NodeDeformerNode node, Transform before) {
        super._addSiblingNode(node, before);
    }

    public final float getAttenuationConstant() {
        return NtvGetAttenuationConstant(getNtvPointer());
    }

    public final float getAttenuationLinear() {
        return NtvGetAttenuationLinear(getNtvPointer());
    }

    public final float getAttenuationQuadratic() {
        return NtvGetAttenuationQuadratic(getNtvPointer());
    }

    public final int getColor() {
        return NtvGetColor(getNtvPointer());
    }

    public final float getIntensity() {
        return NtvGetIntensity(getNtvPointer());
    }

    public final int getLightType() {
        return NtvGetLightType(getNtvPointer());
    }

    public final NodeDeformer getParent() {
        return super._getParent();
    }

    public final int getParentIndex() {
        return super._getParentIndex();
    }

    public final float getSpotCutoff() {
        return NtvGetSpotCutoff(getNtvPointer());
    }

    public final float getSpotExponent() {
        return NtvGetSpotExponent(getNtvPointer());
    }

    /**
     * The stored handle is turned back into a Java object by getLocalRef and cast to
     * NodeDeformerNode; no status is checked.
     */
    public final NodeDeformerNode getTargetNode() {
        final int nptr = NtvGetTargetNode(getNtvPointer());
        return (NodeDeformerNode)getLocalRef(nptr);
    }

    public final void getToWorldTransform(Transform trans) {
        super._getToWorldTransform(trans);
    }

    public final void getTransform(Transform trans) {
        super._getTransform(trans);
    }

    public final boolean isVisible() {
        return super._isVisible();
    }

    public final void mulScale(Vector3D scale) {
        super._mulScale(scale);
    }

    public final void removeFromParent() {
        super._removeFromParent();
    }

    public final void resetTransform() {
        super._resetTransform();
    }

    /**
     * All three attenuation terms are set together in one native call; to change one, read the
     * others through the getters and pass them back.
     */
    public final void setAttenuation(float constant, float linear, float quadratic) {
        int ex = NtvSetAttenuation(getNtvPointer(), constant, linear, quadratic);
        throwEx(ex);
    }

    /**
     * The color is a single packed int handed through unchanged, and getColor returns it in the
     * same form.
     */
    public final void setColor(int RGB) {
        NtvSetColor(getNtvPointer(), RGB);
    }

    public final void setIdentity() {
        super._setIdentity();
    }

    public final void setIntensity(float intensity) {
        NtvSetIntensity(getNtvPointer(), intensity);
    }

    public final void setRotateEuler(
            int order,
            Vector3D euler) {
        super._setRotateEuler(order, euler);
    }

    /**
     * Angle and exponent go to native code as given. The native status is checked, and
     * getSpotCutoff and getSpotExponent read the values back.
     */
    public final void setSpot(float angle, float exponent) {
        int ex = NtvSetSpot(getNtvPointer(), angle, exponent);
        throwEx(ex);
    }

    public final void setTargetNode(NodeDeformerNode targetnode) {
        // Null clears the target by sending handle 0. A node that is an Object3D is sent as its
        // handle, and any other NodeDeformerNode implementation leads to throwEx(1) because it has
        // no handle to pass.
        int nptr = 0;
        if (targetnode != null) {
            if (targetnode instanceof Object3D) {
                nptr = ((Object3D)targetnode).getNtvPointer();
            } else {
                throwEx(1);
            }
        }
        final int ex = NtvSetTargetNode(getNtvPointer(), nptr);
        throwEx(ex);
    }

    public final void setTransform(Transform trans) {
        super._setTransform(trans);
    }

    public final void setTranslate(Vector3D trans) {
        super._setTranslate(trans);
    }

    public final void setVisible(boolean visible) {
        super._setVisible(visible);
    }

    //////////////////////////////////////////////////
    // private
    //////////////////////////////////////////////////
    private native static int NtvCreate(int nptr);

    private native static float NtvGetAttenuationConstant(int nptr);

    private native static float NtvGetAttenuationLinear(int nptr);

    private native static float NtvGetAttenuationQuadratic(int nptr);

    private native static int NtvGetColor(int nptr);

    private native static float NtvGetIntensity(int nptr);

    private native static int NtvGetLightType(int nptr);

    private native static float NtvGetSpotCutoff(int nptr);

    private native static float NtvGetSpotExponent(int nptr);

    private native static int NtvGetTargetNode(int nptr);

    private native static int NtvSetAttenuation(int nptr, float constant, float linear,
            float quadratic);

    private native static void NtvSetColor(int nptr, int RGB);

    private native static void NtvSetIntensity(int nptr, float intensity);

    private native static int NtvSetSpot(int nptr, float angle, float exponent);

    private native static int NtvSetTargetNode(int nptr, int targetnode);

}
