/*
 * Wraps a native region bounded by float values x0, x1, y0 and y1. The int ptr is the only link to
 * the native object: constructors create it, every accessor reads it through getNtvPointer, and
 * dispose frees it and sets it to zero. After that, any further call fails in getNtvPointer.
 * Intersection and comparison are computed by native code.
 */
package com.norvovel.eruption.android;

public final class RegionF
{
    private int ptr = 0;
    
    public RegionF() {
    	// NtvCreate's result is passed to throwEx before it is stored, so ptr stays zero if that
    	// check throws.
    	int newPtr = NtvCreate();
    	Object3D.throwEx(newPtr);
    	ptr = newPtr;
	}
    
    public RegionF(float   x0, float x1,
                   float   y0, float y1 ) {
    	int newPtr = NtvCreate();
    	Object3D.throwEx(newPtr);
    	// The bounds are written through newPtr before ptr is assigned, so the object takes the
    	// handle only after it is set up.
    	NtvSet(newPtr, x0, x1, y0, y1);
    	ptr = newPtr;
    }
    
    private native int   NtvCreate();
    private native void  NtvFinalize(int ptr);
    private native void  NtvCopy(int ptr, Object obj_dst);
    private native void  NtvSet(int ptr, float x0, float x1, float y0, float y1);
    private native float NtvGetX0(int ptr);
    private native float NtvGetX1(int ptr);
    private native float NtvGetY0(int ptr);
    private native float NtvGetY1(int ptr);
    private native boolean NtvIntersect(int ptr, Object obj_region, Object obj_new_region);
    private native boolean NtvCompare(int ptr, Object obj_region);
    
    final int    getNtvPointer()
    {
        // disposed object
        if (ptr == 0) { Object3D.throwEx(4); }
        return ptr;
    }
    
    public final void  dispose()
    {
    	// Because of the zero check, dispose can run more than once, for example an explicit call
    	// followed by finalize, and NtvFinalize is reached at most once per handle.
    	if (ptr != 0) {
	    	NtvFinalize(ptr);
	    	ptr = 0;
    	}
    }

    protected void finalize() throws java.lang.Throwable
    {
    	try {
    		dispose();
    	} finally {
    		super.finalize();
    	}
    }

    
    public final void  copy(RegionF obj)
    {
    	NtvCopy(getNtvPointer(), obj);
    }

    public final void  set(float x0, float x1,
                           float y0, float y1 )
    {
    	NtvSet(getNtvPointer(), x0, x1, y0, y1);
    }
    
    public final float getX0()
    {
    	return NtvGetX0(getNtvPointer());
    }
    
    public final float getX1()
    {
    	return NtvGetX1(getNtvPointer());
    }
    
    public final float getY0()
    {
    	return NtvGetY0(getNtvPointer());
    }
    
    public final float getY1()
    {
    	return NtvGetY1(getNtvPointer());
    }
    
    public final boolean intersect(RegionF regionB, RegionF intersection)
    {
    	// null argument
    	if(regionB == null)
    		Object3D.throwEx(2);
    	return NtvIntersect(getNtvPointer(), regionB, intersection);
    }
    

    public final boolean compare(RegionF obj)
    {
    	return NtvCompare(getNtvPointer(), obj);
    }
}
