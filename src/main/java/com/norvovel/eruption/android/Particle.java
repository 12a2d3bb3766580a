/*
 * Configures a natively held particle through thin setters: each public method gets the native
 * handle with getNtvPointer, passes its arguments to a matching static native call, and hands the
 * returned int to throwEx. Most settings come as min/max pairs, covering the initial value, range
 * and velocity of scale, rotation and color, the range and velocity of texture ST values, and move
 * speed and life duration. The class declares no fields, so no setting is held on the Java side.
 */
package com.norvovel.eruption.android;

public class Particle extends Object3D
{
    /**
     * Binds no native object; only the int constructor sets a handle.
     */
    Particle()
	{
	}

    /**
     * Wraps an existing native object by storing the given reference as this instance's handle;
     * nothing new is created here.
     */
    Particle(int nativeRef)
    {
        setNtvPointer(nativeRef);
    }

    /**
     * These natives are private, so they are reached only through the setters below, whose
     * Vector3D parameters fix what these Object parameters receive.
     */
    private native static int NtvSetScaleRange(int nativeRef, Object minValue, Object maxValue);
    private native static int NtvSetScaleVelocity(int nativeRef, Object minAccel, Object maxAccel, Object minSpeed, Object maxSpeed);
    private native static int NtvSetScaleIniVal(int nativeRef, Object minValue, Object maxValue);
    private native static int NtvSetRotationRange(int nativeRef, Object minValue, Object maxValue);
    private native static int NtvSetRotationVelocity(int nativeRef, Object minAccel, Object maxAccel, Object minSpeed, Object maxSpeed);
    private native static int NtvSetRotationIniVal(int nativeRef, Object minValue, Object maxValue);
    private native static int NtvSetMoveSpeed(int nativeRef, float minX, float maxX, float minY, float maxY);
    private native static int NtvSetMoveSpeedRange(int nativeRef, float minValue, float maxValue);
    private native static int NtvSetTextureSTRange(int nativeRef, float[] param1, float[] param2);
    private native static int NtvSetTextureSTVelocity(int nativeRef, float[] param1, float[] param2);
    private native static int NtvSetColorRange(int nativeRef, int minValue, int maxValue);
    private native static int NtvSetColorVelocity(int nativeRef, float[] param1, float[] param2, float[] param3, float[] param4);
    private native static int NtvSetColorIniVal(int nativeRef, int minValue, int maxValue);
    private native static int NtvSetLifeDuration(int nativeRef, float minValue, float maxValue);
    

    /**
     * Every setter follows one pattern: read the handle, call the native, then pass its int result
     * to throwEx, so a failing native call surfaces as whatever throwEx raises for that code.
     */
    public final void setColorIniVal(int minValue, int maxValue)
    {
        throwEx(NtvSetColorIniVal(getNtvPointer(), minValue, maxValue));
    }

    public final void setColorRange(int minValue, int maxValue)
    {
        throwEx(NtvSetColorRange(getNtvPointer(), minValue, maxValue));
    }

    /**
     * The four arrays are passed through in order minAccel, maxAccel, minSpeed, maxSpeed, and the
     * native receives them as param1 to param4.
     */
    public final void setColorVelocity(float[] minAccel, float[] maxAccel, float[] minSpeed, float[] maxSpeed)
    {
        throwEx(NtvSetColorVelocity(getNtvPointer(), minAccel, maxAccel, minSpeed, maxSpeed));
    }

    public final void setLifeDuration(float minValue, float maxValue)
    {
        throwEx(NtvSetLifeDuration(getNtvPointer(), minValue, maxValue));
    }

    /**
     * The order is min then max per axis, X first, matching the native signature; the range
     * variant below takes a single min/max pair instead.
     */
    public final void setMoveSpeed(float minX, float maxX, float minY, float maxY)
    {
        throwEx(NtvSetMoveSpeed(getNtvPointer(), minX, maxX, minY, maxY));
    }

    public final void setMoveSpeedRange(float minValue, float maxValue)
    {
        throwEx(NtvSetMoveSpeedRange(getNtvPointer(), minValue, maxValue));
    }

    public final void setRotationIniVal(Vector3D minValue, Vector3D maxValue)
    {
        throwEx(NtvSetRotationIniVal(getNtvPointer(), minValue, maxValue));
    }

    public final void setRotationRange(Vector3D minValue, Vector3D maxValue)
    {
        throwEx(NtvSetRotationRange(getNtvPointer(), minValue, maxValue));
    }

    public final void setRotationVelocity(Vector3D minAccel, Vector3D maxAccel, Vector3D minSpeed, Vector3D maxSpeed)
    {
        throwEx(NtvSetRotationVelocity(getNtvPointer(), minAccel, maxAccel, minSpeed, maxSpeed));
    }

    public final void setScaleIniVal(Vector3D minValue, Vector3D maxValue)
    {
        throwEx(NtvSetScaleIniVal(getNtvPointer(), minValue, maxValue));
    }

    public final void setScaleRange(Vector3D minValue, Vector3D maxValue)
    {
        throwEx(NtvSetScaleRange(getNtvPointer(), minValue, maxValue));
    }

    public final void setScaleVelocity(Vector3D minAccel, Vector3D maxAccel, Vector3D minSpeed, Vector3D maxSpeed)
    {
        throwEx(NtvSetScaleVelocity(getNtvPointer(), minAccel, maxAccel, minSpeed, maxSpeed));
    }

    /**
     * The arrays go to the native as given; this method neither copies nor checks them.
     */
    public final void setTextureSTRange(float[] minValue, float[] maxValue)
    {
        throwEx(NtvSetTextureSTRange(getNtvPointer(), minValue, maxValue));
    }

    public final void setTextureSTVelocity(float[] minVelocity, float[] maxVelocity)
    {
        throwEx(NtvSetTextureSTVelocity(getNtvPointer(), minVelocity, maxVelocity));
    }
}
