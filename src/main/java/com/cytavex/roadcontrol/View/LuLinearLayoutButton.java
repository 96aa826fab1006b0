/*
 * Compound button showing a title and one image, placed left or right, configured from XML
 * attributes or defaults. The attribute constructors read attributes first, then Init inflates the
 * vertical or horizontal layout, fills in the title and image, and applies the mode, so Init
 * depends on the fields that initAttrs sets. setEnabled and setSelected then swap between the
 * normal, disabled and selected image resources and text colors. When a state has no resource
 * (-1), they fall back to tinting the image with that state's text color.
 */
package com.cytavex.roadcontrol.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytavex.roadcontrol.R;

public class LuLinearLayoutButton extends LuBasicView {
    private Context m_context = null;
    private TextView mTitleTextView = null;
    private ImageView mLeftImageView = null;
    private ImageView mRightImageView = null;
    private LinearLayout mContentLayout = null;

    private String mOrientation;
    private int mMode;
    private int mNormalResid;
    private int mDisableResid;
    private int mSelectedResid;
    private String mTitle;
    private int mTextBackgroundColor;
    private int mTextColor;
    private int mSelectTextColor;
    private int mDisableTextColor;

    /**
     * Without attributes initAttrs is skipped: mOrientation stays null, giving the vertical
     * layout, and mMode stays 0, so the right image is shown.
     */
    public LuLinearLayoutButton(Context context) {
        super(context);
        Init(context);
    }

    public LuLinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuLinearLayoutButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LuLinearLayoutButton);

        // Any value other than the default "vertical" picks the horizontal layout in Init.
        mOrientation = typedArray.getString(R.styleable.LuLinearLayoutButton_lu_orientation);
        if (mOrientation == null)
            mOrientation = "vertical";

        // 1 shows the left image only; any other mode shows the right one (see setContentMode).
        mMode = typedArray.getInt(R.styleable.LuLinearLayoutButton_lu_mode, 1);

        // -1 marks a missing image; the state methods test for it before loading a resource.
        mNormalResid = typedArray.getResourceId(R.styleable.LuLinearLayoutButton_lu_normalImage, -1);
        mDisableResid = typedArray.getResourceId(R.styleable.LuLinearLayoutButton_lu_disableImage, -1);
        mSelectedResid = typedArray.getResourceId(R.styleable.LuLinearLayoutButton_lu_selectedImage, -1);

        mTitle = typedArray.getString(R.styleable.LuLinearLayoutButton_lu_title);
        mTextBackgroundColor = typedArray.getColor(R.styleable.LuLinearLayoutButton_lu_textBackgroundColor, ContextCompat.getColor(context, R.color.clearColor));
        mTextColor = typedArray.getColor(R.styleable.LuLinearLayoutButton_lu_textColor, ContextCompat.getColor(context, R.color.generalTextColor));
        mSelectTextColor = typedArray.getColor(R.styleable.LuLinearLayoutButton_lu_selectTextColor, ContextCompat.getColor(context, R.color.theamColor));
        mDisableTextColor = typedArray.getColor(R.styleable.LuLinearLayoutButton_lu_disableTextColor, ContextCompat.getColor(context, R.color.disableStateColor));
        // recycle returns the TypedArray to its pool, which is why every value is copied into a
        // field first.
        typedArray.recycle();
    }

    private void Init(Context context) {
        m_context = context;
        int layout = R.layout.view_lu_linearlayout_button;
        if (mOrientation == null || mOrientation.equals("vertical"))
            layout = R.layout.view_lu_linearlayout_button_v;
        // Attached to this view (attachToRoot true), so the returned view is this and findViewById
        // searches its new children.
        View view = LayoutInflater.from(context).inflate(layout, this, true);
        mTitleTextView = view.findViewById(R.id.title_textview);
        if (mTitle != null)
            mTitleTextView.setText(mTitle);
        mTitleTextView.setTextColor(mTextColor);
        mTitleTextView.setBackgroundColor(mTextBackgroundColor);

        mLeftImageView = view.findViewById(R.id.left_imageview);
        mRightImageView = view.findViewById(R.id.right_imageview);
        // Both images always get the same resource; setContentMode decides which one is visible.
        if (mNormalResid != -1) {
            mLeftImageView.setImageResource(mNormalResid);
            mRightImageView.setImageResource(mNormalResid);
        }

        mContentLayout = view.findViewById(R.id.content_layout);
        setContentMode(mMode);
    }

    /**
     * Mode 1 makes left VISIBLE and right GONE; mode 0 or 2 makes right VISIBLE and left GONE.
     */
    public void setContentMode(int mode) {
        if (mode == 1) {
            mRightImageView.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.VISIBLE);
        }
        else {
            mRightImageView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int textColor;
        // Enabled shows the normal image with any tint cleared, or, lacking one, tints the image
        // with the normal text color.
        if (enabled) {
            textColor = mTextColor;
            if (mNormalResid != -1) {
                mLeftImageView.setImageResource(mNormalResid);
                mRightImageView.setImageResource(mNormalResid);
                mLeftImageView.clearColorFilter();
                mRightImageView.clearColorFilter();
            }
            else {
                mLeftImageView.setColorFilter(textColor);
                mRightImageView.setColorFilter(textColor);
            }
        }
        else {
            // Disabled shows the disable image, or else tints in the disable color; the title
            // takes the same color.
            textColor = mDisableTextColor;
            if (mDisableResid != -1) {
                mLeftImageView.setImageResource(mDisableResid);
                mRightImageView.setImageResource(mDisableResid);
            }
            else{
                mLeftImageView.setColorFilter(textColor);
                mRightImageView.setColorFilter(textColor);
            }
        }
        mTitleTextView.setTextColor(textColor);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int textColor;
        // Mirrors setEnabled using the selected resource and color; each call resets images and
        // title color, so the later of setEnabled and setSelected decides the look.
        if (!selected) {
            textColor = mTextColor;
            if (mNormalResid != -1) {
                mLeftImageView.setImageResource(mNormalResid);
                mRightImageView.setImageResource(mNormalResid);
                mLeftImageView.clearColorFilter();
                mRightImageView.clearColorFilter();
            }
            else {
                mLeftImageView.setColorFilter(textColor);
                mRightImageView.setColorFilter(textColor);
            }
        }
        else {
            textColor = mSelectTextColor;
            if (mSelectedResid != -1) {
                mLeftImageView.setImageResource(mSelectedResid);
                mRightImageView.setImageResource(mSelectedResid);
            }
            else{
                mLeftImageView.setColorFilter(textColor);
                mRightImageView.setColorFilter(textColor);
            }
        }
        mTitleTextView.setTextColor(textColor);
    }

    public void setTitleText(int strResId) {
        mTitleTextView.setText(strResId);
    }

    public void setTitleText(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Stores the ids for later state changes but shows the normal image right away, whatever the
     * current enabled or selected state.
     */
    public void setImageResource(int normalResId, int disableResId, int selectResId) {
        mNormalResid = normalResId;
        mDisableResid = disableResId;
        mSelectedResid = selectResId;
        mLeftImageView.setImageResource(normalResId);
        mRightImageView.setImageResource(normalResId);
    }

    /**
     * true hides the whole content layout (GONE, taking no space); false shows it again.
     */
    public void setBlankMode(boolean bEnable) {
        mContentLayout.setVisibility(bEnable? View.GONE: View.VISIBLE);
    }
}
