package com.amazon.tv.keyboardlibrary;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;

import com.amazon.tv.util.FontUtils;
import com.amazon.tv.util.Utils;

/**
 * A {@link com.amazon.tv.keyboardlibrary.AbstractKeypad} implementation used to display an optional
 * image and text in the input view.
 */
public class InformationKeypad extends AbstractKeypad {
    private static final String TAG = "InformationKeypad";
    private static final int DEFAULT_TEXT_SIZE = 28;
    private static final int TEXT_MARGIN = 100;

    private final Rect mPadding = new Rect();
    private final TextPaint mTextPaint = new TextPaint();
    private final Point mTextTopLeft = new Point(0, 0);
    private final Point mImageTopLeft = new Point(0, 0);
    private final Rect mMinimalBounds = new Rect(0, 0, 0, 0);

    /**
     * Horizontal alignment of text or image.
     */
    public enum HorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    /**
     * Vertical alignment of text or image.
     */
    public enum VerticalAlignment {
        TOP, MIDDLE, BOTTOM
    }

    /**
     * Direction that the content will be laid out.
     */
    public enum LayoutDirection {
        HORIZONTAL, VERTICAL
    }

    /**
     * Order of image and text.
     */
    public enum LayoutFirst {
        TEXT_FIRST, IMAGE_FIRST
    }

    private StaticLayout mTextLayout;
    private Typeface mTypeface;
    private Drawable mImage;
    private ColorStateList mTextColor;
    private HorizontalAlignment mTextAlignment;
    private VerticalAlignment mTextVerticalPosition;
    private HorizontalAlignment mImageHorizontalPosition;
    private VerticalAlignment mImageVerticalPosition;
    private LayoutFirst mLayoutFirst;
    private LayoutDirection mLayoutDirection;
    private String mSubTitle;
    private int mTextSize;
    private int mImageWidth;
    private int mImageHeight;
    private int mXmlImageWidth;
    private int mXmlImageHeight;
    private int mSpacing;

    /*
     * The default constructor to perform common creation tasks.
     * parent - the AmazonKeyboard instance this Keypad is owned by
     * res - contains needed resources to process XML file
     * xrp - XmlResourceParser responsible for parsing the XML file
     */
    public InformationKeypad(AmazonKeyboard parent, Resources res, XmlResourceParser xrp) {
        super(parent, res, xrp);

        //Populate Information Keypad Specific attributes from XML
        if (res != null && xrp != null) {
            // Attributes are read only when both resources and parser are given, so a keypad built
            // without them keeps null typeface and color and zero sizes.
            TypedArray ta = res.obtainAttributes(Xml.asAttributeSet(xrp), R.styleable.Keyboard_InformationKeypad);
            if (ta != null) {
                mTypeface = AmazonKeyboard.getFontTypeFace(ta, R.styleable.Keyboard_InformationKeypad_fontFace);
                if (mTypeface == null) {
                    // An XML font that does not resolve falls back to a fixed typeface, so the
                    // paint never gets a null typeface from this path.
                    mTypeface = FontUtils.FontType.HelveticaNeue.mTypeface;
                }
                mTextColor = ta.getColorStateList(R.styleable.Keyboard_InformationKeypad_android_textColor);
                // Sizes may be given as a dimension or as a fraction of the display width; the
                // last argument is the fallback when the attribute is absent.
                mTextSize = AmazonKeyboard.getDimensionOrFraction(ta,
                        R.styleable.Keyboard_InformationKeypad_android_textSize,
                        parent.getDisplayWidth(),
                        DEFAULT_TEXT_SIZE);
                mSpacing = ta.getDimensionPixelSize(R.styleable.Keyboard_InformationKeypad_spacing, 0);
                // A width or height of 0 means unset; configureFromBundle then fills it from the
                // image's intrinsic size.
                mImageWidth = AmazonKeyboard.getDimensionOrFraction(ta,
                        R.styleable.Keyboard_InformationKeypad_imageWidth,
                        parent.getDisplayWidth(),
                        0);
                mImageHeight = AmazonKeyboard.getDimensionOrFraction(ta,
                        R.styleable.Keyboard_InformationKeypad_imageHeight,
                        parent.getDisplayWidth(),
                        0);
                mXmlImageWidth = mImageWidth;
                mXmlImageHeight = mImageHeight;
                // Each enum index is used straight as an ordinal, so the XML value order must
                // match the declaration order; a value past the end throws
                // ArrayIndexOutOfBoundsException.
                int alignIndex = ta.getInt(R.styleable.Keyboard_InformationKeypad_layoutDirection, 0);
                mLayoutDirection = LayoutDirection.values()[alignIndex];
                alignIndex = ta.getInt(R.styleable.Keyboard_InformationKeypad_textAlignment, 0);
                mTextAlignment = HorizontalAlignment.values()[alignIndex];
                alignIndex = ta.getInt(R.styleable.Keyboard_InformationKeypad_textVerticalPosition, 0);
                mTextVerticalPosition = VerticalAlignment.values()[alignIndex];
                alignIndex = ta.getInt(R.styleable.Keyboard_InformationKeypad_imageHorizontalPosition, 0);
                mImageHorizontalPosition = HorizontalAlignment.values()[alignIndex];
                alignIndex = ta.getInt(R.styleable.Keyboard_InformationKeypad_imageVerticalPosition, 0);
                mImageVerticalPosition = VerticalAlignment.values()[alignIndex];
                alignIndex = ta.getInt(R.styleable.Keyboard_InformationKeypad_layoutOrder, 0);
                mLayoutFirst = LayoutFirst.values()[alignIndex];

                // The general padding seeds both sides first, so paddingLeft or paddingRight, when
                // present, override only their own side and otherwise inherit it.
                int paddingLeft = AmazonKeyboard.getDimensionOrFraction(ta,
                        R.styleable.Keyboard_padding, parent.getDisplayWidth(), 0);
                mPadding.left = paddingLeft;
                mPadding.right = paddingLeft;
                mPadding.left = AmazonKeyboard.getDimensionOrFraction(ta,
                        R.styleable.Keyboard_paddingLeft, parent.getDisplayWidth(), mPadding.left);
                mPadding.right = AmazonKeyboard.getDimensionOrFraction(ta,
                        R.styleable.Keyboard_paddingRight, parent.getDisplayWidth(), mPadding.right);
                ta.recycle();
            }
        }

        mTextPaint.setAntiAlias(true);
        mTextPaint.setSubpixelText(true);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(mTypeface);
        mTextPaint.setTextSize(mTextSize);
        // A keyboard definition without android:textColor, or a null resource or parser, keeps
        // the paint's default color.
        if (mTextColor != null) {
            mTextPaint.setColor(mTextColor.getDefaultColor());
        }
    }

