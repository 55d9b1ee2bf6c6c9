/*
 * Shows a settings screen for a domain name and port and for a device inner IP and port. Each
 * field is filled from the per-user netSet.txt file, falling back to the default SharedPreferences
 * under the same key and then to a built-in default. The save button validates all four fields
 * with formCorrect. Only if they pass does it write them back to the file, return RESULT_CODE and
 * close. The back button closes without saving.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvibex.New.util.FileUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetSetActivity extends Activity {

    private EditText domainNameET;
    private EditText domainPortET;
    private EditText innerIPET;
    private EditText innerPortET;
    private ImageView netSetBackIV;
    private ImageView netSetSaveIV;

    /**
     * Passed to setResult after a successful save; finishing from the back button sets no result,
     * so the caller receives RESULT_CANCELED instead.
     */
    static final int RESULT_CODE=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.net_set);
        initActivity();
    }

    /**
     * findViews must run first, since dataInit and setListeners use the view fields it assigns.
     */
    private void initActivity(){
        findViews();
        dataInit();
        setListeners();
    }

    /**
     * For each key the file value wins whenever it is non-null; only a null read falls back to
     * preferences, which are read here but never written.
     */
    private void dataInit(){

        FileUtil nsFileUtil = new FileUtil(AppOpenActivity.UserName,"netSet.txt");

        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String dmName = nsFileUtil.  readContentFromSDFile("domainName_setting");
        if (dmName==null) {
            domainNameET.setText(mSharedPreferences.getString(
                    "domainName_setting", "xxxx.xxx"));
        }
        else {
            domainNameET.setText(dmName);
        }

        String domainPort = nsFileUtil.  readContentFromSDFile("domainPort_setting");
        if (domainPort==null) {
            domainPortET
                    .setText(mSharedPreferences.getString("domainPort_setting", "8003"));
        }
        else {
            domainPortET.setText(domainPort);
        }

        String innerIP = nsFileUtil.  readContentFromSDFile("innerIP_setting");
        if (innerIP==null) {
            innerIPET.setText(mSharedPreferences.getString("innerIP_setting", "192.168.1.252"));
        }
        else {
            innerIPET.setText(innerIP);
        }
        String innerPort = nsFileUtil.  readContentFromSDFile("innerPort_setting");
        if(innerPort==null){
            innerPortET.setText(mSharedPreferences.getString(
                    "innerPort_setting", "8000"));
        }
        else {
            innerPortET.setText(innerPort);
        }


    }

    /**
     * Both buttons switch to the pressed image on ACTION_DOWN and back on UP or CANCEL; any other
     * action, such as a move, returns false, so the event is not consumed.
     */
    private void setListeners() {
        netSetBackIV.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    netSetBackIV.setImageResource(R.drawable.netset_back2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    netSetBackIV.setImageResource(R.drawable.netset_back1);
                    // Leaves without saving or setting a result.
                    NetSetActivity.this.finish();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    netSetBackIV.setImageResource(R.drawable.netset_back1);
                    NetSetActivity.this.finish();
                } else {
                    return false;
                }
                return true;
            }
        });

        netSetSaveIV.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    netSetSaveIV.setImageResource(R.drawable.netset_save2);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // If validation fails, a toast names the first bad field and the screen stays
                    // open with the typed values.
                    netSetSaveIV.setImageResource(R.drawable.netset_save1);

                        // 保存用户信息
                    if(formCorrect()){
                        save();
                        Intent i=getIntent();
                        setResult(RESULT_CODE,i);
                        NetSetActivity.this.finish();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    netSetSaveIV.setImageResource(R.drawable.netset_save1);
                    // A cancelled touch saves too, exactly like a release.
                    if(formCorrect()){
                        save();
                        Intent i=getIntent();
                        setResult(RESULT_CODE,i);
                        NetSetActivity.this.finish();
                    }
                } else {
                    return false;
                }
                return true;
            }

            // Writes only to netSet.txt; the preference values that dataInit falls back to are
            // left unchanged.
            private void save() {
                FileUtil nsFileUtil = new FileUtil(AppOpenActivity.UserName,"netSet.txt");
                nsFileUtil.writeToSDFile("domainName_setting", domainNameET.getEditableText()
                        .toString());
                nsFileUtil.writeToSDFile("domainPort_setting", domainPortET.getEditableText()
                        .toString());
                nsFileUtil.writeToSDFile("innerIP_setting", innerIPET.getEditableText().toString());
                nsFileUtil.writeToSDFile("innerPort_setting", innerPortET.getEditableText()
                        .toString());
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one toast appears per
     * attempt.
     */
    protected boolean formCorrect() {
        boolean isCorrect=false;
        String domainStr = domainNameET.getEditableText().toString();
        String portStr = domainPortET.getEditableText().toString();
        String InnerIPStr = innerIPET.getEditableText().toString();
        String innerPortStr = innerPortET.getEditableText().toString();
        Pattern IpPattern=Pattern.compile("(([01]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d?\\d|2[0-4]\\d|25[0-5])");//每段0-255
        // One to five digits; the separate 65535 check rejects values such as 70000 that the
        // pattern lets through.
        Pattern PortPattern=Pattern.compile("\\d{1,5}");
        // Needs a dot with at least one character on each side: a.b passes, localhost fails.
        Pattern Pattern_domain=Pattern.compile(".+\\..+");//任意字符  .  任意字符

        Matcher m=Pattern_domain.matcher(domainStr);
        if(!m.matches()){
            Toast.makeText(this, "域名格式不正确", 2000).show();
        }
        else if(!PortPattern.matcher(portStr).matches() || Integer.parseInt(portStr) > 65535){
            Toast.makeText(this, "域名端口格式不正确", 2000).show();
        }
        else if(!IpPattern.matcher(InnerIPStr).matches()){
            Toast.makeText(this, "设备内网IP格式不正确", 2000).show();
        }
        else if(!PortPattern.matcher(innerPortStr).matches() || Integer.parseInt(innerPortStr) > 65535){
            Toast.makeText(this, "设备内网端口格式不正确", 2000).show();
        }
        else {
            isCorrect=true;
        }
        return isCorrect;
    }

    private void findViews() {
        domainNameET = (EditText) findViewById(R.id.domainNameET);
        domainPortET = (EditText) findViewById(R.id.domainPortET);
        innerIPET = (EditText) findViewById(R.id.innerIPET);
        innerPortET = (EditText) findViewById(R.id.innerPortET);
        netSetBackIV = (ImageView) findViewById(R.id.netset_backIV);
        netSetSaveIV = (ImageView) findViewById(R.id.netset_saveIV);
    }
}
