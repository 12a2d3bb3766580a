// Stand-in for the cocos2d-x game engine's activity (bingo, slot, monster ranch, book viewer): the engine is
// not part of this build. It shows the ways out the engine offers and finishes with the chosen one in "reqView",
// as the engine does when it closes (the book viewer's links with their URL in "reqUrl").
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AppActivity extends Activity {
	static final String[][] REQ_VIEWS = { { "endCocos" }, { "GemShop" }, { "start" } };

	/** the ways out the mode's caller handles: { reqView } or { reqView, reqUrl } */
	static String[][] ways(String mode) {
		// the book viewer's links: a web page of the game server, a page of the comics app
		if ("bookViewer".equals(mode)) return new String[][] { { "endCocos" }, { "GemShop" }, { "startBookViewer" },
				{ "callUrlScheme", System.getProperty("dqxtools.server") + "/files/news.html" }, { "callUrlScheme", "com-access-sqgo://open" } };
		// the title reads no return from the offline book viewer
		if ("bookViewerOffline".equals(mode)) return new String[][] { { "endCocos" } };
		return REQ_VIEWS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (final String[] way : ways(getIntent().getStringExtra("mode"))) {
			Button button = new Button(this);
			button.setText(getIntent().getStringExtra("mode") + ": " + way[0] + (way.length > 1 ? " " + way[1] : ""));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent data = new Intent().putExtra("reqView", way[0]);
					if (way.length > 1) data.putExtra("reqUrl", way[1]);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			layout.addView(button);
		}
		setContentView(layout);
	}
}