    /*
     * calculateDrawPoint(int imageWidth, int imageHeight, int textWidth, int textHeight)
     * imageWidth (param) - the image width
     * imageHeight (param) - the image height
     * textWidth (param) - the text width
     * textHeight (param) - the text height
     * calculates the horizontal or vertical layout of the image and text based on the
     * InformationKeypad attributes layoutDirection and layoutOrder in the corresponding
     * keyboard xml resource file
     */
    private void calculateDrawPoint(int imageWidth, int imageHeight, int textWidth, int textHeight) {
        // Both directions choose by TEXT_FIRST; in each direction the other order takes the
        // else branch.
        if (mLayoutDirection == LayoutDirection.HORIZONTAL) {
            if (mLayoutFirst == LayoutFirst.TEXT_FIRST) {
                calculateDrawPointLeftRight(imageWidth, imageHeight, textWidth, textHeight);
            } else {
                calculateDrawPointRightLeft(imageWidth, imageHeight, textWidth, textHeight);
            }
        } else {
            if (mLayoutFirst == LayoutFirst.TEXT_FIRST) {
                calculateDrawPointTopBottom(imageWidth, imageHeight, textWidth, textHeight);
            } else {
                calculateDrawPointBottomTop(imageWidth, imageHeight, textWidth, textHeight);

            }
        }
    }

    /**
     * calculateDrawPointBottomTop(int imageWidth, int imageHeight, int textWidth, int textHeight)
     * imageWidth (param) - the image width
     * imageHeight (param) - the image height
     * textWidth (param) - the text width
     * textHeight (param) - the text height
     * calculates the image at the top and the text at the bottom based on the
     * InformationKeypad attribute  alignment set to BottomTop
     */
    public void calculateDrawPointBottomTop(int imageWidth, int imageHeight, int textWidth, int textHeight) {
        // The image is pinned to the top and the text to the bottom edge of the bounds, which
        // getMinimalBounds sized as image + text + spacing.
        if (mImage != null) {
            mImageTopLeft.y = 0;
            mImageTopLeft.x = calculateHorizontalPosition(mImageHorizontalPosition,
                    mMinimalBounds.width(),
                    imageWidth);
        }

        if (!TextUtils.isEmpty(mSubTitle)) {
            // With bottom 300 and a text height of 60 the text starts at y 240.
            mTextTopLeft.y = mMinimalBounds.bottom - textHeight;
            mTextTopLeft.x = mPadding.left;
        }
    }

