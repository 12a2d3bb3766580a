/*
 * Drum-turn scene between balls of the special draw: it draws nothing and only sets a length of 30
 * frames.
 */
package com.valvirio.dqxtools_core.lottery.special;

import android.content.Context;

import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * Drum turn before the next ball of the special draw.
 */
public class sp_lottery_gara extends SceneData
{
	public sp_lottery_gara(Context context)
	{
		// Nothing is drawn; the scene only lasts one second (30 frames).
		m_FrameSize = 30;
	}
}
