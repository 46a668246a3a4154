package com.belvono.help.module.my.set.guide;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ContentManagerActivity extends BaseActivity {

    /**
     * Defaults to false, so a launch without the extra shows the content-management text.
     */
    boolean fromCopyright = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_manager);
        onStart3();
        TextView textView = (TextView) this.findViewById(R.id.content_manager_text);
        textView.setText(showUpdateDialog());
        if (fromCopyright) {
            setHeaderTitle(getString(R.string.copyright_desc));
        } else {
            setHeaderTitle(getString(R.string.content_manager));
        }
    }

    private void onStart3() {
        fromCopyright = getIntent().getBooleanExtra("from", false);
    }

    /**
     * Reads the chosen raw resource as UTF-8 line by line, ending every line with a newline, so a
     * two-line file yields "a\nb\n". If reading throws, the text read so far, possibly empty, is
     * returned.
     */
    private String showUpdateDialog() {
        StringBuffer temp = new StringBuffer();
        temp.append("");
        InputStream is = null;
        BufferedReader br = null;
        Resources res = null;
        try {
            res = getResources();
            if (fromCopyright) {
                is = res.openRawResource(R.raw.copyright);
            } else {
                is = res.openRawResource(R.raw.content_manager_text);
            }
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String s;
            while ((s = br.readLine()) != null) {
                temp.append(s);
                temp.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return temp.toString();
    }
}
