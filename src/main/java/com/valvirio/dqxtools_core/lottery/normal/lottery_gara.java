/*
 * Scene with no instances or sounds; its length of 30 frames is its only content.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.content.Context;

import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * Drum turn before the next ball.
 */
public class lottery_gara extends SceneData
{
	public lottery_gara(Context context)
	{
		// Nothing is drawn; the scene only lasts one second (30 frames).
		m_FrameSize = 30;
	}
}
