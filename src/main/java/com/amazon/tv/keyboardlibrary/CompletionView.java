/*
 * Draws the text being typed and a row of suggestion candidates, and lets a remote's keys drive
 * them. Committed, composing and trailing text each get their own colour spans. A split marker
 * sits under the end of the composing region. Candidates fill one line, and a guillemet marks any
 * that did not fit; those open in a carousel list. Keys are routed by the current Focus. Every
 * state change goes through notifyChanged, which sets a dirty flag and tells the listener.
 * update() redraws only when that flag is set. onFinishInflate and setKeyboardView must run before
 * update, reset or any overflow call.
 */
package com.amazon.tv.keyboardlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.inputmethodservice.ExtractEditText;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.adapter.CarouselAdapter1D;
import com.amazon.tv.carousel.view.CarouselView1D;
import com.amazon.tv.carousel.view.SimpleTextItemView;

import java.util.Arrays;

public class CompletionView extends LinearLayout
{
	/**
	 * When there are no candidates the CompletionView transitions back to
	 * Focus.INPUT
	 */
	public enum Focus
	{
		/**
		 * INPUT handles no keys itself. CANDIDATES moves through the row. SPLIT moves the end of
		 * the composing region. OVERFLOW sends keys to the carousel list.
		 */
		INPUT, CANDIDATES, SPLIT, OVERFLOW
	}

	/**
	 * onCandidateSelected gets an index into the full candidate array. Picks from the overflow
	 * list are shifted back by mFirstUndrawnCandidate before they are passed on.
	 */
	public interface CompletionListener
	{
		void onChanged();

		void onCandidateSelected(final int index);

		void moveComposingRegionEnd(final boolean forward);

		void commitText();

		void showCandidateOverflowList();
	}

	private static final int CANDIDATE_DIALOG_X_OFFSET = -24;
	/**
	 * Shared empty array, so mCandidates is never null after onCandidateUpdated.
	 */
	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	private ExtractEditText mExtractedTextView;
	private ImageView mSplitView;
	private TextView mCandidatesView;
	private ImageView mGuillemetView;
	private int mCandidateCount;
	private String[] mCandidates = EMPTY_STRING_ARRAY;
	/**
	 * When the row overflows, this may equal mFirstUndrawnCandidate, which stands for the
	 * guillemet "more" control rather than a candidate.
	 */
	private int mSelectedCandidateIndex;
	private int mCommittedTextBgColor;
	private int mCommittedTextFgColor;
	private int mUncommittedTextBgColor;
	private int mUncommittedTextFgColor;
	private int mPostSplitTextBgColor;
	private int mPostSplitTextFgColor;
	private int mSelectedCandidateFgColor;
	private int mUnselectedCandidateFgColor;
	private Focus mFocus = Focus.INPUT;
	/**
	 * Set by update. Candidate 0 is always drawn, so 0 here means nothing overflowed.
	 */
	private int mFirstUndrawnCandidate;
	private AmazonKeyboardView mKeyboardView;
	private ViewGroup mKeyboardParent;
	/**
	 * Inflated once and then reused, so the wide or normal layout is fixed by mShowingEmails at
	 * the first show.
	 */
	private FrameLayout mOverflowView;
	private CompletionListener mCompletionListener;
	/**
	 * While false, onKeyDown and onKeyUp return false without looking at focus.
	 */
	private boolean mShowsCandidateView;
	/**
	 * Starts true so the first update draws.
	 */
	private boolean mChanged = true;
	private boolean mShowingEmails = false;

	public CompletionView(Context context)
	{
		super(context);
	}

	public CompletionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CompletionView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Refuses when there are no candidates. Otherwise switching to CANDIDATES also resets the
	 * selection to 0.
	 */
	public boolean acceptFocus()
	{
		if (mCandidates == null || mCandidates.length <= 0)
		{
			return false;
		}

		setFocus(Focus.CANDIDATES);
		return true;
	}

	public boolean hasAcceptedFocus()
	{
		// True in any of CANDIDATES, SPLIT or OVERFLOW.
		return (mFocus != Focus.INPUT);
	}

	public boolean hasCandidates()
	{
		return mCandidateCount > 0;
	}

