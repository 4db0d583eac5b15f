/*
 * A fully transparent EditText that mirrors its text to the native engine. SetTextAndPosition
 * applies text and caret coming from the native side. It then attaches a watcher that sends each
 * later edit to GL2JNILib.KeyboardChangedText as bytes from Utilities.StringToC, together with the
 * caret index. The watcher is detached during programmatic updates so they are not echoed back,
 * and Shutdown detaches it.
 */
package com.pelreza.app;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class EditTextMonitor extends EditText {
	TextWatcher tw;

	public void SetPosition(int position)
	{
		// -1 leaves the caret unchanged, and a position past the end of the text is also ignored.
		if (position == -1)
		{
			return;
		}
		String text = getText().toString();
		if (position > text.length())
		{
			return;
		}
	    if (position == 0 && text.length() > 0)
	    {
	    	// Select position 1 first, then extend the selection back to position 0.
	    	setSelection(1);
	    	extendSelection(0);
		    setSelection(0);
	    }
	    else
	    {
			setSelection(position);
	    }
	}
	public EditTextMonitor(GL2JNIActivity context, int type, String text, int maxLength) {
		super(context);
		tw = null;

		int myType = 0;
		// Maps the requested entry style to an input type
		switch (type) {
			case 1:
				myType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case 2:
				myType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
				break;
			case 3:
				myType = InputType.TYPE_CLASS_PHONE;
				break;
			case 4:
				myType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				break;
			case 5:
				myType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			case 0:
			default:
				break;
		}

		// Every type, including 0, which has no class bits, gets the no-suggestions flag.
		myType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		setInputType(myType);

		setSingleLine(false);
		setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		setSelectAllOnFocus(false);
		// Alpha 0 makes the text, hint, link colours and background transparent from the start.
		onSetAlpha(0);
	}
	
	public void SetTextAndPosition(String text, int position)
	{
		if (tw != null)
			removeTextChangedListener(tw);

		// Text is replaced only when it differs, and the caret is checked again below in case only
		// the caret changed.
		if (!getText().toString().equals(text)) {
			setText(text);
			SetPosition(position);	
		}
		if (position != getSelectionStart())
		{
			SetPosition(position);
		}

		if (tw == null)
		{
			tw = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					byte p[] = Utilities.StringToC(s.toString());
					// start + count is the caret just after the new text, e.g. typing one
					// character at index 3 sends 4.
					GL2JNILib.KeyboardChangedText(p, start + count);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			};

		}
		// A single watcher instance is kept, so removing tw at the start of the next call or in
		// Shutdown detaches exactly this listener.
		addTextChangedListener(tw);
	}

	public void Shutdown()
	{
		if (tw != null)
			removeTextChangedListener(tw);
	}
	
	@Override
	public boolean onSetAlpha(int alpha)
	{
		// Each part is set in its own try, so a failure such as a null background from
		// getBackground skips only that part.
		try {
			setTextColor(getTextColors().withAlpha(alpha));
		} catch (Exception e) {
		}
		try {
			setHintTextColor(getHintTextColors().withAlpha(alpha));
		} catch (Exception e1) {
		}
		try {
			setLinkTextColor(getLinkTextColors().withAlpha(alpha));
		} catch (Exception e2) {
		}
		try {
			getBackground().setAlpha(alpha);
		} catch (Exception e3) {
		}
		
		// Returning true tells the View that this method applied the alpha itself.
		return true;
	}
}
