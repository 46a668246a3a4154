/*
 * Shows the text of raw resource features in a TextView under the set_au_features title. onCreate
 * sets the layout and title, then onStart3 fills the view with the text returned by
 * showUpdateDialog. That text is read line by line as UTF-8; if reading fails, the stack trace is
 * printed and whatever was read so far is shown.
 */
package com.belvono.help.module.login_register;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvono.help.R;
import com.belvono.help.module.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SetAUFeaturesActivity extends BaseActivity implements View.OnClickListener {

    private TextView featuresView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_au_features);
        setTitle(R.string.set_au_features);
        onStart3();
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Must run after setContentView, or findViewById finds no view.
     */
    private void onStart3() {
        this.featuresView = ((TextView) findViewById(R.id.features_content));
        this.featuresView.setText(showUpdateDialog());
    }

    /**
     * readLine drops each line terminator, so a newline is appended after every line; the result
     * always ends with a newline when the file has any text.
     */
    private String showUpdateDialog() {
        Resources r = getResources();
        StringBuffer sb = new StringBuffer();
        sb.append("");
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            inputStream = r.openRawResource(R.raw.features);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally frees the resource even when reading fails; errors while closing
            // are only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }
}
