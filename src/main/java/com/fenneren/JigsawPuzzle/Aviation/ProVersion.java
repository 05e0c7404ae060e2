/*
 * Shows the pro_text string as the whole screen, as one padded TextView built in code with no
 * layout file.
 */
package com.fenneren.JigsawPuzzle.Aviation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/*
 * Pro version window: saving pictures and setting the wallpaper need the Pro version
 */
public class ProVersion extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText(R.string.pro_text);
		setContentView(text);
	}
}
