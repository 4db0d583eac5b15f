package com.pelreza.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Shows the engine's text in an editable field; Back hands the text as it then stands to the
 * engine with TextWindowDone.
 */
public class TextWindowActivity extends Activity {
	EditText textView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		textView = new EditText(this);
		textView.setText(getIntent().getStringExtra("text"));
		setContentView(textView);
	}

	@Override
	public void onBackPressed() {
		GL2JNILib.TextWindowDone(Utilities.StringToC(textView.getText().toString()));
		super.onBackPressed();
	}
}
