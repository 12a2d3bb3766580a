/*
 * Lists the board's announcement pictures grouped by day and lets the user open each one full
 * screen, switch between its captioned and plain versions, and send a like. getArticleData
 * requests the list and turns each JSON entry into a DailyArticleList. createView then inflates
 * one block per day, and addArticleTable builds one row per ArticleData. Each row's listeners hold
 * that ArticleData, whose m_TextOverrayed flag decides which image is visible and which URL the
 * full-screen view gets. Likes go through showPostNiceResult, where some error codes make the list
 * reload once the error dialog is dismissed.
 */
package com.valvirio.dqxtools_core.boardinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardInfoActivity extends ActivityBase implements UrlImageView.UrlImageViewCallBack {

    /**
     * Day groups from the latest fetch. getArticleData replaces it with an empty list before each
     * request, and createView reads it.
     */
    ArrayList<DailyArticleList> m_DailyArticleLists;
    /**
     * Result code of the most recent API response, written by both request callbacks.
     */
    int m_ResultCode = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RebootCheck()) {
            setSlideMenuEnabled(true);
            setBackEnabled(true);
            openTutorial();
            setContentView(R.layout.activity_board_info);
            // The main view stays hidden until createView has built the rows, so an empty layout
            // is not shown while the request is pending.
            findViewById(R.id.MainView).setVisibility(LinearLayout.GONE);
            getArticleData();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (isRebootCheck()) {
        }
    }

    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
        // Pull to refresh reruns the whole fetch, which discards the old groups and rebuilds every
        // row.
        getArticleData();
    }
    
    /** 掲示物データ取得 */
    private void getArticleData() {
        // Replacing the list before the request keeps the callback's appended entries from mixing
        // with a previous load.
        m_DailyArticleLists = new ArrayList<DailyArticleList>();
        m_Api.getHttps("/machikadobbs/oshirase/", false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int result_code, JSONObject data) throws JSONException {
                m_ResultCode = result_code;
                // Only code 0 rebuilds the screen; on any other code the old rows stay visible
                // while m_DailyArticleLists is already empty.
                if (result_code == 0) {
                    JSONArray array = data.getJSONArray("oshiraseHirobaList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        DailyArticleList list = new DailyArticleList();
                        list.setData(obj);
                        m_DailyArticleLists.add(list);
                    }
                    createView();
                }
                return true;
            }
        });
    }
    
    /** 画面描画 */
    private void createView() {
        LinearLayout articles = (LinearLayout)findViewById(R.id.LinearLayoutArticles);
        // Hidden during the rebuild and shown again as the method's last step.
        findViewById(R.id.MainView).setVisibility(LinearLayout.GONE);
        // Removing the old children first keeps a refresh from stacking a second copy of every day
        // block.
        articles.removeAllViews();
        findViewById(R.id.TextViewTitle).setVisibility(TextView.VISIBLE);
        findViewById(R.id.TextViewError).setVisibility(TextView.GONE);
        findViewById(R.id.TextViewDescription).setVisibility(TextView.VISIBLE);
        findViewById(R.id.TextViewNotation).setVisibility(TextView.VISIBLE);
        ((TextView)findViewById(R.id.TextViewNotation)).getPaint().setUnderlineText(true);
        
        // With no day groups, only the article container is hidden; the title, description and
        // notation texts stay visible.
        if (m_DailyArticleLists.size() > 0) {
            for (int i = 0; i < m_DailyArticleLists.size(); ++i) {
                View daily_elm = getLayoutInflater().inflate(R.layout.table_board_info_daily, null);
                DailyArticleList list = m_DailyArticleLists.get(i);
                ((TextView)daily_elm.findViewById(R.id.TextViewDate)).setText(String.format(
                        getString(R.string.boardinfo004), list.m_PublishDateStr));
                LinearLayout daily_articles = (LinearLayout)daily_elm.findViewById(R.id.LinearLayoutDailyArticles);
                for (int j = 0; j < list.m_Articles.size(); ++j) {
                    addArticleTable(daily_articles, list.m_Articles.get(j));
                }
                articles.addView(daily_elm);
            }
            articles.setVisibility(LinearLayout.VISIBLE);
        } else {
            // データなし
            ((LinearLayout)findViewById(R.id.LinearLayoutArticles)).setVisibility(LinearLayout.GONE);
        }
        findViewById(R.id.MainView).setVisibility(LinearLayout.VISIBLE);
    }

    /** 掲示物テーブル追加 */
    protected void addArticleTable(LinearLayout parent, final ArticleData data) {
        // レイアウト
        final View one_elm = getLayoutInflater().inflate(R.layout.table_board_info, null);
        // データ追加
        one_elm.setTag(data);
        // 対象端末かどうか
        boolean is_standard = Util.isStandardDisplay(getWindowManager());
        
        // 日付
        TextView view = (TextView)one_elm.findViewById(R.id.TextViewDate);
        // On displays that Util.isStandardDisplay accepts, the date, name and title texts are
        // shrunk to size 11.
        if (is_standard) {
            view.setTextSize(11);
        }
        // m_Name serves as the marker of a filled entry; an entry parsed as deleted never gets a
        // name, so its date and name stay blank.
        if (data.m_Name != null) {
            view.setText(String.format(getString(R.string.boardinfo004), data.m_PublishDateStr));
        } else {
            view.setText("");
        }
        // プレイヤー名
        TextView name = (TextView)one_elm.findViewById(R.id.TextViewPlayerName);
        if (is_standard) {
            name.setTextSize(11);
        }
        if (data.m_Name != null) {
            name.setText(String.format(getString(R.string.boardranking008), data.m_Name));
        } else {
            name.setText("");
        }
        // 投稿画像
        final UrlImageView image_convert = (UrlImageView)one_elm.findViewById(R.id.UrlImagePhoto);
        final UrlImageView image_original = (UrlImageView)one_elm.findViewById(R.id.UrlImagePhotoOriginal);
        // The captioned image starts visible and the plain one invisible, matching the
        // m_TextOverrayed reset to true further down.
        image_convert.setVisibility(UrlImageView.VISIBLE);
        image_original.setVisibility(UrlImageView.INVISIBLE);
        // optString returns an empty string rather than null for a missing key, so this skips only
        // when setData never set the URL, as for a deleted entry.
        if (data.m_ConvertImgUrl != null) {
            image_convert.setUrlImage(data.m_ConvertImgUrl);
            // onLoadFinished resizes this view once its bitmap arrives.
            image_convert.setOnLoadFinishedListener(this);
            image_convert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap proceeds only when setClicked(true) returns false. The full-screen
                    // view receives whichever URL matches the image that m_TextOverrayed currently
                    // selects, not necessarily the tapped view's own URL.
                    if (!setClicked(true)) {
                        Intent intent = new Intent(BoardInfoActivity.this, BoardPhotoActivity.class);
                        if (data.m_TextOverrayed) {
                            intent.putExtra("ImageUrl", data.m_ConvertImgUrl);
                        } else {
                            intent.putExtra("ImageUrl", data.m_OriginalImgUrl);
                        }
                        startActivityForResult(intent, 0);
                    }
                }
            });
        }
        // Same setup as the captioned image, and its handler picks the URL by the same flag.
        if (data.m_OriginalImgUrl != null) {
            image_original.setUrlImage(data.m_OriginalImgUrl);
            image_original.setOnLoadFinishedListener(this);
            image_original.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!setClicked(true)) {
                        Intent intent = new Intent(BoardInfoActivity.this, BoardPhotoActivity.class);
                        if (data.m_TextOverrayed) {
                            intent.putExtra("ImageUrl", data.m_ConvertImgUrl);
                        } else {
                            intent.putExtra("ImageUrl", data.m_OriginalImgUrl);
                        }
                        startActivityForResult(intent, 0);
                    }
                }
            });
        }
        // 投稿文
        TextView title = (TextView)one_elm.findViewById(R.id.TextViewArticleTitle);
        if (is_standard) {
            title.setTextSize(11);
        }
        if (data.m_Title != null) {
            title.setText(data.m_Title);
        } else {
            title.setVisibility(TextView.GONE);
        }
        // 文字入り・文字なしボタン
        data.m_TextOverrayed = true;
        final Button text_overlay = (Button)one_elm.findViewById(R.id.ButtonOverray);
        text_overlay.setText(R.string.boardranking033);
        text_overlay.setVisibility(Button.VISIBLE);
        text_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the label, the visible image and the flag together, then releases the
                // click guard with setClicked(false) at once, since this handler opens nothing.
                if (!setClicked(true)) {
                    if (data.m_TextOverrayed) {
                        text_overlay.setText(R.string.boardranking034);
                        image_convert.setVisibility(UrlImageView.INVISIBLE);
                        image_original.setVisibility(UrlImageView.VISIBLE);
                        data.m_TextOverrayed = false;
                    } else {
                        text_overlay.setText(R.string.boardranking033);
                        image_convert.setVisibility(UrlImageView.VISIBLE);
                        image_original.setVisibility(UrlImageView.INVISIBLE);
                        data.m_TextOverrayed = true;
                    }
                    setClicked(false);
                }
            }
        });
        // いいね！数
        TextView num_like = (TextView)one_elm.findViewById(R.id.TextViewNumLike);
        // A count of -1 leaves the text empty; any other value is formatted by
        // Util.convertToNumberFormat into the boardranking006 text.
        if (data.m_GoodCount != -1) {
            num_like.setText(String.format(getString(R.string.boardranking006),
                    Util.convertToNumberFormat(data.m_GoodCount)));
        } else {
            num_like.setText("");
        }
        // いいね！
        final Button give_nice = (Button)one_elm.findViewById(R.id.ButtonGood);
        // A confirmation dialog comes first; only its positive button sends the like, and cancel
        // does nothing.
        give_nice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!setClicked(true)) {
                    RoxanneDialog.Builder builder = new RoxanneDialog.Builder(BoardInfoActivity.this);
                    builder.setEmotion(RoxanneDialog.Emotion.GUIDE);
                    builder.setMessage(String.format(getString(R.string.boardranking014), data.m_Name));
                    builder.setPositiveButton(R.string.boardranking016, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showPostNiceResult(data, one_elm);
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.show();
                }
            }
        });
        // An entry the user has already liked gets a disabled like button.
        if (data.m_GaveGood) {
            give_nice.setEnabled(false);
        } else {
            give_nice.setEnabled(true);
        }
        
        // A deleted entry hides both images and disables the toggle and like buttons. It covers
        // the picture area with a black block and shows the deleted label.
        if (data.m_IsDeleted) {
            // 削除された
            one_elm.findViewById(R.id.ButtonOverray).setVisibility(Button.VISIBLE);
            text_overlay.setEnabled(false);
            image_convert.setVisibility(UrlImageView.INVISIBLE);
            image_original.setVisibility(UrlImageView.INVISIBLE);
            give_nice.setEnabled(false);
            // 黒塗り
            TextView blackback = (TextView)one_elm.findViewById(R.id.BlackBack);
            // 高さを調整
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics =  new DisplayMetrics();
            display.getMetrics(metrics);
            // Example: at density 2.0 the padding is 25 × 2 × 2 = 100 px, so a 1080 px wide screen
            // gives full_width 980 and a block height of (int)(980 × 0.56435645) = 553.
            int padding = (int)(metrics.density * 25 * 2);   // 左右の余白
            int full_width = metrics.widthPixels - padding;
            blackback.setHeight((int)(full_width * 0.56435645f));   // 画像縦幅分の黒窓表示　※z縦x横の比率が変わると破綻
            blackback.setVisibility(TextView.VISIBLE);
            // 「削除」
            TextView delete = (TextView)one_elm.findViewById(R.id.TextViewDisable);  // 「削除」
            delete.setBackgroundResource(R.drawable.window_bg2);
            delete.setVisibility(TextView.VISIBLE);
        } else {
            // 表示
            one_elm.findViewById(R.id.TextViewDisable).setVisibility(LinearLayout.INVISIBLE);
            one_elm.findViewById(R.id.ButtonOverray).setVisibility(Button.VISIBLE);
            text_overlay.setEnabled(true);
        }
        
        // テーブル追加
        parent.addView(one_elm);
    }

    /** 画像ロードが完了したら */
    @Override
    public void onLoadFinished(UrlImageView view, Bitmap bitmap) {
        // Sets the view height so the bitmap keeps its aspect ratio at the view's current width.
        // For example, a 640×360 bitmap in a 1000 px wide view gives 360 × 1000 / 640 = 562.
        // Multiplying before dividing keeps integer precision.
        int intr_w = bitmap.getWidth();
        int intr_h = bitmap.getHeight();
        int target_w = view.getWidth();
        // サイズ変更
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = intr_h * target_w / intr_w;
        view.setLayoutParams(params);
    }
    
    /** 注意ボタン */
    public void onClickCaution(View v) {
        // Opens the explanation screen, gated by the same click guard as the row buttons.
        if (!setClicked(true)) {
            Intent intent = new Intent(this, BoardInfoDescriptionActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /** いいね！送信 */
    public void showPostNiceResult(final ArticleData data, final View parent) {
        // The path is built from the entry's publish date and rank; publish date 5 and rank 3 give
        // /machikadobbs/good/1/5/3/.
        String api = "/machikadobbs/good/1/" + data.m_PublishDate + "/" + data.m_Rank + "/";
        m_Api.getHttps(api, false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int result_code, JSONObject json) throws JSONException {
                m_ResultCode = result_code;
                if (result_code == 0) {
                    // OK
                    final long num_good = json.getLong("goodCount");
                    RoxanneDialog.Builder builder = new RoxanneDialog.Builder(BoardInfoActivity.this);
                    builder.setEmotion(RoxanneDialog.Emotion.GUIDE);
                    builder.setMessage(String.format(getString(R.string.boardranking015), data.m_Name));
                    builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Posted to the current thread's queue, so the row is updated after
                            // the click handler returns. The update goes through the row view
                            // passed in as parent, setting the count text and disabling that row's
                            // like button.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    TextView num_like = (TextView)parent.findViewById(R.id.TextViewNumLike);
                                    num_like.setText(String.format(getString(R.string.boardranking006),
                                            Util.convertToNumberFormat(num_good)));
                                    Button give_nice = (Button)parent.findViewById(R.id.ButtonGood);
                                    give_nice.setEnabled(false);
                                }
                            });
                        }
                    });
                    builder.show();
                } else if (result_code == 23001) {
                    ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getArticleData();
                        }
                    });
                } else if (result_code == 23005) {
                    ErrorDialog.setText(String.format(getString(R.string.code23005),data.m_Name));
                    ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getArticleData();
                        }
                    });
                } else if (result_code == 23006) {
                    ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getArticleData();
                        }
                    });
                }
                return true;
            }
        });
    }
}
