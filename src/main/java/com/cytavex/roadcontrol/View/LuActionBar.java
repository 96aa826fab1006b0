/*
 * Builds a title bar from an inflated layout holding a back button, a title and one right-hand
 * action that shows as either text or an image. Taps are routed through onClick to a single
 * LuActionBarCallback: the back button reports willReturnBack, and either right-hand control
 * reports editBtnAction. Each constructor runs Init, so the child views exist before any setter is
 * called.
 */
package com.cytavex.roadcontrol.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cytavex.roadcontrol.R;

public class LuActionBar extends FrameLayout implements View.OnClickListener {
    private Context m_context = null;
    /**
     * Receives button taps; while it is null, taps are ignored.
     */
    private LuActionBarCallback mInterface = null;
    private View mNormalNavigateView = null;
    private ImageButton mBackBtn = null;
    private ImageButton mRightBtn = null;
    private TextView mRightTextview = null;
    TextView tv_title;

    public interface LuActionBarCallback {
        void willReturnBack();
        void editBtnAction();
    }

    public LuActionBar(Context context) {
        super(context);

        Init(context);
    }

    public LuActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        Init(context);
    }

    public LuActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Init(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout under this FrameLayout and returns this
     * view, so the lookups below search its new children. Every public setter assumes these child
     * fields are already non-null.
     */
    private void Init(Context context) {
        m_context = context;

        LayoutInflater lif = LayoutInflater.from(context);
        View view = lif.inflate(R.layout.view_lu_action_bar, this, true);

        mNormalNavigateView = view.findViewById(R.id.normal_title_layout);

        mBackBtn = view.findViewById(R.id.back_button);
        mBackBtn.setOnClickListener(this);

        mRightTextview = view.findViewById(R.id.right_textview);
        mRightTextview.setOnClickListener(this);

        mRightBtn = view.findViewById(R.id.right_button);
        mRightBtn.setOnClickListener(this);

        tv_title = view.findViewById(R.id.tv_title);


    }

    public void showNormalLeftBtn(boolean show) {

        mBackBtn.setVisibility(show?VISIBLE:GONE);
    }

    /**
     * The text and image right-hand controls exclusive: this shows the text and hides the image,
     * showRightImgBtn does the reverse, and whichever is called last wins.
     */
    public void showRightBtn(String btName) {

        mRightTextview.setText(btName);
        mRightTextview.setVisibility(VISIBLE);
        mRightBtn.setVisibility(GONE);
    }

    public void showRightImgBtn(int resource) {

        mRightBtn.setImageResource(resource);

        mRightBtn.setVisibility(VISIBLE);
        mRightTextview.setVisibility(GONE);
    }

    public void setTitle(String str){
        tv_title.setText(str);
    }

    public void setInterface(LuActionBarCallback inter) {
        mInterface = inter;
    }

    /**
     * Dispatch goes by view id, so the right text and the right image both report the same
     * editBtnAction.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_button) {
            if(mInterface != null)
                mInterface.willReturnBack();
        } else if (id == R.id.right_button || id == R.id.right_textview) {
            if(mInterface != null)
                mInterface.editBtnAction();
        }
    }

    /**
     * The back icon gets a color filter in the same call, so the background and the icon change
     * together.
     */
    public void setWhiteBackground() {
        setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorWhite));
        mBackBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.generalTextColor));
    }
}
