/*
 * Shows one article from the board ranking, fetched from the API by start date and rank, and lets
 * the user page through ranks, like the article, send a reward and switch between the converted
 * and original images. onCreate reads StartDate, Rank and Size from the intent and calls
 * getArticleDetailData. Its callback either builds an ArticleData, sets m_CurrentPage and calls
 * createView, or registers ErrorDialog dismiss listeners that go back to the top-10 list or show
 * the blank page. Child activities that return RESULT_RELOAD cause the current page to be fetched
 * again and set BoardRankingActivity.RELOAD_NEEDED.
 */
package com.valvirio.dqxtools_core.boardinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import lib.Sys;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------
// 掲示板ランキングの個別記事表示
//--------------------------------
public class BoardRankingMediumActivity extends ActivityBase implements UrlImageView.UrlImageViewCallBack {

    static
    {
        ActivityBasea.a();
    }
    /**
     * When a child activity started here finishes with this code, onActivityResult fetches the
     * current page again.
     */
    public final static int RESULT_RELOAD = RESULT_FIRST_USER;

    /**
     * Start date placed in each detail request URL.
     */
    private int m_StartDate;
    /**
     * Total number of ranked articles, taken from the "Size" extra; it is the upper bound for
     * paging and the denominator of the page text.
     */
    private int m_NumArticles;
    /**
     * Article currently shown; it is replaced on every successful fetch and is read by all click
     * handlers, so they assume a fetch has succeeded.
     */
    private ArticleData m_Article;
    /**
     * Rank currently shown. It is copied from the response rank on success, or from the requested
     * rank when result 23006 shows the blank page.
     */
    private int m_CurrentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When RebootCheck is true, the method returns before the layout and the fetch.
        if (RebootCheck()) return;

        setSlideMenuEnabled(true);
        setBackEnabled(true);

        Sys.LogDebug("BoardRankingMediumActivity", "setContentView()");
        setContentView(R.layout.activity_board_ranking_medium);
        // The main view stays hidden until createView or createBlankView has filled it in.
        findViewById(R.id.MainView).setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        // Defaults to rank 1 when no extras are passed; in that case m_StartDate and m_NumArticles
        // stay 0.
        int rank = 1;
        if (extras != null) {
            m_StartDate = extras.getInt("StartDate");
            rank = extras.getInt("Rank");
            m_NumArticles = extras.getInt("Size");
        }

