/*
 * Declares the transform, hierarchy and visibility operations of a node that can sit in a
 * NodeDeformer. Object3D supplies package-private counterparts with the same signatures and an
 * underscore prefix, and NodeDeformer rejects any node that is not also an Object3D.
 */
package com.norvovel.eruption.android;

public interface NodeDeformerNode {

    public abstract void addSiblingNode(NodeDeformerNode node, Transform offset);

    public abstract NodeDeformer getParent();

    public abstract int getParentIndex();

    public abstract void getToWorldTransform(Transform trnsRet);

    public abstract void getTransform(Transform trnsRet);

    public abstract boolean isVisible();

    public abstract void mulScale(Vector3D scale);

    public abstract void removeFromParent();

    public abstract void resetTransform();

    public abstract void setIdentity();

    public abstract void setRotateEuler(int order, Vector3D rot);

    public abstract void setTransform(Transform trns);

    public abstract void setTranslate(Vector3D trans);

    public abstract void setVisible(boolean visible);
}