    /**
     * calculateDrawPointLeftRight(int imageWidth, int imageHeight, int textWidth, int textHeight)
     * imageWidth (param) - the image width
     * imageHeight (param) - the image height
     * textWidth (param) - the text width
     * textHeight (param) - the text height
     * calculates the text to the left and the image to the right based on the
     * InformationKeypad attribute alignment set to LeftRight
     */
    public void calculateDrawPointLeftRight(int imageWidth, int imageHeight, int textWidth, int textHeight) {
        if (mImage != null) {
            // The image is right-aligned inside the right padding; the text starts at the left
            // padding and the StaticLayout width already leaves room for the image.
            mImageTopLeft.x = mMinimalBounds.right - imageWidth - mPadding.right;
            mImageTopLeft.y = calculateVerticalPosition(mImageVerticalPosition,
                    mMinimalBounds.bottom,
                    imageHeight);

        }

        if (!TextUtils.isEmpty(mSubTitle)) {
            mTextTopLeft.x = mPadding.left;
            mTextTopLeft.y = calculateVerticalPosition(mTextVerticalPosition,
                    mMinimalBounds.bottom,
                    textHeight);
        }
    }

    /**
     * calculateDrawPointRightLeft(int imageWidth, int imageHeight, int textWidth, int textHeight)
     * imageWidth (param) - the image width
     * imageHeight (param) - the image height
     * textWidth (param) - the text width
     * textHeight (param) - the text height
     * calculates the text to the right and the image to the left based on the
     * InformationKeypad attribute alignment set to RightLeft
     */
    public void calculateDrawPointRightLeft(int imageWidth, int imageHeight, int textWidth, int textHeight) {
        if (mImage != null) {
            mImageTopLeft.x = mPadding.left;
            mImageTopLeft.y = calculateVerticalPosition(mImageVerticalPosition,
                    mMinimalBounds.bottom,
                    imageHeight);
        }

        if (!TextUtils.isEmpty(mSubTitle)) {
            // The text block is pushed against the right padding using the full layout width; with
            // right 1200, text width 800 and padding 20 it starts at x 380.
            mTextTopLeft.x = mMinimalBounds.right - textWidth - mPadding.right;
            mTextTopLeft.y = calculateVerticalPosition(mTextVerticalPosition,
                    mMinimalBounds.bottom,
                    textHeight);
        }
    }

    /**
     * calculateDrawPointTopBottom(int imageWidth, int imageHeight, int textWidth, int textHeight)
     * imageWidth (param) - the image width
     * imageHeight (param) - the image height
     * textWidth (param) - the text width
     * textHeight (param) - the text height
     * calculates the image at the bottom and the text at the top based on the
     * InformationKeypad attribute alignment set to TopBottom
     */
    public void calculateDrawPointTopBottom(int imageWidth, int imageHeight, int textWidth, int textHeight) {
        if (mImage != null) {
            // The image sits at the bottom edge; the text starts at the top, so mSpacing is the
            // gap left between them.
            mImageTopLeft.y = mMinimalBounds.bottom - imageHeight;
            mImageTopLeft.x = calculateHorizontalPosition(mImageHorizontalPosition,
                    mMinimalBounds.width(), imageWidth);
        }

        if (!TextUtils.isEmpty(mSubTitle)) {
            mTextTopLeft.y = 0;
            mTextTopLeft.x = mPadding.left;
        }
    }

    /*
     * calculateHorizontalPosition(InformationKeypad.HorizontalAlignment alignment,
     *                                    int totalWidth, int contentWidth)
     * alignment (param) - the HorizontalAlignment enum identifying the desired position
     * totalWidth (param) - the value of the total available width
     * contentWidth (param) - the width of the area calculating an x point for
     * calculates the left x position of content based on the given HorizontalAlignment
     */
    public int calculateHorizontalPosition(HorizontalAlignment alignment, int totalWidth, int contentWidth) {
        int position;
        if (alignment == HorizontalAlignment.RIGHT) {
            // Positions are relative to the bounds' left edge, and padding on both sides is
            // honoured for RIGHT and CENTER.
            position = totalWidth - mPadding.right - contentWidth;
        } else if (alignment == HorizontalAlignment.CENTER) {
            int leftPadding = mPadding.left;
            // Centers in the space between the paddings: total 1000, padding 20/20, content 200
            // gives 20 + round(760 / 2) = 400.
            position = leftPadding + Math.round((float) (totalWidth - leftPadding - mPadding.right - contentWidth) / 2.0f);
        } else {
            position = mPadding.left;
        }
        return position;
    }

