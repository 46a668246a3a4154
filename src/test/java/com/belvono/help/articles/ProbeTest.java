package com.belvono.help.articles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvono.help.AppRun;
import com.belvono.help.R;
import com.belvono.help.service.CommonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    static { AppRun.backend(); }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 1; i <= 2; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream o = new FileOutputStream(new File(dir, "p" + i + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        }
        Activity main = AppRun.signIn("13922000001", "secret1");
        System.out.println("MAIN " + main);
        View tab = find(main.getWindow().getDecorView(), main.getString(R.string.release));
        ((View) tab.getParent()).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.publish_article_btn).performClick();
        Activity create = AppRun.next();
        System.out.println("CREATE " + create + " " + AppRun.texts(create));
        ((EditText) create.findViewById(R.id.id_et_help_title)).setText("周末去山里徒步的一天");
        ViewGroup rich = create.findViewById(R.id.id_help_content);
        ((EditText) rich.getChildAt(0)).setText("早上出发，空气很好。");
        find(create.getWindow().getDecorView(), "Album").performClick();
        Activity picker = AppRun.next();
        GridView grid = first(picker.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        System.out.println("PICKER " + AppRun.texts(picker));
        find(picker.getWindow().getDecorView(), "完成(2/6)").performClick();
        Intent started = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.idle(100);
        System.out.println("CREATE2 " + AppRun.texts(create) + " children " + rich.getChildCount());
        click(create, "发布");
        AppRun.idle(100);
        Dialog tags = ShadowDialog.getLatestDialog();
        System.out.println("DLG " + tags + " toast " + AppRun.toast());
        AppRun.until(() -> ((GridView) tags.findViewById(R.id.id_help_label_gridview)).getAdapter().getCount() > 0);
        AppRun.idle(100);
        System.out.println("TAGS " + tags + " " + ((GridView) tags.findViewById(R.id.id_help_label_gridview)).getAdapter().getCount());
        GridView tg = tags.findViewById(R.id.id_help_label_gridview);
        View tv = tags.getWindow().getDecorView();
        find(tv, "旅行").performClick(); find(tv, "美食").performClick(); find(tv, "运动").performClick();
        tags.findViewById(R.id.id_btn_ok).performClick();
        System.out.println("FIN " + create.isFinishing() + " toast " + AppRun.toast());
        Intent svc;
        do { svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); System.out.println("SVC " + svc + " " + (svc == null ? "" : svc.getExtras())); }
        while (svc.getIntExtra("com.way.jihuiduo.EXTRA_INFO1", 0) != 8);
        Robolectric.buildService(CommonService.class, svc).create().startCommand(0, 1);
        for (int k = 0; k < 40; k++) { AppRun.idle(100); Thread.sleep(50); }
        System.out.println("NEXT " + AppRun.next() + " toast " + AppRun.toast() + " Q " + new standin.backend.Client(AppRun.backend()).call("reward.article.queryRecommendArticle", "pageSize", 20, "lastInfoId", "0"));
        AppRun.until(() -> AppRun.backend().toString() != null && new standin.backend.Client(AppRun.backend()).call("reward.article.queryRecommendArticle", "pageSize", 20, "lastInfoId", "0").toString().contains("徒步"));
        System.out.println("PUBLISHED " + new standin.backend.Client(AppRun.backend()).call("reward.article.queryRecommendArticle", "pageSize", 20, "lastInfoId", "0"));
    }

    @Test
    public void read() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        standin.backend.Client c = new standin.backend.Client(AppRun.backend());
        c.register("13922000011", "secret9");
        String tok = c.login("13922000011", "secret9").getString("accessToken");
        String pic = "http://127.0.0.1:" + AppRun.backend().port() + "/app/";
        c.call("reward.article.insertArticleInfo", "accessToken", tok, "title", "山里徒步路线推荐", "tagId", java.util.Arrays.asList("201"),
            "contentCommandDTO", java.util.Arrays.asList(standin.backend.Backend.map("type", 0, "content", "路线很美"),
                standin.backend.Backend.map("type", 1, "content", pic + "a.png"), standin.backend.Backend.map("type", 1, "content", pic + "b.png")));
        Activity main = AppRun.signIn("13922000012", "secret1");
        AppRun.idle(500);
        System.out.println("MAIN " + AppRun.texts(main));
        TextView tagView = (TextView) find(main.getWindow().getDecorView(), "旅行   ");
        ((android.text.Spanned) tagView.getText()).getSpans(0, 2, android.text.style.ClickableSpan.class)[0].onClick(tagView);
        Activity label = AppRun.next();
        AppRun.until(() -> find(label.getWindow().getDecorView(), "山里徒步路线推荐") != null);
        System.out.println("LABEL " + AppRun.texts(label));
        click(label, "山里徒步路线推荐");
        Activity detail = AppRun.next();
        AppRun.idle(500);
        for (int k = 0; k < 30; k++) { AppRun.idle(100); Thread.sleep(30); }
        System.out.println("DETAIL0 " + AppRun.texts(detail) + " toast " + AppRun.toast());
        android.widget.ListView dl = detail.findViewById(R.id.id_helpprofile_lv_list);
        System.out.println("LIST " + dl.getHeight() + " " + dl.getChildCount() + " " + dl.getAdapter().getCount() + " " + org.robolectric.util.ReflectionHelpers.getField(detail, "article") + " " + AppRun.texts(detail).size());
        AppRun.until(() -> find(detail.getWindow().getDecorView(), "路线很美") != null);
        System.out.println("DETAIL " + AppRun.texts(detail));
    }

    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        if (v.hasOnClickListeners()) v.performClick();
        else { android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) v.getParent(); int p = l.getPositionForView(v); l.performItemClick(v, p, l.getItemIdAtPosition(p)); }
        AppRun.idle(100);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }
}
