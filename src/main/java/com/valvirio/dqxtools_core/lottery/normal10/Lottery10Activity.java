/*
 * Runs a ten-draw lottery screen. The user picks a ticket storage, a continent and a storage to
 * receive prizes, and the decide button is enabled only when all three are set and enough tickets
 * are held. Pressing it re-checks the server status and confirms the gem cost, then doLottery
 * fetches the results. setupLotteryAnimation plays them as a video followed by a GL ball sequence,
 * plus an optional special-ticket sequence, and onGotoPrizeSelect then shows the rank dialog.
 * Chosen prizes are posted by sendPrizeConfirmed, then happy share is offered, then sendGiftItems
 * runs, and the result activity's return resets the screen through finalizeGetPrize. Fields such
 * as m_LotteryResultList, m_LotteryTotalCount, m_ReceiptStorageData and m_SkippableSection carry
 * state between these asynchronous steps.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.debug.DebugLottery10Dialog;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.HelpDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion;
import com.valvirio.dqxtools_core.lottery.GLLotteryRenderer;
import com.valvirio.dqxtools_core.lottery.Lottery;
import com.valvirio.dqxtools_core.lottery.Lottery.LotteryResult;
import com.valvirio.dqxtools_core.lottery.Lottery.RankData;
import com.valvirio.dqxtools_core.lottery.SceneData;
import com.valvirio.dqxtools_core.lottery.normal.LotteryMainlandSelectActivity;
import com.valvirio.dqxtools_core.lottery.normal.LotterySendFriendActivity;
import com.valvirio.dqxtools_core.lottery.normal.LotteryStorageActivity;
import com.valvirio.dqxtools_core.lottery.normal.lottery_gara;
import com.valvirio.dqxtools_core.lottery.normal.lottery_sp_ticket_get;
import com.valvirio.dqxtools_core.shop.CautionDialog;

import java.util.ArrayList;
import java.util.List;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.ReceiptStorageView;

import main.ApiRequest;
import main.Data;
import main.Data.ContinentData;
import main.Data.LotteryStorageData;
import main.Data.StorageData;
import main.Def;
import main.Def.HelpType;
import main.Def.SaveContinentType;
import main.Def.SaveStorageType;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 連続引換
 */
public class Lottery10Activity extends ActivityBase {

	static {
		ActivityBasea.a();
	}

	// 必要引換券数
	public static final int AVAILABLE_TICKET_COUNT = 10;
	// 必要スペシャル引換券数
	public static final int AVAILABLE_SUB_TICKET_COUNT = 5;

	// リクエストコード
	private static final int REQUEST_CODE_TICKET = 1;
	/**
	 * Request codes tell onActivityResult which started activity returned.
	 * ReceiptStorageView.REQUEST_CODE_STORAGE is matched in the same switch, so any new code here
	 * must differ from it and from the others.
	 */
	private static final int REQUEST_CODE_CONTINENT = 2;
	/**
	 * No case handles this code in onActivityResult, so a return from the confirm screen only
	 * triggers the common decide-button refresh, and only when the result is OK.
	 */
	private static final int REQUEST_CODE_CHECK_PRIZE = 5;
	private static final int REQUEST_CODE_GET_PRIZE_RESULT = 4;
	private static final int REQUEST_CODE_HAPPYSHRE = 6;
	private static final int REQUEST_CODE_CONCIERGE = 7;
	private static final int REQUEST_CODE_PRIZE_LIST = 8;
	private static final int REQUEST_CODE_DEFAULT_SETTING = 9;

	// 引換券とコンテンツ種別
	private int m_TicketCount = 0;
	/**
	 * Sub tickets count toward the ten-ticket requirement at five per ticket, as computed in
	 * isHaveNeedLotteryTicket.
	 */
	private int m_SubTicketCount = 0;
	/**
	 * Null means no usable ticket storage. The decide button stays disabled, and
	 * sendPrizeConfirmed skips its request.
	 */
	private Data.LotteryStorageData m_TicketStorageData = null;
	/**
	 * Receiving storage captured when a lottery result arrives. sendGiftItems and the result
	 * activity read this snapshot rather than the live view, and it is the only field kept across
	 * instance-state saving.
	 */
	private Data.StorageData m_ReceiptStorageData = null;
	/**
	 * Null when no continent is chosen or the saved one fails isVaild. setContinent is the only
	 * writer besides field initialisation.
	 */
	private Data.ContinentData m_ContinentData = null;
	/**
	 * Per-rank prize table filled from the item-list response in setContinent and rendered by
	 * updatePrizeList. It is cleared each time the continent changes.
	 */
	private Lottery.LandPrizeData m_LandPrizeData = new Lottery.LandPrizeData();
	// スキップ可能な部分か
	private boolean m_SkippableSection = false;
	// ボタンが押下可能か
	private boolean m_ButtonEnabled = true;
	// スキップ効果音
	private MediaPlayer m_SkipSoundPlayer = null;
	/**
	 * Created with the activity, so runnables posted from renderer and media callbacks run on the
	 * activity's thread, where views may be touched.
	 */
	private Handler m_Handler = new Handler();
	// リプレイか
	private boolean m_IsReplay = false;
	// 連続抽選のID
	private long m_LotteryTotalCount = 0;
	// 景品リスト
	private ArrayList<Lottery.LotteryResult> m_LotteryResultList = new ArrayList<Lottery.LotteryResult>();
	// スペシャル抽選券が取れるか
	private boolean m_CanGetSPFukubiki = false;
	// スペシャル抽選券のストレージ名
	private String m_SpTicketStorageName = "";
	// スペシャル抽選券の数
	private int m_SpTicketCount = 0;
	// しあわせシェアしているか
	private boolean m_IsHappyShared = false;
	// しあわせシェアリスト
	private ArrayList<Lottery.HappyShareMember> m_HappyShareList = new ArrayList<Lottery.HappyShareMember>();

	// デバッグ用
	public int m_DebugRank = 0;
	/**
	 * When non-zero in DEV_MODE, doLottery sends the draw to the debug path instead of the normal
	 * one.
	 */
	public int m_DebugRichplay = 0;

	/**
	 * 作成
	 * 
	 * @param savedInstanceState
	 *            インスタンス保存状態
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// If RebootCheck reports true, the whole setup below is skipped, so no saved storages or
		// continent are restored and no status request is sent.
		if (RebootCheck()) {
			return;
		}

		//
		// 戻るボタン有効化
		setBackEnabled(true);
		// コンテンツ設定
		setContentView(R.layout.activity_lottery10);
		// 宝石情報更新
		Util.updateGemInfo(this, null);

		// 保存しておいたデーダを復元
		setTicketStorageName(Sys.loadStorageDataPrv(SaveStorageType.CONSUME_LOTTERY_TICKET));
		// Saved choices are restored in this order. setContinent also starts the asynchronous
		// prize-list request for the restored continent.
		setGiftStorage(Sys.loadStorageDataPrv(SaveStorageType.RECEIVE_LOTTERY_PRIZE));
		setContinent(Sys.loadContinentDataPrv(SaveContinentType.LOTTERY));

		// 最初のみの処理
		if (!HelpDialog.isAlreadyDisp(HelpType.LOTTERY10_FIRST)) {
			// ヘルプ表示後に「使う」ボタン有効化＆ステータス更新
			new HelpDialog(this, HelpType.LOTTERY10_FIRST, new HelpDialog.OnAfterDisListener() {
				// On first use, the decide-button update and the first status fetch wait until the
				// help dialog reports its result. Afterwards they run immediately.
				@Override
				public void onResult(int result, int storageType) {
					// 「使う」ボタンの有効化、表示切替
					updateDecideButton();
					// ステータス更新
					updateStatus(true);
				}
			}).show();
		} else {
			// 「使う」ボタン有効化＆ステータス更新
			updateDecideButton();
			// ステータス更新
			updateStatus(true);
		}
	}

	/**
	 * 一時停止
	 */
	@Override
	protected void onPause() {

		// If the app pauses mid-animation, the animation views are removed. m_SkippableSection
		// stays set, so onResume goes straight to the result dialog instead of resuming playback.
		if (m_SkippableSection) {
			clearLotteryContent();
		}

		super.onPause();
	}

	/**
	 * 再開
	 */
	@Override
	protected void onResume() {

		super.onResume();

		// Passing false here means no skip sound plays when the animation is cut short by a pause.
		if (m_SkippableSection) {
			onGotoPrizeSelect(false);
		}
	}

	/**
	 * 破棄
	 */
	@Override
	protected void onDestroy() {

		// Releases any skip sound still held so the player does not outlive the activity.
		stopSkipSound();

		super.onDestroy();
	}

	/**
	 * 抽選表示のコンテンツをクリアしてLotteryViewを隠す
	 */
	private void clearLotteryContent() {

		((LinearLayout) findViewById(R.id.ContentsView)).removeAllViews();
		((FrameLayout) findViewById(R.id.LotteryView)).setVisibility(View.GONE);
	}