    /*
     * calculateVerticalPosition(InformationKeypad.VerticalAlignment alignment,
     *                                  int totalHeight, int contentHeight)
     * alignment (param) - the VerticalAlignment enum identifying the desired position
     * totalHeight (param) - the value of the total available height
     * contentHeight (param) - the height of the area containing content
     * calculates the top y position of content based on the given VerticalAlignment
     */
    public int calculateVerticalPosition(VerticalAlignment alignment, int totalHeight, int contentHeight) {
        // TOP, or any other value, yields 0; vertical placement uses no padding.
        int position = 0;
        if (alignment == VerticalAlignment.BOTTOM) {
            position = totalHeight - contentHeight;
        } else if (alignment == VerticalAlignment.MIDDLE) {
            position = Math.round((float) (totalHeight - contentHeight) / 2.0f);
        }
        return position;
    }

    /**
     * Configure the content which has been received via an bundle.
     * Used to extract sub title and image to be displayed in the Image layout.
     *
     * @param context        the context used to instantiate the image.
     * @param bundle         the bundle of extras. Current implementation support only image package name and
     *                       resource id.
     * @param directionChars subTitle that was passed from the keyboard view
     */
    @Override
    public void configureFromBundle(Context context, Bundle bundle, String directionChars) {
        // Image and subtitle are cleared on each call so content from an earlier field never
        // carries over when the new bundle lacks it.
        mImage = null;
        mSubTitle = null;
        //Populate Subtitle member
        if (directionChars != null) {
            mSubTitle = directionChars;
        }

        //Retrieves and creates image if specified in keyboard
        AmazonKeyboardView.InputExtras inputExtra = new AmazonKeyboardView.InputExtras(context, bundle);
        String pkg = inputExtra.getImagePackageName();
        if (pkg != null && context != null) {
            mImage = Utils.drawableFromResource(context, pkg, inputExtra.getImageId());
        }

        if (mImage != null) {
            // A width or height not set in XML is taken from each new image's intrinsic size.
            if (mXmlImageWidth == 0) {
                mImageWidth = mImage.getIntrinsicWidth();
            }

            if (mXmlImageHeight == 0) {
                mImageHeight = mImage.getIntrinsicHeight();
            }
        }

        // Emptying the cached bounds forces getMinimalBounds to recompute layout and draw points
        // for the new content.
        mMinimalBounds.setEmpty();
    }

