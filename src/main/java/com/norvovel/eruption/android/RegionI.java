/*
 * Wraps a native region bounded by int values x0, x1, y0 and y1, mirroring the float version. The
 * native handle lives in ptr. It is created in the constructors, read through getNtvPointer by
 * every accessor, and released by dispose, which also sets it to zero. Once the handle is zero,
 * getNtvPointer throws, so no call reaches native code with a freed handle.
 */
package com.norvovel.eruption.android;

public final class RegionI
{
    /** ネイティブオブジェクトのポインタ */
    private int ptr = 0;
    
    public RegionI() {
    	// The created value is checked by throwEx first, so a failed creation never lands in ptr.
    	int newPtr = NtvCreate();
    	Object3D.throwEx(newPtr);
    	ptr = newPtr;
    }
    
    public RegionI(int   x0, int x1,
                   int   y0, int y1 ) {
    	int newPtr = NtvCreate();
    	Object3D.throwEx(newPtr);
    	// The initial bounds go to the new native object before ptr is set, so the object holds
    	// the handle only once it is set up.
    	NtvSet(newPtr, x0, x1, y0, y1);
    	ptr = newPtr;
    }   
    
    private native int   NtvCreate();
    private native void  NtvFinalize(int ptr);
    private native void  NtvCopy(int ptr, Object obj_dst);
    private native void  NtvSet(int ptr, int x0, int x1, int y0, int y1);
    private native int   NtvGetX0(int ptr);
    private native int   NtvGetX1(int ptr);
    private native int   NtvGetY0(int ptr);
    private native int   NtvGetY1(int ptr);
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
    	// Zeroing ptr after NtvFinalize means a later dispose, such as the one finalize makes,
    	// skips the native release.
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
    		// The finally block runs super.finalize even when dispose throws.
    		super.finalize();
    	}
    }
    
    public final void  copy(RegionI obj)
    {
    	NtvCopy(getNtvPointer(), obj);
    }

    public final void  set(int   x0, int x1,
                           int   y0, int y1 )
    {
    	NtvSet(getNtvPointer(), x0, x1, y0, y1);
    }
    
    public final int   getX0()
    {
    	return NtvGetX0(getNtvPointer());
    }
    
    public final int   getX1()
    {
    	return NtvGetX1(getNtvPointer());
    }
    
    public final int   getY0()
    {
    	return NtvGetY0(getNtvPointer());
    }

    public final int   getY1()
    {
    	return NtvGetY1(getNtvPointer());
    }
    
    public final boolean intersect(RegionI regionB, RegionI intersection)
    {
    	// null argument
    	if(regionB == null)
    		Object3D.throwEx(2);
    	return NtvIntersect(getNtvPointer(), regionB, intersection);
    }
    

    public final boolean compare(RegionI obj)
    {
    	return NtvCompare(getNtvPointer(), obj);
    }
}