	/**
	 * 現在のストレージ情報を保存
	 * 
	 * @param outState
	 *            保存状態
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Only the receiving storage is saved here. Ticket storage and continent are reloaded from
		// stored preferences in onCreate.
		outState.putSerializable("ReceiptStorageData", m_ReceiptStorageData);
	}

	/**
	 * 現在のストレージ情報を復元
	 * 
	 * @param savedInstanceState
	 *            保存状態
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Read back before the super call, so the snapshot is available again before base-class
		// restoration runs.
		m_ReceiptStorageData = (Data.StorageData) savedInstanceState.getSerializable("ReceiptStorageData");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 取得結果の後処理
	 * 
	 * @param requestCode
	 *            処理毎のリクエストコード
	 * @param resultCode
	 *            結果コード
	 * @param data
	 *            結果データ
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		//
		// 必要データの更新
		//
		super.onActivityResult(requestCode, resultCode, data);

		// Handling is split. This block updates selections only on RESULT_OK, while the second
		// switch below acts on certain codes whatever the result.
		if (resultCode == RESULT_OK) {

			Bundle extra = null;
			// extra stays null when no Intent comes back. The cases below read it without a check,
			// so those activities must return their data on OK.
			if (data != null) {
				extra = data.getExtras();
			}

			switch (requestCode) {
				case REQUEST_CODE_TICKET:
					// 引換券ストレージ
					LotteryStorageData ticketStorageData = (LotteryStorageData) extra.getSerializable("storage");
					setTicketStorage(ticketStorageData);
					// Persisted so the next onCreate restores the same ticket storage.
					Sys.saveStorageDataPrv(ticketStorageData, SaveStorageType.CONSUME_LOTTERY_TICKET);
					break;
				case REQUEST_CODE_CONTINENT:
					// 大陸
					ContinentData continentData = (ContinentData) extra.getSerializable("mainland");
					setContinent(continentData);
					break;
				case Lottery10Activity.REQUEST_CODE_HAPPYSHRE:
					// Only an OK return from the happy-share screen continues to sending gift
					// items. Any other result stops the flow here.
					sendGiftItems();
					break;
				case Lottery10Activity.REQUEST_CODE_PRIZE_LIST:
					// Replaces the results with the user's selections from the prize list screen,
					// then posts them.
					m_LotteryResultList = (ArrayList<LotteryResult>) extra.getSerializable("lotteryResultList");
					sendPrizeConfirmed();
					break;
				case ReceiptStorageView.REQUEST_CODE_STORAGE:
					// 景品受取先ストレージ
					setGiftStorage((Data.StorageData) extra.getSerializable("storage"));
					break;
				default:
					break;
			}
			// 「使う」ボタン有効化
			updateDecideButton();
		}

		//
		// その他
		switch (requestCode) {
			// Both the result screen and the concierge screen end the round. OK resets the screen
			// for another draw, while any other result closes this activity.
			case Lottery10Activity.REQUEST_CODE_GET_PRIZE_RESULT:
			case Lottery10Activity.REQUEST_CODE_CONCIERGE:
				// 取得結果
				// 閉じる
				if (resultCode == RESULT_OK) {
					finalizeGetPrize();
				} else {
					finish();
				}
				break;
			case Lottery10Activity.REQUEST_CODE_DEFAULT_SETTING:
				// Re-renders the prize table after the default-setting screen returns, whatever
				// its result code, so changed defaults show at once.
				updatePrizeList(m_ContinentData);
				break;
			default:
				break;
		}
	}

	/**
	 * 連続抽選アニメーションの開始
	 * 
	 * @param frameLayout
	 *            操作イベントを受け付けるビュー
	 * @param glView
	 *            抽選アニメーション用のＧＬビュー
	 * @param videoView
	 *            ガラポンアニメーション用のビデオビュー
	 * @param size
	 *            表示サイズ
	 */
	private void startGaraponAnimation(FrameLayout frameLayout, final GLSurfaceView glView, final VideoView videoView,
			int size, boolean isFukubiki) {

		// Removing the touch listener stops the slide gesture from starting the video a second
		// time.
		frameLayout.setOnTouchListener(null);
		// 次のシーンを用意
		m_GLLotteryRenderer.nextScene();
		// ガラポンアニメーションスタート
		m_GLLotteryRenderer.pause();
		glView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		// The extra image shows only for replays, because isFukubiki carries the original replay
		// flag.
		findViewById(R.id.imageView1).setVisibility(isFukubiki ? View.VISIBLE : View.GONE);
		// Reset so exactly one of the completion or error callbacks can go on to the ball drop.
		m_VideoCompletion = false;
		videoView.start();
		if (videoView.getLayoutParams() != null) {
			// The video was added with height 1 during setup. It is enlarged to the square GL size
			// only once playback starts.
			videoView.getLayoutParams().width = size;
			videoView.getLayoutParams().height = size;
		}
		findViewById(R.id.MessageView).setVisibility(View.INVISIBLE);
	}

	/**
	 * Set when the video is prepared. The touch handler ignores gestures until then.
	 */
	private boolean m_VideoPrepared = false;
	/**
	 * Guards startBallDropAnimation, which both the completion and the error listener call.
	 */
	private boolean m_VideoCompletion = false;

