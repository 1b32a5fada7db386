/*
 * A compound view that inflates a title label and an edit field into itself and fills them from
 * two XML attributes. The title text and the edit hint are read once, when the view is
 * constructed.
 */
package com.example.aipay.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;

public class CommonEditLayout extends LinearLayout {

    private TextView leftTitle;
    private EditText rightEdit;
    private String mLeftText;
    private String mRightEditHint;

    public CommonEditLayout(Context context) {
        this(context, null);
    }

    public CommonEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Because attachToRoot is true, the layout is added to this LinearLayout and the returned
        // view is this layout itself, so the lookups search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.common_edit_layout, this, true);
        leftTitle = view.findViewById(R.id.left_title);
        rightEdit = view.findViewById(R.id.right_edit);

        // Indexes 0 and 1 follow the order of the attributes in the Common_edit_layout styleable.
        // An attribute that is left out gives null, which leaves the title empty and shows no
        // hint.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Common_edit_layout);
        mLeftText = array.getString(0);
        mRightEditHint = array.getString(1);
        leftTitle.setText(mLeftText);
        rightEdit.setHint(mRightEditHint);
        // Returns the TypedArray to the pool once both values are read; it must not be used after
        // this point.
        array.recycle();
    }

}
