/*
 * A non-cancellable loading dialog that shows a percentage with a progress bar and offers a
 * restart control. Its views exist only after onCreate builds the layout, so progress updates
 * before the first show() are dropped. Tapping the restart view hands control back to the owner
 * through the DoRestart callback.
 */
package com.gm.xmj.vivo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {
    private ImageView mImageView;
    private AnimationDrawable mAnimation;
    private int mResid;
    private TextView mLoadingTv;
    private TextView mTvRst;
    private String mLoadingTip;
    private LinearLayout mLoadingLL;
    private Context mContext;
    private ProgressBar numberProgressBar;
    private DoRestart mDoRestart;
    private int count = 0;
    private String oldLoadingTip;

    /**
     * The callback is kept and invoked later from the restart view's click listener.
     */
    public CustomProgressDialog(Context context, DoRestart doRestart) {
        super(context, R.style.sdk_dialog);
        mContext = context;
        mDoRestart = doRestart;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Left empty so the back key cannot close the dialog; together with the outside-touch setting,
     * only code can dismiss it.
     */
    @Override
    public void onBackPressed() {
    }

    public void setContent(int p) {
        // The views are null until onCreate runs initView on first show, so earlier calls do
        // nothing instead of throwing.
        if (numberProgressBar != null && mLoadingTv != null) {
            numberProgressBar.setProgress(p);
            mLoadingTv.setText(p + "%");
        }
    }

    private void initView() {
        setContentView(R.layout.progress_dialog);
        mLoadingTv = findViewById(R.id.loadingTv);
        mLoadingLL = findViewById(R.id.progress_dialog_ll);
        numberProgressBar = findViewById(R.id.progress_bar);
        mTvRst = findViewById(R.id.progress_dialog_restart);
        mTvRst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDoRestart.doRes();
            }
        });
    }
}
