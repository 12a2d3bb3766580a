/*
 * Guide scene that draws nothing and only sets a length of 30 frames, which the activity repeats
 * until the ten draws begin.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.content.Context;

import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * Guide part before the ten draws: the activity loops it until the draw starts.
 */
public class lottery10_guide extends SceneData
{
	public lottery10_guide(Context context)
	{
		// Nothing is drawn; the scene only lasts one second (30 frames).
		m_FrameSize = 30;
	}
}
