/*
 * Builds a 16-frame scene in which ten balls fall straight down into the same grid that the change
 * scenes use.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.content.Context;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.lottery.FrameData;
import com.valvirio.dqxtools_core.lottery.InstanceData;
import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * Ten balls fall out of the drum.
 */
public class lottery10_drop extends SceneData
{
	public lottery10_drop(Context context)
	{
		// Ten balls in two rows of five; layers are named as the activity hides and replaces them
		// ball_common_0..9: the balls of the result
		for (int i = 0; i < 10; i++)
		{
			InstanceData ball = new InstanceData();
			ball.textureId = R.drawable.ball_special_s;
			ball.textureLabel = "ball_common_" + i;
			ball.width = 80;
			ball.height = 80;
			for (int f = 0; f <= 15; f++)
			{
				// y starts at -40, half the 80 ball size above the top, and ends at -40 + 240 =
				// 200 for the first row and -40 + 368 = 328 for the second.
				ball.frames.add(new FrameData(64.0f + 96.0f * (i % 5), -40.0f + (240.0f + 128.0f * (i / 5)) * f / 15, 1.0f, 1.0f, 1.0f, 0.0f));
			}
			m_Instances.add(ball);
		}
	}
}
