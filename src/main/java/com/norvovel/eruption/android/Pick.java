package com.norvovel.eruption.android;

public final class Pick {
	/** 
	 * Use GS Pruning.
	 */ 
	public static final int MCE_USE_GS_PRUNING = 1<<0;
	/** 
	 * Use only GS Pruning.
	 */ 
	public static final int MCE_USE_ONLY_GS_PRUNING = 1<<1 | MCE_USE_GS_PRUNING;

}
