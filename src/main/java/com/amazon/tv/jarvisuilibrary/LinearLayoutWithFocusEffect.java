/*
 * Lays out children in a line and draws a focus border over them, with a scale animation and an
 * elevation change when focus moves. A focus change sets a selection level of 1 or 0, and setting
 * a level schedules a redraw. dispatchDraw then passes that level and the click level to the
 * border helper chosen once in the constructor from the border style attribute. While a border
 * shows, outline clipping is turned off so it can draw past the rounded outline, and it is turned
 * back on once the level drops to 0.01 or less.
 */
package com.amazon.tv.jarvisuilibrary;

import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.amazon.tv.jarvisuilibrary.cards.BorderHelperProvider;
import com.amazon.tv.jarvisuilibrary.cards.IBorderHelper;
import com.amazon.tv.jarvisuilibrary.cards.IBorderedView;
import com.amazon.tv.jarvisuilibrary.cards.ShadowBorderHelper;
import com.amazon.tv.settings.v2.R;

public class LinearLayoutWithFocusEffect
    extends LinearLayout
    implements IBorderedView
{

    /**
     * Chosen once in the constructor; later setBorderStyle calls only store the number and do not
     * swap this helper.
     */
    public IBorderHelper mBorderHelper;
    public int mBorderStyle;
    public float mClickLevel;
    /**
     * Level last passed to the border helper; lets a frame draw when the level is back at the
     * value last drawn.
     */
    public float mLastRenderedSelectionLevel;
    /**
     * Selection level seen by the previous dispatchDraw, used to tell a rising or steady level
     * from a falling one.
     */
    public float mPreSelectionLevel;
    public float mSelectionLevel;

    public LinearLayoutWithFocusEffect(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mLastRenderedSelectionLevel = 0.0F;
        mPreSelectionLevel = 0.0F;
        mSelectionLevel = 0.0F;
        mClickLevel = 0.0F;
        Application application = (Application)context.getApplicationContext();
        new Handler(Looper.getMainLooper());
        int borderStyle = 1;
        if (attrs != null)
        {
            // Border style comes from index 1 of the lbBorderedImageView styleable; it stays 1
            // when that value is unset or attrs is null.
            TypedArray typedArray = super.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.lbBorderedImageView, 0, 0);
            if (typedArray.hasValue(1))
            {
                borderStyle = typedArray.getInt(1, 1);
            }
            typedArray.recycle();
        }
        setBorderStyle(borderStyle);
        setFocusable(true);
        Context viewContext = getContext();
        ViewUtil.roundViewCorner(viewContext, this);
        setClipToOutline(true);
        BorderHelperProvider provider = BorderHelperProvider.Singleton.INSTANCE;
        IBorderHelper borderHelper;
        // Style 2 uses the far-field border, everything else the shared shadow border
        if (borderStyle != 2)
        {
            // The shadow helper is created on first use and then shared by every later view whose
            // style is not 2.
            if (provider.mShadowBorderHelper == null)
            {
                provider.mShadowBorderHelper = new ShadowBorderHelper(application);
            }
            borderHelper = provider.mShadowBorderHelper;
        } else
        {
            borderHelper = BorderHelperProvider.FarField.INSTANCE;
        }
        mBorderHelper = borderHelper;
    }

    public final void dispatchDraw(Canvas canvas)
    {
        // Children draw first, so the border lands on top of them.
        super.dispatchDraw(canvas);
        if (mSelectionLevel > 0.01F)
        {
            setClipToOutline(false);
            // Draws when the level has risen or held since the last frame, or when it matches the
            // last rendered level within 0.01; e.g. a fall from 1.0 to 0.5 skips the border that
            // frame, since 0.5 < 1.0 and differs from the last rendered 1.0 by 0.5.
            if (mSelectionLevel >= mPreSelectionLevel || Math.abs(mLastRenderedSelectionLevel - mSelectionLevel) < 0.01F)
            {
                mBorderHelper.drawBorder(mSelectionLevel, mClickLevel, this, canvas);
                mLastRenderedSelectionLevel = mSelectionLevel;
            }
        } else
        if (!getClipToOutline())
        {
            setClipToOutline(true);
        }
        // Recorded on every pass, drawn or not, so the next frame compares against this one.
        mPreSelectionLevel = mSelectionLevel;
    }

    public int getBorderStyle()
    {
        return mBorderStyle;
    }

    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        getWidth();
        getHeight();
        // Both animations are loaded on each focus change; only the one matching the new focus
        // state starts.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.multirowgriditem_scaleup);
        Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.multirowgriditem_scaledown);
        if (gainFocus)
        {
            setElevation(8F);
            startAnimation(animation);
        } else
        {
            setElevation(0.0F);
            startAnimation(animation1);
        }
        if (gainFocus)
        {
            // Jumps straight to 1 or 0; in dispatchDraw a level of 0 hides the border and restores
            // outline clipping.
            setSelectionLevel(1.0F);
        } else
        {
            setSelectionLevel(0.0F);
        }
    }

    public void setBorderStyle(int borderStyle)
    {
        mBorderStyle = borderStyle;
    }

    public void setClickLevel(float level)
    {
        // Redraws only for changes over 0.01 but always stores the value; e.g. 0.5 to 0.505 is
        // stored silently and shows at the next redraw.
        if (Math.abs(mClickLevel - level) > 0.01F)
        {
            invalidate();
        }
        mClickLevel = level;
    }

    public void setSelectionLevel(float level)
    {
        if (Math.abs(mSelectionLevel - level) > 0.01F)
        {
            // Schedules the redraw for the next animation frame rather than at once, with the same
            // 0.01 threshold as setClickLevel.
            postInvalidateOnAnimation();
        }
        mSelectionLevel = level;
    }
}
