/*
 * Attaches the password keyboard layout to a keyboard view and makes this object its key listener,
 * so every key press lands in onKey, which edits the bound EditText at its cursor. The activity
 * must be an ExActivity, because the confirm key reaches it only through its handler, and nothing
 * is sent while that handler is null.
 */
package com.mirivel.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.widget.MyKeyboardView;

/**
 * Binds the numeric password keyboard to an EditText. Digits are typed in up to 6 characters,
 * the delete key removes the character before the cursor, and the confirm key sends message 256
 * to the activity's handler.
 */
public class KeyboardController implements KeyboardView.OnKeyboardActionListener {

	private final Activity activity;
	private final EditText editText;
	private final MyKeyboardView keyboardView;

	public KeyboardController(Activity activity, Context context, EditText editText, MyKeyboardView keyboardView) {
		this.activity = activity;
		this.editText = editText;
		this.keyboardView = keyboardView;
		keyboardView.setKeyboard(new Keyboard(context, R.xml.keyboard_password));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(this);
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
	}

	public void show() {
		showKeyboard();
	}

	public void hide() {
		keyboardView.setVisibility(View.GONE);
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Editable text = editText.getText();
		// getSelectionStart is -1 when the field has no selection. In that case the delete branch
		// does nothing and the insert branch falls back to position 0.
		int start = editText.getSelectionStart();
		if (primaryCode == Keyboard.KEYCODE_DONE) {
			if (((ExActivity) activity).handler != null) {
				((ExActivity) activity).handler.sendEmptyMessage(256);
			}
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			if (start > 0) {
				text.delete(start - 1, start);
			}
		} else if (text.length() < 6) {
			text.insert(Math.max(start, 0), Character.toString((char) primaryCode));
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
