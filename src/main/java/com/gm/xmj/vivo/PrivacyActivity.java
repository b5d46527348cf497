/*
 * Shows a consent screen that has to be answered before the app moves on. onCreate builds the
 * consent text from a string resource and turns three character ranges into links, each opening
 * GMWebviewActivity with its own page address. It also wires the agree and refuse views to
 * onClick. Agreeing stores a flag through saveBoolean and opens OverSeaFaceActivity, while
 * refusing ends the process; Back does nothing, so only these two choices leave the screen.
 */
package com.gm.xmj.vivo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener{

    private  TextView agree_TV,disagree_TV,content_TV;
    /**
     * Time of the last handled agree tap; it starts at 0, so the first tap always passes the
     * two-second check in onClick.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        agree_TV=findViewById(R.id.yyb_privacy_agree);
        disagree_TV=findViewById(R.id.yyb_privacy_refuse);
        content_TV=findViewById(R.id.tv_content);
        agree_TV.setOnClickListener(this);
        disagree_TV.setOnClickListener(this);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(getResources().getString(R.string.privacy_content));
        ClickableSpan termsClick=new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent privacy=new Intent(PrivacyActivity.this,GMWebviewActivity.class);
                privacy.putExtra("url","https://www.studio.example/terms.html");
                startActivity(privacy);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        ClickableSpan huaweiPrivacyClick=new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent privacy=new Intent(PrivacyActivity.this,GMWebviewActivity.class);
                privacy.putExtra("url","https://www.studio.example/privacy_huawei.html");
                startActivity(privacy);

            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        ClickableSpan personalInfoClick=new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent privacy=new Intent(PrivacyActivity.this,GMWebviewActivity.class);
                privacy.putExtra("url","https://www.studio.example/perinfo.html");
                startActivity(privacy);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        // The offsets are character positions in the privacy_content string, with the end
        // excluded, so 51 to 57 covers six characters; editing that text shifts the links unless
        // these numbers change with it. Each range also gets a colour span of the same extent.
        spanStr.setSpan(termsClick,51, 57, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(0xff87cefa), 51, 57, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(huaweiPrivacyClick,58, 64, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(0xff87cefa), 58, 64, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(personalInfoClick,65, 80, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(0xff87cefa), 65, 80, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        content_TV.setText(spanStr);
        // Without LinkMovementMethod the TextView would draw the spans but never pass taps to
        // their onClick.
        content_TV.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View view) {

        if(view.getId()==disagree_TV.getId()){
            finish();
            // finish alone would only close this screen; System.exit(0) then ends the whole
            // process.
            System.exit(0);
        }
        if(view.getId()==agree_TV.getId()){
            // Drops an agree tap that comes within 2000 ms of one already handled, for example
            // 1500 ms later, so the next screen is not started twice.
            if (System.currentTimeMillis() - mExitTime < 2000) {
                return;
            }
            //保存小包同意的隐私政策
            saveBoolean("vivo_xmj_agreed_privacy",true);
            // The flag is already written at this point, because saveBoolean commits it before
            // returning.
            Intent intent=new Intent(PrivacyActivity.this, OverSeaFaceActivity.class);
            startActivity(intent);
            finish();
            mExitTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the user agrees or refuses
    }

    public void saveBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences =getSharedPreferences("guaimao_sharepreference", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        // commit writes synchronously and returns only after the value is stored, unlike apply.
        editor.commit();
    }
}