        // 記事情報を取得
        getArticleDetailData(rank);
    }

    @Override
    protected void onStart() {

        super.onStart();
        if (isRebootCheck()) return;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        return;
    }

    //--------------------------------
    // onActivityResult()
    //--------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code is handled only by super.
        if (resultCode == RESULT_RELOAD) {
            BoardRankingActivity.RELOAD_NEEDED=true;
            getArticleDetailData(m_CurrentPage);
            return;
        }
    }

    //--------------------------------
    // 背景設定
    //--------------------------------
    private void setBackground(int rank) {

        // Ranks 1 to 3 get their own backgrounds; every other value, including 0 or a negative
        // rank, gets the fourth.
        LinearLayout view = (LinearLayout)findViewById(R.id.LinearLayoutArticle);
        Resources res = getResources();

        switch (rank)
        {
        case 1:
            view.setBackgroundDrawable(res.getDrawable(R.drawable.window_board_bg1));
            break;
        case 2:
            view.setBackgroundDrawable(res.getDrawable(R.drawable.window_board_bg2));
            break;
        case 3:
            view.setBackgroundDrawable(res.getDrawable(R.drawable.window_board_bg3));
            break;
        default:
            view.setBackgroundDrawable(res.getDrawable(R.drawable.window_board_bg4));
            break;
        }
    }

    //--------------------------------
    // リボンを設定
    //--------------------------------
    private void setRibonImage(int rank) {

        // Ranks 1 to 10 each map to one ribbon icon; any other rank hides the ribbon.
        ImageView view = (ImageView)findViewById(R.id.ImageViewRibon);
        Resources res = getResources();

        switch (rank)
        {
        case 1:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_01));
            break;
        case 2:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_02));
            break;
        case 3:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_03));
            break;
        case 4:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_04));
            break;
        case 5:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_05));
            break;
        case 6:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_06));
            break;
        case 7:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_07));
            break;
        case 8:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_08));
            break;
        case 9:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_09));
            break;
        case 10:
            view.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_10));
            break;
        default:
            view.setVisibility(View.INVISIBLE);
            break;
        }
    }

    //--------------------------------
    // ブランクページ作成
    //--------------------------------
    void createBlankView() {

        // Hides every article part and shows the no-article message, but keeps the page text and
        // prev/next buttons, so the user can still move to another rank.
        LinearLayout mainview = (LinearLayout)findViewById(R.id.MainView);
        mainview.setVisibility(View.GONE);

        // タイトル
        TextView textview = (TextView)findViewById(R.id.TextViewTitle);
        textview.setVisibility(View.INVISIBLE);

        // 対象記事無し
        textview = (TextView)findViewById(R.id.TextViewNoArticle);
        textview.setVisibility(View.VISIBLE);

        // リード文
        textview = (TextView)findViewById(R.id.TextViewDescription);
        textview.setVisibility(View.GONE);

        // 注意文
        textview = (TextView)findViewById(R.id.TextViewCaution);
        textview.setVisibility(View.GONE);

        // 掲載記事ラッパー
        LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayoutArticle);
        layout.setVisibility(View.GONE);

        // テキスト表示・非表示ボタン
        Button button = (Button)findViewById(R.id.ButtonOverray);
        button.setVisibility(View.GONE);

        // いいね数
        textview = (TextView)findViewById(R.id.TextViewNumLike);
        textview.setVisibility(View.GONE);

        // ライン
        ImageView imageview = (ImageView)findViewById(R.id.ImageViewLine);
        imageview.setVisibility(View.GONE);

        // いいねボタン・チケットボタンラッパー
        layout = (LinearLayout)findViewById(R.id.LinearLayoutButtons);
        layout.setVisibility(View.GONE);

        // 注意文2
        textview = (TextView)findViewById(R.id.TextViewCaution2);
        textview.setVisibility(View.GONE);

        // 前後ページボタン・ページ表示文字列
        mainview.setVisibility(View.VISIBLE);

        // Uses m_CurrentPage because no article data exists here; for example, page 1 of 10 gives
        // a disabled previous button and an enabled next button.
        textview = (TextView)findViewById(R.id.TextViewPageNum);
        textview.setText(String.format(getString(R.string.boardranking013), m_CurrentPage, m_NumArticles));

        if (m_CurrentPage == 1){
            findViewById(R.id.ButtonPageDecrease).setEnabled(false);
        }
        else{
            findViewById(R.id.ButtonPageDecrease).setEnabled(true);
        }

        // When m_NumArticles is 1, both the previous and next buttons end up disabled.
        if (m_CurrentPage == m_NumArticles){
            findViewById(R.id.ButtonPageIncrease).setEnabled(false);
        }
        else{
            findViewById(R.id.ButtonPageIncrease).setEnabled(true);
        }

    }


    //--------------------------------
    // 画面作成
    //--------------------------------
    void createView() {

        // Needs m_Article to be set; it is called only from the success branch of
        // getArticleDetailData.
        LinearLayout mainview = (LinearLayout)findViewById(R.id.MainView);
        mainview.setVisibility(View.GONE);

        // タイトル
        TextView textview = (TextView)findViewById(R.id.TextViewTitle);
        textview.setText(String.format(getString(R.string.boardranking008), m_Article.m_Name));
        textview.setVisibility(View.VISIBLE);

        // 対象記事無し
        textview = (TextView)findViewById(R.id.TextViewNoArticle);
        textview.setVisibility(View.GONE);

        // リード文
        textview = (TextView)findViewById(R.id.TextViewDescription);
        textview.setText(String.format(getString(R.string.boardranking010), m_Article.m_PublishDateStr));
        textview.setVisibility(View.VISIBLE);

        // 注意文
        textview = (TextView)findViewById(R.id.TextViewCaution);
        // The caution text and the reward button both depend on m_GaveReward, so they stay in
        // step.
        if(m_Article.m_GaveReward)
        {
            textview.setText(R.string.boardranking035);
        }
        else
        {
            textview.setText(R.string.boardranking011);
        }
        textview.setVisibility(View.VISIBLE);

        // 掲載記事ラッパー
        setBackground(m_Article.m_Rank);

        LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayoutArticle);
        layout.setVisibility(View.VISIBLE);

        // リボン
        setRibonImage(m_Article.m_Rank);

        // 変換画像
        UrlImageView urlview = (UrlImageView)findViewById(R.id.UrlImagePhoto);
        urlview.setVisibility(View.VISIBLE);
        // Reset clears the previous article's image before the new URL is set; when the URL is
        // null, no load is started and no listener is set.
        urlview.reset();
        if (m_Article.m_ConvertImgUrl != null){
            urlview.setUrlImage(m_Article.m_ConvertImgUrl);
            urlview.setOnLoadFinishedListener(this);
        }

        // 元画像
        urlview = (UrlImageView)findViewById(R.id.UrlImagePhotoOriginal);
        // The original image starts hidden, which matches m_TextOverrayed being set to true below.
        urlview.setVisibility(View.INVISIBLE);
        urlview.reset();
        if (m_Article.m_OriginalImgUrl != null){
            urlview.setUrlImage(m_Article.m_OriginalImgUrl);
            urlview.setOnLoadFinishedListener(this);
        }

        // タイトル文字
        TextView titletextview = (TextView)findViewById(R.id.TextViewArticleTitle);
        titletextview.setText(m_Article.m_Title);

        // On a standard display, the article title is set to size 12.
        if (Util.isStandardDisplay(getWindowManager()))
        {
            titletextview.setTextSize(12);
        }

        // テキスト表示・非表示ボタン
        Button button = (Button)findViewById(R.id.ButtonOverray);
        button.setText(R.string.boardranking033);
        button.setVisibility(View.VISIBLE);
        // True means the converted image is shown; onClickChangeOverray toggles this flag and
        // onClickPhoto reads it to choose which URL to open.
        m_Article.m_TextOverrayed = true;

        // いいね数
        textview = (TextView)findViewById(R.id.TextViewNumLike);
        textview.setText(String.format(getString(R.string.boardranking006), Util.convertToNumberFormat(m_Article.m_GoodCount)));
        textview.setVisibility(View.VISIBLE);

        // ライン
        ImageView imageview = (ImageView)findViewById(R.id.ImageViewLine);
        imageview.setVisibility(View.VISIBLE);

        // いいねボタン・チケットボタンラッパー
        layout = (LinearLayout)findViewById(R.id.LinearLayoutButtons);
        layout.setVisibility(View.VISIBLE);

        button = (Button)findViewById(R.id.ButtonLike);
        // The like button stays disabled once this article has been liked.
        if(m_Article.m_GaveGood)
        {
            button.setEnabled(false);
        }
        else
        {
            button.setEnabled(true);
        }

        button = (Button)findViewById(R.id.ButtonReward);
        if(m_Article.m_GaveReward)
        {
            button.setEnabled(false);
        }
        else
        {
            button.setEnabled(true);
        }

        // 注意文2
        textview = (TextView)findViewById(R.id.TextViewCaution2);
        textview.setVisibility(View.VISIBLE);

        // 前後ページボタン・ページ表示文字列
        mainview.setVisibility(View.VISIBLE);

        textview = (TextView)findViewById(R.id.TextViewPageNum);
        // Uses the article's rank, which equals m_CurrentPage after a successful fetch because the
        // callback copies it.
        textview.setText(String.format(getString(R.string.boardranking013), m_Article.m_Rank, m_NumArticles));

        if (m_Article.m_Rank == 1){
            findViewById(R.id.ButtonPageDecrease).setEnabled(false);
        }
        else{
            findViewById(R.id.ButtonPageDecrease).setEnabled(true);
        }

        if (m_Article.m_Rank == m_NumArticles){
            findViewById(R.id.ButtonPageIncrease).setEnabled(false);
        }
        else{
            findViewById(R.id.ButtonPageIncrease).setEnabled(true);
        }
    }

    //--------------------------------
    // 記事情報を取得
    //--------------------------------
    void getArticleDetailData(final int rank) {

        // For example, start date 5 and rank 3 give "/machikadobbs/top10detail/5/3/".
        String url = "/machikadobbs/top10detail/" + m_StartDate + "/" + rank + "/";

        // The request runs asynchronously; the screen changes only inside the callback.
        m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {

            @Override
            public boolean onResult(int result, JSONObject data) throws JSONException {
                if (result == 0) {

                    // 記事情報のセット
                    m_Article = new ArticleData();
                    m_Article.setData(data);
                    // The page follows the rank returned by the server, not the requested rank.
                    m_CurrentPage = m_Article.m_Rank;

                    // 画面作成
                    createView();
                }
                else if (result == 23001) {

                    // エラー時のリスナー登録
                    ErrorDialog.setListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // For result 23001, dismissing the error dialog returns to the top-10
                            // list.
                            returnToTop10();
                            return;
                        }
                    });
                }
                else if (result == 23006) {

                    // エラー時のリスナー登録
                    ErrorDialog.setListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // For result 23006, the list is marked for reload, and the requested
                            // rank becomes the current page so the blank view's page text and
                            // buttons match what the user asked for.
                            BoardRankingActivity.RELOAD_NEEDED = true;
                            m_CurrentPage = rank;
                            createBlankView();
                        }
                    });
                }

                return true;
            }
        });

        return;
    }


    //--------------------------------
    // トップ10ページに戻る
    //--------------------------------
    public void returnToTop10() {

        // With FLAG_ACTIVITY_CLEAR_TOP, an existing BoardRankingActivity in the task is brought to
        // the front, and the activities above it, including this one, are finished.
        Intent intent = new Intent(this, BoardRankingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 0);
    }

    //--------------------------------
    // 前のページ
    //--------------------------------
    public void onClickPageDecrease(View v) {

        // The body runs only when setClicked(true) returns false, and setClicked(false) re-arms it
        // after the request has been issued, not after it completes.
        if (setClicked(true) == false){

            int nextrank = m_CurrentPage - 1;
            // On rank 1, no request is made.
            if(nextrank >= 1)
            {
                getArticleDetailData(nextrank);
            }
            setClicked(false);
        }
    }

    //--------------------------------
    // 次のページ
    //--------------------------------
    public void onClickPageIncrease(View v) {

        if (setClicked(true) == false){

            int nextrank = m_CurrentPage + 1;
            // On the last rank (rank equal to m_NumArticles), no request is made.
            if(nextrank <= m_NumArticles)
            {
                getArticleDetailData(nextrank);
            }
            setClicked(false);
        }
    }

    //--------------------------------
    // テキスト表示・非表示ボタン押下時の処理
    //--------------------------------
    public void onClickChangeOverray(View v) {

        if (setClicked(true) == false){

            Button button = (Button)findViewById(R.id.ButtonOverray);
            UrlImageView urlimage = (UrlImageView)findViewById(R.id.UrlImagePhoto);
            UrlImageView urlimageorig = (UrlImageView)findViewById(R.id.UrlImagePhotoOriginal);

            // Swaps which of the two image views is visible and flips the button label and the
            // flag together, so the three stay consistent.
            if(m_Article.m_TextOverrayed)
            {
                // テキスト非表示に変える
                button.setText(R.string.boardranking034);
                urlimage.setVisibility(View.INVISIBLE);
                urlimageorig.setVisibility(View.VISIBLE);
                m_Article.m_TextOverrayed = false;
            }
            else
            {
                // テキスト表示に変える
                button.setText(R.string.boardranking033);
                urlimage.setVisibility(View.VISIBLE);
                urlimageorig.setVisibility(View.INVISIBLE);
                m_Article.m_TextOverrayed = true;
            }

            setClicked(false);
        }
    }

    //--------------------------------
    // 画像クリック時処理
    //--------------------------------
    public void onClickPhoto(View v) {

        if (setClicked(true) == false){

            // 画像表示activityに移動
            Intent intent = new Intent(this, BoardPhotoActivity.class);
            // Opens whichever image is currently visible.
            if(m_Article.m_TextOverrayed)
            {
                // 変換画像
                intent.putExtra("ImageUrl", m_Article.m_ConvertImgUrl);
            }
            else
            {
                // 元画像
                intent.putExtra("ImageUrl", m_Article.m_OriginalImgUrl);
            }
            // If the photo activity returns RESULT_RELOAD, onActivityResult refetches the current
            // page.
            startActivityForResult(intent, 0);
        }
    }

    //--------------------------------
    // いいね！確認ポップアップ表示
    //--------------------------------
    public void onClickNice(View v) {

        // Only the positive button sends the like; cancel just closes the dialog.
        if (setClicked(true) == false){

            // いいね！ポップアップ確認
            new RoxanneDialog.Builder(this)
            .setEmotion(RoxanneDialog.Emotion.GUIDE)
            .setMessage(String.format(getString(R.string.boardranking014), m_Article.m_Name))
            .setPositiveButton(R.string.boardranking016, new DialogInterface.OnClickListener() {

                // 確定ボタン
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // いいね！処理
                    showPostNiceResult();
                }
            })
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){

                // キャンセルボタン
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            }).show();
        }
    }

    //--------------------------------
    // いいね！処理とポップアップ表示
    //--------------------------------
    public void showPostNiceResult() {

        // The like is addressed by the article's last pick-up date and rank, not by m_StartDate.
        String url = "/machikadobbs/good/2/" + m_Article.m_LastPickUpDate + "/" + m_Article.m_Rank + "/";

        m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {

            @Override
            public boolean onResult(int result, JSONObject data) throws JSONException {
                if (result == 0) {
                    // Stored in a final local so the posted Runnable can show the updated count.
                    final long num_good = data.getLong("goodCount");

                    // いいね！ 結果ダイアログ表示
                    new RoxanneDialog.Builder(BoardRankingMediumActivity.this)
                    .setEmotion(RoxanneDialog.Emotion.GUIDE)
                    .setMessage(String.format(getString(R.string.boardranking015), m_Article.m_Name))
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After OK, the list is marked for reload, and the like count and
                            // button update are posted through a Handler to run after the click
                            // callback returns.
                            BoardRankingActivity.RELOAD_NEEDED=true;
                            new Handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    TextView view = ((TextView)findViewById(R.id.TextViewNumLike));
                                    view.setText(String.format(getString(R.string.boardranking006), Util.convertToNumberFormat(num_good)));
                                    Button button = (Button)findViewById(R.id.ButtonLike);
                                    button.setEnabled(false);
                                }
                            });
                        }
                    }).show();
                }
                else if (result == 23001) {

                    // エラー時のリスナー登録
                    ErrorDialog.setListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            returnToTop10();
                            return;
                        }
                    });
                }
                else if (result == 23005) {

                    // エラー時のリスナー登録
                    ErrorDialog.setText(String.format(getString(R.string.code23005), m_Article.m_Name));
                    // For result 23005, the error text names the article, and dismissing it
                    // refetches the current page so the screen shows the server's state.
                    ErrorDialog.setListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getArticleDetailData(m_CurrentPage);
                            return;
                        }
                    });
                }
                else if (result == 23006) {

                    // エラー時のリスナー登録
                    ErrorDialog.setListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // For result 23006, the blank view is shown using the existing
                            // m_CurrentPage; unlike the fetch path, RELOAD_NEEDED is not set here.
                            createBlankView();
                            return;
                        }
                    });
                }
                else if (result == ActivityBasea.z)
                {
                    // エラー時のリスナー登録
                    ErrorDialog.setListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // For the ActivityBasea.z result, dismissing the error returns to the
                            // top-10 list.
                            returnToTop10();
                            return;
                        }
                    });

                }
                return true;
            }
        });
        return;
    }

    //--------------------------------
    // チケットを贈る
    //--------------------------------
    public void onClickReward(View v) {

        if (setClicked(true) == false){

            // Passes the article identifiers and ticket flag on to the reward screen; a
            // RESULT_RELOAD result from it triggers a refetch.
            Intent intent = new Intent(this, BoardRankingSendRewardActivity.class);
            intent.putExtra("LastPickUpDate", m_Article.m_LastPickUpDate);
            intent.putExtra("Rank", m_Article.m_Rank);
            intent.putExtra("Name", m_Article.m_Name);
            intent.putExtra("CanObtainTicket", m_Article.m_CanObtainTicket);
            startActivityForResult(intent, 0);
        }
    }

    //--------------------------------
    // 画像読み込み時のコールバック
    //--------------------------------
    @Override
    public void onLoadFinished(UrlImageView view, Bitmap bitmap) {

        // Scales the height to the view width while keeping the bitmap's aspect ratio; for
        // example, an 800×600 bitmap in a 400-pixel-wide view gives a height of 400*600/800 = 300.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int maxwidth = view.getWidth();

        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.height = maxwidth * h / w;

        // Both image views receive the same LayoutParams object, so the converted and original
        // images share one size, whichever of them finished loading.
        UrlImageView imageview = (UrlImageView)findViewById(R.id.UrlImagePhoto);
        imageview.setLayoutParams(p);

        imageview = (UrlImageView)findViewById(R.id.UrlImagePhotoOriginal);
        imageview.setLayoutParams(p);

        return;
    }
}