	public void onCandidateUpdated(final String[] candidates)
	{
		// A null array is stored as empty, so mCandidateCount becomes 0.
		mCandidates = candidates != null ? candidates : EMPTY_STRING_ARRAY;
		mCandidateCount = mCandidates.length;
		// Keeps the selection in range. An index of 4 with 3 new candidates becomes 2; with 0
		// candidates, min gives -1 and max lifts it to 0.
		mSelectedCandidateIndex = Math.max(0, Math.min(mSelectedCandidateIndex, mCandidateCount - 1));
		notifyChanged();
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		// The inflated layout must contain the framework's extract edit text, or the next line
		// throws.
		mExtractedTextView = (ExtractEditText) findViewById(android.R.id.inputExtractEditText);
		mExtractedTextView.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit marks the view dirty and redraws at once, so the colour spans follow
				// the text.
				setChanged(true);
				update();
			}
		});
		mSplitView = (ImageView) findViewById(R.id.split);
		mCandidatesView = (TextView) findViewById(R.id.candidates);
		mGuillemetView = (ImageView) findViewById(R.id.guillmet);

		Resources resources = getResources();
		// Colours are read once here and used later by update and by the overflow adapter.
		mCommittedTextBgColor = resources.getColor(R.color.committed_text_bg);
		mCommittedTextFgColor = resources.getColor(R.color.committed_text_fg);
		mUncommittedTextBgColor = resources.getColor(R.color.uncommitted_text_bg);
		mUncommittedTextFgColor = resources.getColor(R.color.uncommitted_text_fg);
		mPostSplitTextBgColor = resources.getColor(R.color.post_split_text_bg);
		mPostSplitTextFgColor = resources.getColor(R.color.post_split_text_fg);
		mSelectedCandidateFgColor = resources.getColor(R.color.selected_candidate_fg);
		mUnselectedCandidateFgColor = resources.getColor(R.color.unselected_candidate_fg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (!mShowsCandidateView)
		{
			return false;
		}

		boolean handled;
		switch (mFocus)
		{
			case INPUT:
				handled = onKeyDownForInput(keyCode, event);
				break;
			case CANDIDATES:
				handled = onKeyDownForCandidates(keyCode, event);
				break;
			case SPLIT:
				handled = onKeyDownForSplit(keyCode, event);
				break;
			case OVERFLOW:
				handled = onKeyEventForOverflow(keyCode,event);
				break;
			default:
				handled = false;
				break;
		}

		// Keys the focus handler does not take fall through to LinearLayout.
		return handled || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (!mShowsCandidateView)
		{
			return false;
		}

		boolean handled;
		// Only overflow needs key-ups, because its LEFT and B keys close the list on ACTION_UP.
		switch (mFocus)
		{
		case OVERFLOW:
			handled = onKeyEventForOverflow(keyCode,event);
			break;
		default:
			handled = false;
			break;
		}

		return handled || super.onKeyUp(keyCode, event);
	}

	public void reset()
	{
		if (mExtractedTextView != null)
		{
			// Clearing the text fires the TextWatcher above, which redraws.
			mExtractedTextView.setText("");
		}

		// hideOverflow uses mKeyboardView, so setKeyboardView must have been called first.
		hideOverflow();
		setFocus(Focus.INPUT);
	}

	public void setChanged(boolean changed)
	{
		mChanged = changed;
	}

	public void setHint(final CharSequence hint)
	{
		mExtractedTextView.setHint(hint);
	}

	public void setKeyboardView(AmazonKeyboardView keyboardView)
	{
		mKeyboardView = keyboardView;
		// The keyboard view must already have a ViewGroup parent; the overflow dialog is inflated
		// into it.
		mKeyboardParent = (ViewGroup) mKeyboardView.getParent();
	}

	public void setOnChangedListener(CompletionListener listener)
	{
		mCompletionListener = listener;
	}

	public void setShowsCandidateView(boolean show)
	{
		mShowsCandidateView = show;
		// Hiding the extras also turns off key handling through mShowsCandidateView.
		findViewById(R.id.extras).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setShowsSeparator(boolean show)
	{
		findViewById(R.id.separator).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showCandidateOverflowDialog()
	{
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		if (mOverflowView == null && mShowingEmails)
		{
			// Inflating with a root attaches the layout to the keyboard parent and returns that
			// parent, which is why the list frame is looked up inside it.
			ViewGroup overflowViewParent = (ViewGroup) inflater.inflate(R.layout.candidate_overflow_dialog_wide, mKeyboardParent);

			mOverflowView = (FrameLayout) overflowViewParent.findViewById(R.id.overflow);
		}
		else if (mOverflowView == null)
		{
			ViewGroup overflowViewParent = (ViewGroup) inflater.inflate(R.layout.candidate_overflow_dialog, mKeyboardParent);

			mOverflowView = (FrameLayout) overflowViewParent.findViewById(R.id.overflow);
		}

		CarouselView1D overflowList = (CarouselView1D) mOverflowView.findViewById(R.id.list);
		overflowList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position counts within the overflow slice. With mFirstUndrawnCandidate 3,
				// position 1 commits candidate 4.
				commitCandidate(mFirstUndrawnCandidate + position);
				hideOverflow();
				// In email mode commitCandidate has already moved focus to INPUT, so it is left
				// there.
				if (shouldResetFocusToCandidatesAfterItemClick())
				{
					setFocus(Focus.CANDIDATES);
				}
			}
		});

		overflowList.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				return onKeyEventForOverflow(keyCode, event);
			}
		});

		// Copies the candidates that were not drawn. The open list does not follow later candidate
		// updates.
		final String[] candidates = Arrays.copyOfRange(mCandidates, mFirstUndrawnCandidate, mCandidates.length);
		overflowList.setAdapter(new CarouselAdapter1D<SimpleTextItemView>()
		{
			@Override
			public int getCount()
			{
				return candidates.length;
			}

			@Override
			public Object getItem(int position)
			{
				return candidates[position];
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				SimpleTextItemView itemView;
				if (convertView == null)
				{
					if(mShowingEmails)
					{
						itemView = (SimpleTextItemView) inflater.inflate(R.layout.candidate_overflow_row_wide, parent, false);
					}
					else
					{
						itemView = (SimpleTextItemView) inflater.inflate(R.layout.candidate_overflow_row, parent, false);
					}
				}
				else
				{
					itemView = (SimpleTextItemView) convertView;
				}

				itemView.setText(getItem(position).toString());
				return itemView;
			}

			@Override
			public void onCarouselItemSetup(CarouselView<?> carousel, View itemView, int position, float offset,
					float viewRelativePosition)
			{
				super.onCarouselItemSetup(carousel, itemView, position, offset, viewRelativePosition);

				SimpleTextItemView item = (SimpleTextItemView) itemView;
				// An item whose offset is at least 0.99 is treated as the focused one and
				// highlighted.
				if (offset >= 0.99f)
				{
					setCandidateOverflowItemBackground(item, R.drawable.candidate_overflow_list_focused_background);
					item.setTextColor(mSelectedCandidateFgColor);
				}
				else
				{
					setCandidateOverflowItemBackground(item, 0);
					item.setTextColor(mUnselectedCandidateFgColor);
				}
			}
		});

		mOverflowView.setVisibility(View.VISIBLE);
		overflowList.onShow();
		overflowList.onEnter();
		// Keys stay dimmed while the list is open; hideOverflow undims them.
		mKeyboardView.setKeysDimmed(true);
		setFocus(Focus.OVERFLOW);
		overflowList.requestFocus();
	}

	public void showEmails(boolean showEmails)
	{
		mShowingEmails = showEmails;
		setShowsCandidateView(showEmails);
		setShowsSeparator(showEmails);
	}

	public void update()
	{
		// isChanged clears the flag, so a second call with no change in between does nothing.
		if (!isChanged())
		{
			return;
		}

		Editable text = mExtractedTextView.getText();

		int committedTextLength, uncommittedTextLength, totalTextLength;

		// The composing span's start ends the committed text, and its end ends the uncommitted
		// text. Without a span, all text counts as committed. For "abcdef" composing over 2..4,
		// the committed colours go on 0..2, uncommitted on 2..4 and post-split on 4..6.
		Object composingSpan = getComposingSpan(text);
		if (composingSpan != null)
		{
			committedTextLength = text.getSpanStart(composingSpan);
			uncommittedTextLength = text.getSpanEnd(composingSpan);
		}
		else
		{
			committedTextLength = uncommittedTextLength = text.length();
		}
		totalTextLength = text.length();

		if (committedTextLength > 0)
		{
			text.setSpan(new BackgroundColorSpan(mCommittedTextBgColor), 0, committedTextLength, 0);
			text.setSpan(new ForegroundColorSpan(mCommittedTextFgColor), 0, committedTextLength, 0);
		}

		int uncommittedLength = uncommittedTextLength - committedTextLength;
		if (uncommittedLength > 0)
		{
			mSplitView.setVisibility(View.VISIBLE);
			text.setSpan(new BackgroundColorSpan(mUncommittedTextBgColor), committedTextLength, uncommittedTextLength, 0);
			text.setSpan(new ForegroundColorSpan(mUncommittedTextFgColor), committedTextLength, uncommittedTextLength, 0);
		}
		else
		{
			mSplitView.setVisibility(View.INVISIBLE);
		}

		int postSplitLength = totalTextLength - uncommittedTextLength;
		if (postSplitLength > 0)
		{
			text.setSpan(new BackgroundColorSpan(mPostSplitTextBgColor), uncommittedTextLength, totalTextLength, 0);
			text.setSpan(new ForegroundColorSpan(mPostSplitTextFgColor), uncommittedTextLength, totalTextLength, 0);
		}

		final boolean splitSelected = (mFocus == Focus.SPLIT);
		if (TextUtils.isEmpty(text))
		{
			mSplitView.setVisibility(View.INVISIBLE);
		}
		else
		{
			// atLeft holds when the composing region is at most one character; atRight holds when
			// it reaches the end of the text.
			boolean atLeft = uncommittedLength <= 1;
			boolean atRight = uncommittedTextLength == text.length();
			mSplitView.setImageResource(splitDrawable(splitSelected, atLeft, atRight));

			Paint paint = mExtractedTextView.getPaint();
			// Pixel width up to the end of the composing region, where the marker is centred.
			float x = paint.measureText(text, 0, uncommittedTextLength);

			float textWidth = paint.measureText(text, 0, totalTextLength);
			float maxx = mExtractedTextView.getWidth() - mExtractedTextView.getPaddingRight();
			// When the text is wider than the field, its end is taken to sit at maxx and x is
			// measured back from there. textWidth 500, x 420, maxx 400 gives clip 80 and x 320.
			if (textWidth > maxx)
			{
				// The right edge of the composing region is clipped.
				float clip = textWidth - x;
				x = maxx - clip;
			}
			else if (!atLeft)
			{
				// Keep the split indicator from sitting too far to the left.
				x = Math.max(mSplitView.getWidth() / 4, x);
			}
			// Shifts by half the marker width to centre it on x.
			mSplitView.setTranslationX(x - mSplitView.getWidth() / 2);
		}

		SpannableStringBuilder candidates = new SpannableStringBuilder();
		String[] candidateStrings = mCandidates;
		final boolean moreSelected = isMoreControlSelected();
		final int count = candidateStrings.length;
		int limit = 0;
		int lastFit = 0;
		if (count > 0)
		{
			final int selected = mSelectedCandidateIndex;
			// The selected candidate is styled only while the row has focus and the guillemet is
			// not the selection.
			final boolean drawSelection = (mFocus == Focus.CANDIDATES) && !moreSelected;
			Paint paint = mCandidatesView.getPaint();
			for (int i = 0; i < count; ++i)
			{
				String candidate = candidateStrings[i];
				if (candidates.length() > 0)
				{
					candidates.append("   ");
				}
				final int start = candidates.length();

				/*
				 * Shorten long email addresses
				 */
				if (i == 0 && mShowingEmails && mCandidates[i].length() > 35)
				{
					candidate = mCandidates[i].substring(0, 35) + "...";
					candidates.append(candidate);
				}
				else
				{
					candidates.append(candidate);
				}

				// Measures the whole row built so far, separators included.
				float w = paint.measureText(candidates, 0, candidates.length());
				// The first candidate that makes the line too wide ends the loop; lastFit keeps
				// the text up to the end of the previous candidate. Candidate 0 is always kept,
				// even when it alone is too wide, so the row and guillemet stay usable.
				if (w > mCandidatesView.getWidth() && i > 0)
				{
					// limit is the index of the first candidate not drawn.
					limit = i;
					break;
				}
				else
				{
					lastFit = candidates.length();
				}

				if (i == selected && drawSelection)
				{
					if (candidates.length() - start > 0)
					{
						candidates.setSpan(getSpanStyle(start, candidates.length()), start, candidates.length(), 0);
					}
				}
			}
		}

		mFirstUndrawnCandidate = limit;
		// Cutting at lastFit drops the separator and the candidate that did not fit.
		mCandidatesView.setText(candidates.subSequence(0, lastFit), TextView.BufferType.SPANNABLE);

		if (mFirstUndrawnCandidate != 0)
		{
			mGuillemetView.setVisibility(View.VISIBLE);
			// moreSelected was computed before mFirstUndrawnCandidate was reset above, so it
			// reflects the previous update's layout.
			mGuillemetView.setSelected(moreSelected);
		}
		else
		{
			mGuillemetView.setVisibility(View.INVISIBLE);
		}

		if (mCandidateCount == 0)
		{
			// With no candidates, focus falls back to INPUT as the enum comment states.
			setFocus(Focus.INPUT);
		}
	}

	/**
	 * In email mode focus moves to INPUT before the listener runs. Otherwise the listener runs
	 * first, then the selection returns to 0 and focus to CANDIDATES.
	 */
	private void commitCandidate(int which)
	{
		if(mShowingEmails)
		{
			setFocus(Focus.INPUT);

			if (mCompletionListener != null)
			{
				mCompletionListener.onCandidateSelected(which);
			}
		}
		else
		{
			if (mCompletionListener != null)
			{
				mCompletionListener.onCandidateSelected(which);
			}

			setSelectedCandidateIndex(0);
			setFocus(Focus.CANDIDATES);
		}
	}

	/**
	 * Returns the first span, in getSpans order, whose flags include SPAN_COMPOSING, or null when
	 * there is none.
	 */
	public static Object getComposingSpan(Editable text)
	{
		Object[] spans = text.getSpans(0, text.length(), Object.class);
		for (Object span : spans)
		{
			if ((text.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0)
			{
				return span;
			}
		}

		return null;
	}

	/**
	 * With profiles support it returns a TextUnderlineSpan built from the unselected-candidate
	 * colour and the range. Otherwise it returns a foreground span in the selected colour.
	 */
	private Object getSpanStyle(int start, int end)
	{
		if (DeviceCapability.isProfilesFeatureSupported())
		{
			return new TextUnderlineSpan(getResources().getColor(R.color.unselected_candidate_fg), start, end);
		}
		else
		{
			return new ForegroundColorSpan(mSelectedCandidateFgColor);
		}
	}

	/**
	 * Length of the composing region, or 0 when there is no composing span.
	 */
	private int getUncommittedTextLength()
	{
		int length;
		Editable text = mExtractedTextView.getText();
		Object composingSpan = getComposingSpan(text);
		if (composingSpan == null)
		{
			length = 0;
		}
		else
		{
			int start = text.getSpanStart(composingSpan);
			int end = text.getSpanEnd(composingSpan);
			length = end - start;
		}
		return length;
	}

	private boolean hasOverflow()
	{
		return mFirstUndrawnCandidate != 0;
	}

	/**
	 * True only when a composing span exists and covers at least one character.
	 */
	private boolean hasUncommittedText()
	{
		boolean uncommitted;
		Editable text = mExtractedTextView.getText();
		Object composingSpan = getComposingSpan(text);
		int start, end;
		if (composingSpan != null)
		{
			start = text.getSpanStart(composingSpan);
			end = text.getSpanEnd(composingSpan);
		}
		else
		{
			end = start = 0;
		}
		uncommitted = (end > start);
		return uncommitted;
	}

	private void hideOverflow()
	{
		// Dereferences mKeyboardView without a check.
		mKeyboardView.setKeysDimmed(false);
		if (mOverflowView != null)
		{
			mOverflowView.setVisibility(View.GONE);
		}
	}

	private boolean isChanged()
	{
		boolean changed = mChanged;
		mChanged = false;
		return changed;
	}

	/**
	 * True only when the row overflows, the selection sits on the guillemet slot, and the overflow
	 * list is not showing.
	 */
	private boolean isMoreControlSelected()
	{
		boolean selected;
		if (!hasOverflow())
		{
			selected = false;
		}
		else if (mSelectedCandidateIndex != mFirstUndrawnCandidate)
		{
			selected = false;
		}
		else if (mOverflowView != null && mOverflowView.getVisibility() == View.VISIBLE)
		{
			selected = false;
		}
		else
		{
			selected = true;
		}
		return selected;
	}

	/**
	 * The dirty flag is set only when a listener is registered. Without one, state changes do not
	 * trigger a redraw.
	 */
	private void notifyChanged()
	{
		if (mCompletionListener != null)
		{
			setChanged(true);
			mCompletionListener.onChanged();
		}
	}

	/**
	 * Repeated key-downs are ignored but still reported as handled, so holding a key does not race
	 * through the row.
	 */
	private boolean onKeyDownForCandidates(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
			{
				if (event.getRepeatCount() == 0)
				{
					setSelectedCandidateIndex(mSelectedCandidateIndex - 1);
				}
				break;
			}

			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			case KeyEvent.KEYCODE_BUTTON_R1:
			{
				if (event.getRepeatCount() == 0)
				{
					// May step onto the guillemet slot when the row overflows;
					// setSelectedCandidateIndex clamps it there.
					setSelectedCandidateIndex(mSelectedCandidateIndex + 1);
				}
				break;
			}

			case KeyEvent.KEYCODE_DPAD_UP:
			{
				if (event.getRepeatCount() == 0)
				{
					// Up reaches the split marker only while the marker is visible.
					if (mSplitView.getVisibility() == View.VISIBLE)
					{
						setFocus(Focus.SPLIT);
					}
				}
				break;
			}

			case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				if (event.getRepeatCount() == 0)
				{
					// Both branches go to INPUT; leaving from the guillemet also resets the
					// selection to 0 first.
					if (mGuillemetView.isSelected())
					{
						setSelectedCandidateIndex(0);
						setFocus(Focus.INPUT);
					}
					else
					{
						setFocus(Focus.INPUT);
					}
				}
				break;
			}

			default:
			{
				if (KeyCodeUtils.isSelectCode(keyCode) && mCandidateCount > 0)
				{
					if (event.getRepeatCount() == 0)
					{
						// Select on the guillemet asks the host to show the overflow list.
						// Otherwise it commits the selected candidate.
						if (isMoreControlSelected())
						{
							showCandidateOverflowList();
						}
						else
						{
							commitCandidate(mSelectedCandidateIndex);
						}
					}
				}
				else
				{
					handled = false;
				}
				break;
			}
		}

		return handled;
	}

	private boolean onKeyDownForInput(int keyCode, KeyEvent event)
	{
		// Always unhandled, so keys in INPUT reach the superclass.
		boolean handled = false;

		return handled;
	}

	/**
	 * Dereferences mCompletionListener without a null check, so a listener must be set before
	 * SPLIT focus is reachable.
	 */
	private boolean onKeyDownForSplit(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			{
				if (event.getRepeatCount() == 0)
				{
					mCompletionListener.moveComposingRegionEnd(true);
				}
				break;
			}

			case KeyEvent.KEYCODE_DPAD_LEFT:
			{
				if (event.getRepeatCount() == 0)
				{
					mCompletionListener.moveComposingRegionEnd(false);
				}
				break;
			}

			case KeyEvent.KEYCODE_DPAD_UP:
			{
				// Up is consumed with no effect, keeping focus on the marker.
				break;
			}

			case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				if (event.getRepeatCount() == 0)
				{
					setFocus(Focus.CANDIDATES);
				}
				break;
			}

			default:
			{
				if (KeyCodeUtils.isSelectCode(keyCode))
				{
					if (event.getRepeatCount() == 0)
					{
						mCompletionListener.commitText();
					}
				}
				else
				{
					handled = false;
				}
				break;
			}
		}

		return handled;
	}

	/**
	 * BACK closes on its first down. LEFT and B fall to the end: their downs are consumed and they
	 * close on key-up. All other keys go to the carousel and are consumed.
	 */
	private boolean onKeyEventForOverflow(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (event.getRepeatCount() == 0)
					{
						hideOverflow();
						setFocus(Focus.CANDIDATES);
						return true;
					}
				}
				break;
			}

			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_BUTTON_B:
			{
				break;
			}

			default:
			{
				// Everything else is passed on to the overflow list.
				CarouselView1D overflowList = (CarouselView1D) mOverflowView.findViewById(R.id.list);
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					overflowList.onKeyDown(keyCode, event);
				}
				else if (event.getAction() == KeyEvent.ACTION_UP)
				{
					overflowList.onKeyUp(keyCode, event);
				}
				return true;
			}
		}

		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (event.getRepeatCount() == 0)
			{
				hideOverflow();
				setFocus(Focus.CANDIDATES);
				return true;
			}
		}
		// Consumes the remaining downs so that the matching up does the closing.
		return event.getAction() == KeyEvent.ACTION_DOWN;
	}

	private void setCandidateOverflowItemBackground(SimpleTextItemView itemView,
			int res)
	{
		if(DeviceCapability.isProfilesFeatureSupported())
		{
			// A resource id of 0 clears the background.
			itemView.setBackgroundResource(res);
		}
	}

	private void setFocus(Focus newFocus)
	{
		update(newFocus);
	}

	private void setSelectedCandidateIndex(int index)
	{
		// With an overflow, the upper bound is the guillemet slot. For example, 10 candidates with
		// 4 drawn allow 0..4, where 4 is the guillemet. Notification happens only when the index
		// actually changes.
		final int max = hasOverflow() ? mFirstUndrawnCandidate : mCandidateCount - 1;
		index = Math.max(0, Math.min(index, max));
		if (index != mSelectedCandidateIndex)
		{
			mSelectedCandidateIndex = index;
			notifyChanged();
		}
	}

	private boolean shouldResetFocusToCandidatesAfterItemClick()
	{
		// If we're showing an email overflow, reset focus to input.
		return !mShowingEmails;
	}

	/**
	 * Only forwards to the host; the dialog is opened through showCandidateOverflowDialog.
	 */
	private void showCandidateOverflowList()
	{
		if (mCompletionListener != null)
		{
			mCompletionListener.showCandidateOverflowList();
		}
	}

	/**
	 * The right-end image wins over the left one. An empty composing region at the end of the text
	 * gets the right variant.
	 */
	private int splitDrawable(boolean splitSelected, boolean atLeft, boolean atRight)
	{
		int resid;
		if (splitSelected)
		{
			if (atRight)
			{
				resid = R.drawable.ic_text_selector_jp_focused_right;
			}
			else if (atLeft)
			{
				resid = R.drawable.ic_text_selector_jp_focused_left;
			}
			else
			{
				resid = R.drawable.ic_text_selector_jp_focused_center;
			}
		}
		else
		{
			if (atRight)
			{
				resid = R.drawable.ic_text_selector_jp_normal_right;
			}
			else if (atLeft)
			{
				resid = R.drawable.ic_text_selector_jp_normal_left;
			}
			else
			{
				resid = R.drawable.ic_text_selector_jp_normal_center;
			}
		}

		return resid;
	}

	/**
	 * Null or unchanged focus does nothing. Entering CANDIDATES resets the selection to 0, which
	 * may notify, and then the focus change notifies once more.
	 */
	private void update(Focus newFocus)
	{
		boolean update = false;
		if (newFocus != null && newFocus != mFocus)
		{
			update = true;
			mFocus = newFocus;
			if (mFocus == Focus.CANDIDATES)
			{
				setSelectedCandidateIndex(0);
			}
		}

		if (update)
		{
			notifyChanged();
		}
	}
}
