/*
 * Shows the first recommended four-panel comic and a link button for it. onCreate sets up the
 * layout without a slide menu and requests /comics/; the first result entry's fileUrl is loaded
 * into a pinch-scalable image view fitted to width. Its linkUrl is stored as the ButtonGoto tag
 * and the button is enabled. onClickGoto opens that tag with ACTION_VIEW, falling back to a store
 * page.
 */
package com.valvirio.dqxtools_core.comic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.Sys;
import lib.view.PinchScalableUrlImageView;

import main.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * カフェ共通サービス：4コマアクティビティ
 */
public class ComicViewActivity extends ActivityBase {

    static {
        ActivityBasea.a();
    }

    /**
     * おすすめ4コマリンククリック
     * 
     * @param view
     */
    public void onClickGoto(View view) {
        // After a successful launch the click flag stays set; it is released only when both
        // launches below fail.
        if (setClicked(true)) {
            return; // ボタンの多重押し対策
        }

        try {
            // The tag is the linkUrl stored by the /comics/ callback; it is missing until that
            // callback has run.
            String urlStr = (String) view.getTag();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlStr));
            startActivity(intent);
        } catch (Exception e) {
            // アプリがインストールされていない場合、playへ遷移
            Sys.LogDebug("DBG", "対象のアプリがありません");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ganganonline.ganganonline.a"));

            try {
                startActivity(intent);
            } catch (Exception e2) {
                e.printStackTrace();
                // Reached only when the URL launch and the store fallback both fail, so the button
                // can be pressed again.
                setClicked(false);
            }
        }
    }

    /**
     * アクティビティが作成された時に呼び出されるコールバック
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アプリケーションの再起動が必要な場合はここで処理中断。
        if (!RebootCheck()) {
            setSlideMenuEnabled(false);
            setBackEnabled(true);

            // メイン画面の表示。
            setContentView(R.layout.activity_comic_view);

            // おすすめ四コマのダウンロード
            m_Api.getHttps("/comics/", false, new ApiRequest.OnApiJsonResult() {
                @SuppressWarnings("synthetic-access")
                @Override
                public boolean onResult(int responseCode, JSONObject json) throws JSONException {
                    if (responseCode == 0) {
                        JSONArray arrayJson = json.getJSONArray("result");
                        // With an empty result array, neither the image nor the button is touched.
                        if (arrayJson.length() > 0) {
                            JSONObject jsonObject = arrayJson.getJSONObject(0);
                            // optString gives "" when the key is absent, so a missing fileUrl or
                            // linkUrl passes an empty string on.
                            String urlStr = jsonObject.optString("fileUrl");

                            PinchScalableUrlImageView imgView = (PinchScalableUrlImageView) findViewById(R.id.urlImageViewComic);
                            int w = imgView.getWidth();
                            // The footer height is subtracted so the image fits above it, e.g. a
                            // 1200-pixel view with a 150-pixel footer gives h = 1050.
                            int h = imgView.getHeight() - findViewById(R.id.Footer).getHeight();
                            imgView.setScaleModeOn(PinchScalableUrlImageView.FitMode.FIT_X);
                            imgView.setViewSize(w, h);

                            // ダウンロード処理本体に処理を丸投げ
                            imgView.setUrlImage(urlStr);

                            // おすすめ四コマリンクボタン
                            urlStr = jsonObject.optString("linkUrl");
                            View view = findViewById(R.id.ButtonGoto);
                            view.setTag(urlStr);
                            view.setEnabled(true);
                        }
                    }
                    return true;
                }
            });
        }
    }
}