	/**
	 * 玉落下アニメーションの開始
	 * 
	 * @param contents
	 *            メインコンテンツ
	 * @param glView
	 *            抽選アニメーション用のＧＬビュー
	 * @param videoView
	 *            ガラポンアニメーション用のビデオビュー
	 * @param mp
	 *            メディア再生
	 */
	private void startBallDropAnimation(final LinearLayout contents, final GLSurfaceView glView,
			final VideoView videoView, final MediaPlayer mp) {

		// A second call, for example an error after completion, returns here and does not release
		// the player twice.
		if (m_VideoCompletion) {
			return;
		}
		m_VideoCompletion = true;

		// Posted so the view removal and player release happen after the media callback has
		// returned. The GL view is then shown and the renderer resumes from the scene prepared by
		// nextScene.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				contents.removeView(videoView);
				if (mp != null) {
					mp.release();
				}
				glView.setVisibility(View.VISIBLE);
				m_GLLotteryRenderer.play();
			}
		});
	}

	/**
	 * Y position at ACTION_DOWN. Each ACTION_MOVE measures the downward drag from it.
	 */
	private float m_SlideBeginY = 0.0f;

	/**
	 * 各種セットアップ
	 * 
	 * @param replay
	 *            リプレイか
	 * @param skip
	 *            スキップか
	 * @param canGetSPFukubiki
	 *            スペシャル抽選が取れるか
	 * @param spTicketCount
	 *            スペシャル抽選券の数
	 * @param isHappyShared
	 *            しあわせシェアしているか
	 */
	private void setupLotteryAnimation(boolean replay, boolean skip, final boolean canGetSPFukubiki,
			final int spTicketCount, final boolean isHappyShared) {

		// 戻る押せなく
		setBackButtonEnabled(false);

		// Captures the caller's replay flag before the skip handling below may force replay to
		// true, so the image in startGaraponAnimation follows the original request.
		final boolean isFukubiki = replay;
		m_CanGetSPFukubiki = canGetSPFukubiki;
		m_SpTicketCount = spTicketCount;
		m_IsHappyShared = isHappyShared;

		// スキップサウンドはここで停止
		stopSkipSound();

		// Skip goes straight to the results only when no result has rank 4 or better. Otherwise
		// the skip request becomes an immediate video start, with no guide gesture. For example,
		// ranks 5 through 10 skip, while a single rank 3 forces the video.
		if (skip) {
			// スキップならReplayフラグも設定してOK
			if (!isHaveNoSkipRank()) {
				onGotoPrizeSelect(skip);
				return;
			}
			skip = false;
			replay = true;
		}

		// Marks the animation as interruptible. onPause and onResume use it to replace playback
		// with the result dialog.
		m_SkippableSection = true;

		// アニメーション用にLotteryViewを設定
		final FrameLayout lotteryView = (FrameLayout) findViewById(R.id.LotteryView);
		// The overlay gets a half-transparent black background and swallows every touch, so
		// controls beneath cannot be reached during the animation.
		lotteryView.setBackgroundColor(0x80000000);
		lotteryView.setVisibility(View.VISIBLE);
		lotteryView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// タッチ受付用のView作成
		final FrameLayout touchView = (FrameLayout) findViewById(R.id.TouchView);
		// 抽選用ＧＬビュー作成
		final GLSurfaceView glView = new GLSurfaceView(this);
		// (スペシャル)抽選用ＧＬビュー作成
		final GLSurfaceView glView2 = new GLSurfaceView(this);
		// ガラポンアニメーションビデオ作成
		final VideoView video = new VideoView(this);

		// Builds a square side length from the smaller screen edge, capped at 512, minus 40 for
		// the two margins. Example: a 1080 x 1920 display gives min 1080, capped to 512, minus 40,
		// so 472 px.
		int x = 20;
		int y = 20;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int max_disp_size = 512;
		int disp_size = Math.min(display.getWidth(), display.getHeight());
		disp_size = Math.min(disp_size, max_disp_size);
		disp_size = disp_size - x - y;

		final int glWidth = disp_size;
		final int glHeight = disp_size;

		final LinearLayout contents = (LinearLayout) findViewById(R.id.ContentsView);
		// Marks the video as ready for the slide gesture. It also silences the video when the
		// ringer is not in normal mode.
		video.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// サイレントモード時にガラポンアニメ音を消すため
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
					mp.setVolume(0.0f, 0.0f);
				}
				m_VideoPrepared = true;
			}
		});
		video.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				startBallDropAnimation(contents, glView, video, mp);
			}
		});
		// Playback errors are treated like completion, so the ball drop still runs. Returning true
		// marks the error handled, so VideoView shows no error dialog of its own.
		video.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.setOnErrorListener(null);
				startBallDropAnimation(contents, glView, video, mp);
				return true;
			}
		});
		// URI addressing the raw video resource inside this app's package.
		String pkg = "android.resource://" + this.getPackageName() + "/" + R.raw.normal10_gara;
		video.setVideoURI(Uri.parse(pkg));

		// Added with height 1 so the video can prepare while staying effectively invisible until
		// startGaraponAnimation resizes it.
		contents.addView(video);
		if (video.getLayoutParams() != null)
			video.getLayoutParams().height = 1;

		// GLレンダラー設定
		final ArrayList<SceneData> sceneList = new ArrayList<SceneData>();

		// The first scene loops until nextScene is called when the video starts.
		List<Integer> rankList = getPrizeRankList(0);
		SceneData guide = new lottery10_guide(this);
		guide.m_Loop = true;
		sceneList.add(guide);

		// When any result has a fake first rank, three scenes play: a drop showing the fake ranks,
		// a change scene, then a second drop pairing real and fake ranks. Otherwise a single drop
		// shows the real ranks.
		if (isHaveFakeResult()) {
			List<Integer> fakeRankList = getPrizeRankList(1);

			SceneData drop1 = new lottery10_drop(this);
			setBallTexture(drop1, fakeRankList, null);
			sceneList.add(drop1);
			SceneData change = new lottery10_change(this);
			setBallTexture(change, fakeRankList, null);
			sceneList.add(change);
			SceneData drop2 = new lottery10_drop2(this);
			setBallTexture(drop2, rankList, fakeRankList);
			sceneList.add(drop2);
		} else {
			SceneData drop = new lottery10_drop(this);
			setBallTexture(drop, rankList, null);
			sceneList.add(drop);
		}

		// サウンド読み込み
		for (SceneData scene : sceneList) {
			// Preloads each scene's sounds into that scene's SoundPool, keeping the returned ids
			// on each timing entry.
			for (SceneData.SoundTiming sound : scene.m_SoundTimings) {
				if (sound.resId != -1) {
					sound.id = scene.m_SoundPool.load(this, sound.resId, 0);
				} else {
					try {
						sound.player = MediaPlayer.create(this, sound.resId);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Here skip is always false, because a true skip either returned early or was reset above.
		// The onGotoPrizeSelect calls that use this value never play the skip sound.
		final boolean isProductionSkip = skip;

		// 抽選レンダラー
		m_GLLotteryRenderer = new GLLotteryRenderer(this, sceneList);
		// When the main sequence ends, the next tap releases every scene's players and sound
		// pools. It then continues to the special sequence if special tickets were won, or to the
		// result dialog.
		m_GLLotteryRenderer.setOnSequenceFinishedListener(new GLLotteryRenderer.OnSequenceFinishedListener() {
			@Override
			public void onSequenceFinished() {
				touchView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// サウンド停止
						for (SceneData scene : sceneList) {
							for (SceneData.SoundTiming sound : scene.m_SoundTimings) {
								if (sound.player != null) {
									sound.player.stop();
									sound.player.reset();
									sound.player.release();
									sound.player = null;
								}
							}

							if (scene.m_SoundPool != null) {
								scene.m_SoundPool.release();
								scene.m_SoundPool = null;
							}
						}

						// スキップ可能区間の解除
						touchView.setOnClickListener(null);

						m_Handler.post(new Runnable() {
							@Override
							public void run() {
								if (canGetSPFukubiki && spTicketCount > 0) {
									startSpLotteryAnimation(glView, glView2, glWidth);
								} else {
									onGotoPrizeSelect(isProductionSkip);
								}
							}
						});
					}
				});

				// Shows all ten rank names. getPrizeRankList must return at least ten entries, or
				// the indexes up to 9 fail.
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						List<Integer> rankList = getPrizeRankList(0);

						findViewById(R.id.MessageView).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.TextViewLotteryMessage)).setText(
								getString(R.string.lottery205, Lottery.getRankName(rankList.get(0)),
										Lottery.getRankName(rankList.get(1)), Lottery.getRankName(rankList.get(2)),
										Lottery.getRankName(rankList.get(3)), Lottery.getRankName(rankList.get(4)),
										Lottery.getRankName(rankList.get(5)), Lottery.getRankName(rankList.get(6)),
										Lottery.getRankName(rankList.get(7)), Lottery.getRankName(rankList.get(8)),
										Lottery.getRankName(rankList.get(9))));
					}
				});
			}
		});
		glView.setRenderer(m_GLLotteryRenderer);

		// The special renderer is built only under the same condition that later switches to it at
		// the end of the main sequence.
		if (canGetSPFukubiki && spTicketCount > 0) {
			// スペシャル抽選レンダラーを作成
			final ArrayList<SceneData> spSceneList = new ArrayList<SceneData>();
			spSceneList.add(new lottery_gara(this));
			spSceneList.add(new lottery_sp_ticket_get(this));

			for (SceneData scene : spSceneList) {
				for (SceneData.SoundTiming sound : scene.m_SoundTimings) {
					// Special scenes load every sound into their pool with no -1 check.
					sound.id = scene.m_SoundPool.load(this, sound.resId, 0);
				}
			}

			m_GLLotteryRenderer2 = new GLLotteryRenderer(this, spSceneList);
			m_GLLotteryRenderer2.setOnSequenceFinishedListener(new GLLotteryRenderer.OnSequenceFinishedListener() {
				@Override
				public void onSequenceFinished() {
					// Same tap-to-continue pattern as the main sequence. After releasing the
					// special scenes' sounds it always goes to the result dialog.
					touchView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// サウンド停止
							for (SceneData scene : spSceneList) {
								for (SceneData.SoundTiming sound : scene.m_SoundTimings) {
									if (sound.player != null) {
										sound.player.stop();
										sound.player.reset();
										sound.player.release();
										sound.player = null;
									}
								}

								if (scene.m_SoundPool != null) {
									scene.m_SoundPool.release();
									scene.m_SoundPool = null;
								}
							}

							// スキップ可能区間の解除
							touchView.setOnClickListener(null);

							m_Handler.post(new Runnable() {
								@Override
								public void run() {
									onGotoPrizeSelect(isProductionSkip);
								}
							});
						}
					});

					m_Handler.post(new Runnable() {
						@Override
						public void run() {
							// Shows how many special tickets were won.
							findViewById(R.id.MessageView).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.TextViewLotteryMessage)).setText(getString(
									R.string.lottery126, spTicketCount));
						}
					});
				}
			});
			glView2.setRenderer(m_GLLotteryRenderer2);
		}

		// タッチ受付用のViewにタッチイベントを付加
		touchView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!m_VideoPrepared) {
					return false;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_SlideBeginY = event.getY();
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float moveY = event.getY() - m_SlideBeginY;
					float height = glView.getHeight() * 0.35f;
					if (moveY > height) {
						// ガラポンアニメーションスタート
						startGaraponAnimation(touchView, glView, video, glWidth, isFukubiki);
						// startGaraponAnimation has already removed this listener, so this gesture
						// ends here.
						return false;
					}
				}

				// Consuming the event keeps ACTION_MOVE events arriving after ACTION_DOWN.
				return true;
			}
		});

		// The GL view is centered at the computed square size.
		LayoutParams params = new LayoutParams(glWidth, glHeight);
		params.gravity = Gravity.CENTER;
		((LinearLayout) findViewById(R.id.ContentsView)).addView(glView, params);

		findViewById(R.id.MessageView).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TextViewLotteryMessage)).setText(getString(R.string.lottery204));
		findViewById(R.id.imageView1).setVisibility(View.GONE);

		// Replays, and skips forced into replay, start the video immediately. Otherwise the guide
		// loop plays and waits for the slide gesture.
		if (replay) {
			// ガラポンアニメーションスタート
			startGaraponAnimation(touchView, glView, video, glWidth, isFukubiki);
		} else {
			// Glアニメーションスタート
			m_GLLotteryRenderer.play();
		}
	}

	/**
	 * デフォルトで設定されている景品を選択状態にする
	 */
	private void setDefaultSelectablePrize() {
		// Resets each result to -1, meaning nothing is selected. A result with two or more prizes
		// takes the continent's default prize for its rank, and if several prizes share that id,
		// the last one wins. A single prize is chosen automatically, and an empty list stays at
		// -1.
		for (LotteryResult lotteryResult : m_LotteryResultList) {
			lotteryResult.m_SelectedPrizeIndex = -1;
			if (lotteryResult.m_PrizeList.size() >= 2) {
				String webItemId = Lottery.getDefaultPrize(m_ContinentData, lotteryResult.m_PrizeRank);
				if (webItemId != null) {
					for (Lottery.PrizeData prize : lotteryResult.m_PrizeList) {
						if (webItemId.equals(prize.m_WebItemId)) {
							lotteryResult.m_SelectedPrizeIndex = prize.m_Index;
						}
					}
				}
			} else if (lotteryResult.m_PrizeList.size() > 0) {
				// 1つしかない既定の景品を選択しておく
				lotteryResult.m_SelectedPrizeIndex = lotteryResult.m_PrizeList.get(0).m_Index;
			}
		}
	}

	/**
	 * Renderer for the main guide and drop sequence. It is replaced on every setup.
	 */
	private GLLotteryRenderer m_GLLotteryRenderer = null;
	/**
	 * Renderer for the special-ticket sequence. It is only created when special tickets were won.
	 */
	private GLLotteryRenderer m_GLLotteryRenderer2 = null;

	/**
	 * 抽選玉のテクスチャ設定
	 */
	private void setBallTexture(SceneData scene, List<Integer> rankList, List<Integer> fakeRankList) {

		// Ten ball slots. Each slot lists its common texture, shadow, two large-glitter layers and
		// two small-glitter layers, in that index order, which the glitter rules below rely on.
		String[][] ballRes = new String[AVAILABLE_TICKET_COUNT][];
		ballRes[0] = new String[] { "ball_common_0", "ball_shadow_0", "kira_l_0", "kira_l_0_1", "kira_s_0",
				"kira_s_0_1" };
		ballRes[1] = new String[] { "ball_common_1", "ball_shadow_1", "kira_l_1", "kira_l_1_1", "kira_s_1",
				"kira_s_1_1" };
		ballRes[2] = new String[] { "ball_common_2", "ball_shadow_2", "kira_l_2", "kira_l_2_1", "kira_s_2",
				"kira_s_2_1" };
		ballRes[3] = new String[] { "ball_common_3", "ball_shadow_3", "kira_l_3", "kira_l_3_1", "kira_s_3",
				"kira_s_3_1" };
		ballRes[4] = new String[] { "ball_common_4", "ball_shadow_4", "kira_l_4", "kira_l_4_1", "kira_s_4",
				"kira_s_4_1" };
		ballRes[5] = new String[] { "ball_common_5", "ball_shadow_5", "kira_l_5", "kira_l_5_1", "kira_s_5",
				"kira_s_5_1" };
		ballRes[6] = new String[] { "ball_common_6", "ball_shadow_6", "kira_l_6", "kira_l_6_1", "kira_s_6",
				"kira_s_6_1" };
		ballRes[7] = new String[] { "ball_common_7", "ball_shadow_7", "kira_l_7", "kira_l_7_1", "kira_s_7",
				"kira_s_7_1" };
		ballRes[8] = new String[] { "ball_common_8", "ball_shadow_8", "kira_l_8", "kira_l_8_1", "kira_s_8",
				"kira_s_8_1" };
		ballRes[9] = new String[] { "ball_common_9", "ball_shadow_9", "kira_l_9", "kira_l_9_1", "kira_s_9",
				"kira_s_9_1" };

		// Alternate ball layers per slot. They are used only when a fake rank list is given, and
		// hidden otherwise.
		String[][] fakeRes = new String[AVAILABLE_TICKET_COUNT][];
		fakeRes[0] = new String[] { "ball_common_10", "ball_shadow_10" };
		fakeRes[1] = new String[] { "ball_common_11", "ball_shadow_11" };
		fakeRes[2] = new String[] { "ball_common_12", "ball_shadow_12" };
		fakeRes[3] = new String[] { "ball_common_13", "ball_shadow_13" };
		fakeRes[4] = new String[] { "ball_common_14", "ball_shadow_14" };
		fakeRes[5] = new String[] { "ball_common_15", "ball_shadow_15" };
		fakeRes[6] = new String[] { "ball_common_16", "ball_shadow_16" };
		fakeRes[7] = new String[] { "ball_common_17", "ball_shadow_17" };
		fakeRes[8] = new String[] { "ball_common_18", "ball_shadow_18" };
		fakeRes[9] = new String[] { "ball_common_19", "ball_shadow_19" };

		String[][] faceRes = new String[AVAILABLE_TICKET_COUNT][];
		faceRes[0] = new String[] { "ball_common_20", "ball_shadow_20" };
		faceRes[1] = new String[] { "ball_common_21", "ball_shadow_21" };
		faceRes[2] = new String[] { "ball_common_22", "ball_shadow_22" };
		faceRes[3] = new String[] { "ball_common_23", "ball_shadow_23" };
		faceRes[4] = new String[] { "ball_common_24", "ball_shadow_24" };
		faceRes[5] = new String[] { "ball_common_25", "ball_shadow_25" };
		faceRes[6] = new String[] { "ball_common_26", "ball_shadow_26" };
		faceRes[7] = new String[] { "ball_common_27", "ball_shadow_27" };
		faceRes[8] = new String[] { "ball_common_28", "ball_shadow_28" };
		faceRes[9] = new String[] { "ball_common_29", "ball_shadow_29" };

		// Works one slot per result. The arrays hold ten slots, so more than ten results would
		// overrun them.
		for (int i = 0; i < rankList.size(); i++) {
			boolean isKira = true;

			// Scenes without fakes hide every alternate layer, so only the normal glitter ball
			// shows.
			if (fakeRankList == null) {
				for (String[] res : fakeRes) {
					for (String r : res) {
						scene.addHideLayer(r);
					}
				}

				for (String[] res : faceRes) {
					for (String r : res) {
						scene.addHideLayer(r);
					}
				}
			} else {
				// Where the real and fake rank differ, the face layer carries the fake rank
				// texture and the fake layers are hidden. Where they match, the fake layer carries
				// it and the glitter ball is hidden entirely.
				int fakeResource = getBallResource(fakeRankList.get(i));
				if (rankList.get(i) != fakeRankList.get(i)) {
					for (String r : fakeRes[i]) {
						scene.addHideLayer(r);
					}
					scene.addReplaceTexture(faceRes[i][0], fakeResource);
				} else {
					// きらきらを消した玉に置き換える
					isKira = false;
					for (String r : faceRes[i]) {
						scene.addHideLayer(r);
					}
					scene.addReplaceTexture(fakeRes[i][0], fakeResource);
				}
			}

			if (isKira) {
				int resource = getBallResource(rankList.get(i));
				scene.addReplaceTexture(ballRes[i][0], resource);

				// Glitter follows rank minus one. Up to 3 keeps only large glitter, 4 to 6 keeps
				// only small, and anything higher has none. Example: rank 1 gives 0, large only;
				// rank 6 gives 5, small only; rank 8 gives 7, none.
				int rank = rankList.get(i) - 1;
				if (rank <= 3) {
					// きらきらS消す
					scene.addHideLayer(ballRes[i][4]);
					scene.addHideLayer(ballRes[i][5]);
				} else if (rank <= 6) {
					// きらきらL消す
					scene.addHideLayer(ballRes[i][2]);
					scene.addHideLayer(ballRes[i][3]);
				} else {
					// きらきらを全部消す
					scene.addHideLayer(ballRes[i][2]);
					scene.addHideLayer(ballRes[i][3]);
					scene.addHideLayer(ballRes[i][4]);
					scene.addHideLayer(ballRes[i][5]);
				}
			} else {
				for (String r : ballRes[i]) {
					scene.addHideLayer(r);
				}
			}
		}
	}

	/**
	 * 抽選の内容をスキップ(すべての結果表示)
	 * 
	 * @param skip
	 *            スキップか
	 */
	private void onGotoPrizeSelect(boolean skip) {

		// スキップ可能区間の解除
		clearLotteryContent();
		// 戻ボタン復元
		setBackButtonEnabled(true);
		// Clearing the flag stops later pauses and resumes from re-entering this method.
		m_SkippableSection = false;
		setClicked(true);

		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The skip sound plays only with the normal ringer mode. The player is kept in
		// m_SkipSoundPlayer so stopSkipSound can stop and release it later.
		if (skip && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			m_SkipSoundPlayer = MediaPlayer.create(Lottery10Activity.this, R.raw.se_15_9);
			m_SkipSoundPlayer.start();
		}

		// 景品確認ダイアログ表示
		new Lottery10RankDialog(this, m_LotteryResultList, m_CanGetSPFukubiki ? m_SpTicketCount : 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If any result offers a choice, the user picks on the list screen first.
						// Otherwise the defaults set by setDefaultSelectablePrize are posted
						// directly.
						if (isSelectablePrize()) {
							startPrizeListActivity();
						} else {
							sendPrizeConfirmed();
						}
					}
				}).show();
	}

	/**
	 * スペシャル抽選アニメーション開始
	 * 
	 * @param glView
	 *            抽選アニメーション用のＧＬビュー
	 * @param glView2
	 *            スペシャル抽選アニメーション用のＧＬビュー
	 * @param size
	 *            表示サイズ
	 */
	private void startSpLotteryAnimation(GLSurfaceView glView, GLSurfaceView glView2, int size) {

		// Swaps the main GL view for the special one in the same container, at the same centered
		// size.
		LinearLayout contents = (LinearLayout) findViewById(R.id.ContentsView);
		contents.removeView(glView);
		LayoutParams params = new LayoutParams(size, size);
		params.gravity = Gravity.CENTER;
		contents.addView(glView2, params);

		m_GLLotteryRenderer2.nextScene();
		m_GLLotteryRenderer2.play();

		((TextView) findViewById(R.id.TextViewLotteryMessage)).setText(R.string.lottery133);
	}

	/**
	 * スキップサウンドを停止して破棄
	 */
	private void stopSkipSound() {

		// Can be called repeatedly. Nulling the field makes later calls do nothing.
		if (m_SkipSoundPlayer != null) {
			m_SkipSoundPlayer.stop();
			m_SkipSoundPlayer.reset();
			m_SkipSoundPlayer.release();
			m_SkipSoundPlayer = null;
		}
	}

	/**
	 * デバグ設定呼び出し
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		// In DEV_MODE a long press of back opens the debug dialog instead of the default handling.
		// Its dismissal recomputes the decide button so debug changes take effect.
		if (Def.DEV_MODE) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					Dialog dialog = new DebugLottery10Dialog(this);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// デバグ設定の変更を考慮しボタン表示を設定し直す
							updateDecideButton();
						}
					});
					dialog.show();
					m_IsExit = false;
					setClicked(false);
					return false;
				default:
					break;
			}
		}

		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * リスト更新
	 * 
	 * @param data
	 *            対象となった大陸データ
	 */
	@SuppressLint("InflateParams")
	private void updatePrizeList(ContinentData data) {

		TableLayout table = (TableLayout) findViewById(R.id.TableLayoutGiftList);
		// Rebuilds the table from m_LandPrizeData. The data parameter only decides between the
		// continent layout and the empty placeholder row.
		table.removeAllViews();

		if (data != null) {

			// 大陸情報
			View row = getLayoutInflater().inflate(R.layout.table_lottery10_gift_mainland, null);
			((TextView) row.findViewById(R.id.TextViewMainlandName)).setText(data.m_Name);
			row.setBackgroundResource(Util.getStripteBackgroundResource_WhiteTop());

			// 選択可能な景品がない場合は景品設定ボタンを無効化
			if (!m_LandPrizeData.hasSelectablePrize()) {
				row.findViewById(R.id.ButtonSetting).setEnabled(false);
			}

			table.addView(row);

			// 横罫線
			View hr = getLayoutInflater().inflate(R.layout.table_common_hr, null);
			table.addView(hr);

			// ランクごとの景品行
			for (final RankData rankData : m_LandPrizeData.m_RankList) {
				// Each rank row opens the confirm screen for that rank when tapped.
				View layout = Lottery.createPrizeLayout(this, rankData, false, m_ContinentData, true,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								onClickSelectablePrize(rankData);
							}
						});
				table.addView(layout);
			}

			Util.setStripeBackground(table, 2);

		} else {

			View row = getLayoutInflater().inflate(R.layout.table_lottery_gift_mainland, null);
			row.setBackgroundResource(Util.getStripteBackgroundResource_Single());
			table.addView(row);
		}
	}

	/**
	 * 選択可能な景品を押したときに呼ばれます
	 * 
	 * @param rankData
	 *            ランクデータ
	 */
	private void onClickSelectablePrize(RankData rankData) {

		// Proceeds only while controls are enabled and setClicked(true) returns false, the same
		// guard used by the other click handlers.
		if (!m_ButtonEnabled || setClicked(true)) {
			return;
		}

		// A missing default is sent as an empty string, so the extra is never null.
		String webItemId = Lottery.getDefaultPrize(m_ContinentData, rankData.m_Rank);
		if (webItemId == null) {
			webItemId = "";
		}

		Intent intent = new Intent(this, Lottery10GetPrizeActivity.class);
		intent.putExtra("rankData", rankData);
		intent.putExtra("mode", "confirm");
		intent.putExtra("cangetspf", m_CanGetSPFukubiki);
		intent.putExtra("spticketcount", m_SpTicketCount);
		intent.putExtra("defaultWebItemId", webItemId);
		startActivityForResult(intent, REQUEST_CODE_CHECK_PRIZE);
	}

	/**
	 * 詳細設定画面へ移動
	 */
	private void startPrizeListActivity() {

		Intent intent = new Intent(this, Lottery10PrizeListActivity.class);
		intent.putExtra("continentData", m_ContinentData);
		intent.putExtra("lotteryResultList", m_LotteryResultList);
		startActivityForResult(intent, REQUEST_CODE_PRIZE_LIST);
	}

	/**
	 * ストレージ名を設定
	 * 
	 * @param storage
	 *            ストレージデータ
	 */
	protected void setTicketStorageName(Data.StorageData storage) {

		// 未設定か
		boolean isEnable = true;
		// Null or post-office storage counts as unset. The message line is hidden and the
		// placeholder name is shown in its place.
		if (storage == null || storage.isPostOffice()) {
			isEnable = false;
			storage = null;
		}

		// 名前を設定
		String name = (String) getText(R.string.lottery052);
		if (storage != null) {
			name = storage.m_StorageName;
		}

		TextView message = (TextView) findViewById(R.id.TextViewTicketStorageMessage);

		message.setVisibility(isEnable ? View.VISIBLE : View.GONE);
		message.setText(getString(R.string.lottery070, name));
		((TextView) findViewById(R.id.TextViewTicketStorage)).setText(name);
	}

	/**
	 * ストレージ設定
	 * 
	 * @param storage
	 *            ストレージデータ
	 */
	protected void setTicketStorage(Data.LotteryStorageData storage) {

		// A null storage is accepted, and both counts then read as zero.
		setTicketStorageName(storage);

		int ticketCount = 0;
		int subTicketCount = 0;
		// ストレージデータが存在する時だけ
		if (storage != null) {
			ticketCount = storage.m_TicketCount;
			subTicketCount = storage.m_SubTicketCount;
		}

		TextView ticketCountView = (TextView) findViewById(R.id.TextViewTicketCount);
		TextView subTicketCountView = (TextView) findViewById(R.id.TextViewSubTicketCount);

		ticketCountView.setText(Util.convertToNumberFormat(ticketCount));
		subTicketCountView.setText(Util.convertToNumberFormat(subTicketCount));

		// Updated together so isHaveNeedLotteryTicket and later requests see the same storage the
		// labels show.
		m_TicketStorageData = storage;
		m_TicketCount = ticketCount;
		m_SubTicketCount = subTicketCount;

		updateDecideButton();
	}

	/**
	 * 各種ボタンを有効化する
	 */
	private void updateDecideButton() {

		// Four checks must all pass: a continent, a receiving storage, a ticket storage and enough
		// tickets. The button is always made visible, and only enabled when all hold.
		boolean enable = true;

		if (m_ContinentData == null) {
			enable = false;
			Sys.LogDebug("", "updateDecideButton_m_ContinentData");
		}
		if (getReceiptStorage() == null) {
			enable = false;
			Sys.LogDebug("", "updateDecideButton_getReceiptStorage");
		}
		if (m_TicketStorageData == null) {
			enable = false;
			Sys.LogDebug("", "updateDecideButton_m_TicketStorageData");
		}
		if (!isHaveNeedLotteryTicket()) {
			enable = false;
			Sys.LogDebug("", "updateDecideButton_isHaveNeedLotteryTicket");
		}
		Sys.LogDebug("", "updateDecideButton_enabled:" + enable);

		FlowerButtonWithGem decide = (FlowerButtonWithGem) findViewById(R.id.ButtonDecide);
		// Shows the gem cost rate for this lottery type on the button.
		int fukubiki10Rate = GlobalData.inst().getConsumeRate("fukubiki10");
		decide.setConsumeGemText(fukubiki10Rate);
		decide.setEnabled(enable);
		decide.setVisibility(View.VISIBLE);
	}

	/*
	 * 必要引換券保有しているか.
	 */
	private boolean isHaveNeedLotteryTicket() {
		// Integer division counts only full sets of five sub tickets. Example: 7 tickets plus 17
		// sub gives 7 + 3 = 10, enough, while 7 plus 14 gives 7 + 2 = 9, not enough.
		return (m_TicketCount + (m_SubTicketCount / AVAILABLE_SUB_TICKET_COUNT)) >= AVAILABLE_TICKET_COUNT;
	}

	/**
	 * ストレージ設定
	 * 
	 * @param storage
	 *            ストレージデータ
	 */
	protected void setGiftStorage(Data.StorageData storage) {

		// 引数がnullの場合は基本値を設定
		if (storage == null) {
			// With nothing saved, receipt defaults to the post office.
			storage = new Data.StorageData();
			// 設定前は郵便局にしておく
			storage.setPostOffice();
		}

		// 道具の場合は名前とIDを道具用に設定
		if (storage.isDougu()) {
			// Storage of this type always gets the fixed name string and id and index 0, whatever
			// was stored.
			storage.m_StorageName = getString(R.string.storage011);
			storage.m_StorageId = 0;
			storage.m_StorageIndex = 0;
		}

		ReceiptStorageView view = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		view.setStorage(storage);

		// Saved on every call, including the post-office default, so onCreate restores the latest
		// choice.
		Sys.saveStorageDataPrv(storage, SaveStorageType.RECEIVE_LOTTERY_PRIZE);
		updateDecideButton();
	}

	/**
	 * 商品リスト更新
	 * 
	 * @param data
	 *            コンテンツ
	 */
	@SuppressLint("InflateParams")
	protected void setContinent(ContinentData data) {

		// 共通設定
		if (data != null && !data.isVaild()) {
			// Invalid continent data is treated as unset. The null is also what gets saved.
			data = null;
		}
		m_ContinentData = data;
		Sys.saveContinentDataPrv(m_ContinentData, SaveContinentType.LOTTERY);

		// 情報クリア
		m_LandPrizeData.clear();

		// テーブル取得してクリア
		TableLayout table = (TableLayout) findViewById(R.id.TableLayoutGiftList);
		table.removeAllViews();

		// 設定済みか
		boolean isSetting = (data != null && data.isVaild());

		if (isSetting) {

			// デフォルトで大陸行を表示しておく
			final View rowContinent = getLayoutInflater().inflate(R.layout.table_lottery10_gift_mainland, null);
			rowContinent.setBackgroundResource(Util.getStripteBackgroundResource_WhiteTop());
			((TextView) rowContinent.findViewById(R.id.TextViewMainlandName)).setText(data.m_Name);
			// The settings button starts disabled. updatePrizeList later rebuilds the row once the
			// item list arrives.
			rowContinent.findViewById(R.id.ButtonSetting).setEnabled(false);
			table.addView(rowContinent);

			// リスト取得
			String url = "/fukubiki/itemlist/" + data.m_Index + "/";
			// Asynchronous item-list request. Status 0 stores the data and rebuilds the table,
			// then falls through to the button update. 13008 instead replaces the continent name
			// with a message and skips the update.
			m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int status, JSONObject json) throws JSONException {

					boolean ret = true;

					// ふくびき一覧
					switch (status) {
						case 0:
							m_LandPrizeData.setData(json);
							updatePrizeList(m_ContinentData);
							//$FALL-THROUGH$
						default:
							updateDecideButton();
							break;
						case 13008:
							ret = false;
							((TextView) rowContinent.findViewById(R.id.TextViewMainlandName))
									.setText(R.string.lottery054);

							break;
					}

					return ret;
				}
			});

		} else {
			View row = getLayoutInflater().inflate(R.layout.table_lottery_gift_mainland, null);
			row.setBackgroundResource(Util.getStripteBackgroundResource_Single());
			table.addView(row);
		}

		// Runs at once, before the prize list response, so the button reflects the new continent
		// right away.
		updateDecideButton();
	}

	/**
	 * しあわせシェアアクティビティ開始
	 */
	private void startHappyShereActivity() {
		// Two acknowledgement dialogs come before the send-to-friend screen, which receives the
		// happy-share member list from the last draw.
		new RoxanneDialog.Builder(this).setMessage(R.string.lottery127)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new RoxanneDialog.Builder(Lottery10Activity.this).setMessage(R.string.lottery128)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Lottery10Activity.this,
												LotterySendFriendActivity.class);
										intent.putExtra("happyShareList", m_HappyShareList);
										startActivityForResult(intent, REQUEST_CODE_HAPPYSHRE);
									}
								}).show();
					}
				}).show();
	}

	/**
	 * 景品取得用リクエスト
	 */
	private void sendGiftItems() {
		// Requests delivery of the drawn prizes using the total count from the last setitems or
		// renzokuplay response and the receiving storage snapshot. The response lists what the
		// concierge keeps and what went to storage.
		m_Api.postHttps("/fukubiki/giftitems/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int status, JSONObject json) throws JSONException {
				switch (status) {
					case 0:

						JSONObject rootObj = json;
						//
						int i = 0;
						JSONArray array = null;
						Lottery.GiftItemData data = null;
						JSONObject obj = null;
						final ArrayList<Lottery.GiftItemData> keepItemList = new ArrayList<Lottery.GiftItemData>(); // コンシェルジュ預かり品リスト
						final ArrayList<Lottery.GiftItemData> sendItemList = new ArrayList<Lottery.GiftItemData>(); // 送付済み商品リスト

						// コンシェルジュ景品リスト
						array = rootObj.optJSONArray("sendItemListToConcierge");

						if (array != null) {
							for (i = 0; i < array.length(); i++) {
								obj = array.optJSONObject(i);

								data = new Lottery.GiftItemData();
								data.setData(obj);

								keepItemList.add(data);
							}
						}

						//
						// 送付済み商品リスト
						array = rootObj.optJSONArray("sendItemListToStorage");
						if (array != null) {
							for (i = 0; i < array.length(); i++) {
								obj = array.optJSONObject(i);

								data = new Lottery.GiftItemData();
								data.setData(obj);

								sendItemList.add(data);
							}
						}

						//
						if (keepItemList.size() > 0) {
							new RoxanneDialog.Builder(Lottery10Activity.this).setMessage(R.string.lottery224)
									.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											startGetPrizeResultActivity(keepItemList, sendItemList);
										}
									}).show();
						} else {
							startGetPrizeResultActivity(keepItemList, sendItemList);
						}

						break;
					// For these statuses a dismiss listener is registered on ErrorDialog, so the
					// screen resets when the error dialog closes.
					case 13014:
					case 13012:

						ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finalizeGetPrize();
							}
						});
						break;
				}

				return true;
			}
		}, "indices=" + String.valueOf(99), "totalcount=" + String.valueOf(m_LotteryTotalCount), "sendstorageid="
				+ String.valueOf(m_ReceiptStorageData.m_StorageId), "sendstorageindex="
				+ String.valueOf(m_ReceiptStorageData.m_StorageIndex));
	}

	private void startGetPrizeResultActivity(ArrayList<Lottery.GiftItemData> keepList,
			ArrayList<Lottery.GiftItemData> sendList) {
		// Controls are re-enabled before leaving, so the screen is usable if the result activity
		// returns.
		setViewControlEnabled(true);
		Intent intent = new Intent(Lottery10Activity.this, Lottery10GetPrizeResultActivity.class);
		intent.putExtra("keepItemList", keepList);
		intent.putExtra("sendItemList", sendList);
		intent.putExtra("prizeStorage", m_ReceiptStorageData);
		startActivityForResult(intent, REQUEST_CODE_GET_PRIZE_RESULT);
	}

	/**
	 * 当選景品を確定します
	 */
	private void sendPrizeConfirmed() {

		// Builds parallel comma lists in result order. Example: ranks 3, 5, 8 with indices 2, -1,
		// 0 give "3,5,8" and "2,-1,0".
		if (m_TicketStorageData != null) {

			String ranks = "";
			String indices = "";

			for (LotteryResult lotteryResult : m_LotteryResultList) {
				if (ranks.length() > 0) {
					ranks += ",";
					indices += ",";
				}
				ranks += lotteryResult.m_PrizeRank;
				indices += lotteryResult.m_SelectedPrizeIndex;
			}
			// Replays send continent id 99, matching the value doLottery used for the draw.
			int continentId = m_IsReplay ? 99 : m_ContinentData.m_Index;
			m_Api.postHttps("/fukubiki/setitems/", false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int status, JSONObject json) {

					switch (status) {
						case 0:

							// The new total count is what sendGiftItems sends next.
							m_LotteryTotalCount = json.optLong("totalCount");

							// The selected-prize dialog appears only when some result offered a
							// choice. Either way the flow continues to the happy-share check.
							if (isSelectablePrize()) {
								new Lottery10PrizeDialog(Lottery10Activity.this, m_LotteryResultList,
										m_CanGetSPFukubiki, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										onCheckHappyShare();
									}
								}).show();
							} else {
								onCheckHappyShare();
							}
							break;
						case 13012:
							ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									finalizeGetPrize();
								}
							});
							break;
					}

					return true;
				}
			}, "totalcount=" + m_LotteryTotalCount, "continentid=" + continentId, "ranks=" + ranks,
					"indices=" + indices, "storageid=" + m_TicketStorageData.m_StorageId,
					"storageindex=" + m_TicketStorageData.m_StorageIndex);
		} else {
			// Without a ticket storage nothing is posted. Controls are re-enabled so the user can
			// choose again.
			setViewControlEnabled(true);
			updateDecideButton();
		}
	}

	/**
	 * 景品確定後のしあわせシェア確認
	 */
	private void onCheckHappyShare() {
		// スペシャル抽選券が取れる場合
		if (m_CanGetSPFukubiki) {
			// Special tickets plus happy share open the share flow. Special tickets without
			// sharing, or the special draw with zero tickets, each show a different message before
			// sending gifts. Otherwise gifts are sent at once.
			if (m_SpTicketCount > 0) {

				if (m_IsHappyShared) {
					startHappyShereActivity();
				} else {
					new RoxanneDialog.Builder(this).setMessage(R.string.lottery129)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									sendGiftItems();
								}
							}).show();
				}

			} else {
				new RoxanneDialog.Builder(this).setMessage(R.string.lottery132)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sendGiftItems();
							}
						}).show();
			}
		} else {
			sendGiftItems();
		}
	}

	/**
	 * 景品取得後の後処理
	 */
	private void finalizeGetPrize() {
		final ScrollView scrollView = (ScrollView) findViewById(R.id.PullToRefreshView);
		if (scrollView != null) {
			// Scrolling to the top and re-enabling controls are posted so they run after the
			// current layout pass.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
					setViewControlEnabled(true);
				}
			});
		}
		// Refreshes ticket counts for the current storage, not the first-time selection.
		updateStatus(false);
	}

	/*
	 * ランク玉のイメージリソース取得
	 */
	private int getBallResource(Integer rank) {
		// Rank 1 maps to the special ball. Other ranks look up a drawable by name. Example: rank 4
		// looks for "ball_3_s", and getIdentifier returns 0 when no such drawable exists.
		Integer i = rank - 1;
		return i == 0 ? R.drawable.ball_special_s : getResources().getIdentifier("ball_" + i + "_s", "drawable",
				getPackageName());
	}

	/*
	 * ランクリスト取得
	 */
	private List<Integer> getPrizeRankList(int isFake) {

		// With isFake above 0, each entry uses the fake first rank when it is non-zero, and the
		// real rank otherwise. Example: real 6 with fake 1 gives 1; real 6 with fake 0 gives 6.
		ArrayList<Integer> rankList = new ArrayList<Integer>();

		for (LotteryResult prize : m_LotteryResultList) {
			int fake = 0;
			if (isFake > 0) {
				fake = prize.m_Fake1st;
			}
			if (fake == 0) {
				fake = prize.m_PrizeRank;
			}
			rankList.add(fake);
		}
		return rankList;
	}

	/*
	 * フェイクの結果あり
	 */
	private boolean isHaveFakeResult() {
		boolean isHave = false;
		for (LotteryResult prize : m_LotteryResultList) {
			// Any single positive fake rank turns on the three-scene fake sequence.
			if (prize.m_Fake1st > 0) {
				isHave = true;
				break;
			}
		}
		return isHave;
	}

	/*
	 * スキップしないランクがあるか
	 */
	private boolean isHaveNoSkipRank() {

		boolean isHave = false;
		for (LotteryResult prize : m_LotteryResultList) {
			// Ranks 1 to 4 count as too high to skip. One such result forces the animation even
			// with skip on.
			if (prize.m_PrizeRank <= 4) {
				isHave = true;
				break;
			}
		}
		return isHave;
	}

	/*
	 * 景品を選択できるものがあるか
	 */
	private boolean isSelectablePrize() {

		boolean isSelectable = false;
		for (LotteryResult prize : m_LotteryResultList) {
			// Two or more candidate prizes on any result means the user must choose, or at least
			// confirm, a prize.
			if (prize.m_PrizeList.size() >= 2) {
				isSelectable = true;
				break;
			}
		}
		return isSelectable;
	}

	/**
	 * ? ハテナボタンクリック
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onClickButtonHelp(View v) {
		new CautionDialog(this, R.layout.activity_caution_lottery).show();
	}

	/**
	 * 引換券選択
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onClickSelectTicketStorage(View v) {

		// Passes the current storage so the picker can show it. The choice comes back under
		// REQUEST_CODE_TICKET.
		if (m_ButtonEnabled && !setClicked(true)) {
			Intent intent = new Intent(this, LotteryStorageActivity.class);
			intent.putExtra("storage", m_TicketStorageData);
			startActivityForResult(intent, REQUEST_CODE_TICKET);
		}
	}

	/**
	 * 地方選択
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onClickSelectMainland(View v) {

		// The choice comes back under REQUEST_CODE_CONTINENT and goes through setContinent, which
		// saves it and reloads prizes.
		if (m_ButtonEnabled && !setClicked(true)) {
			Intent intent = new Intent(this, LotteryMainlandSelectActivity.class);
			intent.putExtra("mode", "select");
			intent.putExtra("mainland", m_ContinentData);
			startActivityForResult(intent, REQUEST_CODE_CONTINENT);
		}
	}

	/**
	 * 景品の既定設定画面へ移動
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onClickDefaultSetting(View v) {

		// Passes the loaded prize table. The return re-renders the list whatever the result code.
		if (m_ButtonEnabled && !setClicked(true)) {
			Intent intent = new Intent(this, Lottery10DefaultSettingActivity.class);
			intent.putExtra("mainland", m_ContinentData);
			intent.putExtra("prizeData", m_LandPrizeData);
			startActivityForResult(intent, REQUEST_CODE_DEFAULT_SETTING);
		}
	}

	/**
	 * 引き換える
	 * 
	 * @param v
	 *            ビュー
	 */
	public void onClickDecide(View v) {

		// Re-checks server state before drawing. Checks run in priority order: an unfinished draw
		// is replayed at zero cost, then an unfinished special draw only shows a message, then
		// concierge items redirect, and only after that are tickets, gems and confirmation
		// checked.
		if (m_ButtonEnabled && !setClicked(true)) {
			// renzokuカウントチェック
			m_Api.getHttps("/fukubiki/ticketlist/", false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int status, JSONObject json) {

					if (status == 0) {
						boolean isRenzoku = json.optBoolean("isRenzokuFukubiki");
						boolean isRenzkoSp = json.optBoolean("isRenzokuSpFukubiki");
						boolean isConcierge = json.optBoolean("isConcierge");

						if (isRenzoku) {
							new RoxanneDialog.Builder(Lottery10Activity.this).setMessage(R.string.lottery250)
									.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											doLottery(0, true);
										}
									}).show();
						} else if (isRenzkoSp) {
							new RoxanneDialog.Builder(Lottery10Activity.this).setEmotion(Emotion.SAD)
									.setMessage(R.string.lottery276).setPositiveButton(R.string.dialog_ok, null)
									.show();
						} else if (isConcierge) {
							onGotoConciergeActivity();
						} else {
							// The same rate shown on the button, read again at press time.
							final int gemCost = GlobalData.inst().getConsumeRate("fukubiki10");
							// 引換券数をチェック
							if (!isHaveNeedLotteryTicket()) {
								new ErrorDialog(Lottery10Activity.this, 13003).show();
								// 宝石数をチェック
							} else if (!GlobalData.inst().isConsumeGem(gemCost)) {
								String messageStr = getString(R.string.lottery257, gemCost);
								RoxanneDialog.showShortageGem(Lottery10Activity.this, messageStr);
							} else {
								// When the confirmation was turned off earlier, the draw starts
								// without a dialog.
								if (SysData.m_bOmitDialogForFukubiki) {
									doLottery(gemCost, false);
								} else {
									String messageStr = getString(R.string.lottery255, gemCost,
											Lottery10Activity.AVAILABLE_SUB_TICKET_COUNT);
									new RoxanneDialog.Builder(Lottery10Activity.this).setMessage(messageStr)
											.setPositiveButton(R.string.lottery256,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// A which value of 1 from the positive button passes
															// true, which makes doLottery store the preference
															// to skip this dialog next time.
															if (which == 1) {
																doLottery(gemCost, false, true);
															} else {
																doLottery(gemCost, false);
															}
														}
													}).setNegativeButton(R.string.dialog_cancel, null).show();
								}
							}
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * コンシェルジュアクティビティ開始
	 */
	private void onGotoConciergeActivity() {

		// Concierge notice. Its button opens the concierge screen, whose return ends the round in
		// onActivityResult.
		new RoxanneDialog.Builder(this).setMessage(R.string.lottery251)
				.setPositiveButton(R.string.lottery252, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Lottery10Activity.this, Lottery10ConciergeActivity.class);
						startActivityForResult(intent, REQUEST_CODE_CONCIERGE);
					}
				}).show();
	}

	/**
	 * 景品更新
	 */
	@Override
	protected void onPullToRefresh() {
		super.onPullToRefresh();
		// A pull-to-refresh re-reads the current ticket storage's counts and the receiving
		// storage.
		updateStatus(false);
	}

	/**
	 * ステータス取得とストレージ更新
	 */
	private void updateStatus(final boolean isFirst) {

		Sys.LogDebug("", "updateStatus_Start");

		// ステータス取得
		m_Api.getHttps("/fukubiki/ticketlist/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int status, JSONObject json) {
				switch (status) {
					case 0:

						// 初回は保存済みもしくは(0,0)のストレージ
						if (isFirst) {
							Data.StorageData storageData = Sys
									.loadStorageDataPrv(SaveStorageType.CONSUME_LOTTERY_TICKET);
							LotteryStorageData firstFind = null;

							try {
								if (json.has("myFukubikiTicketListValue")) {
									JSONArray array = json.getJSONArray("myFukubikiTicketListValue");
									for (int i = 0; i < array.length(); i++) {
										JSONObject data = array.getJSONObject(i);
										LotteryStorageData lotteryData = new LotteryStorageData();
										lotteryData.setData(data);

										// 保存データと一致したら決定
										if (lotteryData.isEqual(storageData)) {
											firstFind = lotteryData;
											break;
										}

										// (0,0)のストレージか
										if (lotteryData.m_StorageId == 0 && lotteryData.m_StorageIndex == 0) {
											firstFind = lotteryData;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 引換券ストレージの設定
							setTicketStorage(firstFind);
						} else {
							// Later refreshes only update counts when the current ticket storage
							// still appears in the response. Otherwise the old counts remain.
							try {
								if (json.has("myFukubikiTicketListValue")) {
									JSONArray array = json.getJSONArray("myFukubikiTicketListValue");
									for (int i = 0; i < array.length(); i++) {
										JSONObject data = array.getJSONObject(i);
										LotteryStorageData lotteryData = new LotteryStorageData();
										lotteryData.setData(data);

										// 引換券ストレージが更新データ内にあるか
										if (m_TicketStorageData.isEqual(lotteryData)) {
											setTicketStorage(lotteryData);
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// コンシェルジュアクティビティへ移動
						if (json.optBoolean("isConcierge")) {
							onGotoConciergeActivity();
							break;
						}

						// Same unfinished-draw handling as in onClickDecide, so a pending replay
						// is offered on entry and after each refresh.
						boolean isRenzoku = json.optBoolean("isRenzokuFukubiki");
						if (isRenzoku) {
							new RoxanneDialog.Builder(Lottery10Activity.this).setMessage(R.string.lottery250)
									.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											doLottery(0, true);
										}
									}).show();
						} else {
							boolean isRenzkoSp = json.optBoolean("isRenzokuSpFukubiki");
							if (isRenzkoSp) {
								new RoxanneDialog.Builder(Lottery10Activity.this).setEmotion(Emotion.SAD)
										.setMessage(R.string.lottery276).setPositiveButton(R.string.dialog_ok, null)
										.show();
							}
						}
						break;
				}

				return true;
			}
		});

		// ストレージ、素材のアップデート
		Util.updateStorage(m_Api, getReceiptStorage(), new Util.OnFoundResultListener() {
			@Override
			public void onFoundResult(StorageData storageData) {
				setGiftStorage(storageData);
			}
		});
	}

	/**
	 * 受取先ストレージ取得
	 * 
	 * @return ストレージデータ
	 */
	protected Data.StorageData getReceiptStorage() {
		ReceiptStorageView view = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		// Returns null when the view is absent, which keeps the decide button disabled.
		return view != null ? view.getStorage() : null;
	}

	/**
	 * 連続抽選のリクエスト
	 * 
	 * @param gemCost
	 *            消費宝石数
	 * @param replay
	 *            リプレイか
	 */
	private void doLottery(final int gemCost, final boolean replay) {
		// Keeps the no-dialog preference unchanged.
		doLottery(gemCost, replay, false);
	}

	private void doLottery(final int gemCost, boolean replay, boolean isSetOmitDialog) {

		// Controls stay disabled until a success path finishes the round or an error branch below
		// re-enables them.
		setViewControlEnabled(false);

		m_IsReplay = replay;
		final StorageData receiptStorage = getReceiptStorage();

		// Replays use continent index 99 instead of the chosen continent.
		int continentIndex = m_IsReplay ? 99 : m_ContinentData.m_Index;

		// The no-dialog preference is stored only on a normal draw, once, and only when the user
		// asked for it.
		if (!m_IsReplay && !SysData.m_bOmitDialogForFukubiki && isSetOmitDialog) {
			SysData.m_bOmitDialogForFukubiki = true;
			SysData.saveParam();
		}

		// The skip toggle is read when the request is made, not when the response arrives.
		final boolean skip = ((ToggleButton) findViewById(R.id.ToggleButtonSkip)).isChecked();

		// パス
		String path = "/fukubiki/renzokuplay";
		if (Def.DEV_MODE && m_DebugRichplay != 0) {
			path = "/debug/renzokuplay";
		}
		// Example: continent 3, ticket storage (0,0) and receiving storage (2,5) give
		// "/fukubiki/renzokuplay/3/0/0/2/5".
		String url = path + "/" + continentIndex
				//
				+ "/" + m_TicketStorageData.m_StorageId + "/" + m_TicketStorageData.m_StorageIndex //
				+ "/" + receiptStorage.m_StorageId + "/" + receiptStorage.m_StorageIndex;

		if (m_Api == null) {
			return;
		}

		m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int status, JSONObject json) throws JSONException {

				switch (status) {
					case 0:

						// Results replace the previous round's list. Each entry gets its position
						// as the first argument to setData.
						m_LotteryResultList.clear();
						if (json.has("renzokuPlayValueList")) {
							JSONArray renzokuPlayArray = json.getJSONArray("renzokuPlayValueList");
							for (int i = 0; i < renzokuPlayArray.length(); i++) {
								JSONObject renzokuPlay = renzokuPlayArray.getJSONObject(i);

								Lottery.LotteryResult renzokuPlayData = new Lottery.LotteryResult();
								renzokuPlayData.setData(i, renzokuPlay);

								m_LotteryResultList.add(renzokuPlayData);
							}
						}

						boolean canGetSPFukubiki = json.optBoolean("canGetSPFukubiki");
						int spTicketCount = json.optInt("spTicketCount");
						boolean isHappyShared = json.optBoolean("isHappyShared");
						m_HappyShareList.clear();

						// The member list is filled only when the draw reports happy share. It was
						// cleared above, so it is empty otherwise.
						if (isHappyShared && json.has("happyShareList")) {
							JSONArray happyShareArray = json.optJSONArray("happyShareList");
							if (happyShareArray != null) {
								for (int i = 0; i < happyShareArray.length(); i++) {
									JSONObject obj = happyShareArray.getJSONObject(i);
									Lottery.HappyShareMember member = new Lottery.HappyShareMember();
									member.setHappyShareData(obj);
									m_HappyShareList.add(member);
								}
							}
						}

						// Captures the receiving storage used for this draw, so later changes in
						// the view do not affect gift delivery.
						m_ReceiptStorageData = getReceiptStorage();
						m_SpTicketStorageName = json.optString("storageNameForSPTicket");
						m_LotteryTotalCount = json.optLong("totalCount");

						// Defaults are applied before the animation, so the result dialog already
						// shows them selected.
						setDefaultSelectablePrize();
						setupLotteryAnimation(m_IsReplay, skip, canGetSPFukubiki, spTicketCount, isHappyShared);

						// 所持ジェム更新
						GlobalData.inst().setPurchaseJson(json);
						updateHeader();

						break;
					// Known failures show their own dialog and return false. Status 11001 formats
					// the gem cost into its message.
					case 11001:
						// 宝石不足
						String messageStr = String.format(ErrorDialog.getText(Lottery10Activity.this, status),
								gemCost);
						RoxanneDialog.showShortageGem(Lottery10Activity.this, messageStr);
						setViewControlEnabled(true);

						return false;
					case 4013:
					case 7004:

						// 受取先がいっぱいだったばあい

						String necessarySpace = Lottery.getNecessarySpaceText(Lottery10Activity.this, json,
								"storageDataValueList");

						ErrorDialog.setActivityName("LotteryStart");
						// The full-storage message is filled with the receiving storage's name and
						// the space it needs.
						ErrorDialog.setText(String.format(ErrorDialog.getText(Lottery10Activity.this, status),
								receiptStorage.m_StorageName, necessarySpace));
						new ErrorDialog(Lottery10Activity.this, 4013).show();
						setViewControlEnabled(true);
						return false;
					case 13003:
						new ErrorDialog(Lottery10Activity.this, 13003).show();
						setViewControlEnabled(true);
						return false;
					case 13015:
						new RoxanneDialog.Builder(Lottery10Activity.this).setEmotion(Emotion.SAD)
								.setMessage(R.string.lottery276).setPositiveButton(R.string.dialog_ok, null).show();
						setViewControlEnabled(true);
						return false;
					case 13013:
						onGotoConciergeActivity();
						return false;
				}

				// Any other non-zero status re-enables controls and refreshes ticket counts,
				// except status 106.
				if (status != 0) {
					setViewControlEnabled(true);

					// 失敗時は引換券ストレージを更新
					if (status != 106) {
						updateStatus(false);
					}
				}
				return true;
			}
		});
	}

	/**
	 * ボタンのクリック可不可
	 * 
	 * @param enabled
	 *            可不可状態
	 */
	private void setViewControlEnabled(boolean enabled) {
		// Sets the flag checked by every click handler and toggles the slide menu together with
		// it.
		m_ButtonEnabled = enabled;
		setSlideMenuEnabled(enabled);
	}
}
