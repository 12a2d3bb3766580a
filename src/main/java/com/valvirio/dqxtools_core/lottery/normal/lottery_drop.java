/*
 * Builds a 16-frame scene with one ball moving straight down at full size and full alpha.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.content.Context;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.lottery.FrameData;
import com.valvirio.dqxtools_core.lottery.InstanceData;
import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * A ball falls out of the drum (the ball is the scene's m_BallResourceId).
 */
public class lottery_drop extends SceneData
{
	public lottery_drop(Context context)
	{
		InstanceData ball = new InstanceData();
		ball.textureId = R.drawable.ball_special;
		ball.textureType = 1;
		ball.textureLabel = "ball";
		ball.width = 128;
		ball.height = 128;
		// Falls from above the view to the centre in 15 frames
		for (int f = 0; f <= 15; f++)
		{
			// y starts at -64, half the 128 ball height above the top, and reaches 236 at f = 15,
			// the ball's position in the change and rank scenes.
			ball.frames.add(new FrameData(256.0f, -64.0f + 20.0f * f, 1.0f, 1.0f, 1.0f, 0.0f));
		}
		m_Instances.add(ball);
	}
}
