// Stand-in for the cocos2d-x game engine's activity (bingo, slot, monster ranch, book viewer): the engine is
// not part of this build. It shows the ways out the engine offers and finishes with the chosen one in "reqView",
// as the engine does when it closes.
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AppActivity extends Activity {
	static final String[] REQ_VIEWS = { "endCocos", "GemShop", "start", "startBookViewer" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (final String reqView : REQ_VIEWS) {
			Button button = new Button(this);
			button.setText(getIntent().getStringExtra("mode") + ": " + reqView);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_OK, new Intent().putExtra("reqView", reqView));
					finish();
				}
			});
			layout.addView(button);
		}
		setContentView(layout);
	}
}
