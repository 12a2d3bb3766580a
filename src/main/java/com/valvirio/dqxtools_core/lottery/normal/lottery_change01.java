/*
 * Builds a 16-frame scene in which the ball keeps full alpha but shrinks to nothing, while the
 * plate fades out at the same pace.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.content.Context;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.lottery.FrameData;
import com.valvirio.dqxtools_core.lottery.InstanceData;
import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * A fake ball shrinks away with its plate before the next ball.
 */
public class lottery_change01 extends SceneData
{
	public lottery_change01(Context context)
	{
		InstanceData ball = new InstanceData();
		ball.textureId = R.drawable.ball_special;
		ball.textureType = 1;
		ball.textureLabel = "ball";
		ball.width = 128;
		ball.height = 128;
		for (int f = 0; f <= 15; f++)
		{
			// Both scales use 1 - f / 15: f = 5 gives 0.667 and f = 15 gives 0, so the ball ends
			// with no size.
			ball.frames.add(new FrameData(256.0f, 236.0f, 1.0f - f / 15.0f, 1.0f - f / 15.0f, 1.0f, 0.0f));
		}
		m_Instances.add(ball);

		InstanceData plate = new InstanceData();
		plate.textureId = R.drawable.rank_special;
		plate.textureType = 2;
		plate.textureLabel = "rank";
		plate.width = 256;
		plate.height = 128;
		// The plate of the fake result fades out
		for (int f = 0; f <= 15; f++)
		{
			plate.frames.add(new FrameData(256.0f, 400.0f, 1.0f, 1.0f, 1.0f - f / 15.0f, 0.0f));
		}
		m_Instances.add(plate);
	}
}
