package com.amazon.tv.keyboardlibrary;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.remoteiconselector.RemoteIconSelector;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.view.inputmethod.LayoutType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AmazonKeyboard implements Iterable<AmazonKeyboard.Row>
{
	private static final int DEFAULT_TEXT_SIZE = 28;

	public static final int DEVICE_DEFAULT = 0;
	public static final int DEVICE_GAMEPAD = 1;
	public static final int DEVICE_TYPE_COUNT = 2;

	public static final int KEY_LABEL_ALIGN_CENTER = 1;
	public static final int KEY_LABEL_ALIGN_LEFT = 0;
	public static final int KEY_LABEL_ALIGN_RIGHT = 2;

	public static final int KEY_TYPE_AUTO_CHECKABLE = 1;
	public static final int KEY_TYPE_CHECKABLE = 2;
	public static final int KEY_TYPE_DEFAULT = 0;

	public static final int ROW_ALIGNMENT_ANCHORED = 32;
	public static final int ROW_ALIGNMENT_CENTER = 2;
	public static final int ROW_ALIGNMENT_JUSTIFY = 8;
	public static final int ROW_ALIGNMENT_JUSTIFY_FILLING = 16;
	public static final int ROW_ALIGNMENT_LEFT = 1;
	public static final int ROW_ALIGNMENT_RIGHT = 4;

	static final String TAG = "AmazonKeyboard";

	private static final String TAG_DESCRIPTION = "Description";
	private static final String TAG_EXTRA_KEYPAD = "ExtraKeypad";
	private static final String TAG_FOOTER = "Footer";
	private static final String TAG_HEADER = "Header";
	private static final String TAG_HINT = "Hint";
	private static final String TAG_IMAGE = "Image";
	private static final String TAG_INCLUDE = "include";
	private static final String TAG_INPUT_FIELD = "InputField";
	private static final String TAG_KEY = "Key";
	private static final String TAG_KEYBOARD = "Keyboard";
	private static final String TAG_LABEL = "Label";
	private static final String TAG_MERGE = "merge";
	private static final String TAG_QR_CODE = "QRCode";
	private static final String TAG_ROW = "Row";
	private static final String TAG_VOICE_HINT = "VoiceHint";

	/**
	 * Shared selector for the remote mic icon
	 */
	private static RemoteIconSelector mRemoteIconSelector;

	protected Drawable mBackground;
	private CharSequence mContentDescription;
	protected AbstractKeypad mCustomKeypad;
	protected Drawable mDefaultKeyBackground;
	protected int mDefaultKeyHeight;
	protected int mDefaultKeyHorizontalGap;
	protected ColorStateList mDefaultKeyLabelColor;
	protected ColorStateList mDefaultKeyLabelInactiveColor;
	protected int mDefaultKeyLabelSize;
	protected int mDefaultKeyPadding;
	protected int mDefaultKeyWidth;
	protected int mDefaultRowVerticalGap;
	protected int mDisplayHeight;
	protected int mDisplayWidth;
	protected boolean mFocusOnHighlight;
	protected Key mFocusedKey;
	protected HeaderFooter mFooter;
	protected HeaderFooter mHeader;
	protected Key mInitialFocus;
	protected int mKeyboardMode;
	private CharSequence mLabel;
	protected Key mLastAutoCheckableKey;
	protected Key mOldFocusedKey;
	protected int mPaddingBottom;
	protected int mPaddingLeft;
	protected int mPaddingRight;
	protected int mPaddingTop;
	protected WeakReference<AmazonKeyboardView> mParentView;
	protected boolean mShifted;
	private LayoutType mType;
	protected boolean mWrapFocus;
	protected boolean includesQRCode = false;
	protected ArrayList<Row> mRows = new ArrayList<Row>();
	protected SparseIntArray mTransformations = new SparseIntArray(0);
	protected HashMap<Shortcut, Key> mShortcutKeys = new HashMap<Shortcut, Key>();
	protected SparseArray<Key> mCodesToKeys = new SparseArray<Key>();
	protected Typeface mDefaultFontTypeface = FontUtils.FontType.HelveticaNeueMedium.mTypeface;

	/**
	 * Keys carrying this label are not added to the keyboard
	 */
	private String mSkipKeyLabel;
	private Context mContext;

	/**
	 * An empty keyboard without a context. getApplicationContext cannot be used until a context is
	 * set.
	 */
	public AmazonKeyboard()
	{
	}

	/**
	 * Creates a keyboard from the given XML layout resource.
	 * @param context the context used to load resources
	 * @param xmlLayoutResId the keyboard layout resource id
	 */
	public AmazonKeyboard(Context context, int xmlLayoutResId)
	{
		// This runs the empty constructor first, so the field initialisers apply before parsing.
		this();
		Resources res = context.getResources();
		// The skip label must be loaded before parsing, because every key is compared against it.
		mSkipKeyLabel = res.getString(R.string.keyboard_skip_key_label);
		loadKeyboard(context, res.getXml(xmlLayoutResId));
		// The context is stored only after parsing, so nothing reached from the parse may use it.
		this.mContext = context;
	}

	private void doCenterAlignRow(Row row)
	{
		RowVisibleMeasures measures = new RowVisibleMeasures(row);
		// The free space is split evenly. The division is integer division, so an odd remainder
		// leaves the extra pixel on the right: with width 1000 and content 901, x starts at 49.
		int x = Math.round((mDisplayWidth - measures.mVisibleWidth) / 2);
		for(Key key : row)
		{
			if(!key.isVisible())
			{
				continue;
			}
			key.setX(x);
			// Hidden keys are skipped without taking space.
			x += key.getWidth() + key.getHorizontalGap();
		}
	}

	private void doJustifyAlignRow(Row row)
	{
		RowVisibleMeasures measures = new RowVisibleMeasures(row);
		// Only key widths are counted, since the gaps are recomputed. With width 1000, keys
		// totalling 700 and 4 visible keys there are 3 gaps of 100 and no remainder.
		int freeWidth = mDisplayWidth - measures.mVisibleKeysWidth;
		int gap = freeWidth / Math.max(1, measures.mVisibleCount - 1);
		int remainder = freeWidth % Math.max(1, measures.mVisibleCount - 1);
		int x = 0;
		for(Key key : row)
		{
			if(!key.isVisible())
			{
				continue;
			}
			if(key == measures.mVisibleLastKey)
			{
				// The last key is pinned to the right edge, so rounding never leaves a ragged end.
				key.setX(mDisplayWidth - key.getWidth());
				continue;
			}
			key.setX(x);
			// Each gap is the computed one, not the key's own gap.
			x += key.getWidth() + gap;
			// spread the remaining pixels over the first gaps
			if(remainder > 0)
			{
				// One extra pixel goes to each of the first gaps until the remainder is used up.
				x++;
				remainder--;
			}
		}
	}

	private void doJustifyFillingAlignRow(Row row)
	{
		RowVisibleMeasures measures = new RowVisibleMeasures(row);
		// Gaps are kept and the keys grow to fill the rest. With width 1000, gaps of 30 and 3
		// keys: 970/3 = 323 remainder 1, so the first key is 324 wide and the others 323.
		int freeWidth = mDisplayWidth - measures.mVisibleGapsWidth;
		int keyWidth = freeWidth / measures.mVisibleCount;
		int remainder = freeWidth % measures.mVisibleCount;
		int x = 0;
		for(Key key : row)
		{
			if(!key.isVisible())
			{
				continue;
			}
			// spread the remaining pixels over the first keys
			if(remainder > 0)
			{
				// One extra pixel goes to each of the first keys until the remainder is used up.
				key.setWidth(keyWidth + 1);
				remainder--;
			}
			else
			{
				key.setWidth(keyWidth);
			}
			if(key == measures.mVisibleLastKey)
			{
				key.setX(mDisplayWidth - key.getWidth());
			}
			else
			{
				key.setX(x);
			}
			// The key's own gap is kept between the filled keys.
			x += key.getWidth() + key.getHorizontalGap();
		}
	}

	private void doLeftAlignRow(Row row)
	{
		int x = 0;
		for(Key key : row)
		{
			if(!key.isVisible())
			{
				continue;
			}
			key.setX(x);
			// The keys pack from 0 using their own widths and gaps.
			x += key.getWidth() + key.getHorizontalGap();
		}
	}

	private void doRightAlignRow(Row row)
	{
		RowVisibleMeasures measures = new RowVisibleMeasures(row);
		// This right-aligns the content so the last key's right edge meets the display width.
		int x = mDisplayWidth - measures.mVisibleWidth;
		for(Key key : row)
		{
			if(!key.isVisible())
			{
				continue;
			}
			key.setX(x);
			// Same packing as left alignment, starting at the computed offset.
			x += key.getWidth() + key.getHorizontalGap();
		}
	}

	/**
	 * Finds the visible and enabled key of a row that is horizontally closest to the given key.
	 */
	private Key findClosestKeyOnRow(Key key, Row row)
	{
		// -1 marks that no distance has been recorded yet.
		Key closestKey = null;
		int shortestDistance = -1;
		for(Key candidate : row)
		{
			if(!candidate.isVisible() || !candidate.isEnabled())
			{
				continue;
			}
			// The loop stops at the first candidate that is no closer than the best so far. This
			// assumes keys run left to right, so the distance falls and then rises along the row.
			int distance = key.getShortestHorizontalDistanceFromKey(candidate);
			if(shortestDistance != -1 && distance >= shortestDistance)
			{
				break;
			}
			closestKey = candidate;
			shortestDistance = distance;
		}
		return closestKey;
	}

	/**
	 * This expects a focused key, because the parent row is read at once.
	 */
	private void focusDown()
	{
		Row row = mFocusedKey.getParentRow();
		// This skips empty rows and the current row. When the chain ends (null) it wraps to the
		// first row and keeps scanning; if the keyboard has no rows it stops.
		while(row == null || row == mFocusedKey.getParentRow() || row.isEmpty())
		{
			if(row != null)
			{
				row = row.getBottomRow();
				continue;
			}
			row = getRowFirst();
			if(row == null)
			{
				break;
			}
		}
		if(row != null)
		{
			// findClosestKeyOnRow can return null when the target row has no visible, enabled key,
			// and mFocusedKey is then null.
			mFocusedKey = findClosestKeyOnRow(mFocusedKey, row);
		}
	}

	/**
	 * Exactly one of the event and the direction is used: a null event hands focus to the keypad,
	 * and a non-null event lets the keypad move it.
	 */
	private void focusKeypad(KeyEvent event, AbstractKeypad.FocusDirection direction)
	{
		if(event == null)
		{
			// A null event means focus is handed to the keypad. The key focus is cleared only if
			// the keypad accepts it.
			mCustomKeypad.onFocusAcquired(direction);
			if(mCustomKeypad.hasFocus())
			{
				mFocusedKey = null;
			}
		}
		else
		{
			AbstractKeypad.FocusDirection newDirection = mCustomKeypad.onFocusChanged(event);
			// The && binds tighter than ||, so leaving downward always tries the keyboard, while
			// leaving upward needs a first press (no repeat) and wrapping enabled. The keypad is
			// told it lost focus only when a key actually took it.
			if((newDirection == AbstractKeypad.FocusDirection.FOCUS_DOWN
					|| newDirection == AbstractKeypad.FocusDirection.FOCUS_UP && event.getRepeatCount() == 0 && mWrapFocus)
					&& focusOnKeyboard(newDirection))
			{
				mCustomKeypad.onFocusLost(newDirection);
			}
		}
	}

	private void focusLeft()
	{
		Key leftKey = mFocusedKey.getLeftKey();
		// The walk stops once it is back on the focused key. When it reaches the row start it
		// wraps to the last key, so a row with no other usable key leaves the focus unchanged.
		while(leftKey != mFocusedKey && (leftKey == null || !leftKey.isEnabled() || !leftKey.isVisible()))
		{
			if(leftKey != null)
			{
				leftKey = leftKey.getLeftKey();
				continue;
			}
			// Wraps to the end of the same row.
			leftKey = mFocusedKey.getParentRow().getKeyLast();
			// Stops only when the row has no keys.
			if(leftKey == null)
			{
				break;
			}
		}
		// Null leaves the current focus in place.
		if(leftKey != null)
		{
			mFocusedKey = leftKey;
		}
	}

	/**
	 * Moves the focus from the custom keypad back onto the keyboard keys.
	 * @return true if a key received the focus
	 */
	private boolean focusOnKeyboard(AbstractKeypad.FocusDirection direction)
	{
		// The direction is where the focus leaves the keypad toward. Going down starts from the
		// first row, going up from the last.
		Key key = null;
		if(direction == AbstractKeypad.FocusDirection.FOCUS_DOWN)
		{
			// From the keypad downward, focus lands on the centre key of the first row that has a
			// usable one.
			for(Row row = getRowFirst(); row != null; row = row.getBottomRow())
			{
				// The first row that has a usable centre key wins.
				key = row.getCenterKey();
				if(key != null)
				{
					break;
				}
			}
			if(key != null)
			{
				mFocusedKey = key;
				return true;
			}
		}
		else if(direction == AbstractKeypad.FocusDirection.FOCUS_UP)
		{
			for(Row row = getRowLast(); row != null; row = row.getTopRow())
			{
				// The search goes upward until a row has a usable centre key.
				key = row.getCenterKey();
				if(key != null)
				{
					break;
				}
			}
			if(key != null)
			{
				mFocusedKey = key;
				return true;
			}
		}
		// Focus stays with the keypad when no row has a usable key.
		return false;
	}

	private void focusRight()
	{
		Key rightKey = mFocusedKey.getRightKey();
		// Keys that are disabled or hidden are skipped.
		while(rightKey != mFocusedKey && (rightKey == null || !rightKey.isEnabled() || !rightKey.isVisible()))
		{
			if(rightKey != null)
			{
				rightKey = rightKey.getRightKey();
				continue;
			}
			// Wraps to the start of the same row.
			rightKey = mFocusedKey.getParentRow().getKeyFirst();
			if(rightKey == null)
			{
				break;
			}
		}
		// Null leaves the current focus in place.
		if(rightKey != null)
		{
			mFocusedKey = rightKey;
		}
	}

	private void focusUp()
	{
		Row row = mFocusedKey.getParentRow();
		// This mirrors focusDown: the walk goes upward and wraps to the last row.
		while(row == null || row == mFocusedKey.getParentRow() || row.isEmpty())
		{
			if(row != null)
			{
				row = row.getTopRow();
				continue;
			}
			row = getRowLast();
			if(row == null)
			{
				break;
			}
		}
		if(row != null)
		{
			mFocusedKey = findClosestKeyOnRow(mFocusedKey, row);
		}
	}

	/**
	 * Reads an attribute given either as a dimension or as a fraction of a base value.
	 * @param attributes the typed array to read from
	 * @param index the attribute index
	 * @param base the base value for fractions
	 * @param defaultValue the value returned when the attribute is missing
	 * @return the attribute value in pixels
	 */
	public static int getDimensionOrFraction(TypedArray attributes, int index, int base, int defaultValue)
	{
		// A null array or an out-of-range index yields the default instead of throwing.
		if(attributes != null && index < attributes.length())
		{
			TypedValue value = attributes.peekValue(index);
			if(value == null)
			{
				return defaultValue;
			}
			if(value.type == TypedValue.TYPE_DIMENSION)
			{
				return attributes.getDimensionPixelOffset(index, defaultValue);
			}
			if(value.type == TypedValue.TYPE_FRACTION)
			{
				// Both base and parent base receive the same value, so "50%" and "50%p" resolve
				// alike: with base 200, either gives 100.
				return Math.round(attributes.getFraction(index, base, base, defaultValue));
			}
		}
		return defaultValue;
	}

	/**
	 * Reads a font face attribute given either by name or by id.
	 * @return the matching {@link Typeface} or null if none is set
	 */
	public static Typeface getFontTypeFace(TypedArray attributes, int index)
	{
		// A string value names a font. Otherwise an integer id is used, and -1 (absent) means no
		// typeface.
		if(attributes.getType(index) == TypedValue.TYPE_STRING)
		{
			return FontUtils.getTypeface(attributes.getString(index));
		}
		int fontId = attributes.getInteger(index, -1);
		if(fontId == -1)
		{
			return null;
		}
		return FontUtils.getTypeface(fontId);
	}

	private void loadKeyboard(Context context, XmlResourceParser parser)
	{
		parseKeyboard(context, parser);
	}

	/**
	 * Parses the keyboard layout, following included files, and computes the display size.
	 */
	private void parseKeyboard(Context context, XmlResourceParser parser)
	{
		// The stack holds the parsers suspended by includes. Each one resumes when the file it
		// included ends.
		Stack<XmlResourceParser> includedParsers = new Stack<XmlResourceParser>();
		Resources res = context.getResources();
		mDisplayWidth = 0;
		// Both sizes start at 0 and grow as rows, headers and keypads are parsed.
		mDisplayHeight = 0;
		XmlResourceParser currentParser = parser;

		try
		{
			int rowHeight = 0;
			// inKey and inRow tell which element an end tag closes, because end tags are matched
			// by state rather than by name.
			boolean inKey = false;
			boolean inRow = false;
			int x = 0;
			InputField inputField = null;
			HeaderFooter headerFooter = null;
			Row currentRow = null;
			Key currentKey = null;

			while(currentParser != null)
			{
				// The tag name is read for every event. It is null for text and document events,
				// so the comparisons use constant.equals(tag).
				int event = currentParser.next();
				String tag = currentParser.getName();

				if(event == XmlPullParser.END_DOCUMENT)
				{
					currentParser.close();
					// When an included file ends, parsing resumes in the file that included it.
					// When the outermost file ends the loop exits.
					currentParser = includedParsers.empty() ? null : includedParsers.pop();
				}
				else if(event == XmlPullParser.START_TAG)
				{
					if(TAG_INCLUDE.equals(tag))
					{
						// The including parser is pushed before switching, so a nested include
						// resumes at the right point. The include's attributes are read from the
						// outer parser.
						includedParsers.push(currentParser);
						// The include's attributes are read before the parser is switched.
						TypedArray attributesInclude = res.obtainAttributes(Xml.asAttributeSet(currentParser), R.styleable.Keyboard_Include);
						try
						{
							int resourceId = attributesInclude.getResourceId(R.styleable.Keyboard_Include_android_src, 0);
							if(resourceId == 0)
							{
								throw new IllegalArgumentException("No src attribute specified for <include> tag");
							}
							// An include without a src stops the parse with the exception, which
							// the outer catch logs.
							currentParser = res.getXml(resourceId);
						}
						finally
						{
							attributesInclude.recycle();
						}
					}
					else if(TAG_MERGE.equals(tag))
					{
						// <merge> is valid only inside an included file, which the stack being
						// non-empty indicates.
						if(includedParsers.empty())
						{
							throw new IllegalStateException("<merge> tag can only be used in an <included> file");
						}
					}
					else if(TAG_KEYBOARD.equals(tag))
					{
						parseKeyboardAttributes(res, currentParser);
					}
					else if(TAG_HEADER.equals(tag))
					{
						// A header or footer is live until its end tag. Its child tags attach to
						// it, and its width may widen the display.
						headerFooter = new HeaderFooter(this, res, currentParser);
						setHeader(headerFooter);
						// The display width grows to fit the header's natural width.
						mDisplayWidth = Math.max(mDisplayWidth, headerFooter.getWidth());
					}
					else if(TAG_QR_CODE.equals(tag))
					{
						// Only presence is recorded. The tag's attributes are not read.
						includesQRCode = true;
					}
					else if(TAG_FOOTER.equals(tag))
					{
						headerFooter = new HeaderFooter(this, res, currentParser);
						setFooter(headerFooter);
						// The display width grows to fit the footer's natural width.
						mDisplayWidth = Math.max(mDisplayWidth, headerFooter.getWidth());
					}
					else if(TAG_VOICE_HINT.equals(tag))
					{
						// A VoiceHint outside a header or footer is ignored. Description, Label,
						// Image and InputField tags behave the same.
						if(headerFooter != null)
						{
							new VoiceHint(headerFooter, res, currentParser);
						}
					}
					else if(TAG_DESCRIPTION.equals(tag))
					{
						if(headerFooter != null)
						{
							new Description(headerFooter, res, currentParser);
						}
					}
					else if(TAG_LABEL.equals(tag))
					{
						if(headerFooter != null)
						{
							new Label(headerFooter, res, currentParser);
						}
					}
					else if(TAG_IMAGE.equals(tag))
					{
						if(headerFooter != null)
						{
							new Image(headerFooter, res, currentParser);
						}
					}
					else if(TAG_INPUT_FIELD.equals(tag))
					{
						if(headerFooter != null)
						{
							inputField = new InputField(headerFooter, res, currentParser);
						}
					}
					else if(TAG_HINT.equals(tag))
					{
						// A Hint attaches to the most recent input field, even after its header
						// has ended.
						if(inputField != null)
						{
							new Hint(inputField, res, currentParser);
						}
					}
					else if(TAG_EXTRA_KEYPAD.equals(tag))
					{
						// The keypad's minimal width can widen the display but never narrows it.
						mCustomKeypad = AbstractKeypad.newInstance(this, res, currentParser);
						Rect minimalBounds = mCustomKeypad.getMinimalBounds();
						if(minimalBounds != null)
						{
							// Only the width is taken from the keypad's minimal bounds.
							mDisplayWidth = Math.max(mDisplayWidth, minimalBounds.right - minimalBounds.left);
						}
					}
					else if(TAG_ROW.equals(tag))
					{
						// Constructing the row links it into the keyboard before the mode filter
						// below can remove it.
						Row row = new Row(this, res, currentParser);
						// rows of another keyboard mode are dropped
						if(row.getKeyboardMode() != 0 && row.getKeyboardMode() != mKeyboardMode)
						{
							// The row constructor has already linked the row into mRows and its
							// neighbours. Skipping its content and removing it keeps rejected rows
							// out of the layout.
							skipToEndOfRow(currentParser);
							removeRow(row);
							// Keys that follow a rejected row's end are not inside any row until
							// the next Row tag.
							inRow = false;
						}
						else
						{
							// The vertical gap goes in front of every row except the first, so the
							// display height is the sum of the row heights plus the gaps between
							// rows.
							if(currentRow != null)
							{
								mDisplayHeight += currentRow.getDefaultVerticalGap();
							}
							currentRow = row;
							inRow = true;
						}
						// Row height and x are reset even for a rejected row, so keys of the next
						// kept row start at 0.
						rowHeight = 0;
						x = 0;
					}
					else if(TAG_KEY.equals(tag))
					{
						// The previous key's gap is applied only after the first key. A key at x =
						// 0 starts flush left: the first key sits at 0, and with a width of 100
						// and a gap of 10 the second sits at 110.
						int keyX = x + (x != 0 && currentKey != null ? currentKey.getHorizontalGap() : 0);
						// The key's top is the running display height, which is the y where this
						// row starts.
						Key key = new Key(currentRow, res, currentParser, keyX, mDisplayHeight);
						// A skipped key marked firstFocus never becomes the initial focus.
						if(key.mFocusedDefault && !mSkipKeyLabel.equals(key.getLabel()))
						{
							mInitialFocus = key;
						}
						// Keys labelled with the skip label are built, which parses their
						// attributes, but they are never linked into the row. They do not advance
						// x, and they are not indexed.
						if(!mSkipKeyLabel.equals(key.getLabel()))
						{
							key.addToParentRow(currentRow);
							// Codes may be null when a key has neither codes nor a label, so
							// codes[0] needs at least one entry.
							int[] codes = key.getCodes();
							// Only keys with a single code are indexed by code. When two
							// single-code keys share a code, the later one replaces the earlier in
							// the map.
							if(codes != null && codes.length == 1)
							{
								mCodesToKeys.put(codes[0], key);
							}
							if(!key.mShortcutKeyCodes.isEmpty())
							{
								for(Shortcut shortcut : key.mShortcutKeyCodes)
								{
									// A shortcut is mapped to one key only. When keys share a
									// shortcut, the last one parsed wins.
									mShortcutKeys.put(shortcut, key);
								}
							}
							// After a fresh construction mFocused is false, so this branch only
							// matters if construction leaves the key focused. The key is then
							// cleared so that only the keyboard holds focus state.
							if(key.isFocused())
							{
								setInitialFocus(key);
								key.setFocused(false);
							}
							inKey = true;
							// The start position advances only for kept keys, so a skipped key
							// leaves no hole.
							x = keyX;
							// Skipped keys never become the previous key, so their gap is not
							// used.
							currentKey = key;
						}
					}
				}
				else if(event == XmlPullParser.END_TAG && !TAG_INCLUDE.equals(tag) && !TAG_MERGE.equals(tag))
				{
					if(!TAG_HEADER.equals(tag) && !TAG_FOOTER.equals(tag))
					{
						if(inKey)
						{
							// x grows by the key width only at the key's end tag. The gap is added
							// when the next key starts, so a row's final x excludes its last gap.
							x += currentKey.getWidth();
							// The row height is the height of its tallest key.
							rowHeight = Math.max(rowHeight, currentKey.getHeight());
							inKey = false;
						}
						else if(inRow)
						{
							// A row closes only when no key is open. Element tags nested inside a
							// key end the key first, which is why inKey is checked before inRow.
							mDisplayHeight += rowHeight;
							// The display width grows to fit the widest row.
							mDisplayWidth = Math.max(mDisplayWidth, x);
							currentRow.setWidth(x);
							// The row stores its measured size for hit-testing and layout.
							currentRow.setHeight(rowHeight);
							// The row default key width is set to the row's total laid-out width.
							// Keys added later without an explicit width inherit this value.
							currentRow.setDefaultKeyWidth(x);
							inRow = false;
						}
					}
					else
					{
						headerFooter = null;
					}
				}
			}
			// Focus is reset after the whole tree is parsed, so firstFocus keys anywhere in the
			// layout are known first.
			resetFocus();
		}
		catch(Exception e)
		{
			Log.e(TAG, "AmazonKeyboard parse error", e);
		}
		finally
		{
			if(currentParser != null)
			{
				currentParser.close();
			}
			while(!includedParsers.empty())
			{
				includedParsers.pop().close();
			}
		}
	}

	private void parseKeyboardAttributes(Resources res, XmlResourceParser parser)
	{
		// Three styleables are read from the same Keyboard tag: keyboard, row defaults and key
		// defaults.
		TypedArray attributesKeyboard = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
		if(attributesKeyboard != null)
		{
			mKeyboardMode = attributesKeyboard.getResourceId(R.styleable.Keyboard_keyboardMode, 0);
			// The integer is used directly as an index into the LayoutType values, so it must be
			// in range.
			mType = LayoutType.values()[attributesKeyboard.getInt(R.styleable.Keyboard_layoutType, 0)];
			mWrapFocus = attributesKeyboard.getBoolean(R.styleable.Keyboard_wrapFocus, false);
			// A missing background is null and nothing is drawn.
			mBackground = attributesKeyboard.getDrawable(R.styleable.Keyboard_android_background);
			// Fractions are taken of the display size as accumulated so far. When the Keyboard tag
			// comes first both values are still 0, so fractional paddings resolve to 0.
			mPaddingLeft = getDimensionOrFraction(attributesKeyboard, R.styleable.Keyboard_paddingLeft, mDisplayWidth, 0);
			mPaddingTop = getDimensionOrFraction(attributesKeyboard, R.styleable.Keyboard_paddingTop, mDisplayHeight, 0);
			mPaddingRight = getDimensionOrFraction(attributesKeyboard, R.styleable.Keyboard_paddingRight, mDisplayWidth, 0);
			mPaddingBottom = getDimensionOrFraction(attributesKeyboard, R.styleable.Keyboard_paddingBottom, mDisplayHeight, 0);
			attributesKeyboard.recycle();
		}

		TypedArray attributesRow = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Row);
		if(attributesRow != null)
		{
			// A fractional vertical gap is taken of the height known so far.
			mDefaultRowVerticalGap = getDimensionOrFraction(attributesRow, R.styleable.Keyboard_Row_verticalGap, mDisplayHeight, 0);
			attributesRow.recycle();
		}

		TypedArray attributesKey = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
		if(attributesKey != null)
		{
			mDefaultKeyBackground = attributesKey.getDrawable(R.styleable.Keyboard_Key_keyBackground);
			// The default key width falls back to a tenth of the current display width. Before any
			// row has been measured that is 0.
			mDefaultKeyWidth = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_keyWidth, mDisplayWidth, mDisplayWidth / 10);
			// The default key height is 50 px when unset.
			mDefaultKeyHeight = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_keyHeight, mDisplayHeight, 50);
			mDefaultKeyHorizontalGap = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_horizontalGap, mDisplayWidth, 0);
			// The default label size is DEFAULT_TEXT_SIZE when unset.
			mDefaultKeyLabelSize = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_keyLabelSize, mDisplayWidth, DEFAULT_TEXT_SIZE);
			mDefaultKeyPadding = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_keyPadding, mDisplayWidth, 0);
			mDefaultKeyLabelColor = attributesKey.getColorStateList(R.styleable.Keyboard_Key_keyLabelColor);
			mDefaultKeyLabelInactiveColor = attributesKey.getColorStateList(R.styleable.Keyboard_Key_keyLabelInactiveColor);
			// The keyboard default for focus-on-highlight is false.
			mFocusOnHighlight = attributesKey.getBoolean(R.styleable.Keyboard_Key_focusOnHighlight, false);
			Typeface customFontTypeface = getFontTypeFace(attributesKey, R.styleable.Keyboard_Key_fontFace);
			// When no font face is set, the keyboard uses the regular weight rather than the field
			// initialiser's medium one.
			mDefaultFontTypeface = customFontTypeface == null ? FontUtils.FontType.HelveticaNeue.mTypeface : customFontTypeface;
			mContentDescription = attributesKey.getText(R.styleable.Keyboard_Key_android_contentDescription);
			attributesKey.recycle();
		}
	}

	private static void setBoundsForImage(Drawable drawable)
	{
		if(drawable != null)
		{
			// Drawables get bounds at their intrinsic size. Without bounds they would draw at zero
			// size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
	}

	private void skipToEndOfRow(XmlResourceParser parser) throws XmlPullParserException, IOException
	{
		// Advances to the row's end tag or to the end of the file. Rows are not nested, so the
		// first Row end tag closes this row.
		int event = parser.next();
		while((event != XmlPullParser.END_TAG || !TAG_ROW.equals(parser.getName())) && event != XmlPullParser.END_DOCUMENT)
		{
			event = parser.next();
		}
	}

	/**
	 * Adds a row to this keyboard, removing it from its previous keyboard if any.
	 */
	public void addRow(Row row)
	{
		// A row belongs to at most one keyboard. Adding it removes it from its previous keyboard.
		AmazonKeyboard parentKeyboard = row.getParentKeyboard();
		if(parentKeyboard != null)
		{
			parentKeyboard.removeRow(row);
		}
		mRows.add(row);
		row.setParentKeyboard(this);
	}

	public Context getApplicationContext()
	{
		return mContext.getApplicationContext();
	}

	public Drawable getBackground()
	{
		return mBackground;
	}

	public CharSequence getContentDescription()
	{
		return mContentDescription;
	}

	public AbstractKeypad getCustomKeypad()
	{
		return mCustomKeypad;
	}

	public Typeface getDefaultFontTypeface()
	{
		return mDefaultFontTypeface;
	}

	public Drawable getDefaultKeyBackground()
	{
		return mDefaultKeyBackground;
	}

	public int getDefaultKeyHeight()
	{
		return mDefaultKeyHeight;
	}

	public int getDefaultKeyHorizontalGap()
	{
		return mDefaultKeyHorizontalGap;
	}

	public ColorStateList getDefaultKeyLabelColor()
	{
		return mDefaultKeyLabelColor;
	}

	public ColorStateList getDefaultKeyLabelInactiveColor()
	{
		return mDefaultKeyLabelInactiveColor;
	}

	public int getDefaultKeyWidth()
	{
		return mDefaultKeyWidth;
	}

	public int getDefaultRowVerticalGap()
	{
		return mDefaultRowVerticalGap;
	}

	public int getDisplayHeight()
	{
		return mDisplayHeight;
	}

	public int getDisplayWidth()
	{
		return mDisplayWidth;
	}

	public Key getFocusedKey()
	{
		return mFocusedKey;
	}

	public HeaderFooter getFooter()
	{
		return mFooter;
	}

	public HeaderFooter getHeader()
	{
		return mHeader;
	}

	public Key getInitialFocus()
	{
		return mInitialFocus;
	}

	/**
	 * Returns the character limit of the header input field, or of the footer one, or -1 if there is none.
	 */
	public int getInputCharCount()
	{
		// The header input field takes precedence over the footer one.
		if(mHeader != null && mHeader.mInputField != null)
		{
			return mHeader.mInputField.mCharCount;
		}
		if(mFooter != null && mFooter.mInputField != null)
		{
			return mFooter.mInputField.mCharCount;
		}
		return -1;
	}

	/**
	 * Returns the key at the given position, or null if there is none.
	 */
	public Key getKeyAt(int x, int y)
	{
		for(Row row : mRows)
		{
			// This assumes every row has a first key. Both ranges include their edges, so a point
			// on a shared border matches the earlier row or key.
			int rowTop = row.getKeyFirst().getY();
			if(rowTop <= y && y <= rowTop + row.getHeight())
			{
				for(Key key : row)
				{
					int keyLeft = key.getX();
					if(keyLeft <= x && x <= keyLeft + key.getWidth())
					{
						return key;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the key of this keyboard closest to the position of the given key.
	 */
	public Key getKeyAtSamePositionAs(Key key)
	{
		// Row tops are rebuilt from the heights plus the keyboard default gap. The first row whose
		// bottom lies below the key's centre is used.
		int rowTop = 0;
		for(Row row : mRows)
		{
			int rowBottom = rowTop + row.getHeight();
			if(rowBottom > key.getCenterPoint().y)
			{
				return findClosestKeyOnRow(key, row);
			}
			rowTop = rowBottom + getDefaultRowVerticalGap();
		}
		return null;
	}

	public Key getKeyForCode(int code)
	{
		// Null when no single-code key sends this code.
		return mCodesToKeys.get(code, null);
	}

	public Key getKeyForShortcut(KeyEvent event)
	{
		// A Shortcut is built from the event, so lookup relies on the Shortcut class's equality.
		return mShortcutKeys.get(new Shortcut(event));
	}

	public int getKeyboardMode()
	{
		return mKeyboardMode;
	}

	public CharSequence getLabel()
	{
		return mLabel;
	}

	public Key getOldFocusedKey()
	{
		return mOldFocusedKey;
	}

	public int getPaddingBottom()
	{
		return mPaddingBottom;
	}

	public int getPaddingLeft()
	{
		return mPaddingLeft;
	}

	public int getPaddingRight()
	{
		return mPaddingRight;
	}

	public int getPaddingTop()
	{
		return mPaddingTop;
	}

	/**
	 * Null when no view has been set or the view has been collected.
	 */
	public AmazonKeyboardView getParentView()
	{
		if(mParentView != null)
		{
			return mParentView.get();
		}
		return null;
	}

	public RemoteIconSelector getRemoteIconSelector()
	{
		// A single selector is created lazily and shared by all keyboards, bound to the
		// application context.
		if(mRemoteIconSelector == null)
		{
			mRemoteIconSelector = new RemoteIconSelector(getApplicationContext());
		}
		return mRemoteIconSelector;
	}

	public Row getRowAt(int index)
	{
		return mRows.get(index);
	}

	public int getRowCount()
	{
		return mRows.size();
	}

	public Row getRowFirst()
	{
		// Null for a keyboard with no rows. The focus walks rely on this to stop.
		return mRows.isEmpty() ? null : mRows.get(0);
	}

	public Row getRowLast()
	{
		return mRows.isEmpty() ? null : mRows.get(mRows.size() - 1);
	}

	/**
	 * The char is widened to an int key, and the stored value is narrowed back to a char.
	 */
	public char getTransformFor(char c)
	{
		// Characters with no transformation map to 0, the SparseIntArray default, so callers
		// receive '\0' rather than the input character.
		return (char)mTransformations.get(c);
	}

	public LayoutType getType()
	{
		return mType;
	}

	public boolean includesQRCode()
	{
		return includesQRCode;
	}

	/**
	 * A keyboard with no rows is empty even if it has a header or footer.
	 */
	public boolean isEmpty()
	{
		return mRows.isEmpty();
	}

	public boolean isFocusOnHighlight()
	{
		return mFocusOnHighlight;
	}

	public boolean isShifted()
	{
		return mShifted;
	}

	public boolean isWrapFocus()
	{
		return mWrapFocus;
	}

	@Override
	public Iterator<Row> iterator()
	{
		// The iterator is the list's own, so removing a row during iteration throws.
		return mRows.iterator();
	}

	/**
	 * Moves the focus according to the given directional key event.
	 */
	public void onFocusChanged(KeyEvent event)
	{
		Key previousKey = this.mFocusedKey;

		// The movement logic runs only when a key had the focus.
		if(previousKey != null)
		{
			// The pressed state is read before the focus moves, so a held select carries over to
			// the newly focused key.
			boolean pressed = previousKey.isPressed();
			// The old key is unfocused up front. The common tail re-marks whichever key holds the
			// focus afterwards.
			previousKey.setFocused(false);

			switch(event.getKeyCode())
			{
			case KeyEvent.KEYCODE_DPAD_UP:
				if(mCustomKeypad != null && mCustomKeypad.hasFocus())
				{
					focusKeypad(event, null);
				}
				else if(getRowCount() > 1)
				{
					// At the top row, upward movement goes to the custom keypad if there is one.
					// Otherwise it wraps, but only on the first press, never on auto-repeat, so
					// holding the key cannot loop.
					if(mFocusedKey.getParentRow() == getRowFirst())
					{
						if(mCustomKeypad != null)
						{
							focusKeypad(null, AbstractKeypad.FocusDirection.FOCUS_DOWN);
						}
						else if(mWrapFocus && event.getRepeatCount() == 0)
						{
							// Only a header input field can take the focus on upward wrap. A
							// footer field is not considered.
							InputField inputField = mHeader != null ? mHeader.getInputField() : null;
							if(inputField != null && inputField.acceptFocus())
							{
								// Focus goes to the header input field: the key is remembered and
								// the key focus is cleared.
								saveOrRestoreFocusedKey(true);
							}
							else
							{
								// When the input field declines the focus, the focus wraps to the
								// last row instead.
								focusUp();
							}
						}
					}
					else
					{
						// Above the top row the focus moves up normally, and auto-repeat is
						// allowed.
						focusUp();
					}
				}
				else if(mFocusedKey.getParentRow() == getRowFirst() && mCustomKeypad != null)
				{
					focusKeypad(null, AbstractKeypad.FocusDirection.FOCUS_DOWN);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(mCustomKeypad != null && mCustomKeypad.hasFocus())
				{
					focusKeypad(event, null);
				}
				else if(getRowCount() > 1)
				{
					if(mFocusedKey.getParentRow() == getRowLast())
					{
						// Wrapping off the bottom row ignores auto-repeat, so a held DOWN stops at
						// the last row.
						if(event.getRepeatCount() == 0)
						{
							if(mCustomKeypad != null)
							{
								focusKeypad(null, AbstractKeypad.FocusDirection.FOCUS_UP);
							}
							else if(mWrapFocus)
							{
								focusDown();
							}
						}
					}
					else
					{
						// Below the last row the focus moves down normally, and auto-repeat is
						// allowed.
						focusDown();
					}
				}
				else if(event.getRepeatCount() == 0 && mFocusedKey.getParentRow() == getRowLast() && mWrapFocus && mCustomKeypad != null)
				{
					focusKeypad(null, AbstractKeypad.FocusDirection.FOCUS_UP);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if(mCustomKeypad != null && mCustomKeypad.hasFocus())
				{
					focusKeypad(event, null);
				}
				else if(mFocusedKey.getParentRow().getKeyCount() > 1)
				{
					if(mFocusedKey.getParentRow().getKeyFirst() == mFocusedKey)
					{
						// Leaving the row edge wraps only when wrapping is enabled and on a
						// non-repeated press.
						if(mWrapFocus && event.getRepeatCount() == 0)
						{
							focusLeft();
						}
					}
					else
					{
						focusLeft();
					}
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(mCustomKeypad != null && mCustomKeypad.hasFocus())
				{
					focusKeypad(event, null);
				}
				else if(mFocusedKey.getParentRow().getKeyCount() > 1)
				{
					if(mFocusedKey.getParentRow().getKeyLast() == mFocusedKey)
					{
						if(mWrapFocus && event.getRepeatCount() == 0)
						{
							focusRight();
						}
					}
					else
					{
						focusRight();
					}
				}
				break;

			default:
				break;
			}

			// keep the pressed state on the newly focused key
			if(mFocusedKey != previousKey && pressed)
			{
				// The release may toggle a checkable key that was only being passed over.
				previousKey.onReleased(mLastAutoCheckableKey);
				// Moves the press: the old key is released and the new key is pressed, both with
				// the same auto-check reference.
				if(mFocusedKey != null)
				{
					mFocusedKey.onPressed(mLastAutoCheckableKey);
				}
			}
		}
		else if(mCustomKeypad != null && mCustomKeypad.hasFocus())
		{
			// The keypad receives the event even when no key was focused.
			focusKeypad(event, null);
		}
		else
		{
			// With no focused key and the keypad not focused, any directional event restores the
			// initial key.
			mFocusedKey = mInitialFocus;
		}

		// This runs after every branch so the current key is marked focused. When focus went to
		// the keypad the key is null and nothing is marked.
		if(mFocusedKey != null)
		{
			mFocusedKey.setFocused(true);
		}
	}

	public void onKeyPressed(Key key)
	{
		if(key != null)
		{
			// The press switches off the previous auto-checkable key through the stored reference.
			key.onPressed(mLastAutoCheckableKey);
		}
	}

	public void onKeyReleased(Key key)
	{
		if(key != null)
		{
			key.onReleased(mLastAutoCheckableKey);
			// Remembers the last auto-checkable key released. The next press or release uses it to
			// switch that key off or mark it activated.
			if(key.getType() == KEY_TYPE_AUTO_CHECKABLE)
			{
				// A release of any other key type forgets the remembered key.
				mLastAutoCheckableKey = key;
			}
			else
			{
				mLastAutoCheckableKey = null;
			}
		}
	}

	/**
	 * Positions the keys of every row according to the row alignment.
	 */
	public void onLayout()
	{
		for(Row row : this)
		{
			// Only the exact single-flag values are handled. ROW_ALIGNMENT_ANCHORED, the row
			// default, and any combined flags leave the parsed positions untouched.
			switch(row.getFillingAlignmentFlags())
			{
			case ROW_ALIGNMENT_LEFT:
				doLeftAlignRow(row);
				break;
			case ROW_ALIGNMENT_CENTER:
				doCenterAlignRow(row);
				break;
			case ROW_ALIGNMENT_RIGHT:
				doRightAlignRow(row);
				break;
			case ROW_ALIGNMENT_JUSTIFY:
				doJustifyAlignRow(row);
				break;
			case ROW_ALIGNMENT_JUSTIFY_FILLING:
				doJustifyFillingAlignRow(row);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Releasing select releases the focused key, which drives the check and auto-check logic.
	 */
	public void onSelectReleased()
	{
		onKeyReleased(mFocusedKey);
	}

	/**
	 * The row's top and bottom links are left as they are, so navigation can still reach a removed
	 * row.
	 */
	public void removeRow(Row row)
	{
		mRows.remove(row);
		row.setParentKeyboard(null);
	}

	public void reset()
	{
		if(mCustomKeypad != null)
		{
			mCustomKeypad.reset();
		}
	}

	/**
	 * Focuses the initial key, picking the first key of the keyboard when none is defined.
	 */
	public void resetFocus()
	{
		mFocusedKey = null;
		// When no key asked for first focus, the first key in row order becomes the initial focus,
		// unless the custom keypad claims the initial focus.
		if(mInitialFocus == null)
		{
			if(mCustomKeypad == null || !mCustomKeypad.hasInitialFocus())
			{
				for(Row row : this)
				{
					for(Key key : row)
					{
						if(key != null)
						{
							mInitialFocus = key;
							break;
						}
					}
					if(mInitialFocus != null)
					{
						break;
					}
				}
			}
			else
			{
				// The keypad takes the initial focus and no key is chosen.
				mCustomKeypad.setInitialFocus();
			}
		}
		if(mInitialFocus != null)
		{
			// The initial key is focused through setFocusedKey, which notifies the keypad and
			// accessibility.
			setFocusedKey(mInitialFocus);
		}
	}

	public void resetKeysState()
	{
		for(Row row : this)
		{
			for(Key key : row)
			{
				key.resetState();
			}
		}
	}

	/**
	 * Saves the focused key and clears the focus, or restores the saved key.
	 * @param save true to save, false to restore
	 * @return true if a key was saved or restored
	 */
	public boolean saveOrRestoreFocusedKey(boolean save)
	{
		if(save)
		{
			// Saving clears the key focus without calling setFocusedKey, so no release or keypad
			// notification is sent.
			if(mFocusedKey != null)
			{
				mOldFocusedKey = getFocusedKey();
				// While a key is saved, mFocusedKey is null. onFocusChanged then takes its no-key
				// branch.
				mFocusedKey = null;
				return true;
			}
		}
		else if(mOldFocusedKey != null)
		{
			// Restoring goes through setFocusedKey, so the keypad is told it lost focus and
			// accessibility is notified.
			setFocusedKey(mOldFocusedKey);
			mOldFocusedKey = null;
			return true;
		}
		return false;
	}

	public void setBackground(Drawable background)
	{
		this.mBackground = background;
	}

	/**
	 * The device index selects the drawable state table, so it must be DEVICE_DEFAULT or
	 * DEVICE_GAMEPAD.
	 */
	public void setCurrentDevice(int currentDevice)
	{
		for(Row row : mRows)
		{
			for(Key key : row)
			{
				key.setCurrentDevice(currentDevice);
			}
		}
	}

	public void setCustomKeypad(AbstractKeypad customKeypad)
	{
		this.mCustomKeypad = customKeypad;
	}

	public void setDefaultFontTypeface(Typeface defaultFontTypeface)
	{
		this.mDefaultFontTypeface = defaultFontTypeface;
	}

	public void setDefaultKeyBackground(Drawable defaultKeyBackground)
	{
		this.mDefaultKeyBackground = defaultKeyBackground;
	}

	public void setDefaultKeyHeight(int defaultKeyHeight)
	{
		this.mDefaultKeyHeight = defaultKeyHeight;
	}

	public void setDefaultKeyHorizontalGap(int defaultKeyHorizontalGap)
	{
		this.mDefaultKeyHorizontalGap = defaultKeyHorizontalGap;
	}

	public void setDefaultKeyLabelColor(ColorStateList defaultKeyLabelColor)
	{
		this.mDefaultKeyLabelColor = defaultKeyLabelColor;
	}

	public void setDefaultKeyLabelInactiveColor(ColorStateList defaultKeyLabelInactiveColor)
	{
		this.mDefaultKeyLabelInactiveColor = defaultKeyLabelInactiveColor;
	}

	public void setDefaultKeyWidth(int defaultKeyWidth)
	{
		this.mDefaultKeyWidth = defaultKeyWidth;
	}

	public void setDefaultRowVerticalGap(int defaultRowVerticalGap)
	{
		this.mDefaultRowVerticalGap = defaultRowVerticalGap;
	}

	public void setDisplayHeight(int displayHeight)
	{
		this.mDisplayHeight = displayHeight;
	}

	public void setDisplayWidth(int displayWidth)
	{
		this.mDisplayWidth = displayWidth;
	}

	public void setFocusOnHighlight(boolean focusOnHighlight)
	{
		this.mFocusOnHighlight = focusOnHighlight;
	}

	/**
	 * Moves the focus to the given key and notifies accessibility services.
	 */
	public void setFocusedKey(Key focusedKey)
	{
		// The previous key is released before unfocusing so it does not stay pressed. When no key
		// was focused, focus is taken from the keypad instead.
		if(mFocusedKey != null)
		{
			onKeyReleased(mFocusedKey);
			mFocusedKey.setFocused(false);
		}
		else if(mCustomKeypad != null)
		{
			// The keypad is told it lost focus only when no key held the focus.
			mCustomKeypad.onFocusLost(AbstractKeypad.FocusDirection.FOCUS_NO_CHANGE);
		}

		mFocusedKey = focusedKey;
		if(focusedKey != null)
		{
			focusedKey.setFocused(true);
		}

		if(mParentView != null)
		{
			AmazonKeyboardView view = mParentView.get();
			if(view != null && AccessibilityHelper.isAccessibilityEnabled(view.getContext()))
			{
				ViewGroup virtualViewContainer = view.getVirtualViewContainer();
				// Accessibility users are told that the focus moved, using the view's virtual
				// container.
				AccessibilityHelper.sendAccessibilityEvent(virtualViewContainer, AccessibilityHelper.createAccessibilityEvent(2, 4, virtualViewContainer));
			}
		}
	}

	public void setFooter(HeaderFooter footer)
	{
		this.mFooter = footer;
	}

	public void setHeader(HeaderFooter header)
	{
		this.mHeader = header;
	}

	public void setInitialFocus(Key initialFocus)
	{
		// This sets only the target. Focus moves there on the next resetFocus or the next event
		// with no focused key.
		this.mInitialFocus = initialFocus;
	}

	public void setKeyboardMode(int keyboardMode)
	{
		this.mKeyboardMode = keyboardMode;
	}

	public void setLabel(CharSequence label)
	{
		this.mLabel = label;
	}

	public void setPaddingBottom(int paddingBottom)
	{
		this.mPaddingBottom = paddingBottom;
	}

	public void setPaddingLeft(int paddingLeft)
	{
		this.mPaddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight)
	{
		this.mPaddingRight = paddingRight;
	}

	public void setPaddingTop(int paddingTop)
	{
		this.mPaddingTop = paddingTop;
	}

	public void setParentView(AmazonKeyboardView view)
	{
		// A weak reference, so the keyboard does not keep its view alive.
		mParentView = new WeakReference<AmazonKeyboardView>(view);
	}

	/**
	 * Sets the shift state.
	 * @return true if the state changed
	 */
	public boolean setShifted(boolean shifted)
	{
		if(this.mShifted != shifted)
		{
			this.mShifted = shifted;
			return true;
		}
		return false;
	}

	public void setType(LayoutType type)
	{
		this.mType = type;
	}

	public void setWrapFocus(boolean wrapFocus)
	{
		this.mWrapFocus = wrapFocus;
	}

	/**
	 * A key held by a {@link Row} so you can easily keep track of and search descendants. A series of attributes
	 * describe the properties of the key such as position, icon, text and more.
	 * 
	 */
	public static class Key
	{
		/**
		 * The disabled state of a key
		 */
		private static final int KEY_STATE_DISABLED = 0;

		/**
		 * The normal state of a key
		 */
		private static final int KEY_STATE_NORMAL = 1;

		/**
		 * The focused state of a key
		 */
		private static final int KEY_STATE_FOCUSED = 3;

		/**
		 * The pressed state of a key
		 */
		private static final int KEY_STATE_PRESSED = 2;

		/**
		 * The normal & on state of a key
		 */
		private static final int KEY_STATE_NORMAL_ON = 4;

		/**
		 * The normal & off state of a key
		 */
		private static final int KEY_STATE_NORMAL_OFF = 5;

		/**
		 * The normal & activated state of a key
		 */
		private static final int KEY_STATE_NORMAL_ACTIVATED = 6;

		/**
		 * The pressed & on state of a key
		 */
		private static final int KEY_STATE_PRESSED_ON = 7;

		/**
		 * The pressed & off state of a key
		 */
		private static final int KEY_STATE_PRESSED_OFF = 8;

		/**
		 * The pressed & activated state of a key
		 */
		private static final int KEY_STATE_PRESSED_ACTIVATED = 9;

		/**
		 * The focused & on state of a key
		 */
		private static final int KEY_STATE_FOCUSED_ON = 10;

		/**
		 * The focused & off state of a key
		 */
		private static final int KEY_STATE_FOCUSED_OFF = 11;

		/**
		 * The focused & activated state of a key
		 */
		private static final int KEY_STATE_FOCUSED_ACTIVATED = 12;

		/**
		 * The alternatives states of the keys for the all device types
		 */
		private static final int[][][] STATES_FOR_DEVICE = new int[][][]
		{
			{
				{},
				{ android.R.attr.state_enabled },
				{ android.R.attr.state_pressed, android.R.attr.state_enabled },
				{ android.R.attr.state_focused, android.R.attr.state_enabled },
				{ android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_enabled },
				{ android.R.attr.state_checkable, android.R.attr.state_enabled },
				{ android.R.attr.state_checkable, android.R.attr.state_activated, android.R.attr.state_enabled },
				{ android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_enabled },
				{ android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_enabled },
				{ android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_activated, android.R.attr.state_enabled },
				{ android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled },
				{ android.R.attr.state_checkable, android.R.attr.state_focused, android.R.attr.state_enabled },
				{ android.R.attr.state_checkable, android.R.attr.state_activated, android.R.attr.state_focused, android.R.attr.state_enabled }
			},
			{
				{ R.attr.gamepad_device },
				{ android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_pressed, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_focused, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_checkable, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_checkable, android.R.attr.state_activated, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_activated, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_checkable, android.R.attr.state_focused, android.R.attr.state_enabled, R.attr.gamepad_device },
				{ android.R.attr.state_checkable, android.R.attr.state_activated, android.R.attr.state_focused, android.R.attr.state_enabled, R.attr.gamepad_device }
			} };

		/**
		 * Key code of the key that receives the focus from this key
		 */
		protected Integer mTargetFocus = null;

		/**
		 * Standard key states
		 */
		protected boolean mEnabled = true;
		protected boolean mEnabledDefault = true;
		protected boolean mFocused;
		protected boolean mFocusedDefault;
		protected boolean mPressed;
		protected boolean mVisible = true;

		/**
		 * Indicates which device custom state should be used
		 */
		protected int mCurrentDevice = DEVICE_DEFAULT;
		protected boolean mOn;
		protected boolean mActivated;

		/**
		 * Enables focus on highlight if true
		 */
		protected Boolean mFocusOnHighlight;
		/**
		 * The currently selected {@link Typeface} of this key.
		 */
		protected Typeface mFontTypeface;
		protected int mPosX;
		protected int mPosY;
		protected int mWidth;
		protected int mHeight;
		protected int mHorizontalGap;
		protected int mPadding;

		/**
		 * The current zero-based {@link Key} group index in its parent {@link AmazonKeyboard}.
		 */
		protected int mIndex = -1;

		/**
		 * The keycodes (unicode or custom code) that this key sends when pressed.
		 */
		protected int[] mCodes;

		/**
		 * The description of the given key usually in the case of image labels which don't provide text labels or in
		 * case the text label do not represent fully a keys value.
		 */
		protected CharSequence mContentDescription;

		/**
		 * The text on the keyboard key
		 */
		protected CharSequence mLabel;

		/**
		 * The text on the key before rapid cycling has been applied
		 */
		protected CharSequence mOriginalLabel;
		protected int mType;
		protected int mLabelAlignment;
		protected int mIconAlignment;
		protected ArrayList<Shortcut> mShortcutKeyCodes = new ArrayList<Shortcut>();
		/**
		 * Shortcut that will always trigger regardless of shift state on multi shift keyboards
		 */
		protected boolean mAlwaysAcceptShortcut;
		/**
		 * Cached label with newlines replaced by spaces, used when the key is single line
		 */
		protected CharSequence mSingleLineLabel;
		/**
		 * Whether the label is shown on a single line
		 */
		protected boolean mSingleLine;
		/**
		 * Whether the key follows the keyboard shift state
		 */
		protected boolean mShiftable = true;
		/**
		 * Whether the key repeats while held
		 */
		public boolean mRepeatable;
		protected int mLabelSize;
		/**
		 * The color or state list for the label
		 */
		protected ColorStateList mLabelColor;
		/**
		 * The color or state list for the label in its inactive state
		 */
		protected ColorStateList mLabelInactiveColor;
		/**
		 * The text to output when pressed. This can be multiple characters, like ".com"
		 */
		protected CharSequence mText;
		/**
		 * Key Icon
		 */
		protected Drawable mIcon;
		protected Drawable mBackground;
		protected Key mLeftKey = null;
		protected Key mRightKey = null;

		/**
		 * Key code for next focus
		 */
		protected int mNextFocus;
		/**
		 * Parent row contains the key
		 */
		protected Row mParentRow;

		/**
		 * Default Constructor
		 */
		public Key()
		{
			this.mCurrentDevice = DEVICE_DEFAULT;
		}

		/**
		 * Create a key with the given top-left coordinate and extract its attributes from the XML parser.
		 * 
		 * @param res the application resources
		 * @param parser the XML parser pointing at this key
		 * @param x the x coordinate of the top-left
		 * @param y the y coordinate of the top-left
		 */
		public Key(Row parentRow, Resources res, XmlResourceParser parser, int x, int y)
		{
			this(parentRow, res, parser);
			mPosX = x;
			mPosY = y;
		}

		public Key(CharSequence label)
		{
			mCurrentDevice = DEVICE_DEFAULT;
			mLabel = label;
			mOriginalLabel = label;
		}

		/**
		 * Create a key and extract its attributes from the XML parser.
		 * @param res the application resources
		 * @param parser the XML parser pointing at this key
		 */
		public Key(Row parentRow, Resources res, XmlResourceParser parser)
		{
			mCurrentDevice = DEVICE_DEFAULT;
			TypedArray attributesKeys = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);

			if(attributesKeys != null)
			{
				TypedValue codesValue = new TypedValue();
				attributesKeys.getValue(R.styleable.Keyboard_Key_codes, codesValue);

				// A single integer attribute yields one code. A string is parsed as a
				// comma-separated list, so "65,66" yields two.
				if(codesValue.type == TypedValue.TYPE_INT_DEC || codesValue.type == TypedValue.TYPE_INT_HEX)
				{
					mCodes = new int[] { codesValue.data };
				}
				else if(codesValue.type == TypedValue.TYPE_STRING)
				{
					if(codesValue.string != null)
					{
						mCodes = parseCSV(codesValue.string.toString());
					}
				}

				// The label is read before the code fallback below, because a key without explicit
				// codes sends the first character of its label.
				mLabel = mOriginalLabel = attributesKeys.getText(R.styleable.Keyboard_Key_keyLabel);
				if(mCodes == null && !TextUtils.isEmpty(mLabel))
				{
					// Only the first character is used, so a label "ab" sends only 'a'.
					mCodes = new int[] { mLabel.charAt(0) };
				}

				// The focus target defaults to the first code. The keyNextFocus attribute read
				// later overrides it only when present.
				if(mCodes != null && mCodes.length > 0)
				{
					mNextFocus = mCodes[0];
				}

				String transformations = attributesKeys.getString(R.styleable.Keyboard_Key_keyTransformations);

				if(!TextUtils.isEmpty(transformations))
				{
					// The row must already be attached to a keyboard when a key with
					// transformations is parsed, because the mappings go into the keyboard-wide
					// table.
					SparseIntArray tfm = parentRow.getParentKeyboard().mTransformations;
					int t_length = transformations.length();

					// Starts at 1 so each pair is (previous, current). A string of length n
					// therefore adds n-1 entries here, plus the closing entry after the loop.
					for(int t_index = 1; t_index < t_length; t_index++)
					{
						tfm.append(transformations.charAt(t_index - 1), transformations.charAt(t_index));
					}
					// The sequence forms a cycle: each character maps to the next one, and this
					// final entry maps the last character back to the first. For "abc" the entries
					// are a→b, b→c and c→a.
					tfm.append(transformations.charAt(t_length - 1), transformations.charAt(0));
				}

				mText = attributesKeys.getText(R.styleable.Keyboard_Key_keyOutputText);
				mLabelColor = attributesKeys.getColorStateList(R.styleable.Keyboard_Key_keyLabelColor);
				mLabelInactiveColor = attributesKeys.getColorStateList(R.styleable.Keyboard_Key_keyLabelInactiveColor);

				mBackground = attributesKeys.getDrawable(R.styleable.Keyboard_Key_keyBackground);
				setBoundsForImage(mBackground);

				mIcon = attributesKeys.getDrawable(R.styleable.Keyboard_Key_keyIcon);
				setBoundsForImage(mIcon);

				// The XML enabled state is kept so resetState can restore it.
				mEnabled = mEnabledDefault = attributesKeys.getBoolean(R.styleable.Keyboard_Key_keyEnabled, true);

				mNextFocus = attributesKeys.getInt(R.styleable.Keyboard_Key_keyNextFocus, mNextFocus);

				// Fractional key sizes are taken of the row defaults: with a row default width of
				// 100, "50%" gives 50.
				mWidth = getDimensionOrFraction(attributesKeys,
												R.styleable.Keyboard_Key_keyWidth,
												parentRow.getDefaultKeyWidth(),
												parentRow.getDefaultKeyWidth());

				mHeight = getDimensionOrFraction(attributesKeys,
												 R.styleable.Keyboard_Key_keyHeight,
												 parentRow.getDefaultKeyHeight(),
												 parentRow.getDefaultKeyHeight());

				mHorizontalGap = getDimensionOrFraction(attributesKeys,
														R.styleable.Keyboard_Key_horizontalGap,
														parentRow.getDefaultKeyHorizontalGap(),
														parentRow.getDefaultKeyHorizontalGap());

				mLabelSize = getDimensionOrFraction(attributesKeys,
													R.styleable.Keyboard_Key_keyLabelSize,
													parentRow.getDefaultKeyLabelSize(),
													parentRow.getDefaultKeyLabelSize());

				mPadding = getDimensionOrFraction(attributesKeys,
												  R.styleable.Keyboard_Key_keyPadding,
												  parentRow.getDefaultKeyPadding(),
												  parentRow.getDefaultKeyPadding());

				mRepeatable = attributesKeys.getBoolean(R.styleable.Keyboard_Key_isRepeatable, false);
				mShiftable = attributesKeys.getBoolean(R.styleable.Keyboard_Key_keyIsShiftable, true);

				mType = attributesKeys.getInt(R.styleable.Keyboard_Key_keyType, KEY_TYPE_DEFAULT);

				mLabelAlignment = attributesKeys.getInt(R.styleable.Keyboard_Key_simpleTextAlignment, KEY_LABEL_ALIGN_CENTER);
				mIconAlignment = attributesKeys.getInt(R.styleable.Keyboard_Key_keyIconAlignment, KEY_LABEL_ALIGN_CENTER);
				mFocusedDefault = attributesKeys.getBoolean(R.styleable.Keyboard_Key_firstFocus, false);
				mFocused = false;

				// Focus-on-highlight is inherited from the row when the key does not set it.
				mFocusOnHighlight = attributesKeys.getBoolean(R.styleable.Keyboard_Key_focusOnHighlight, parentRow.isFocusOnHighlight());

				mSingleLine = attributesKeys.getBoolean(R.styleable.Keyboard_Key_android_singleLine, false);
				mAlwaysAcceptShortcut = attributesKeys.getBoolean(R.styleable.Keyboard_Key_alwaysAcceptShortcut, false);
				// The target focus stays null unless the attribute is present, so 0 is a valid
				// code.
				if(attributesKeys.hasValue(R.styleable.Keyboard_Key_targetFocus))
				{
					mTargetFocus = attributesKeys.getInteger(R.styleable.Keyboard_Key_targetFocus, 0);
				}

				Typeface customFontTypeface = getFontTypeFace(attributesKeys, R.styleable.Keyboard_Key_fontFace);
				if(customFontTypeface != null)
				{
					mFontTypeface = customFontTypeface;
				}

				String shortcutString = attributesKeys.getString(R.styleable.Keyboard_Key_shortcut);
				String[] shortcutStrings;
				if(shortcutString != null)
				{
					// Shortcuts are comma-separated. Parts that do not parse are dropped.
					shortcutStrings = shortcutString.split(",");
					for(String part : shortcutStrings)
					{
						Shortcut shortcut = Shortcut.fromString(part);
						if(shortcut != null)
						{
							mShortcutKeyCodes.add(shortcut);
						}
					}
				}

				mContentDescription = attributesKeys.getText(R.styleable.Keyboard_Key_android_contentDescription);

				attributesKeys.recycle();
			}
		}

		/**
		 * This turns each character into its char value, so "ab" gives {97, 98}.
		 */
		private int[] stringToIntArray(CharSequence csv)
		{
			int len = csv.length();
			int[] result = new int[len];
			for(int i = 0; i < len; ++i)
			{
				result[i] = csv.charAt(i);
			}
			return result;
		}

		/**
		 * Appends this key to the given row, linking it to the row's current last key
		 * @param row the row this key is added to
		 */
		public void addToParentRow(Row row)
		{
			// This links to the row's current last key before the key is appended. Keys must be
			// added in left-to-right order for left/right navigation to match their positions.
			mLeftKey = row.getKeyLast();

			if(mLeftKey != null)
			{
				mLeftKey.mRightKey = this;
			}

			row.addKey(this);
		}

		/**
		 * Background of the key, if the Key.Background is not specified, key background would be obained from row
		 * @return Drawable of the background
		 */
		public Drawable getBackground()
		{
			Drawable background = mBackground;

			if(background == null && mParentRow != null)
			{
				background = mParentRow.getDefaultKeyBackground();
			}

			// The background's state is synced to the key each time it is fetched, and it is
			// redrawn only when the state actually changed.
			if(background != null && background.setState(getCurrentDrawableState()))
			{
				background.invalidateSelf();
			}

			return background;
		}

		/**
		 * Bottom position of the key
		 * @return int the bottom position of the key
		 */
		public int getBottomPosition()
		{
			// This uses the raw height field, not the height inherited from the row.
			return mPosY + mHeight;
		}

		/**
		 * Gets the bounds of the key
		 * @return Rect the bounds of the key
		 */
		public Rect getBounds()
		{
			// A new Rect is built on each call.
			return new Rect(mPosX, mPosY, mPosX + mWidth, mPosY + mHeight);
		}

		/**
		 * Gets the center point of this key.
		 * @return a Point object with the coordinates of this key's center point.
		 */
		public Point getCenterPoint()
		{
			// The halves use integer division before Math.round, so an odd size rounds down: x =
			// 10 and width 25 give a centre of 22.
			return new Point(Math.round(mPosX + mWidth / 2), Math.round(mPosY + mHeight / 2));
		}

		/**
		 * Key code for next focus
		 * @return Integer representing next focus keycode
		 */
		public Integer getCodeForNextFocus()
		{
			return mNextFocus;
		}

		/**
		 * Key codes that this key sends when pressed.
		 * @return int[] the array of keycodes.
		 */
		public int[] getCodes()
		{
			// The returned array is the key's own, so changes to it affect the key.
			return mCodes;
		}

		/**
		 * Returns the content description value of the key.
		 * @return CharSequence of the content description
		 */
		public CharSequence getContentDescription()
		{
			return mContentDescription;
		}

		/**
		 * Returns the current drawable state of this {@link Key}.
		 * @return an array of integers setting each possible drawable state which is true or false for this {@link Key}.
		 */
		public int[] getCurrentDrawableState()
		{
			// Disabled keys always use this entry, whatever their other flags.
			int[] states = STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_DISABLED];

			if(mEnabled)
			{
				if(mOn)
				{
					// State priority is pressed, then focused, then normal. The on state outranks
					// the checkable and activated distinctions.
					states = (mPressed) ? STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_PRESSED_ON] : (mFocused) ? STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_FOCUSED_ON] : STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_NORMAL_ON];
				}
				else if(mType == KEY_TYPE_CHECKABLE || (mType == KEY_TYPE_AUTO_CHECKABLE && !mActivated))
				{
					states = (mPressed) ? STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_PRESSED_OFF] : (mFocused) ? STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_FOCUSED_OFF] : STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_NORMAL_OFF];
				}
				else if(mType == KEY_TYPE_AUTO_CHECKABLE)
				{
					states = (mPressed) ? STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_PRESSED_ACTIVATED] : (mFocused) ? STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_FOCUSED_ACTIVATED] : STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_NORMAL_ACTIVATED];
				}
				else
				{
					states = (mPressed) ? STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_PRESSED] : (mFocused) ? STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_FOCUSED] : STATES_FOR_DEVICE[this.mCurrentDevice][KEY_STATE_NORMAL];
				}
			}

			return states;
		}

		/**
		 * Obtains keyfont Typeface if provided , otherwise it returns parent's row keyboard
		 * @return Typeface of key label
		 */
		public Typeface getFontTypeface()
		{
			Typeface fontTypeface = mFontTypeface;

			// A key's font falls back to the row's, then to the keyboard's.
			if(fontTypeface == null && this.mParentRow != null)
			{
				fontTypeface = mParentRow.getDefaultFontTypeface();
			}

			return fontTypeface;
		}

		/**
		 * Obtains the key Height
		 * @return int representing the key height
		 */
		public int getHeight()
		{
			int height = mHeight;
			// Key getters likewise treat 0 as unset and defer to the row, which may defer to the
			// keyboard.
			if(height == 0 && mParentRow != null)
			{
				height = mParentRow.getDefaultKeyHeight();
			}
			return height;
		}

		/**
		 * Obtains the key Horizontal Gap
		 * @return int representing the horizontal gap
		 */
		public int getHorizontalGap()
		{
			int horizontalGap = mHorizontalGap;
			if(horizontalGap == 0 && mParentRow != null)
			{
				horizontalGap = mParentRow.getDefaultKeyHorizontalGap();
			}
			return horizontalGap;
		}

		/**
		 * Obtains the key Icon
		 * @return Drawable representing the key Icon
		 */
		public Drawable getIcon()
		{
			Drawable icon = mIcon;
			// The icon shares the key's state, so state-list icons follow focus and press.
			if(icon != null && icon.setState(getCurrentDrawableState()))
			{
				icon.invalidateSelf();
			}
			return icon;
		}

		/**
		 * Obtains the key Icon Alignment
		 * @return int representing the key Icon Alignment
		 */
		public int getIconAlignment()
		{
			return mIconAlignment;
		}

		/**
		 * Current {@link Key} group index this instance belongs to.
		 * @return Current {@link Key} group index this instance belongs to.
		 */
		public int getIndex()
		{
			return mIndex;
		}

		/**
		 * Obtains the key Label
		 * @return CharSequence representing the key Label
		 */
		public CharSequence getLabel()
		{
			if(isSingleLine())
			{
				if(mSingleLineLabel == null)
				{
					// The single-line form is built once and cached. Later label changes are not
					// reflected while single-line is on.
					mSingleLineLabel = mLabel.toString().replace("\n", " ");
				}
				return mSingleLineLabel;
			}
			else
			{
				return mLabel;
			}
		}

		/**
		 * Obtains the key Label Alignement
		 * @return int representing the key Label Alignement
		 */
		public int getLabelAlignment()
		{
			return mLabelAlignment;
		}

		/**
		 * Obtains the key colorlabel at a specified paramete
		 * @return int representing the key colorlabel
		 */
		public int getLabelColor()
		{
			ColorStateList colorStateList = getLabelColorList();
			// Black is used when there is no colour list, or when no entry matches the state.
			return colorStateList != null ? colorStateList.getColorForState(getCurrentDrawableState(), Color.BLACK) : Color.BLACK;
		}

		/**
		 * Obtains the key list colorlabel at a specified parameter, but this list colorlabel given by Color state list
		 * otherwise get ColorStateList from the parent Row
		 * @return ColorStateList representing the key colorlabel
		 */
		public ColorStateList getLabelColorList()
		{
			ColorStateList labelColor = mLabelColor;

			if(labelColor == null && mParentRow != null)
			{
				labelColor = mParentRow.getDefaultKeyLabelColor();
			}

			return labelColor;
		}

		/**
		 * Obtains the key colorlabel at a specified parameter
		 * @return int representing the key colorlabel
		 */
		public int getLabelInactiveColor()
		{
			ColorStateList colorStateList = getLabelInactiveColorList();
			return colorStateList != null ? colorStateList.getColorForState(getCurrentDrawableState(), Color.BLACK) : Color.BLACK;
		}

		/**
		 * Obtains the key inactive label color list, otherwise gets it from the parent Row
		 * @return ColorStateList representing the key colorlabel
		 */
		public ColorStateList getLabelInactiveColorList()
		{
			ColorStateList labelColor = mLabelInactiveColor;

			if(labelColor == null && mParentRow != null)
			{
				labelColor = mParentRow.getDefaultKeyLabelInactiveColor();
			}

			return labelColor;
		}

		/**
		 * Obtains the key text size
		 * @return int representing the key text size
		 */
		public int getLabelSize()
		{
			int labelSize = mLabelSize;

			// A label size of 0 falls back to the row and keyboard defaults.
			if(labelSize == 0 && mParentRow != null)
			{
				labelSize = mParentRow.getDefaultKeyLabelSize();
			}

			return labelSize;
		}

		/**
		 * The key to the left of this key
		 * @return Key to the left
		 */
		public Key getLeftKey()
		{
			return mLeftKey;
		}

		/**
		 * Left position of the key.
		 * @return int representing the key left position
		 */
		public int getLeftPosition()
		{
			// This is the same value as getX.
			return mPosX;
		}

		/**
		 * Obtains the key text padding at a specified parameter
		 * @return int representing the key text padding
		 */
		public int getPadding()
		{
			int padding = mPadding;

			// A padding of 0 falls back to the row and keyboard defaults.
			if(padding == 0 && mParentRow != null)
			{
				padding = mParentRow.getDefaultKeyPadding();
			}

			return padding;
		}

		/**
		 * Obtains the parent row 
		 * @return Row representing the parent row
		 */
		public Row getParentRow()
		{
			return mParentRow;
		}

		/**
		 * Obtains the right key
		 * @return Key representing the right key
		 */
		public Key getRightKey()
		{
			return mRightKey;
		}

		/**
		 * The right position of the key
		 * @return right position of the key
		 */
		public int getRightPosition()
		{
			// This uses the raw width field, so a key inheriting its width reports its left edge
			// here.
			return mPosX + mWidth;
		}

		/**
		 * Returns the shortest horizontal distance from this key's center to either edge of the given key.
		 * @param key the key for which you want to determine the horizontal distance.
		 * @return int of the shortest horizontal distance.
		 */
		public int getShortestHorizontalDistanceFromKey(Key key)
		{
			Point thisCenterPoint = this.getCenterPoint();
			// The distance is measured from this key's centre to the nearer edge of the other key,
			// not to its centre.
			return Math.min(Math.abs(key.getLeftPosition() - thisCenterPoint.x), Math.abs(key.getRightPosition() - thisCenterPoint.x));
		}

		/**
		 * Obtains the target focus
		 * @return Integer representing the key code of the target focus
		 */
		public Integer getTargetFocus()
		{
			return mTargetFocus;
		}

		/**
		 * Obtains the target Focus Key
		 * @return Key represneting the target Focus Key
		 */
		public Key getTargetFocusKey()
		{
			Key key = null;
			// The key is resolved through the keyboard's code map, so it must have a single code.
			if(this.mTargetFocus != null && this.mParentRow != null && this.mParentRow.mParentKeyboard != null)
			{
				key = this.mParentRow.mParentKeyboard.getKeyForCode(this.mTargetFocus);
			}
			return key;
		}

		/**
		 * Obtains the key string output when the key is pressed.
		 * @return CharSequence of the output
		 */
		public CharSequence getText()
		{
			return mText;
		}

		/**
		 * Top position of the key
		 * @return int of the position
		 */
		public int getTopPosition()
		{
			return mPosY;
		}

		/**
		 * Obtains the key Type
		 * @return int key Type
		 */
		public int getType()
		{
			return mType;
		}

		/**
		 * Obtains the key Width
		 * @return int of the key width
		 */
		public int getWidth()
		{
			// A width of 0 defers to the row default, which after parsing is the row's total
			// width.
			int width = mWidth;
			if(width == 0 && mParentRow != null)
			{
				width = mParentRow.getDefaultKeyWidth();
			}
			return width;
		}

		/**
		 * Obtains the x coordinate position of the key
		 * @return int of the x coordinate position
		 */
		public int getX()
		{
			return mPosX;
		}

		/**
		 * Obtains the y coordinate position of the key
		 * @return int of the y coordinate position
		 */
		public int getY()
		{
			return mPosY;
		}

		/**
		 * Indicate whether a key is activated
		 * @return true if the key is activated
		 */
		public boolean isActivated()
		{
			return mActivated;
		}

		/**
		 * Indicate whether the key should accept shortcut even when shifted
		 * @return boolean true if the shortcut is always accepted
		 */
		public boolean isAlwaysAcceptShortcut()
		{
			return mAlwaysAcceptShortcut;
		}

		/**
		 * Indicate whether a key is enabled
		 * @return true if the key is enabled
		 */
		public boolean isEnabled()
		{
			return mEnabled;
		}

		/**
		 * Status of key focusable feature
		 * @return boolean true if active
		 */
		public boolean isFocusOnHighlight()
		{
			return mFocusOnHighlight;
		}

		/**
		 * Indicate whether a key is focused
		 * @return true if the key is focused
		 */
		public boolean isFocused()
		{
			return mFocused;
		}

		/**
		 * Indicate whether a key is On
		 * @return true if the key is on
		 */
		public boolean isOn()
		{
			return mOn;
		}

		/**
		 * Indicate whether a key is pressed
		 * @return true if the key is pressed
		 */
		public boolean isPressed()
		{
			return mPressed;
		}

		/**
		 * Indicate whether a key is repeatable
		 * @return true if the key is repeatable
		 */
		public boolean isRepeatable()
		{
			return mRepeatable;
		}

		/**
		 * Indicate whether a key is Shiftable
		 * @return true if the key is Shiftable
		 */
		public boolean isShiftable()
		{
			return mShiftable;
		}

		/**
		 * Determines if this Key should be seen as singleLine
		 * @return whether this TextView Key should be seen as singleLine
		 */
		public boolean isSingleLine()
		{
			return mSingleLine;
		}

		/**
		 * Indicate whether a key is visible
		 * @return true if the key is visible
		 */
		public boolean isVisible()
		{
			return mVisible;
		}

		/**
		 * Method invoked when pressing a key.
		 * @param the key that is causing events on and off
		 */
		public void onPressed(Key keyCausingEventsOnOff)
		{
			this.mPressed = true;
			// Pressing any other key switches off the last auto-checkable key. Pressing that key
			// again leaves it alone.
			if(keyCausingEventsOnOff != null && keyCausingEventsOnOff != this && keyCausingEventsOnOff.getType() == KEY_TYPE_AUTO_CHECKABLE)
			{
				// The key is switched off and not activated, so its drawable shows the plain
				// checkable state.
				keyCausingEventsOnOff.mOn = false;
				keyCausingEventsOnOff.mActivated = false;
			}
		}

		/**
		 * Method invoked when releasing a key.
		 * @param the key that is causing events on and off
		 */
		public void onReleased(Key keyCausingEventsOnOff)
		{
			this.mPressed = false;
			if(this.mType == KEY_TYPE_CHECKABLE)
			{
				// A checkable key toggles on every release.
				this.mOn = !this.mOn;
			}
			else if(this.mType == KEY_TYPE_AUTO_CHECKABLE)
			{
				// An auto-checkable key is on only when it was the last one released. Otherwise it
				// shows as activated, which is the off state.
				if(keyCausingEventsOnOff == this)
				{
					this.mOn = true;
					this.mActivated = false;
				}
				else
				{
					// Another key's release leaves this auto-checkable key off but activated.
					this.mOn = false;
					this.mActivated = true;
				}
			}
		}

		/**
		 * Parse the keycodes and turn them into an array
		 * @param value comma separated values to be converted into an array of keycodes
		 * @return int An array of the parsed csv
		 */
		public int[] parseCSV(String value)
		{
			int count = 0;
			int lastIndex = 0;
			int valuesLength = value.length();
			// An empty string gives char 0. That is neither '-' nor a digit, so empty input falls
			// through to stringToIntArray and returns an empty array.
			char currentChar = valuesLength > 0 ? value.charAt(0) : 0;

			// Only input starting with a digit or '-' is read as numeric codes. Any other string
			// is taken character by character, so "abc" yields the three char values.
			if(currentChar == '-' || Character.isDigit(currentChar))
			{
				if(valuesLength > 0)
				{
					count++;
				}
				// Counts the commas after index 0 to size the array, so "1,2,3" gives 3 slots. A
				// comma at index 0 is not counted, and the first iteration searches from index 1.
				while((lastIndex = value.indexOf(",", lastIndex + 1)) > 0)
				{
					count++;
				}
				int[] values = new int[count];
				count = 0;
				// Empty tokens between commas are skipped by StringTokenizer, so "1,,2" fills two
				// of three slots and leaves the last at 0.
				StringTokenizer st = new StringTokenizer(value, ",");
				while(st.hasMoreTokens())
				{
					try
					{
						// A token that fails to parse still consumes its slot through count++. Its
						// slot keeps the default 0, and later values keep their own positions.
						values[count++] = Integer.parseInt(st.nextToken());
					}
					catch(NumberFormatException nfe)
					{
						Log.e(TAG, "Error parsing keycodes " + value);
					}
				}
				return values;
			}
			else
			{
				// A non-numeric value sends one code per character.
				return stringToIntArray(value);
			}
		}

		/**
		 * resets the label on the key to the pre rapid cycle text
		 */
		public void resetLabel()
		{
			if(mOriginalLabel != null)
			{
				mLabel = mOriginalLabel;
			}
		}

		/**
		 * Resets the enabled, visible, on, pressed, activated and focused states to their defaults.
		 */
		public void resetState()
		{
			// Focus and press are cleared, so the keyboard's mFocusedKey may still point at a key
			// that no longer shows focus.
			this.mEnabled = this.mEnabledDefault;
			// Reset always makes keys visible and restores the enabled state read from XML.
			this.mVisible = true;
			this.mOn = false;
			this.mPressed = false;
			this.mActivated = false;
			this.mFocused = false;
		}

		public void setActivated(boolean activated)
		{
			mActivated = activated;
		}

		/**
		 * Set whether the key should accept shortcut even when shifted
		 * @param alwaysAcceptShortcut boolean indicated.
		 */
		public void setAlwaysAcceptShortcut(boolean alwaysAcceptShortcut)
		{
			this.mAlwaysAcceptShortcut = alwaysAcceptShortcut;
		}

		/**
		 * Set the background drawable for this {@link Key}.
		 * @param background the {@link Drawable} that will be the background of this {@link Key}.
		 */
		public void setBackground(Drawable background)
		{
			this.mBackground = background;
		}

		/**
		 * Sets the key codes
		 * @param array of codes to be passed into the AmazonKeyboard
		 */
		public void setCodes(int[] codes)
		{
			// The codes are copied, so later changes to the caller's array do not affect the key.
			mCodes = codes.clone();
		}

		/**
		 * Set the content description of the key.
		 * @param contentDescription the content description text of the key
		 */
		public void setContentDescription(CharSequence contentDescription)
		{
			mContentDescription = contentDescription;
		}

		/**
		 * Set the current device this {@link Key} is on using the DEVICE constants.
		 * @param currentDevice a {@link #DEVICE_DEFAULT} or {@link #DEVICE_GAMEPAD} representing this {@link Key}'s currently set device.
		 */
		public void setCurrentDevice(int currentDevice)
		{
			// The value is used as an index into STATES_FOR_DEVICE, so it must be below
			// DEVICE_TYPE_COUNT.
			this.mCurrentDevice = currentDevice;
		}

		/**
		 * Sets the key state enabled
		 * @param boolean true enables the key
		 */
		public void setEnabled(boolean enabled)
		{
			this.mEnabled = enabled;
		}

		/**
		 * Enables the key to receive focus on highlight
		 * @param boolean true enables the key focus
		 */
		public void setFocusOnHighlight(boolean focusOnHighlight)
		{
			mFocusOnHighlight = focusOnHighlight;
		}

		/**
		 * Sets the key state focused
		 */
		public void setFocused(boolean focused)
		{
			this.mFocused = focused;
		}

		/**
		 * Sets the key Font Typeface
		 * @param Typeface to set to the key
		 */
		public void setFontTypeface(Typeface fontTypeface)
		{
			mFontTypeface = fontTypeface;
		}

		/**
		 * Sets the height of the key
		 * @param int value to set the height of key
		 */
		public void setHeight(int height)
		{
			mHeight = height;
		}

		/**
		 * Sets the horizontal gap of the key
		 * @param integer value to set the horizontal gap
		 */
		public void setHorizontalGap(int horizontalGap)
		{
			mHorizontalGap = horizontalGap;
		}

		/**
		 * Sets the key icon
		 * @param a drawable representing the key icon
		 */
		public void setIcon(Drawable icon)
		{
			mIcon = icon;
		}

		/**
		 * Sets the key icon alignment
		 * @param int representing the key icon alignment
		 */
		public void setIconAlignment(int iconAlignment)
		{
			mIconAlignment = iconAlignment;
		}

		/**
		 * Set the index of the {@link Key} within in its parent {@link AmazonKeyboard}.
		 * @param index the group index
		 */
		public void setIndex(int index)
		{
			mIndex = index;
		}

		/**
		 * Sets the key label
		 * @param CharSequence value to set the key label
		 */
		public void setLabel(CharSequence label)
		{
			mLabel = label;
		}

		/**
		 * Sets the key label alignement
		 * @param int value to set the key label alignement
		 */
		public void setLabelAlignment(int labelAlignment)
		{
			mLabelAlignment = labelAlignment;
		}

		/**
		 * Sets the key color label
		 * @param ColorStateList value to the key color label
		 */
		public void setLabelColorList(ColorStateList labelColorList)
		{
			mLabelColor = labelColorList;
		}

		/**
		 * Sets the key inactive color label
		 * @param ColorStateList value to the key inactive color label
		 */
		public void setLabelInactiveColorList(ColorStateList labelColorList)
		{
			mLabelInactiveColor = labelColorList;
		}

		/**
		 * Sets the key label size
		 * @param int value to the key label size
		 */
		public void setLabelSize(int labelSize)
		{
			mLabelSize = labelSize;
		}

		/**
		 * Sets the key state On
		 * @param boolean true enables the key
		 */
		public void setOn(boolean on)
		{
			this.mOn = on;
		}

		/**
		 * Sets the key padding
		 * @param int value to set the key padding
		 */
		public void setPadding(int padding)
		{
			mPadding = padding;
		}

		/**
		 * Sets the parent row
		 * @param Row reprsenting the parent row
		 */
		public void setParentRow(Row parentRow)
		{
			mParentRow = parentRow;
		}

		/**
		 * Sets the key state Pressed
		 * @param boolean true enables the key
		 */
		public void setPressed(boolean pressed)
		{
			this.mPressed = pressed;
		}

		/**
		 * Set a value for a key to define whether a key is repeatable or not
		 */
		public void setRepeatable(boolean repeatable)
		{
			this.mRepeatable = repeatable;
		}

		/**
		 * Sets if the key is shiftable
		 * @param boolean true if shiftable
		 */
		public void setShiftable(boolean state)
		{
			this.mShiftable = state;
		}

		/**
		 * Sets whether this Key should be seen as singleLine
		 * @param singleLine whether this Key should be seen as singleLine
		 */
		public void setSingleLine(boolean singleLine)
		{
			this.mSingleLine = singleLine;
		}

		/**
		 * Sets the target focus for the key
		 * @param Integer representing the target focus
		 */
		public void setTargetFocus(Integer targetFocus)
		{
			mTargetFocus = targetFocus;
		}

		/**
		 * Sets the string output for the key
		 * @param CharSequence representing the string output of a key
		 */
		public void setText(CharSequence text)
		{
			mText = text;
		}

		/**
		 * Sets the key type
		 * @param int representing the key type
		 */
		public void setType(int type)
		{
			mType = type;
		}

		/**
		 * Sets the key visibility
		 * @param boolean true to make the key visible
		 */
		public void setVisible(boolean visible)
		{
			this.mVisible = visible;
		}

		/**
		 * sets the with of the key
		 * @param int representing the width of the key
		 */
		public void setWidth(int width)
		{
			mWidth = width;
		}

		/**
		 * Sets the x coordinate of the key
		 * @param int representing the x coordinate position of the key
		 */
		public void setX(int x)
		{
			this.mPosX = x;
		}

		/**
		 * Sets the y coordinate of the key
		 * @param int representing the y coordinate position of the key
		 */
		public void setY(int y)
		{
			this.mPosY = y;
		}

		/**
		 * Returns "&lt;null&gt;" if this {@link Key} has no label or else its label in quotes.
		 * @return the string representation of this {@link Key}.
		 */
		@Override
		public String toString()
		{
			// Null and empty labels print the same way.
			return (mLabel == null || mLabel.length() == 0) ? "<null>" : ("\"" + mLabel.toString() + "\"");
		}
	}

	/**
	 * Provides sum values of the width of visible keys and horizontal gaps between those keys in a row. The keys
	 * horizontal gaps are not taken into account in the calculation for the last key in the row.
	 */
	public static class RowVisibleMeasures
	{
		/**
		 * (Scope: Package) The row last visible key in the parent row, used to ignore the last key horizontal gap.
		 */
		Key mVisibleLastKey = null;

		/**
		 * (Scope: Package) The number of visible keys in the parent row.
		 */
		int mVisibleCount = 0;

		/**
		 * (Scope: Package) Total width of the horizontal gaps between the visible keys in the parent row.
		 */
		int mVisibleGapsWidth = 0;

		/**
		 * (Scope: Package) Total width of the visible keys in the parent row.
		 */
		int mVisibleKeysWidth = 0;

		/**
		 * The visible width occupied by a row, calculated by {@link mVisibleGapsWidth} + {@link mVisibleKeysWidth}
		 */
		int mVisibleWidth;

		/**
		 * Constructor taking a row from where we will draw information from the visible keys.
		 * @param currentRow the row for which to you want to get visible key measures.
		 */
		public RowVisibleMeasures(Row currentRow)
		{
			for(Key currentKey : currentRow)
			{
				if(currentKey != null && currentKey.isVisible())
				{
					// Hidden keys contribute neither width nor gap, and they never become the last
					// key.
					this.mVisibleKeysWidth += currentKey.getWidth();
					this.mVisibleGapsWidth += currentKey.getHorizontalGap();
					// The count includes only visible keys, and hidden keys keep their old
					// positions.
					this.mVisibleCount++;
					this.mVisibleLastKey = currentKey;
				}
			}

			// For a row with no visible keys, all totals stay 0.
			if(this.mVisibleLastKey != null)
			{
				// The trailing gap of the last visible key is excluded, so the visible width spans
				// from the first key's left edge to the last key's right edge.
				this.mVisibleGapsWidth -= this.mVisibleLastKey.getHorizontalGap();
			}

			this.mVisibleWidth = this.mVisibleGapsWidth + this.mVisibleKeysWidth;
		}

		/**
		 * To String override for quick info on how many visible keys as well as the lengths of keys and gaps without
		 * having to write many tests.
		 */
		@Override
		public String toString()
		{
			// This requires at least one visible key, since the last visible key is dereferenced.
			return "(lastKey=" + this.mVisibleLastKey.toString() + ", keyCount=" + this.mVisibleCount + ", width=" + this.mVisibleWidth + ", keysWidth=" + this.mVisibleKeysWidth + ", gapsWidth=" + this.mVisibleGapsWidth + ")";
		}
	}

	/**
	 * A <code>Row</code> is a group of keys on an keyboard. The {@link AmazonKeyboard} organizes its keys into Rows in
	 * order to control alignment based on the displays properties.
	 * 
	 */
	public static class Row implements Iterable<Key>
	{
		/**
		 * Row alignment, one of the ROW_ALIGNMENT_ constants
		 */
		protected int mFillingAlignmentFlags;

		/**
		 * Parent Keyboard this row belongs to
		 */
		protected AmazonKeyboard mParentKeyboard;

		/**
		 * Bottom row this row is anchored or aligned to
		 */
		protected Row mBottomRow;

		/**
		 * Top row this row is anchored or aligned to
		 */
		protected Row mTopRow;

		/**
		 * The row keys
		 */
		protected ArrayList<Key> mKeys;

		/**
		 * The available display width for row.
		 */
		protected int mWidth;

		/**
		 *
		 * The height of row.
		 */
		protected int mHeight;

		/**
		 * Height of the key in this row
		 */
		protected int mDefaultKeyHeight;

		/**
		 * Horizontal gap default for all keys in this row
		 */
		protected int mDefaultKeyHorizontalGap;

		/**
		 * Width of the key in this row
		 */
		protected int mDefaultKeyWidth;

		/**
		 * mode of the row
		 */
		protected int mKeyboardMode;

		/**
		 * Background of the key in this row
		 */
		protected Drawable mDefaultKeyBackground;

		/**
		 * Vertical Gap between row
		 */
		protected int mDefaultVerticalGap;

		/**
		 * Default label size of the keys in this row
		 */
		protected int mDefaultKeyLabelSize;

		/**
		 * Color or state for key label
		 */
		protected ColorStateList mDefaultKeyLabelColor;
		protected ColorStateList mDefaultKeyLabelInactiveColor;

		/**
		 * Default padding of the keys in this row
		 */
		protected int mDefaultKeyPadding;

		/**
		 * Typeface for the key in this row
		 */
		protected Typeface mDefaultFontTypeface;

		/**
		 * Enables key on row focusable is on highlight
		 */
		protected boolean mFocusOnHighlight;

		/**
		 * standard constructor for a row of keys.
		 */
		public Row(AmazonKeyboard parent)
		{
			// Anchored is the default, meaning onLayout keeps the positions from parsing.
			mFillingAlignmentFlags = ROW_ALIGNMENT_ANCHORED;
			mKeys = new ArrayList<Key>();
			this.mParentKeyboard = parent;
			// Creating a row links it below the current last row and appends it to the keyboard.
			// Construction alone therefore changes the layout.
			mTopRow = parent.getRowLast();
			mBottomRow = null;
			if(mTopRow != null)
			{
				mTopRow.mBottomRow = this;
			}
			// Appending happens last, after the neighbour links are in place.
			parent.addRow(this);
		}

		/**
		 * Constructor for a row of keys that gets its attributes from an inflated XML.
		 * @param res The application resources
		 * @param parser The resource parser
		 */
		public Row(AmazonKeyboard parent, Resources res, XmlResourceParser parser)
		{
			// Constructing a row links it into the keyboard before its attributes are read.
			this(parent);
			// One Row tag is read through three styleables: mode, key defaults and row settings.
			TypedArray attributesKeyboard = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
			TypedArray attributesKey = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
			TypedArray attributesRow = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Row);

			if(attributesKeyboard != null)
			{
				// 0 means the row follows the keyboard mode. See getKeyboardMode.
				mKeyboardMode = attributesKeyboard.getResourceId(R.styleable.Keyboard_keyboardMode, KEY_TYPE_DEFAULT);
				attributesKeyboard.recycle();
			}

			if(attributesKey != null)
			{
				// Fractions of the row's key attributes are taken of the keyboard defaults, not of
				// the display size.
				mDefaultKeyWidth = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_keyWidth, parent.mDefaultKeyWidth, parent.mDefaultKeyWidth);
				mDefaultKeyHeight = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_keyHeight, parent.mDefaultKeyHeight, parent.mDefaultKeyHeight);
				mDefaultKeyHorizontalGap = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_horizontalGap, parent.mDefaultKeyHorizontalGap, parent.mDefaultKeyHorizontalGap);
				mDefaultKeyLabelSize = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_keyLabelSize, parent.mDefaultKeyLabelSize, parent.mDefaultKeyLabelSize);
				mDefaultKeyPadding = getDimensionOrFraction(attributesKey, R.styleable.Keyboard_Key_keyPadding, parent.mDefaultKeyPadding, parent.mDefaultKeyPadding);
				// Focus-on-highlight is inherited from the keyboard when the row does not set it.
				mFocusOnHighlight = attributesKey.getBoolean(R.styleable.Keyboard_Key_focusOnHighlight, parent.isFocusOnHighlight());

				mDefaultKeyBackground = attributesKey.getDrawable(R.styleable.Keyboard_Key_keyBackground);
				mDefaultKeyLabelColor = attributesKey.getColorStateList(R.styleable.Keyboard_Key_keyLabelColor);
				mDefaultKeyLabelInactiveColor = attributesKey.getColorStateList(R.styleable.Keyboard_Key_keyLabelInactiveColor);

				Typeface customFontTypeface = getFontTypeFace(attributesKey, R.styleable.Keyboard_Key_fontFace);
				// An absent font face keeps the row typeface null, so it is inherited.
				if(customFontTypeface != null)
				{
					this.mDefaultFontTypeface = customFontTypeface;
				}

				// The row's default background gets its intrinsic bounds.
				setBoundsForImage(this.mDefaultKeyBackground);

				attributesKey.recycle();
			}

			if(attributesRow != null)
			{
				// Rows default to anchored, which onLayout does not realign.
				mFillingAlignmentFlags = attributesRow.getInt(R.styleable.Keyboard_Row_fillingAlignment, ROW_ALIGNMENT_ANCHORED);
				mDefaultVerticalGap = getDimensionOrFraction(attributesRow, R.styleable.Keyboard_Row_verticalGap, parent.mDefaultRowVerticalGap, parent.mDefaultRowVerticalGap);

				attributesRow.recycle();
			}
		}

		/**
		 * Adds a key to this row, removing it from its previous row if any
		 * @param key the key to add
		 */
		public void addKey(Key key)
		{
			// A key belongs to at most one row. Adding it elsewhere detaches it first, though its
			// left and right links are not rewired here.
			Row parentRow = key.getParentRow();

			if(parentRow != null)
			{
				parentRow.removeKey(key);
			}

			mKeys.add(key);
			key.setParentRow(this);
		}

		/**
		 * Returns the bottom row this row is attach to
		 * @return Row that this row is anchored to
		 */
		public Row getBottomRow()
		{
			return mBottomRow;
		}

		/**
		 * Returns the centered key of this Row
		 * @return the centered visible key of this Row
		 */
		public Key getCenterKey()
		{
			Key centerKey = null;

			// For an empty row the loop does not run and the result is null.
			int keyCount = this.getKeyCount();
			// The search starts in the middle and alternates outward. For 5 keys the indices tried
			// are 2, 1, 3, 0, 4. It returns null when no key is enabled and visible.
			int keyIndex = keyCount / 2;
			int attemptCount = 0;
			boolean isEvenNumbered;

			// search outwards from the middle, alternating left and right
			while(attemptCount < keyCount)
			{
				Key currentKey = this.mKeys.get(keyIndex);

				if(currentKey != null && currentKey.isEnabled() && currentKey.isVisible())
				{
					centerKey = currentKey;
					break;
				}

				attemptCount++;

				isEvenNumbered = (attemptCount % 2 == 0);

				keyIndex = keyIndex + (isEvenNumbered ? 1 : -1) * attemptCount;
			}
			return centerKey;
		}

		/**
		 * Obtains the keyfont Typeface if provided , otherwise it returns parent's keyboard
		 * @return Typeface of key label
		 */
		public Typeface getDefaultFontTypeface()
		{
			Typeface defaultFontTypeface = mDefaultFontTypeface;

			// The row falls back to the keyboard typeface when it has none.
			if(defaultFontTypeface == null && mParentKeyboard != null)
			{
				defaultFontTypeface = mParentKeyboard.mDefaultFontTypeface;
			}

			return defaultFontTypeface;
		}

		/**
		 * Background of the key
		 * @return Drawable of the background
		 */
		public Drawable getDefaultKeyBackground()
		{
			Drawable defaultKeyBackground = mDefaultKeyBackground;

			// The row falls back to the keyboard background when it has none.
			if(defaultKeyBackground == null && mParentKeyboard != null)
			{
				defaultKeyBackground = mParentKeyboard.mDefaultKeyBackground;
			}

			return defaultKeyBackground;
		}

		/**
		 * Obtains the key Height
		 * @return int representing the key height
		 */
		public int getDefaultKeyHeight()
		{
			int defaultKeyHeight = mDefaultKeyHeight;

			// The Row default getters all treat 0 as unset and defer to the keyboard. An explicit
			// 0 in a row cannot override a non-zero keyboard default.
			if(defaultKeyHeight == 0 && mParentKeyboard != null)
			{
				defaultKeyHeight = mParentKeyboard.mDefaultKeyHeight;
			}

			return defaultKeyHeight;
		}

		/**
		 * Obtains the key Horizontal Gap
		 * @return int representing the horizontal gap
		 */
		public int getDefaultKeyHorizontalGap()
		{
			int defaultKeyHorizontalGap = mDefaultKeyHorizontalGap;

			if(defaultKeyHorizontalGap == 0 && mParentKeyboard != null)
			{
				defaultKeyHorizontalGap = mParentKeyboard.mDefaultKeyHorizontalGap;
			}

			return defaultKeyHorizontalGap;
		}

		/**
		 * Obtains the Default key colorlabel at a specified parameter
		 * @return ColorStateList representing the key colorlabel
		 */
		public ColorStateList getDefaultKeyLabelColor()
		{
			ColorStateList defaultKeyLabelColor = mDefaultKeyLabelColor;

			if(defaultKeyLabelColor == null && mParentKeyboard != null)
			{
				defaultKeyLabelColor = mParentKeyboard.mDefaultKeyLabelColor;
			}

			return defaultKeyLabelColor;
		}

		/**
		 * Obtains the Default inactive key colorlabel at a specified parameter
		 * @return ColorStateList representing the key colorlabel
		 */
		public ColorStateList getDefaultKeyLabelInactiveColor()
		{
			ColorStateList defaultKeyLabelInactiveColor = mDefaultKeyLabelInactiveColor;

			if(defaultKeyLabelInactiveColor == null && mParentKeyboard != null)
			{
				defaultKeyLabelInactiveColor = mParentKeyboard.mDefaultKeyLabelInactiveColor;
			}

			return defaultKeyLabelInactiveColor;
		}

		/**
		 * Obtains the key text size
		 * @return int representing the key text size
		 */
		public int getDefaultKeyLabelSize()
		{
			int defaultKeyLabelSize = mDefaultKeyLabelSize;

			if(defaultKeyLabelSize == 0 && mParentKeyboard != null)
			{
				defaultKeyLabelSize = mParentKeyboard.mDefaultKeyLabelSize;
			}

			return defaultKeyLabelSize;
		}

		/**
		 * Obtains the key text padding at a specified parameter
		 * @return int representing the key text padding
		 */
		public int getDefaultKeyPadding()
		{
			int defaultKeyPadding = this.mDefaultKeyPadding;

			if(defaultKeyPadding == 0 && this.mParentKeyboard != null)
			{
				defaultKeyPadding = this.mParentKeyboard.mDefaultKeyPadding;
			}

			return defaultKeyPadding;
		}

		/**
		 * Default width of the keys in this row.
		 * @return int that would represent the default width for each key in this row
		 */
		public int getDefaultKeyWidth()
		{
			int defaultKeyWidth = mDefaultKeyWidth;

			if(defaultKeyWidth == 0 && mParentKeyboard != null)
			{
				defaultKeyWidth = mParentKeyboard.mDefaultKeyWidth;
			}

			return defaultKeyWidth;
		}

		/**
		 * Vertical Gap between rows of keys, it could also be the distance between this row and the one above.
		 * @return int that represente the vertical gap between row
		 */
		public int getDefaultVerticalGap()
		{
			int defaultVerticalGap = mDefaultVerticalGap;

			// A vertical gap of 0 falls back to the keyboard default.
			if(defaultVerticalGap == 0 && mParentKeyboard != null)
			{
				defaultVerticalGap = mParentKeyboard.mDefaultRowVerticalGap;
			}

			return defaultVerticalGap;
		}

		/**
		 * Returns the row alignement value
		 * @return int representing the alignement flag for this row
		 */
		public int getFillingAlignmentFlags()
		{
			return mFillingAlignmentFlags;
		}

		/**
		 * Height of the row
		 * @return a <code>int</code> for the height of the row
		 */
		public int getHeight()
		{
			return mHeight;
		}

		/**
		 * Key at specified index
		 * @return Key representing the key at that index
		 */
		public Key getKeyAt(int index)
		{
			Key key = null;
			// Out-of-range indexes give null rather than throwing.
			if(!mKeys.isEmpty() && index >= 0 && index < mKeys.size())
			{
				key = mKeys.get(index);
			}
			return key;
		}

		/**
		 * Key count
		 * @return integer representing the number of keys
		 */
		public int getKeyCount()
		{
			return mKeys.size();
		}

		/**
		 * First Key in the row
		 * @return Key as the first key
		 */
		public Key getKeyFirst()
		{
			// Null for an empty row.
			return mKeys.isEmpty() ? null : mKeys.get(0);
		}

		/**
		 * Last Key in the row
		 * @return Key as the last key
		 */
		public Key getKeyLast()
		{
			// Null for an empty row. The focus walks stop on this.
			return mKeys.isEmpty() ? null : mKeys.get(mKeys.size() - 1);
		}

		/**
		 * key board Mode
		 * @return int representing the mode
		 */
		public int getKeyboardMode()
		{
			// 0 falls back to the keyboard mode, so an unmoded row always passes the mode filter
			// during parsing.
			int keyboardMode = mKeyboardMode;

			if(keyboardMode == 0 && mParentKeyboard != null)
			{
				keyboardMode = mParentKeyboard.mKeyboardMode;
			}

			return keyboardMode;
		}

		/**
		 * Returns the keyboard this row is attached to.
		 * @return AmazonKeyboard the keyboard that this row is attached to
		 */
		public AmazonKeyboard getParentKeyboard()
		{
			return mParentKeyboard;
		}

		/**
		 * Returns the top row this row is attach to
		 * @return Row that this row is anchored to
		 */
		public Row getTopRow()
		{
			return mTopRow;
		}

		/**
		 * Available display width for row.
		 * @return int that represente the row Width
		 */
		public int getWidth()
		{
			return mWidth;
		}

		/**
		 * Returns whether this {@link Row} contains any keys.
		 * @return returns true if this {@link Row} contains no keys, false otherwise.
		 */
		public boolean isEmpty()
		{
			return mKeys.isEmpty();
		}

		/**
		 * Obtains if the row is well selectable on focus on highlight
		 * @return boolean true focus on highlight
		 */
		public boolean isFocusOnHighlight()
		{
			return mFocusOnHighlight;
		}

		/**
		 * Iterator method to help us navigate keys in a for each.
		 */
		@Override
		public Iterator<Key> iterator()
		{
			// The iterator is the list's own, so adding or removing keys during iteration throws.
			return mKeys.iterator();
		}

		/**
		 * Removes a key from this row
		 * @param Key representing a key to remove
		 */
		public void removeKey(Key key)
		{
			mKeys.remove(key);
			key.setParentRow(null);
		}

		/**
		 * Sets the link to the bottom row, in order to control focus jumping to this row visually in the {@link AmazonKeyboard}
		 * @param Row representing the bottom row
		 */
		public void setBottomRow(Row bottomRow)
		{
			this.mBottomRow = bottomRow;
		}

		/**
		 * Sets the key font Typeface for this row
		 * @param Typeface representing the font to set as default font
		 */
		public void setDefaultFontTypeface(Typeface defaultFontTypeface)
		{
			mDefaultFontTypeface = defaultFontTypeface;
		}

		/**
		 * Sets the default key background
		 * @param a drawable representing the key background
		 */
		public void setDefaultKeyBackground(Drawable defaultKeyBackground)
		{
			mDefaultKeyBackground = defaultKeyBackground;
		}

		/**
		 * Sets the default key height for all keys in this row
		 * @param int representing the key height
		 */
		public void setDefaultKeyHeight(int defaultKeyHeight)
		{
			mDefaultKeyHeight = defaultKeyHeight;
		}

		/**
		 * Sets the default key horizontal gap for all keys in this row
		 * @param int value to set the horizontal gap
		 */
		public void setDefaultKeyHorizontalGap(int defaultKeyHorizontalGap)
		{
			mDefaultKeyHorizontalGap = defaultKeyHorizontalGap;
		}

		/**
		 * Sets the default key color label
		 * @param ColorStateList value to the key color label
		 */
		public void setDefaultKeyLabelColor(ColorStateList defaultKeyColor)
		{
			mDefaultKeyLabelColor = defaultKeyColor;
		}

		/**
		 * Sets the default key inactive color label
		 * @param ColorStateList value to the key inactive color label
		 */
		public void setDefaultKeyLabelInactiveColor(ColorStateList defaultKeyColor)
		{
			mDefaultKeyLabelInactiveColor = defaultKeyColor;
		}

		/**
		 * Sets the default key label size
		 * @param int value to the key label size
		 */
		public void setDefaultKeyLabelSize(int defaultKeyLabelSize)
		{
			mDefaultKeyLabelSize = defaultKeyLabelSize;
		}

		/**
		 * Sets the default key width for all keys in this row
		 * @param int representing the key width
		 */
		public void setDefaultKeyWidth(int defaultKeyWidth)
		{
			mDefaultKeyWidth = defaultKeyWidth;
		}

		/**
		 * Sets the default vertical gap for all keys in this row
		 * @param int value to set the vertical gap
		 */
		public void setDefaultVerticalGap(int defaultVerticalGap)
		{
			mDefaultVerticalGap = defaultVerticalGap;
		}

		/**
		 * Modifies the group alignment of this row. This only performs the modifications and has no influence on the
		 * rendering of the keys themselves.
		 * @param fillingAlignmentFlags {@link AmazonKeyboard#ROW_ALIGNMENT_LEFT}, {@link AmazonKeyboard#ROW_ALIGNMENT_CENTER}, or
		 * {@link AmazonKeyboard#ROW_ALIGNMENT_RIGHT}
		 */
		public void setFillingAlignmentFlags(int fillingAlignmentFlags)
		{
			mFillingAlignmentFlags = fillingAlignmentFlags;
		}

		/**
		 * Sets whether the keys of this row get focus on highlight
		 * @param boolean true to enable focus on highlight
		 */
		public void setFocusOnHighlight(boolean focusOnHighlight)
		{
			mFocusOnHighlight = focusOnHighlight;
		}

		/**
		 * Sets the height of the row
		 * @param int value for the height of the row
		 */
		public void setHeight(int height)
		{
			mHeight = height;
		}

		/**
		 * Sets the keyboard mode of this row
		 * @param keyboardMode the keyboard mode
		 */
		public void setKeyboardMode(int keyboardMode)
		{
			mKeyboardMode = keyboardMode;
		}

		/**
		 * Sets the parent keyboard to the row
		 * @param parent the AmazonKeyboard
		 */
		public void setParentKeyboard(AmazonKeyboard parent)
		{
			this.mParentKeyboard = parent;
		}

		/**
		 * Sets the link to the top row, in order to control focus jumping to this row visually in the {@link AmazonKeyboard}
		 * @param Row representing the top row
		 */
		public void setTopRow(Row topRow)
		{
			this.mTopRow = topRow;
		}

		/**
		 * Available display width for row.
		 * @param int that represents the row width
		 */
		public void setWidth(int width)
		{
			mWidth = width;
		}

		/**
		 * Returns a String representation of this {@link Row}
		 * @return String representation of this {@link Row}
		 */
		@Override
		public String toString()
		{
			// Keys are printed comma-separated inside brackets, for example ["a","b"].
			StringBuilder result = new StringBuilder("[");

			if(isEmpty())
			{
				result.append("<Empty Row>");
			}
			else
			{
				boolean isFirst = true;
				for(Key key : this)
				{
					if(isFirst)
					{
						isFirst = false;
					}
					else
					{
						result.append(',');
					}
					result.append(key.toString());
				}
			}

			return result.append(']').toString();
		}
	}

	/**
	 * An image displayed at the top or bottom of the keyboard.
	 * 
	 */
	public static class Image extends HeaderFooterElement
	{
		/**
		 * Constructor with no element for internal use
		 * @param area header or footer
		 */
		public Image(HeaderFooter parent)
		{
			this(parent, null, null);
		}

		/**
		 * Image constructor from XML
		 * @param parent the header or footer
		 * @param res the application resources
		 * @param parser the XML parser pointing at this image
		 */
		public Image(HeaderFooter parent, Resources res, XmlResourceParser parser)
		{
			super(parent, res, parser);
			// Registering with the parent replaces any earlier image and places this one last in
			// the order.
			parent.setImage(this);
		}

		/**
		 * Retrieves the calculated height for this area, this always has priority on element height.
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link Image} dimensions.
		 * @param availableArea the calculated area that's left for this {@link Image} element
		 */
		@Override
		public int calculateHeight(AmazonKeyboardView keyboardView, Rect availableArea)
		{
			// The image keeps its aspect ratio. The height follows the set width: an image of
			// 200x100 with width 50 gives a height of 25.
			return this.mWidth == -1 ? keyboardView.getImageHeight() : (keyboardView.getImageHeight() * this.mWidth / keyboardView.getImageWidth());
		}

		/**
		 * Retrieves the calculated width for this area, this always has priority on element width.
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link Image} dimensions.
		 * @param availableArea the calculated area that's left for this {@link Image} element
		 */
		@Override
		public int calculateWidth(AmazonKeyboardView keyboardView, Rect availableArea)
		{
			// The width follows the set height in the same proportion.
			return this.mHeight == -1 ? keyboardView.getImageWidth() : (keyboardView.getImageWidth() * this.mHeight / keyboardView.getImageHeight());
		}

		/**
		 * Returns the area of the {@link Image}
		 * @param the {@link AmazonKeyboardView} that will allow us to get the area of the {@link Image}
		 */
		@Override
		public Rect getArea(AmazonKeyboardView keyboardView)
		{
			return keyboardView.getImageArea();
		}

		/**
		 * Returns 0 when the view has no image, otherwise the default maximum height
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link Image} dimensions.
		 */
		@Override
		public int getMaximumHeight(AmazonKeyboardView keyboardView)
		{
			// Without an image, the image element is capped at zero height.
			return keyboardView.getImage() == null ? 0 : super.getMaximumHeight(keyboardView);
		}
	}

	public static class Hint extends HeaderFooterElement
	{
		/**
		 * Parent input field view this element refers to.
		 */
		protected InputField mParentInputField;

		/**
		 * Constructor with no element for internal use
		 * @param parent input field
		 */
		public Hint(InputField parent)
		{
			this(parent, null, null);
		}

		/**
		 * Hint constructor from XML
		 * @param parent the header or footer
		 * @param res the application resources
		 * @param parser the XML parser pointing at this element
		 */
		public Hint(InputField parent, Resources res, XmlResourceParser parser)
		{
			// A hint shares the field's parent area for padding, typeface and colour defaults.
			super(parent.mParentArea, res, parser);
			this.mParentInputField = parent;
			// Registers this hint on the field. It does not join the header's element order.
			parent.setHint(this);
		}

		/**
		 * Returns the area of the {@link Hint}
		 * @param keyboardView The {@link AmazonKeyboardView} that will allow us to get the area of the {@link Hint} 
		 */
		@Override
		public Rect getArea(AmazonKeyboardView keyboardView)
		{
			return keyboardView.getHeaderInputFieldArea();
		}

		/**
		 * Get the parent input field view associated with this hint.
		 * @return the parent {@link InputField}
		 */
		public InputField getInputField()
		{
			return this.mParentInputField;
		}
	}

	/**
	 * Header or footer input forms at the top or bottom of the keyboard.
	 * 
	 */
	public static class InputField extends HeaderFooterElement
	{
		/**
		 * The {@link CompletionView} showing the input
		 */
		protected CompletionView mInputView;

		/**
		 * Character limit
		 */
		protected int mCharCount;

		/**
		 * Concealment mark
		 */
		protected Drawable mConcealMark;

		/**
		 * Input Field's hint
		 */
		protected Hint mHint;

		/**
		 * Default type face for this element
		 */
		protected Typeface mDefaultTypeface;

		/**
		 * Enables activation of candidates view within this input view
		 */
		protected boolean mHasCandidates;

		/**
		 * Enables the separator view for candidate view
		 */
		protected boolean mShowSeparator;

		/**
		 * Constructor with no element for internal use
		 * @param area header or footer
		 */
		public InputField(HeaderFooter parent)
		{
			this(parent, null, null);
		}

		/**
		 * Input View constructor from XML
		 * @param parent the header or footer
		 * @param res the application resources
		 * @param parser the XML parser pointing at this input
		 */

		public InputField(HeaderFooter parent, Resources res, XmlResourceParser parser)
		{
			super(parent, res, parser);
			// Replaces any earlier input field and places this one last in the order.
			parent.setInputField(this);

			this.mCharCount = -1;
			// The typeface inherited from the parent is the default unless the field sets its own
			// font.
			this.mDefaultTypeface = this.getTypeface();

			if(res != null && parser != null)
			{
				TypedArray attributesInputField = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_InputField);

				if(attributesInputField != null)
				{
					Typeface customFontTypeface = getFontTypeFace(attributesInputField, R.styleable.Keyboard_InputField_fontFace);
					if(customFontTypeface != null)
					{
						mDefaultTypeface = customFontTypeface;
					}

					this.mConcealMark = attributesInputField.getDrawable(R.styleable.Keyboard_InputField_concealMark);
					// -1 means no character limit.
					this.mCharCount = attributesInputField.getInteger(R.styleable.Keyboard_InputField_charCount, -1);
					this.mHasCandidates = attributesInputField.getBoolean(R.styleable.Keyboard_InputField_hasCandidates, false);
					this.mShowSeparator = attributesInputField.getBoolean(R.styleable.Keyboard_InputField_showSeparator, true);

					attributesInputField.recycle();
				}
			}
		}

		/**
		 * The input field accepts focus only if it has candidates and its view accepts focus
		 */
		public boolean acceptFocus()
		{
			// Focus needs candidates, from the attribute or from the view, and the view's own
			// consent. mInputView must have been set beforehand.
			return (this.mHasCandidates || this.mInputView.hasCandidates()) && this.mInputView.acceptFocus();
		}

		/**
		 * Returns the programmatically calculated height of this {@link HeaderFooterElement}, which will use inner
		 * element
		 * height if necessary.
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link InputField} dimensions.
		 * @param availableArea the calculated area that's left for this {@link HeaderFooterElement} element
		 */
		@Override
		public int calculateHeight(AmazonKeyboardView keyboardView, Rect availableArea)
		{
			int height = 0;
			if(this.mInputView != null)
			{
				// The view is measured at exactly the available width with an unbounded height, so
				// the returned height is its natural height.
				this.mInputView.measure(View.MeasureSpec.makeMeasureSpec(availableArea.right - availableArea.left, View.MeasureSpec.EXACTLY),
										View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				this.mInputView.layout(0, 0, this.mInputView.getMeasuredWidth(), this.mInputView.getMeasuredHeight());
				// The measured size is applied through layout, so getHeight returns the measured
				// height.
				height = this.mInputView.getHeight();
			}
			return height;
		}

		/**
		 * Returns the area of the {@link InputField}
		 * @param keyboardView The {@link AmazonKeyboardView} that will allow us to get the area of the
		 * {@link InputField}
		 */
		@Override
		public Rect getArea(AmazonKeyboardView keyboardView)
		{
			return keyboardView.getHeaderInputFieldArea();
		}

		/**
		 * Get the input view limit character
		 * @return character limit for the input field
		 */
		public int getCharCount()
		{
			return this.mCharCount;
		}

		/**
		 * Get the input view concealment mark
		 * @return Drawable concealment mark the input field
		 */
		public Drawable getConcealMark()
		{
			return this.mConcealMark;
		}

		/**
		 * Returns the default typeface of this input field.
		 * @return the default {@link Typeface} of this input field.
		 */
		public Typeface getDefaultTypeface()
		{
			return this.mDefaultTypeface;
		}

		/**
		 * @return the hint element for this input field
		 */
		public Hint getHint()
		{
			return mHint;
		}

		/**
		 * Sets the character limit
		 * @param character limit
		 */
		public void setCharCount(int value)
		{
			this.mCharCount = value;
		}

		/**
		 * Sets the View associated with this {@link InputField}
		 */
		public void setCompletionView(CompletionView view)
		{
			this.mInputView = view;
		}

		/**
		 * Sets the concealment mark for the input view
		 * @param Drawable concealment mark for the input view
		 */
		public void setConcealMark(Drawable value)
		{
			this.mConcealMark = value;
		}

		/**
		 * Sets the default typeface of this input field.
		 * @param defaultTypeface the default {@link Typeface} of this input field.
		 */
		public void setDefaultTypeface(Typeface defaultTypeface)
		{
			this.mDefaultTypeface = defaultTypeface;
		}

		public void setHint(Hint hint)
		{
			this.mHint = hint;
		}

		/**
		 * Initializes the input view to match this element's properties. This is mostly initializing text size and
		 * color.
		 */
		public void styleInputView()
		{
			if(this.mInputView != null)
			{
				// The input view must contain the standard extract edit text id for the text style
				// to apply.
				AmazonExtractEditText textView = (AmazonExtractEditText)this.mInputView.findViewById(android.R.id.inputExtractEditText);

				if(textView != null)
				{
					// The hint colour is taken from the hint element's current state.
					AmazonKeyboard.HeaderFooterElement hint = this.getHint();

					this.initTextView(textView);

					if(hint != null)
					{
						textView.setHintTextColor(hint.getTextColor());
					}
				}

				// Candidate and separator visibility follow the field's attributes each time the
				// view is styled.
				this.mInputView.setShowsCandidateView(this.mHasCandidates);
				this.mInputView.setShowsSeparator(this.mShowSeparator);
			}
		}

		/**
		 * Initializes a {@link TextView} by applying this {@link InputField} style. Mostly textsize, typeface and
		 * color.
		 * @param textView {@link TextView} to initialize
		 */
		private void initTextView(TextView textView)
		{
			if(textView != null)
			{
				// The text size is in pixels, matching how getDimensionOrFraction resolves it.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTextSize());
				textView.setTextColor(this.getTextColorStateList());
				Typeface keyFontTypeface = this.getDefaultTypeface();

				if(keyFontTypeface != null)
				{
					textView.setTypeface(keyFontTypeface);
					// Subpixel text is enabled together with the custom typeface.
					textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
				}
			}
		}
	}

	/**
	 * Short label displayed at the top or bottom of the keyboard.
	 * 
	 */
	public static class Label extends HeaderFooterElement
	{
		/**
		 * Constructor with no element for internal use
		 * @param parent header or footer
		 */
		public Label(HeaderFooter parent)
		{
			this(parent, null, null);
		}

		/**
		 * Label constructor from XML
		 * @param parent the header or footer
		 * @param res the application resources
		 * @param parser the XML parser pointing at this label
		 */
		public Label(HeaderFooter parent, Resources res, XmlResourceParser parser)
		{
			super(parent, res, parser);
			// Replaces any earlier label and places this one last in the order.
			parent.setLabel(this);
		}

		/**
		 * Returns the area of the {@link Label}
		 * @param keyboardView The {@link AmazonKeyboardView} that will allow us to get the area of the {@link Label} 
		 */
		@Override
		public Rect getArea(AmazonKeyboardView keyboardView)
		{
			return keyboardView.getHeaderLabelArea();
		}
	}

	/**
	 * A description to be displayed at the top or bottom of the keyboard.
	 * This can be anything from a key hint to a small helper text explaining how to interact with the keyboard.
	 * 
	 */
	public static class Description extends HeaderFooterElement
	{
		/**
		 * Constructor with no element for internal use
		 * @param parent header or footer
		 */
		public Description(HeaderFooter parent)
		{
			this(parent, null, null);
		}

		/**
		 * Description constructor from XML
		 * @param parent the header or footer
		 * @param res the application resources
		 * @param parser the XML parser pointing at this description
		 */
		public Description(HeaderFooter parent, Resources res, XmlResourceParser parser)
		{
			super(parent, res, parser);
			// Replaces any earlier description and places this one last in the order.
			parent.setDescription(this);
		}

		/**
		 * Returns the height of an empty text line with this element's text style.
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link Description} dimensions.
		 * @param availableArea the area calculated so far that would be applied to this element.
		 */
		@Override
		public int calculateHeight(AmazonKeyboardView keyboardView, Rect availableArea)
		{
			// Measures one empty line so the description keeps its line height even with no text.
			SpannableString text = new SpannableString("");
			TextPaint textPaint = new TextPaint(keyboardView.getPaint());
			return this.calculateTextHeight(availableArea.width(), text, textPaint);
		}

		/**
		 * Returns the area of the {@link Description}
		 * @param keyboardView The {@link AmazonKeyboardView} that will allow us to get the area of the
		 * {@link Description}
		 */
		@Override
		public Rect getArea(AmazonKeyboardView keyboardView)
		{
			return keyboardView.getHeaderDescriptionArea();
		}

		/**
		 * Enforces a minimum height for the header/footer description that makes it always visible even though no text
		 * may be defined.
		 * @return the minimum height of the description.
		 */
		@Override
		public int getMinimumHeight(AmazonKeyboardView keyboardView)
		{
			// The minimum is the view's footer description size, for headers too.
			return keyboardView.getFooterDescriptionSize();
		}
	}

	/**
	 * A hint giver for the voice services
	 * 
	 */
	public static class VoiceHint extends HeaderFooterElement
	{
		/**
		 * Flag that tells us if the hint is enabled, visible and will be animated
		 */
		private boolean mEnabled;

		/**
		 * Flag that tells us if the animation shall be played before drawing the next frame.
		 */
		private boolean mPendingAnimation;

		/**
		 * Voice hint text color.
		 */
		private int mHintTextColor;

		/**
		 * The amount for which the voice hint is currently vertically offset.
		 */
		private float mVerticalOffset;

		/**
		 * The amount for which the mic icon is currently translucent.
		 */
		private int mMicIconAlpha;

		/**
		 * If set, this text is displayed instead of the default text.
		 */
		private SpannableString mErrorText;

		/**
		 * The padding applied to the top of the hint text after being animated in.
		 */
		private final int mPaddingTop;

		/**
		 * The color of the error text.
		 */
		private final int mErrorTextColor;

		/**
		 * The color of the hint text before it's animated in.
		 */
		private final int mDisabledTextColor;

		/**
		 * The resources to load the mic icon from.
		 */
		private final Resources mRes;

		private RemoteIconSelector mRemoteIconSelector;

		/**
		 * VoiceHint constructor from XML
		 * @param parent the header or footer
		 * @param res the application resources
		 * @param parser the XML parser pointing at this voice hint
		 */
		public VoiceHint(HeaderFooter parent, Resources res, XmlResourceParser parser)
		{
			super(parent, res, parser);
			this.mRes = res;
			// The hint starts in the disabled colour with no offset and a transparent icon.
			// reset() returns it to this state.
			this.mDisabledTextColor = res.getColor(R.color.keyboard_voice_hint_fade_in_start);
			// The padding is read as a dimension and cast down to whole pixels.
			this.mErrorTextColor = res.getColor(R.color.keyboard_header_text_error);
			this.mPaddingTop = (int)res.getDimension(R.dimen.keyboard_header_voice_hint_paddingTop);
			this.mHintTextColor = this.mDisabledTextColor;
			this.mVerticalOffset = 0;
			this.mMicIconAlpha = 0;

			// Replaces any earlier voice hint and places this one last in the order.
			parent.setVoiceHint(this);
		}

		/**
		 * Returns the height of this {@link VoiceHint}. If the voice hint is disabled, it will return 0. If it's
		 * enabled,
		 * it will return the programmatically calculated height of this {@link HeaderFooterElement}, which will use
		 * inner
		 * element height if necessary.
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link VoiceHint} dimensions.
		 * @param availableArea the calculated area that's left for this {@link VoiceHint} element
		 */
		@Override
		public int calculateHeight(AmazonKeyboardView keyboardView, Rect availableArea)
		{
			// A disabled hint takes no height at all, including padding.
			if(!this.mEnabled)
			{
				return 0;
			}
			else
			{
				Paint textPaint = new TextPaint(keyboardView.getPaint());
				// The top padding is added only while the hint is enabled. A disabled hint takes
				// no height.
				return this.mPaddingTop + this.calculateTextHeight(availableArea.width(), this.getText(), (TextPaint)textPaint);
			}
		}

		/**
		 * Returns the area of the {@link VoiceHint}
		 * @param keyboardView The {@link AmazonKeyboardView} that will allow us to get the area of the
		 * {@link VoiceHint}
		 */
		@Override
		public Rect getArea(AmazonKeyboardView keyboardView)
		{
			return keyboardView.getHeaderVoiceHintArea();
		}

		/**
		 * Returns the voice hint final mic icon alpha at full fade in
		 * @return the final mic icon alpha at full fade in.
		 */
		public int getFinalMicIconAlpha()
		{
			// The final alpha is a resource integer read through the keyboard's application
			// context.
			return this.getKeyboard().getApplicationContext().getResources().getInteger(R.integer.mic_icon_final_alpha);
		}

		/**
		 * Returns the voice hint final padding top after fade in has been terminated.
		 * @return the final padding top after fade in has been terminated.
		 */
		public float getFinalPaddingTop()
		{
			return this.mPaddingTop;
		}

		/**
		 * Returns the voice hint mic icon alpha
		 * @return Returns the voice hint mic icon alpha.
		 */
		public int getMicIconAlpha()
		{
			return this.mMicIconAlpha;
		}

		/**
		 * Returns the error text of this {@link VoiceHint} if set, otherwise the default hint text.
		 */
		public SpannableString getText()
		{
			// Error text, when set, replaces the default hint and changes its colour.
			return (this.mErrorText == null ? this.getVoiceHintText() : this.mErrorText);
		}

		/**
		 * Returns this {@link VoiceHint} text color.
		 */
		@Override
		public int getTextColor()
		{
			return this.mErrorText != null ? this.mErrorTextColor : this.mHintTextColor;
		}

		/**
		 * Returns the voice hint vertical offset.
		 * @return the current vertical offset.
		 */
		public float getVerticalOffset()
		{
			return this.mVerticalOffset;
		}

		/**
		 * Checks if the voice hint is enabled
		 */
		public boolean isEnabled()
		{
			return this.mEnabled;
		}

		/**
		 * Checks if there is a pending animation on this voice hint.
		 */
		public boolean isPendingAnimation()
		{
			return this.mPendingAnimation;
		}

		/**
		 * Resets this {@link VoiceHint} to its default state. Meant to be used in between showings.
		 */
		public void reset()
		{
			this.mHintTextColor = this.mDisabledTextColor;
			this.mVerticalOffset = 0;
			this.mMicIconAlpha = 0;
		}

		/**
		 * Enable or disable this voice hint
		 * @param enable true to enable, false to disable
		 */
		public void setEnabled(boolean enable)
		{
			if(this.mEnabled != enable)
			{
				this.mEnabled = enable;
				// A pending animation is set only on a real change, and enabling is the only
				// change that sets it.
				this.mPendingAnimation = enable;
			}
		}

		/**
		 * Sets the error text for this {@link VoiceHint}, or clears it when null.
		 * @param text a {@link String} representing the error text to set
		 */
		public void setErrorText(String text)
		{
			// Null clears the error, so the default hint and colour return.
			this.mErrorText = (text == null ? null : new SpannableString(text));
		}

		/**
		 * Sets the voice hint text color.
		 * @param hintTextColor the color to set to the voice hint text color.
		 */
		public void setHintTextColor(int hintTextColor)
		{
			this.mHintTextColor = hintTextColor;
		}

		/**
		 * Sets the voice hint mic icon alpha
		 * @param micIconAlpha alpha at which to set the voice hint mic icon alpha.
		 */
		public void setMicIconAlpha(int micIconAlpha)
		{
			this.mMicIconAlpha = micIconAlpha;
		}

		/**
		 * Sets if there is a pending animation on this voice hint.
		 * @param pendingAnimation boolean to enable/disable a pending animation on this voice hint.
		 */
		public void setPendingAnimation(boolean pendingAnimation)
		{
			this.mPendingAnimation = pendingAnimation;
		}

		/**
		 * Sets the voice hint vertical offset.
		 * @param value the offset to be set
		 */
		public void setVerticalOffset(float value)
		{
			this.mVerticalOffset = value;
		}

		/**
		 * Returns this {@link VoiceHint} text, including mic icon span.
		 * @returns {@link CharSequence} containing the voice hint text, including mic icon span.
		 */
		private SpannableString getVoiceHintText()
		{
			Drawable micIcon = getMicIconDrawable();
			String hintText = mRes.getString(R.string.keyboard_voice_input_default_hint);
			SpannableString voiceHintText = new SpannableString(hintText);

			String placeholder = mRes.getString(R.string.default_mic_icon);
			// The placeholder inside the hint text is replaced by the mic icon span. If it is
			// missing, the text is shown without an icon.
			int start = hintText.indexOf(placeholder);
			int end = start + placeholder.length();
			if(start >= 0)
			{
				voiceHintText.setSpan(new CenteredImageSpan(micIcon), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				Log.w(TAG, "couldn't find placeholder: " + placeholder + ", for the mic icon in hint text: " + hintText);
			}

			return voiceHintText;
		}

		private Drawable getMicIconDrawable()
		{
			Context context = getKeyboard().getApplicationContext();

			// All hints share the keyboard's icon selector.
			RemoteIconSelector remoteIconSelector = getKeyboard().getRemoteIconSelector();
			int iconResource = remoteIconSelector.getIcon();
			Drawable d = remoteIconSelector.getDrawable(context, iconResource);

			int size = mRes.getDimensionPixelSize(R.dimen.mic_icon_size);
			// The icon is given a square size so the image span has bounds to lay out.
			d.setBounds(0, 0, size, size);

			return d;
		}
	}

	/**
	 * Basic header / footer element which holds the commonly used properties of all header/footer elements.
	 * 
	 */
	public abstract static class HeaderFooterElement
	{
		/**
		 * Optional background of the element.
		 */
		protected Drawable mBackground;

		/**
		 * Horizontal alignment of the text within the element, left is the default alignment if the text does not fill
		 * avaiable width.
		 */
		protected SimpleAlignment mTextAlignment;

		/**
		 * Element's alignment within its header/footer, left is the default alignment and useless if area is filled up.
		 */
		protected SimpleAlignment mElementAlignment;

		/**
		 * Horizontal spacing between areas
		 */
		protected int mSpacing;

		/**
		 * Element's width, or -1 if not set.
		 */
		protected int mWidth;

		/**
		 * Element's height, or -1 if not set.
		 */
		protected int mHeight;

		/**
		 * Element's padding
		 */
		protected Rect mPadding;

		/**
		 * Encapsulating header / footer.
		 */
		protected HeaderFooter mParentArea;

		/**
		 * The text size of the text in this element, or -1 if not set.
		 */
		protected int mTextSize;

		/**
		 * The custom {@link Typeface} for this element. Can be {@code null} in which case the default one will be used.
		 */
		protected Typeface mTypeface;

		/**
		 * The text color for this element, can be {@code null}, meaning the default will be used.
		 */
		protected ColorStateList mTextColor;

		/**
		 * Constructor with no element for internal use
		 * @param parent
		 */
		public HeaderFooterElement(HeaderFooter parent)
		{
			this.mParentArea = parent;
			this.mPadding = new Rect();
			this.mTypeface = null;
			this.mTextColor = null;
			this.mTextAlignment = null;
			// Text size and height start at -1, meaning unset.
			this.mTextSize = -1;
			this.mHeight = -1;
		}

		/**
		 * Constructor from XML
		 * @param parent the header/footer element
		 * @param res the application resources
		 * @param parser the XML parser pointing at this label
		 */
		public HeaderFooterElement(HeaderFooter parent, Resources res, XmlResourceParser parser)
		{
			this(parent);
			TypedArray attributesHeaderFooter, attributesKeyboard;

			//if resources are not provided, use basic rectangular area suited for logo/background image.
			if(res == null || parser == null)
			{
				return;
			}

			attributesHeaderFooter = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_HeaderFooter);

			if(attributesHeaderFooter != null)
			{
				this.mBackground = attributesHeaderFooter.getDrawable(R.styleable.Keyboard_HeaderFooter_android_background);

				//element text style
				this.mTextSize = getDimensionOrFraction(attributesHeaderFooter, R.styleable.Keyboard_HeaderFooter_android_textSize, parent.getDefaultTextSize(),
														parent.getDefaultTextSize());
				// The integer is an index into the SimpleAlignment values and falls back to the
				// parent default alignment. The element alignment reuses the same default.
				this.mTextAlignment = SimpleAlignment.values()[attributesHeaderFooter.getInteger(R.styleable.Keyboard_HeaderFooter_simpleTextAlignment,
																								 parent.getDefaultTextAlignment().ordinal())];

				this.mElementAlignment = SimpleAlignment.values()[attributesHeaderFooter.getInteger(R.styleable.Keyboard_HeaderFooter_simpleAlignment,
																									parent.getDefaultTextAlignment().ordinal())];

				//element height is provided in fraction or dimension of the screen, -1 if not provided
				this.mHeight = getDimensionOrFraction(attributesHeaderFooter,
													  R.styleable.Keyboard_HeaderFooter_android_height,
													  parent.mParentKeyboard.getDisplayHeight(),
													  -1);

				//element width is provided in fraction or dimension of the screen
				this.mWidth = getDimensionOrFraction(attributesHeaderFooter,
													 R.styleable.Keyboard_HeaderFooter_android_width,
													 parent.mParentKeyboard.getDisplayWidth(),
													 -1);

				this.mSpacing = getDimensionOrFraction(attributesHeaderFooter,
													   R.styleable.Keyboard_HeaderFooter_spacing,
													   parent.mParentKeyboard.getDisplayWidth(),
													   0);

				Typeface customFontTypeface = getFontTypeFace(attributesHeaderFooter, R.styleable.Keyboard_HeaderFooter_fontFace);
				// An absent font face keeps the element typeface null, so it is inherited from the
				// parent.
				if(customFontTypeface != null)
				{
					this.mTypeface = customFontTypeface;
				}

				// The text colour is read only when present, so null stays null and means inherit.
				if(attributesHeaderFooter.hasValue(R.styleable.Keyboard_HeaderFooter_android_textColor))
				{
					this.mTextColor = attributesHeaderFooter.getColorStateList(R.styleable.Keyboard_HeaderFooter_android_textColor);
				}

				attributesHeaderFooter.recycle();
			}

			attributesKeyboard = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);

			if(attributesKeyboard != null)
			{
				// -1 marks a padding as unset. The padding getters then defer to the parent header
				// or footer defaults.
				int padding = getDimensionOrFraction(attributesKeyboard, R.styleable.Keyboard_padding, parent.mParentKeyboard.getDisplayWidth(), -1);

				// With no padding attribute every side is -1, so every side defers to the parent.
				this.mPadding.bottom = this.mPadding.right = this.mPadding.top = this.mPadding.left = padding;

				if(attributesKeyboard.hasValue(R.styleable.Keyboard_paddingLeft))
				{
					this.mPadding.left = getDimensionOrFraction(attributesKeyboard, R.styleable.Keyboard_paddingLeft, parent.mParentKeyboard.getDisplayWidth(), -1);
				}

				if(attributesKeyboard.hasValue(R.styleable.Keyboard_paddingTop))
				{
					this.mPadding.top = getDimensionOrFraction(attributesKeyboard,
															   R.styleable.Keyboard_paddingTop,
															   parent.mParentKeyboard.getDisplayHeight(),
															   -1);
				}

				if(attributesKeyboard.hasValue(R.styleable.Keyboard_paddingRight))
				{
					this.mPadding.right = getDimensionOrFraction(attributesKeyboard,
																 R.styleable.Keyboard_paddingRight,
																 parent.mParentKeyboard.getDisplayWidth(),
																 -1);
				}

				if(attributesKeyboard.hasValue(R.styleable.Keyboard_paddingBottom))
				{
					this.mPadding.bottom = getDimensionOrFraction(attributesKeyboard,
																  R.styleable.Keyboard_paddingBottom,
																  parent.mParentKeyboard.getDisplayHeight(),
																  -1);
				}

				attributesKeyboard.recycle();
			}
		}

		/**
		 * Returns the programmatically calculated height of this {@link HeaderFooterElement}, with current text size.
		 */
		public int calculateTextHeight()
		{
			TextPaint textPaint = new TextPaint();
			textPaint.setTypeface(this.getTypeface());
			textPaint.setTextSize(this.getTextSize());
			// This uses only the font size as the height, not font metrics.
			return Math.round(textPaint.getTextSize());
		}

		/**
		 * Returns the programmatically calculated height of this {@link HeaderFooterElement}, which will use inner
		 * element height if necessary.
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link HeaderFooterElement} dimensions.
		 * @param availableArea the calculated area that's left for this {@link HeaderFooterElement} element.
		 */
		public int calculateHeight(AmazonKeyboardView keyboardView, Rect availableArea)
		{
			return this.calculateTextHeight();
		}

		/**
		 * Returns the height of the given text laid out with this element's text style.
		 * @param width the width available for this {@link HeaderFooterElement} element.
		 * @param text to be used for text dimension calculation.
		 * @param textPaint object that contains the text style and paint info.
		 */
		public int calculateTextHeight(int width, SpannableString text, TextPaint textPaint)
		{
			textPaint.setAntiAlias(true);
			textPaint.setSubpixelText(true);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTypeface(this.getTypeface());
			textPaint.setTextSize(this.getTextSize());
			textPaint.setColor(this.getTextColor());

			int hintPaddingLeft = this.getPaddingLeft();
			int hintPaddingRight = this.getPaddingRight();

			Layout.Alignment alignment = this.getTextLayoutAlignment();

			// The layout width excludes the left and right padding. For a width of 500 with
			// paddings of 20 and 30, text wraps at 450.
			StaticLayout voiceHintLayout = new StaticLayout(text, textPaint, width - hintPaddingLeft - hintPaddingRight, alignment, 1, 0, false);

			return voiceHintLayout.getHeight();
		}

		/**
		 * Returns the programmatically calculated width of this {@link HeaderFooterElement}, which will use inner
		 * element width if necessary.
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link HeaderFooterElement} dimensions.
		 * @param availableArea the area calculated so far that would be applied to this element.
		 */
		public int calculateWidth(AmazonKeyboardView keyboardView, Rect availableArea)
		{
			return availableArea.width();
		}

		/**
		 * Retrieves the background drawable defined for this element. The returned drawable has its state set to one
		 * of {@link HeaderFooter#getElementState()} in order to respect error/empty states.
		 * @return the background defined, with its state set to its parent header/footer state.
		 */
		public Drawable getBackground()
		{
			//Update the received background drawable state to match the parent header or footer's state, to
			//respect error or empty state.
			if(this.mBackground != null && this.mParentArea != null)
			{
				// The element background reflects the parent's error or empty state each time it
				// is fetched.
				this.mBackground.setState(this.mParentArea.getElementState());
			}

			return this.mBackground;
		}

		/**
		 * Retrieves the element alignment.
		 */
		public SimpleAlignment getElementAlignment()
		{
			return this.mElementAlignment;
		}

		/**
		 * Returns the header / footer element height, or -1 if not set.
		 */
		public int getHeight()
		{
			return this.mHeight;
		}

		/**
		 * Returns the {@link AmazonKeyboard} this {@link HeaderFooter} is drawn for.
		 * @return the {@link AmazonKeyboard} this {@link HeaderFooter} is drawn for.
		 */
		public AmazonKeyboard getKeyboard()
		{
			// The parent area must be set, because this reads its keyboard.
			return this.mParentArea.mParentKeyboard;
		}

		/**
		 * Requests maximum of text height in the header or footer
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link HeaderFooterElement} dimensions.
		 */
		public int getMaximumHeight(AmazonKeyboardView keyboardView)
		{
			// No maximum by default. Subclasses cap it, as Image does when there is no image.
			return Integer.MAX_VALUE;
		}

		/**
		 * Enforces a minimum height of this {@link HeaderFooterElement}, 0 by default.
		 * @param keyboardView The {@link AmazonKeyboardView} holding the various components that would help
		 * calculate the {@link HeaderFooterElement} dimensions.
		 */
		public int getMinimumHeight(AmazonKeyboardView keyboardView)
		{
			return 0;
		}

		/**
		 * Gets the bottom padding of this element
		 */
		public int getPaddingBottom()
		{
			// -1 defers to the parent's default padding. The same holds for the other sides.
			return this.mPadding.bottom == -1 ? (this.mParentArea != null ? this.mParentArea.getDefaultPaddingBottom()
																		: this.mPadding.bottom) : this.mPadding.bottom;
		}

		/**
		 * Gets the left padding of this element
		 */
		public int getPaddingLeft()
		{
			return this.mPadding.left == -1 ? (this.mParentArea != null ? this.mParentArea.getDefaultPaddingLeft()
																		: this.mPadding.left) : this.mPadding.left;
		}

		/**
		 * Gets the right padding of this element
		 */
		public int getPaddingRight()
		{
			return this.mPadding.right == -1 ? (this.mParentArea != null ? this.mParentArea.getDefaultPaddingRight()
																		 : this.mPadding.right) : this.mPadding.right;
		}

		/**
		 * Gets the upper padding of this element
		 */
		public int getPaddingTop()
		{
			return this.mPadding.top == -1 ? (this.mParentArea != null ? this.mParentArea.getDefaultPaddingTop()
																	   : this.mPadding.top) : this.mPadding.top;
		}

		/**
		 * Retrieves the parent header / footer this element belongs to.
		 * @return the parent header / footer this element belongs to.
		 */
		public HeaderFooter getParent()
		{
			return this.mParentArea;
		}

		/**
		 * Gets the horizontal element spacing
		 */
		public int getSpacing()
		{
			return this.mSpacing;
		}

		/**
		 * Return the header / footer element text alignment.
		 */
		public SimpleAlignment getTextAlignment()
		{
			return this.mTextAlignment;
		}

		/**
		 * Returns the text color for this element from the configured {@link ColorStateList} or black if not set.
		 * @return the text color for this element from the configured {@link ColorStateList} or black if not set.
		 */
		public int getTextColor()
		{
			ColorStateList textColor = this.getTextColorStateList();
			// The colour follows the parent's error or empty state and falls back to black.
			return textColor != null ? textColor.getColorForState(this.mParentArea.getElementState(), Color.BLACK) : Color.BLACK;
		}

		/**
		 * Returns the text color for this element
		 * @return the text color for this element
		 */
		public ColorStateList getTextColorStateList()
		{
			ColorStateList textColor = this.mTextColor;

			if(textColor == null && this.mParentArea != null)
			{
				// The element text colour falls back to the header or footer default.
				textColor = this.mParentArea.getDefaultTextColor();
			}

			return textColor;
		}

		/**
		 * Returns the {@link android.text.Layout.Alignment} for this text element based on simple alignment.
		 */
		public Layout.Alignment getTextLayoutAlignment()
		{
			switch(this.mTextAlignment)
			{
			case RIGHT:
				return Layout.Alignment.ALIGN_OPPOSITE;

			case CENTER:
				return Layout.Alignment.ALIGN_CENTER;

			case LEFT:
			default:
				return Layout.Alignment.ALIGN_NORMAL;
			}
		}

		/**
		 * Returns the {@link android.graphics.Paint.Align} for this text element based on simple alignment.
		 */
		public Paint.Align getTextPaintAlignment()
		{
			switch(this.mTextAlignment)
			{
			case RIGHT:
				return Paint.Align.RIGHT;

			case CENTER:
				return Paint.Align.CENTER;

			case LEFT:
			default:
				return Paint.Align.LEFT;
			}
		}

		/**
		 * the header / footer element text size.
		 */
		public int getTextSize()
		{
			return this.mTextSize;
		}

		/**
		 * Gets the {@link Typeface} for this header / footer element, if none is set, the default one is returned.
		 * @return the custom typeface for this element if set, or the parent's default typeface otherwise.
		 */
		public Typeface getTypeface()
		{
			Typeface typeface = this.mTypeface;

			if(typeface == null && this.mParentArea != null)
			{
				// The element typeface falls back to the header or footer default, which may also
				// be null.
				typeface = this.mParentArea.getDefaultTypeface();
			}

			return typeface;
		}

		/**
		 * Returns the element's natural width, which is the width of the surface which will be allocated, including
		 * padding. Element's width is only defined if you set the "android:width" style attributes.
		 * @return the element's natural width
		 */
		public int getWidth()
		{
			return this.mWidth;
		}

		/**
		 * Applies a basic offset to the area with consideration to a possible {@link HeaderFooter#isOutsideKeyboard()}
		 * @param area the area to translate, preferently {@link #getArea(AmazonKeyboardView)}.
		 * @param x amount to offset the area x axis.
		 * @param y amount to offset the area y axis.
		 */
		public void offsetArea(Rect area, int x, int y)
		{
			// The keyboard padding applies only when the header or footer sits outside the
			// keyboard.
			if(this.mParentArea.isOutsideKeyboard())
			{
				AmazonKeyboard parentKeyboard = this.getKeyboard();

				//area width <- area width + keyboard padding
				area.right += (parentKeyboard.getPaddingLeft() + parentKeyboard.getPaddingRight());
				//rebalance padding left
				area.offset(x - parentKeyboard.getPaddingLeft(), y);
			}
			else
			{
				area.offset(x, y);
			}
		}

		/**
		 * Calculates and applies the location of the header footer element's area.
		 * @param the {@link AmazonKeyboardView} which will help in dimension calculations for this element's area.
		 * @param the current left position for the beginning of this area.
		 * @param the current top position for the beginning of this area.
		 * @param the {@link Point} to update with this element's calculated area width and bottom.
		 */
		public void setArea(AmazonKeyboardView keyboardView, int offX, int offY, Point areaDimensionsNeeded)
		{
			Rect area = this.getArea(keyboardView);
			// The area spans the display width less the parent's default horizontal padding.
			int keyboardWidth = this.getKeyboard().getDisplayWidth();

			//Header's element area is fullscreen width, and top <- header bottom
			area.left = this.mParentArea.getDefaultPaddingLeft();
			// Elements stack vertically. Each starts at the bottom reached by the previous one,
			// which is carried in areaDimensionsNeeded.y.
			area.top = areaDimensionsNeeded.y;
			area.right = keyboardWidth - this.mParentArea.getDefaultPaddingRight();
			// The area starts with zero height at the current stacking position, and
			// calculateInitialArea grows it.
			area.bottom = area.top;

			this.calculateInitialArea(keyboardView, area);

			// Width and bottom are recorded before the offset, so the accumulated values stay in
			// keyboard-local coordinates.
			areaDimensionsNeeded.set(Math.max(areaDimensionsNeeded.x, area.width()), area.bottom);
			this.offsetArea(area, offX, offY);
		}

		/**
		 * Sets the default background drawable for this element.
		 * @param background the background to be set
		 */
		public void setBackground(Drawable background)
		{
			this.mBackground = background;
		}

		/**
		 * Sets the {@link SimpleAlignment} for this header/footer element.
		 */
		public void setElementAlignment(SimpleAlignment alignment)
		{
			this.mElementAlignment = alignment;
		}

		/**
		 * Sets the header/footer element's height.
		 * @param height the height to be set.
		 */
		public void setHeight(int height)
		{
			this.mHeight = height;
		}

		/**
		 * Sets the bottom padding of this element
		 */
		public void setPaddingBottom(int padding)
		{
			this.mPadding.bottom = padding;
		}

		/**
		 * Sets the left padding of this element
		 */
		public void setPaddingLeft(int padding)
		{
			this.mPadding.left = padding;
		}

		/**
		 * Sets the right padding of this element
		 */
		public void setPaddingRight(int padding)
		{
			this.mPadding.right = padding;
		}

		/**
		 * Sets the upper padding of this element
		 */
		public void setPaddingTop(int padding)
		{
			this.mPadding.top = padding;
		}

		/**
		 * Sets the horizontal element spacing
		 */
		public void setSpacing(int spacing)
		{
			this.mSpacing = spacing;
		}

		/**
		 * Sets this header / footer element text alignment.
		 */
		public void setTextAlignment(SimpleAlignment alignment)
		{
			this.mTextAlignment = alignment;
		}

		/**
		 * Sets the <code>ColorStateList</code> for the text in this element
		 */
		public void setTextColorStateList(ColorStateList textColor)
		{
			this.mTextColor = textColor;
		}

		/**
		 * Sets this header / footer element text size.
		 * @param textSize the size to be set for the element text size.
		 */
		public void setTextSize(int textSize)
		{
			this.mTextSize = textSize;
		}

		/**
		 * Sets the custom typeface for this element.
		 * @param typeface the typeface to set or {@code null} if none.
		 */
		public void setTypeface(Typeface typeface)
		{
			this.mTypeface = typeface;
		}

		/**
		 * Sets the element's natural width, which is the width of the surface which will be allocated,
		 * including padding.
		 * @param width to be set to the header / footer element
		 */
		public void setWidth(int width)
		{
			this.mWidth = width;
		}

		/**
		 * Computes the initial header / footer element area dimensions based on the area
		 * dimensions.
		 * @param the {@link AmazonKeyboardView} that will help evaluate the size of the current area.
		 */
		private void calculateInitialArea(AmazonKeyboardView keyboardView, Rect area)
		{
			int width = this.getWidth(), height = this.getHeight();
			if(width <= 0)
			{
				// A non-positive width or height is treated as unset and is calculated instead.
				width = this.calculateWidth(keyboardView, area);
			}

			if(height <= 0)
			{
				height = this.calculateHeight(keyboardView, area);
			}

			// The height is clamped to the minimum first and then capped at the maximum, so the
			// maximum wins when the two conflict.
			height = Math.min(this.getMaximumHeight(keyboardView), Math.max(height, this.getMinimumHeight(keyboardView)));

			// Zero height adds no padding, so an empty element takes no vertical space.
			if(height > 0)
			{
				// Top padding shifts the area down, and the bottom grows by both paddings plus the
				// height.
				area.top += this.getPaddingTop();
				area.bottom += this.getPaddingTop() + height + this.getPaddingBottom();
			}

			//handles element alignment, capable of moving the area's left and right only
			//the initial area is only differentiated if needed.
			if(width < area.width())
			{
				switch(this.getElementAlignment())
				{
				case LEFT:
					break;
				case RIGHT:
					area.left = area.right - width;
					//jumping to end of case because area.right is unchanged.
					return;
				case CENTER:
					// The centre offset is measured from area.left. With an area of 100..900 and
					// width 400, left becomes 300.
					area.left += Math.round((area.width() - width) / 2f);
					break;
				}

				//aligned area.
				area.right = area.left + width;
			}
		}

		/**
		 * Each element type reports the rectangle the view holds for it. setArea fills that
		 * rectangle in place.
		 */
		public abstract Rect getArea(AmazonKeyboardView keyboardView);
	}

	/**
	 * Generic header or footer message area displayed at the top or bottom of the keyboard and that may contain a
	 * description, some images and an input field.
	 * 
	 */
	public static class HeaderFooter implements Iterable<HeaderFooterElement>
	{
		/**
		 * These arrays are shared and returned directly, so callers must not modify them.
		 */
		private static final int[] ELEMENT_STATE_NORMAL = new int[0];

		/**
		 * Drawables and colour lists can style the empty state through this attribute.
		 */
		private static final int[] ELEMENT_STATE_EMPTY = new int[] { R.attr.state_empty };

		/**
		 * Drawables and colour lists can style the error state through this attribute.
		 */
		private static final int[] ELEMENT_STATE_ERROR = new int[] { R.attr.state_error };

		/**
		 * Orderd header/footer elements list. Gives us iteration on calculation time.
		 */
		protected final ArrayList<HeaderFooterElement> mOrderedElements = new ArrayList<HeaderFooterElement>();

		/**
		 * Description element that describes this header / footer.
		 */
		protected Description mDescription;

		/**
		 * Optional Image at this area of the keyboard.
		 */
		protected Image mImage;

		/**
		 * Input Field for this header / footer.
		 */
		protected InputField mInputField;

		/**
		 * Label at this header or footer area.
		 */
		protected Label mLabel;

		/**
		 * Voice hint for speech input.
		 */
		protected VoiceHint mVoiceHint;

		/**
		 * Element area default text size
		 */
		protected int mDefaultTextSize;

		/**
		 * The default {@link Typeface} applied to elements that are not overriding it in their style.
		 */
		protected Typeface mDefaultTypeface;

		/**
		 * Default text alignment of the elements
		 */
		protected SimpleAlignment mDefaultTextAlignment;

		/**
		 * header/footer override isKeyboardPadded
		 */
		protected boolean mOutsideKeyboard;

		/**
		 * Natural width of the header/footer, defined by the "android:width" style attribute.
		 */
		protected int mWidth;

		/**
		 * The {@link ColorStateList} applied to elements that are not overriding it in their style.
		 */
		protected ColorStateList mDefaultTextColor;

		/**
		 * Set this header / footer text color for the form/fields count text
		 */
		protected ColorStateList mFormCountColor;

		/**
		 * Set this header / footer text color for the form/fields current text
		 */
		protected ColorStateList mFormCurrentColor;

		/**
		 * Area padding
		 */
		protected Rect mDefaultPadding;

		/**
		 * The parent keyboard.
		 */
		protected AmazonKeyboard mParentKeyboard;

		/**
		 * True if this header or footer is in an error state. The error state takes precedence over the empty state.
		 */
		protected boolean mError;

		/**
		 * True if this header or footer is in an empty state.
		 */
		protected boolean mEmpty;

		/**
		 * Constructor with no element for internal use
		 * @param parent the keyboard that contains the header/footer
		 */
		public HeaderFooter(AmazonKeyboard parent)
		{
			this.mParentKeyboard = parent;
			// Padding starts at 0 on all sides.
			this.mDefaultPadding = new Rect();
			this.mError = false;
			this.mEmpty = false;
		}

		/**
		 * Constructor from XML
		 * @param parent the keyboard that contains the header/footer
		 * @param res
		 * @param parser
		 */
		public HeaderFooter(AmazonKeyboard parent, Resources res, XmlResourceParser parser)
		{
			// Header and footer attributes are read when the tag is parsed, so fractions use the
			// display size reached at that point.
			this(parent);
			TypedArray attributesHeaderFooter, attributesKeyboard;

			attributesHeaderFooter = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_HeaderFooter);

			if(attributesHeaderFooter != null)
			{
				Typeface customFontTypeface = getFontTypeFace(attributesHeaderFooter, R.styleable.Keyboard_HeaderFooter_fontFace);
				if(customFontTypeface != null)
				{
					this.mDefaultTypeface = customFontTypeface;
				}
				// Fractional text sizes are taken of the display width known when the header is
				// parsed.
				this.mDefaultTextSize = getDimensionOrFraction(attributesHeaderFooter,
															   R.styleable.Keyboard_HeaderFooter_android_textSize,
															   parent.mDisplayWidth,
															   DEFAULT_TEXT_SIZE);

				// A null colour list means elements fall back to black.
				this.mDefaultTextColor = attributesHeaderFooter.getColorStateList(R.styleable.Keyboard_HeaderFooter_android_textColor);
				this.mFormCountColor = attributesHeaderFooter.getColorStateList(R.styleable.Keyboard_HeaderFooter_formCountColor);
				this.mFormCurrentColor = attributesHeaderFooter.getColorStateList(R.styleable.Keyboard_HeaderFooter_formCurentColor);

				// The integer is used as an index into the SimpleAlignment values.
				this.mDefaultTextAlignment = SimpleAlignment.values()[attributesHeaderFooter.getInteger(R.styleable.Keyboard_HeaderFooter_simpleTextAlignment, 0)];

				// False keeps the header within the keyboard padding.
				this.mOutsideKeyboard = attributesHeaderFooter.getBoolean(R.styleable.Keyboard_HeaderFooter_outsideKeyboard, false);

				// 0 means no natural width, so the header does not widen the display.
				this.mWidth = getDimensionOrFraction(attributesHeaderFooter, R.styleable.Keyboard_HeaderFooter_android_width, parent.getDisplayWidth(), 0);

				attributesHeaderFooter.recycle();
			}

			//attributesKeyboard to provide default padding.
			attributesKeyboard = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);

			if(attributesKeyboard != null)
			{
				//all paddings are 0 because no padding is provided by default.
				this.mDefaultPadding.bottom = this.mDefaultPadding.right = this.mDefaultPadding.top = this.mDefaultPadding.left = getDimensionOrFraction(attributesKeyboard,
																																					   R.styleable.Keyboard_padding,
																																					   parent.getDisplayWidth(),
																																					   0);

				// Each side falls back to the shared padding read just above.
				this.mDefaultPadding.left = getDimensionOrFraction(attributesKeyboard, R.styleable.Keyboard_paddingLeft, parent.getDisplayWidth(), this.mDefaultPadding.left);

				this.mDefaultPadding.top = getDimensionOrFraction(attributesKeyboard, R.styleable.Keyboard_paddingTop, parent.getDisplayHeight(), this.mDefaultPadding.top);

				this.mDefaultPadding.right = getDimensionOrFraction(attributesKeyboard,
																	R.styleable.Keyboard_paddingRight,
																	parent.getDisplayWidth(),
																	this.mDefaultPadding.right);

				this.mDefaultPadding.bottom = getDimensionOrFraction(attributesKeyboard,
																	 R.styleable.Keyboard_paddingBottom,
																	 parent.getDisplayHeight(),
																	 this.mDefaultPadding.bottom);

				// The text alignment read above from the HeaderFooter styleable is kept.
				if(this.mDefaultTextAlignment == null)
				{
					this.mDefaultTextAlignment = SimpleAlignment.values()[0];
				}

				attributesKeyboard.recycle();
			}
		}

		/**
		 * Default bottom padding for child elements
		 */
		public int getDefaultPaddingBottom()
		{
			return this.mDefaultPadding.bottom;
		}

		/**
		 * Default left padding for child elements.
		 */
		public int getDefaultPaddingLeft()
		{
			return this.mDefaultPadding.left;
		}

		/**
		 * Default right padding for child elements.
		 */
		public int getDefaultPaddingRight()
		{
			return this.mDefaultPadding.right;
		}

		/**
		 * Default upper padding for child elements
		 */
		public int getDefaultPaddingTop()
		{
			return this.mDefaultPadding.top;
		}

		/**
		 * Retrieves the default header/footer element alignment, used for individual elements alignment.
		 * @return the default header/footer element alignment.
		 */
		public SimpleAlignment getDefaultTextAlignment()
		{
			return this.mDefaultTextAlignment;
		}

		/**
		 * Retrieves the default color state list for elements that are not overriding it.
		 * @return the default {@link ColorStateList} for header/footer elements.
		 */
		public ColorStateList getDefaultTextColor()
		{
			return this.mDefaultTextColor;
		}

		/**
		 * Returns the default textSize value for header/footer elements, used when no textSize value has been
		 * specified for a given header/footer element.
		 * @return the default textSize value for header/footer elements.
		 */
		public int getDefaultTextSize()
		{
			return this.mDefaultTextSize;
		}

		/**
		 * Returns the default keyboard typeface used by header/footer elements. This default type face is available
		 * when no specific font face have been specified for a given header/footer element.
		 * @return the default {@link Typeface} for header/footer elements.
		 */
		public Typeface getDefaultTypeface()
		{
			return this.mDefaultTypeface;
		}

		/**
		 * Returns the header / footer description element.
		 */
		public Description getDescription()
		{
			return this.mDescription;
		}

		/**
		 * Gets the current state of this header or footer, error or empty if set and fall back to normal.
		 */
		public int[] getElementState()
		{
			// Error outranks empty, and normal is an empty state set.
			return this.mError ? ELEMENT_STATE_ERROR : this.mEmpty ? ELEMENT_STATE_EMPTY : ELEMENT_STATE_NORMAL;
		}

		/**
		 * Gets the color for this header / footer form count
		 * @return the color for this header / footer form count
		 */
		public int getFormCountColor()
		{
			// Only the default colour is used, so the element state is ignored here.
			return this.mFormCountColor != null ? this.mFormCountColor.getDefaultColor() : Color.BLACK;
		}

		/**
		 * Gets the color for this header / footer current form
		 * @return the color for this header / footer current form
		 */
		public int getFormCurrentColor()
		{
			return this.mFormCurrentColor != null ? this.mFormCurrentColor.getDefaultColor() : Color.BLACK;
		}

		/**
		 * Returns the header / footer image element or null if not set.
		 */
		public Image getImage()
		{
			return this.mImage;
		}

		/**
		 * Returns the header/footer input view.
		 */
		public InputField getInputField()
		{
			return this.mInputField;
		}

		/**
		 * Returns the header / footer label element.
		 */
		public Label getLabel()
		{
			return this.mLabel;
		}

		/**
		 * Returns the header / footer voice hint element.
		 */
		public VoiceHint getVoiceHint()
		{
			return this.mVoiceHint;
		}

		/**
		 * Returns the natural width of this header/footer, defined by the "android:width" style attribute.
		 * @return the header/footer's natural width
		 */
		public int getWidth()
		{
			return this.mWidth;
		}

		/**
		 * Returns this {@link HeaderFooter} empty status.
		 */
		public boolean isEmpty()
		{
			return this.mEmpty;
		}

		/**
		 * Returns this {@link HeaderFooter} error status.
		 */
		public boolean isError()
		{
			return this.mError;
		}

		/**
		 * Checks if the header/footer should be outside the keyboard's padding.
		 * @return true for header to be outside of the keyboard, false if header inside the padded surface of the
		 * keyboard.
		 */
		public boolean isOutsideKeyboard()
		{
			return this.mOutsideKeyboard;
		}

		/**
		 * Iterator of ordered elements in this header/footer, with no guarantee an element has a positive
		 * height.
		 */
		@Override
		public Iterator<HeaderFooterElement> iterator()
		{
			return this.mOrderedElements.iterator();
		}

		/**
		 * Sets the default bottom padding for child elements
		 */
		public void setDefaultPaddingBottom(int padding)
		{
			this.mDefaultPadding.bottom = padding;
		}

		/**
		 * Sets the default left padding for child elements.
		 */
		public void setDefaultPaddingLeft(int padding)
		{
			this.mDefaultPadding.left = padding;
		}

		/**
		 * Sets the default right padding for child elements.
		 */
		public void setDefaultPaddingRight(int padding)
		{
			this.mDefaultPadding.right = padding;
		}

		/**
		 * Sets the default upper padding for child elements
		 */
		public void setDefaultPaddingTop(int padding)
		{
			this.mDefaultPadding.top = padding;
		}

		/**
		 * Sets the default header/footer element alignment, used for individual elements alignment.
		 * @param alignment the alignment to be set.
		 */
		public void setDefaultTextAlignment(SimpleAlignment alignment)
		{
			this.mDefaultTextAlignment = alignment;
		}

		/**
		 * Sets the default color state list for elements that are not overriding it.
		 * @param textColor the default {@link ColorStateList} for header/footer elements.
		 */
		public void setDefaultTextColor(ColorStateList textColor)
		{
			this.mDefaultTextColor = textColor;
		}

		/**
		 * Sets the default textSize value used by the header/footer elements whenever they do not define their
		 * text size.
		 * @param defaultTextSize the default textSize for header/footer elements.
		 */
		public void setDefaultTextSize(int defaultTextSize)
		{
			this.mDefaultTextSize = defaultTextSize;
		}

		/**
		 * Sets the default typeface used by header/footer elements.
		 * @param typeface the default {@link Typeface} for header/footer elements.
		 */
		public void setDefaultTypeface(Typeface typeface)
		{
			this.mDefaultTypeface = typeface;
		}

		/**
		 * Sets the header / footer description element, removing the currently defined if any.
		 */
		public void setDescription(Description description)
		{
			// Removing the old element and appending the new one moves the replacement to the end
			// of the ordering. The Image, InputField, Label and VoiceHint setters do the same.
			this.mOrderedElements.remove(this.mDescription);
			this.mDescription = description;
			this.mOrderedElements.add(description);
		}

		/**
		 * Sets this header / footer's empty state.
		 * @param empty {@code true} for empty state, {@code false} otherwise.
		 */
		public void setEmpty(boolean empty)
		{
			this.mEmpty = empty;
		}

		/**
		 * Sets this header / footer's error state.
		 * @param error {@code true} for an error state, {@code false} otherwise.
		 */
		public void setError(boolean error)
		{
			this.mError = error;
		}

		/**
		 * Sets the ColorStateList for this header / footer form count
		 * @param color for the header / footer form count
		 */
		public void setFormCountColor(ColorStateList color)
		{
			this.mFormCountColor = color;
		}

		/**
		 * Sets the ColorStateList for this header / footer current form
		 * @param color for the header / footer current form
		 */
		public void setFormCurrentColor(ColorStateList color)
		{
			this.mFormCurrentColor = color;
		}

		/**
		 * Sets the image element for this header/footer, will discard the currently set image if exists.
		 */
		public void setImage(Image image)
		{
			this.mOrderedElements.remove(this.mImage);
			this.mImage = image;
			this.mOrderedElements.add(image);
		}

		/**
		 * Sets the header / footer input field element, removing the currently set input field if any.
		 */
		public void setInputField(InputField inputField)
		{
			this.mOrderedElements.remove(this.mInputField);
			this.mInputField = inputField;
			this.mOrderedElements.add(inputField);
		}

		/**
		 * Sets the header / footer label element, removing the currently set label if any.
		 */
		public void setLabel(Label label)
		{
			this.mOrderedElements.remove(this.mLabel);
			this.mLabel = label;
			this.mOrderedElements.add(label);
		}

		/**
		 * Sets the header/footer behavior, outside of keyboard's padding or inside padding visuals.
		 * @param outsideKeyboard {@code true} to set the header or footer to be a keyboard child and not within the
		 * keyboard's padding area, {@code false} otherwise.
		 */
		public void setOutsideKeyboard(boolean outsideKeyboard)
		{
			this.mOutsideKeyboard = outsideKeyboard;
		}

		/**
		 * Sets this header / footer's voice hint element, removing the currently set voice hint if any.
		 */
		public void setVoiceHint(VoiceHint voiceHint)
		{
			this.mOrderedElements.remove(this.mVoiceHint);
			this.mVoiceHint = voiceHint;
			this.mOrderedElements.add(voiceHint);
		}

		/**
		 * Sets the natural width of this header/footer.
		 * @param width the width to set for this element
		 */
		public void setWidth(int width)
		{
			this.mWidth = width;
		}
	}

	/**
	 * Alignment class used to hold a keyboard layout alignments and allow comparisons.<strong>
	 * Each possible alignment flag must have its representation in the enumerated values.</strong>
	 * 
	 */
	public static enum SimpleAlignment
	{
		LEFT,
		CENTER,
		RIGHT;
	}
}
