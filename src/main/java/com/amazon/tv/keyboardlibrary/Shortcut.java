/*
 * Describes a key combination as a key code plus six modifier flags. A Shortcut is built from a
 * KeyEvent, from a name string such as "META_CTRL_ON-KEYCODE_S", or through its setters. equals
 * and hashCode cover all seven fields, so shortcuts with the same key and modifiers are equal and
 * can serve as hash keys.
 */
package com.amazon.tv.keyboardlibrary;

import android.view.KeyEvent;

import java.lang.reflect.Field;

/**
 * Callers can optionally subscribe for shortcut events. 
 * The shortcut class identifies a shortcut combination. 
 * It includes the key code and the modifier state which trigger the shortcut.
 *
 */
public class Shortcut {
	
	/**
	 * Defaults to 0, so a default-constructed shortcut has key code 0 until setKeyCode is called.
	 */
	private int mKeyCode;	
	private boolean mAltPressed = false;
	private boolean mCtrlPressed = false;	
	private boolean mFunctionPressed = false;
	private boolean mMetaPressed = false;
	private boolean mShiftPressed = false;
	private boolean mSymPressed = false;
	
	public Shortcut() {
		
	}	
	
	/**
	 * Copies the event's key code and all six modifier states.
	 */
	public Shortcut(KeyEvent keyEvent) {
		mKeyCode = keyEvent.getKeyCode();
		mAltPressed = keyEvent.isAltPressed();
		mCtrlPressed = keyEvent.isCtrlPressed();
		mFunctionPressed = keyEvent.isFunctionPressed();
		mMetaPressed = keyEvent.isMetaPressed();
		mShiftPressed = keyEvent.isShiftPressed();
		mSymPressed = keyEvent.isSymPressed();
	}
	
	/**
	 * Splits on "-" and looks up each trimmed part as a field of KeyEvent by name. The last part
	 * becomes the key code, and earlier parts are modifier flags; a value other than the six
	 * handled flags is ignored. For example, "META_SHIFT_ON - KEYCODE_A" sets shift and KEYCODE_A.
	 * An unknown name returns null.
	 */
	public static Shortcut fromString(String combination) {
		try {
			Shortcut shortcut = new Shortcut();
			
			String parts[] = combination.split("-");			
			for (int i=0; i<parts.length; i++) {
				Field field = KeyEvent.class.getDeclaredField(parts[i].trim());
				// The fields read here are static, so the object argument to getInt is ignored.
				int value = field.getInt(KeyEvent.class);
				
				// All parts, except the last, are modifier meta state flags
				if (i == parts.length - 1) {
					shortcut.setKeyCode(value);
				} else {
					switch(value) {
					case KeyEvent.META_ALT_ON:
						shortcut.setAltPressed(true);
						break;
					case KeyEvent.META_CTRL_ON:
						shortcut.setCtrlPressed(true);
						break;
						
					case KeyEvent.META_FUNCTION_ON:
						shortcut.setFunctionPressed(true);
						break;
						
					case KeyEvent.META_META_ON:
						shortcut.setMetaPressed(true);
						break;
						
					case KeyEvent.META_SHIFT_ON:
						shortcut.setShiftPressed(true);
						break;
						
					case KeyEvent.META_SYM_ON:
						shortcut.setSymPressed(true);
						break;
					}					
				}				
			} 
			return shortcut;
		} catch	(NoSuchFieldException e) {
		} catch	(IllegalAccessException e) {
		}

		return null;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (this == o) {
			isEqual = true;
		} else if (o != null && getClass() == o.getClass()) {
			Shortcut s = (Shortcut)o;
			if ((mKeyCode == s.mKeyCode) &&
					(mAltPressed == s.mAltPressed) &&
					(mCtrlPressed == s.mCtrlPressed) &&
					(mFunctionPressed == s.mFunctionPressed) &&
					(mMetaPressed == s.mMetaPressed) &&
					(mShiftPressed == s.mShiftPressed) &&
					(mSymPressed == s.mSymPressed)) {
				isEqual = true;
			}
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {		
		// Folds in the key code and each flag as 0 or 1 with a multiplier of 31, using the same
		// fields as equals.
		int hash = mKeyCode;
		hash = hash * 31 + (mAltPressed ? 1 : 0);
		hash = hash * 31 + (mCtrlPressed ? 1 : 0);
		hash = hash * 31 + (mFunctionPressed ? 1 : 0);
		hash = hash * 31 + (mMetaPressed ? 1 : 0);
		hash = hash * 31 + (mShiftPressed ? 1 : 0);
		hash = hash * 31 + (mSymPressed ? 1 : 0);

		return hash;
	}
	
	public void setAltPressed(boolean mAltPressed) {
		this.mAltPressed = mAltPressed;
	}

	public void setCtrlPressed(boolean mCtrlPressed) {
		this.mCtrlPressed = mCtrlPressed;
	}

	public void setFunctionPressed(boolean mFunctionPressed) {
		this.mFunctionPressed = mFunctionPressed;
	}
	
	public void setKeyCode(int keyCode) {
		this.mKeyCode = keyCode;
	}
	
	public void setMetaPressed(boolean mMetaPressed) {
		this.mMetaPressed = mMetaPressed;
	}
	
	public void setShiftPressed(boolean mShiftPressed) {
		this.mShiftPressed = mShiftPressed;
	}
	
	public void setSymPressed(boolean mSymPressed) {
		this.mSymPressed = mSymPressed;
	}
}
