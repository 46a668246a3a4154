/*
 * Shows a row of page-indicator dots, switching to a single text counter when the dots would not
 * fit. populate measures the dot drawable and compares count dots plus spacing with three quarters
 * of the screen width. It then builds either one ImageView per page or one TextView. selectPointer
 * highlights a dot or rewrites the counter. onMeasure sets a left margin on each child that
 * follows a visible one, and saved state carries count and layoutMode across recreation.
 */
package com.belvono.help.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.utils.CommonUtils;
import com.belvono.help.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

public class ImagePointer extends LinearLayout {
    /**
     * dots is filled only in mode 1; textViews holds a single view only in mode 2.
     */
    private List<ImageView> dots = new ArrayList<>();
    private List<TextView> textViews = new ArrayList<>();

    private int normalDotRes = R.drawable.ic_banner_dot_normal;
    private int pressedDotRes = R.drawable.ic_banner_dot_press;
    /**
     * Set to 5 dp by populate; while 0, no spacing is applied.
     */
    private int dividerWidth = 0;
    private int count = 0;
    /**
     * Holds a 1-based page number in text mode, set by selectPointer.
     */
    private int position = 0;
    private Context context;

    /**
     * Per instance, so populate on one ImagePointer switches the mode only for that instance.
     */
    private int layoutMode = 1;


    public ImagePointer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImagePointer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setBackgroundColor(context.getResources()
                .getColor(android.R.color.transparent));
    }

    /**
     * Rebuilds with the current dot resources.
     */
    public void setPointers(int count) {
        populate(count, normalDotRes, pressedDotRes);
    }

    public void populate(int count, int normalDotRes, int pressedDotRes) {
        this.count = count;
        // All state and children are reset, so calling populate again replaces the indicators.
        this.position = 0;
        dots.clear();
        textViews.clear();

        removeAllViews();

        this.normalDotRes = normalDotRes;
        this.pressedDotRes = pressedDotRes;
        dividerWidth = CommonUtils.dpToPx(getContext(), 5);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills options.outWidth without allocating the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), normalDotRes, options);

        // Example: 20 px dots, 10 px spacing and 30 pages need 900 px; on a 1080 px screen the
        // limit is 810, so text mode is chosen.
        int minWidth = options.outWidth * count + dividerWidth*count;
        int maxWidth = NumberFormatter.screenWidth(getContext())*3/4;

        if (minWidth > maxWidth) {
            layoutMode = 2;
        }else {
            layoutMode = 1;
        }

        if (layoutMode == 1) {
            for (int i = 0; i < count; i++) {
                ImageView pointer = new ImageView(context);
                pointer.setScaleType(ImageView.ScaleType.FIT_CENTER);
                pointer.setImageResource(this.normalDotRes);
                addView(pointer);
                dots.add(pointer);
            }
        }else {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
            textView.setTextColor(Color.WHITE);
            // Placeholder arguments until selectPointer writes the real page.
            textView.setText(context.getString(R.string.sort_format,10,20));
            addView(textView);
            textViews.add(textView);
        }
        this.setGravity(Gravity.CENTER);
    }

    /**
     * In dot mode, the dot at position gets the pressed image and the others the normal one; an
     * out-of-range position leaves all dots normal. Text mode shows position + 1 of count, so
     * position 0 with count 12 formats 1 and 12.
     */
    public void selectPointer(int position) {
        if (layoutMode == 1) {
            for (int i=0; i<dots.size(); i++) {
                if (dots.size() > 0)
                    if (i == position)
                        dots.get(position).setImageResource(pressedDotRes);
                    else
                        dots.get(i).setImageResource(normalDotRes);
            }
        }else {
            if (textViews.size() == 0) return;
            this.position = position+1;
            textViews.get(0).setText(context.getString(R.string.sort_format,this.position,count));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Margins are set before measuring so this layout pass uses them.
        setChildrenDivider(dividerWidth);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setChildrenDivider(int divider) {
        if (layoutMode == 2)
            return;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final LinearLayout currentParent = this;
            View child = currentParent.getChildAt(i);

            int index = currentParent.indexOfChild(child);
            LinearLayout.LayoutParams lp = (LayoutParams) child
                    .getLayoutParams();

            // The first child, and any child preceded only by GONE siblings, gets no margin; a
            // margin once set is never cleared here.
            if ( hasVisibleChildBefore( index ) ) {
                lp.leftMargin = dividerWidth;
            }

        }
    }

    public boolean hasVisibleChildBefore(int index) {
        if (index == 0 || index == getChildCount())
            return false;

        for (int i = index - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                return true;
            }
        }

        return false;
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only count and layoutMode are saved; position and the child views are not.
        ss.count = count;
        // Restoring writes this instance's layoutMode.
        ss.layoutMode = layoutMode;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        count = ss.count;
        layoutMode = ss.layoutMode;
    }

    private static class SavedState extends BaseSavedState {
        private int count;
        private int layoutMode;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public int describeContents() {
            return super.describeContents();
        }

        /**
         * Fields are read in the order writeToParcel writes them.
         */
        private SavedState(Parcel in) {
            super(in);
            count = in.readInt();
            layoutMode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(count);
            out.writeInt(layoutMode);
        }

        /**
         * The Parcelable contract requires this CREATOR to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    
	}
}
