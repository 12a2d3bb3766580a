/*
 * Builds a 16-frame scene with one ticket sprite centred at (256, 256), the middle of the 512 x
 * 512 space.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.content.Context;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.lottery.FrameData;
import com.valvirio.dqxtools_core.lottery.InstanceData;
import com.valvirio.dqxtools_core.lottery.SceneData;

/**
 * A special ticket has been obtained (after lottery_gara).
 */
public class lottery_sp_ticket_get extends SceneData
{
	public lottery_sp_ticket_get(Context context)
	{
		InstanceData ticket = new InstanceData();
		ticket.textureId = R.drawable.sp_ball_special;
		ticket.textureType = 0;
		ticket.textureLabel = "ticket";
		ticket.width = 128;
		ticket.height = 128;
		// Grows to full size in 15 frames
		for (int f = 0; f <= 15; f++)
		{
			// The scale f / 15 starts at 0, so the ticket is invisible on the first frame, and it
			// reaches its 128 x 128 size at f = 15.
			ticket.frames.add(new FrameData(256.0f, 256.0f, f / 15.0f, f / 15.0f, 1.0f, 0.0f));
		}
		m_Instances.add(ticket);
	}
}