    /**
     * Although the InformationKeypad may fill out the entire input view display details vary
     * depending on whether there is information provided to the keypad.  We start with an empty
     * rectangle and only add to it after content has been supplied.
     *
     * @return the calculated minimum size rectangle.
     */
    @Override
    public Rect getMinimalBounds() {
        // Bounds act as a cache; recomputation happens only while they are empty, which
        // configureFromBundle guarantees after new content.
        if (mMinimalBounds.isEmpty()) {
            int displayWidth = mParentKeyboard.getDisplayWidth();
            int imageWidth = 0;
            int imageHeight = 0;
            int textWidth = 0;
            int textHeight = 0;
            Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;

            if (mImage != null) {
                imageWidth = mImageWidth;
                imageHeight = mImageHeight;
                // The drawable is drawn at its own origin; onDraw moves the canvas to the computed
                // top-left instead of changing these bounds.
                mImage.setBounds(0, 0, imageWidth, imageHeight);
            }

            if (!TextUtils.isEmpty(mSubTitle)) {

                //Determine text alignment within its text box
                switch (mTextAlignment) {
                    case LEFT:
                        textAlignment = Layout.Alignment.ALIGN_NORMAL;
                        break;
                    case CENTER:
                        textAlignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                    case RIGHT:
                        textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                        break;
                }
            }

            /* dimension options for horizontal
             *
             * CASE 1: Image is large and text alignment is pushed to right
             *   img    img      img                        img
             *   img           *text*                       text
             *
             *
             * CASE 2: Image is small/medium and text alignment is pushed to right
             *   img
             *   img         *text*
             *
             */

            //Define bounds manually (for no wrapping of textlayouts, code explains itself)
            if (mLayoutDirection == LayoutDirection.HORIZONTAL) {
                // An image nearly as wide as the display, within TEXT_MARGIN pixels, widens the
                // bounds by its own width so the text column still gets about the display width.
                if (imageWidth >= displayWidth - TEXT_MARGIN) {
                    mMinimalBounds.right = displayWidth + imageWidth + mPadding.left + mPadding.right;
                } else {
                    mMinimalBounds.right = displayWidth + mPadding.left + mPadding.right;
                }

                if (!TextUtils.isEmpty(mSubTitle)) {
                    // The text takes whatever remains after image, spacing and padding, so
                    // wrapping depends on the image width.
                    textWidth = mMinimalBounds.right - (imageWidth + mSpacing + mPadding.left + mPadding.right);
                    // Spacing multiplier 1 and extra 0 keep the font's natural line height; no
                    // inclusive padding is added.
                    mTextLayout = new StaticLayout(mSubTitle, mTextPaint, textWidth,
                            textAlignment, 1, 0, false);
                    textHeight = mTextLayout.getHeight();
                }

                // Side by side, the height is the taller of text and image.
                mMinimalBounds.bottom = Math.max(textHeight, imageHeight);
            } else {
                // Stacked vertically, the width covers the wider of image and display plus both
                // paddings, while the text wraps at the display width.
                mMinimalBounds.right = Math.max(imageWidth, displayWidth) + mPadding.left + mPadding.right;
                textWidth = displayWidth;

                if (!TextUtils.isEmpty(mSubTitle)) {
                    mTextLayout = new StaticLayout(mSubTitle, mTextPaint, textWidth,
                            textAlignment, 1, 0, false);
                    textHeight = mTextLayout.getHeight();
                }
                // Spacing is always added here, even when only one of image or text is present.
                mMinimalBounds.bottom = imageHeight + textHeight + mSpacing;
            }

            calculateDrawPoint(imageWidth, imageHeight, textWidth, textHeight);
        }

        return mMinimalBounds;
    }

    /**
     * The InformationKeypad has no keys so will return an empty integer array.
     *
     * @return empty int array
     */
    @Override
    public int[] getPressedCodes() {
        return new int[0];
    }

    /**
     * The InformationKeypad does not have a target focus so returns 0
     *
     * @return 0
     */
    @Override
    public int getTargetFocus() {
        return 0;
    }

    /**
     * The InformationKeypad does not have a focus item so returns false
     *
     * @return false
     */
    @Override
    public boolean hasTargetFocus() {
        return false;
    }

    /** The InformationKeypad ignores all key events so it will always return null
     * @param event A KeyEvent generated by the parent input view.
     *
     * @return null
     */
    @Override
    public FocusDirection onFocusChanged(KeyEvent event) {
        return null;
    }

    /**
     * Draws the image and the sub title at their calculated positions within the given region.
     *
     * @param canvas the canvas used to draw the content.
     * @param region the minimal bounds rectangle returned for this keypad,
     *               into which to draw our content if possible.
     */
    @Override
    public void onDraw(Canvas canvas, Rect region) {
        // Content offsets are relative to the region, and every translation is undone afterwards
        // so the canvas is returned to the caller unchanged.
        canvas.translate(region.left, region.top);

        if (mImage != null) {
            canvas.translate(mImageTopLeft.x, mImageTopLeft.y);
            mImage.draw(canvas);
            canvas.translate(-mImageTopLeft.x, -mImageTopLeft.y);
        }

        if (!TextUtils.isEmpty(mSubTitle)) {
            canvas.translate(mTextTopLeft.x, mTextTopLeft.y);
            // mTextLayout is built only in getMinimalBounds, so bounds must be computed after the
            // subtitle is set before drawing.
            mTextLayout.draw(canvas);
            canvas.translate(-mTextTopLeft.x, -mTextTopLeft.y);
        }

        canvas.translate(-region.left, -region.top);
    }

    /**
     * Once the specific keypad has completed its task it may notify the parent layout via this
     * registered listener.
     *
     * @param listener the calling input view layout.
     */
    @Override
    public void registerOnKeypadTaskFinishListener(OnKeypadTaskFinishListener listener) {

    }

    @Override
    public void unregisterOnKeypadTaskFinishListener() {

    }

    // Selection events are not needed for InformationKeypad
    @Override
    public void onSelectionReleased() {

    }
}
