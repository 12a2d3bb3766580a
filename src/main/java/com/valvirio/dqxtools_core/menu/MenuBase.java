package com.valvirio.dqxtools_core.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.HintActivity;
import com.valvirio.dqxtools_core.alchemypot.AlchemyPotActivity;
import com.valvirio.dqxtools_core.bank.BankActivity;
import com.valvirio.dqxtools_core.bazaar.BazaarActivity;
import com.valvirio.dqxtools_core.bazaar.BazaarCancelActivity;
import com.valvirio.dqxtools_core.bazaarmomon.BazaarMomonActivity;
import com.valvirio.dqxtools_core.bingo.BingoActivity;
import com.valvirio.dqxtools_core.boardinfo.BoardInfoActivity;
import com.valvirio.dqxtools_core.boardinfo.BoardRankingActivity;
import com.valvirio.dqxtools_core.bookviewer.BookViewerActivity;
import com.valvirio.dqxtools_core.config.ConfigActivity;
import com.valvirio.dqxtools_core.dqnews.DqNewsActivity;
import com.valvirio.dqxtools_core.dressup.DressupActivity;
import com.valvirio.dqxtools_core.dressup.DressupEntryActivity;
import com.valvirio.dqxtools_core.editmemo.EditMemoActivity;
import com.valvirio.dqxtools_core.friend.FriendActivity;
import com.valvirio.dqxtools_core.friendrequest.FriendRequestActivity;
import com.valvirio.dqxtools_core.gardening.GardeningActivity;
import com.valvirio.dqxtools_core.genki.GenkiChargeActivity;
import com.valvirio.dqxtools_core.livecamera.LiveCameraActivity;
import com.valvirio.dqxtools_core.login.LoginCharaSelectActivityMenu;
import com.valvirio.dqxtools_core.logout.LogoutActivity;
import com.valvirio.dqxtools_core.lottery.normal.LotteryActivity;
import com.valvirio.dqxtools_core.lottery.normal10.Lottery10Activity;
import com.valvirio.dqxtools_core.lottery.special.SpLotteryActivity;
import com.valvirio.dqxtools_core.lottery.special10.SpLottery10Activity;
import com.valvirio.dqxtools_core.mercenary.MercenaryActivity;
import com.valvirio.dqxtools_core.monsterranch.MonsterRanchActivity;
import com.valvirio.dqxtools_core.news.NewsActivity;
import com.valvirio.dqxtools_core.news.ToolNewsActivity;
import com.valvirio.dqxtools_core.photo.PhotoActivity;
import com.valvirio.dqxtools_core.post.PostRecvActivity;
import com.valvirio.dqxtools_core.post.PostSendActivity;
import com.valvirio.dqxtools_core.profile.ProfileActivity;
import com.valvirio.dqxtools_core.publiclottery.PublicLotteryActivity;
import com.valvirio.dqxtools_core.recipe.RecipeActivity;
import com.valvirio.dqxtools_core.recipe.RecipeAlchemyPotSelectActivity;
import com.valvirio.dqxtools_core.recipe.RecipeHousingActivity;
import com.valvirio.dqxtools_core.shop.ShopActivity;
import com.valvirio.dqxtools_core.storage.StorageActivity;
import com.valvirio.dqxtools_core.subjugation.DailyTobatsuActivity2;
import com.valvirio.dqxtools_core.syokunin.SyokuninActivity;
import com.valvirio.dqxtools_core.team.TeamActivity;
import com.valvirio.dqxtools_core.ticket.LotteryTicketActivity;
import com.valvirio.dqxtools_core.title.TitleActivity;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.GCMUtil;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuBase {

	class ToiawaseClass {
	}

	class HirobaClass {
	}

	class HirobaNewsClass {
	}

	class AlchemyPotWebClass {
	}

	private static boolean m_IsDialog = false;

	/**
	 * メニューを作成する
	 * 
	 * @param activity
	 * @param view
	 * @param context
	 * @param listener
	 * @param isDialog
	 */
	public static void createMenu(ActivityBase activity, View view, Context context, View.OnClickListener listener, boolean isDialog) {
		MenuListItem[] menuList;
		// The menu is built only when there is current save data, since the badge counts read from
		// it. Without save data, the title screen is opened instead, with CLEAR_TOP.
		if (GlobalData.inst().m_NowSaveData != null) {
			// This static flag is read later by setMenuParam to pick short texts. It keeps the
			// value from the last createMenu call until the next one.
			m_IsDialog = isDialog;
			class OnTabClickListener implements View.OnClickListener {
				protected View m_OwnerView;

				OnTabClickListener(View view) {
					m_OwnerView = view;
				}

				@Override
				public void onClick(View view) {
				}
			}
			// Pass 0 fills linearLayout1 with the basic list. Pass 1 fills linearLayout2 with the
			// premium list. setMenuTab switches between their scroll views.
			for (int i = 0; i < 2; i++) {
				LinearLayout linear;
				if (i == 0) {
					menuList = getBasicMenuList();
					linear = (LinearLayout) view.findViewById(R.id.linearLayout1);
				} else {
					menuList = getPremiumMenuList();
					linear = (LinearLayout) view.findViewById(R.id.linearLayout2);
				}
				for (MenuListItem it : menuList) {
					int pushcnt = 0;
					// Badge counts are matched by icon resource, not by target class. An item
					// whose icon changes loses its badge.
					if (it.m_IconID == R.drawable.icon_mailbox) {
						pushcnt = GlobalData.inst().m_NowSaveData.m_push_mail;
					} else if (it.m_IconID == R.drawable.icon_watering) {
						pushcnt = GlobalData.inst().m_NowSaveData.m_push_watering;
					} else if (it.m_IconID == R.drawable.icon_news) {
						pushcnt = GlobalData.getStackNews(context);
					} else if (it.m_IconID == R.drawable.icon_monster) {
						pushcnt = GlobalData.inst().m_NowSaveData.m_push_farm;
					} else if (it.m_IconID == R.drawable.icon_sns) { // DQオフィシャル
						pushcnt = GlobalData.getStackDqNews(context, GlobalData.inst().getMySqexId());
					} else if (it.m_IconID == R.drawable.icon_hiroba_news) {
						pushcnt = GlobalData.inst().m_NowSaveData.m_push_hiroba;
					} else if (it.m_IconID == R.drawable.icon_momon) {
						pushcnt = GlobalData.inst().m_NowSaveData.m_push_momon;
					} else if (it.m_IconID == R.drawable.icon_alchemy_pot) {
						pushcnt = GlobalData.inst().m_NowSaveData.m_push_alchemy_pot;
					} else if (it.m_IconID == R.drawable.icon_bbs_top10) {
						pushcnt = GlobalData.getStackBoardInfo(context);
					} else if (it.m_IconID == R.drawable.icon_bookshelf) {
						pushcnt = GlobalData.getStackBookInfo(context);
					}

					boolean checkVersion = false;
					// Only the item with the update icon compares the saved news dates to show its
					// updated mark.
					if (it.m_IconID == R.drawable.icon_update) {
						checkVersion = true;
					}

					View view2 = setMenuParam(activity, linear, context, it, pushcnt, checkVersion);
					// Only plain item rows get the click listener. Subtitle, line and PR rows are
					// not clickable.
					if (it.m_ResourceID == R.layout.list_menu) {
						view2.setOnClickListener(listener);
					}

					if (it.m_NextAct != null) {
						// Each item's "new" mark shows while the value saved under its target
						// class's simple name is below m_NewVersion. onClickMenu stores 30105
						// under that name, so items with m_NewVersion 30105 lose the mark after
						// one visit. Items with 0 never show it.
						int checkver = Sys.loadDataPrv(it.m_NextAct.getSimpleName(), 0);
						if (checkver < it.m_NewVersion && it.m_NewVersion != 0) {
							ImageView newView = (ImageView) view2.findViewById(R.id.ImageViewNew);
							if (newView != null) {
								newView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}

			view.findViewById(R.id.button1).setOnClickListener(new OnTabClickListener(view) {
				public void onClick(View view) {
					setMenuTab(m_OwnerView, 0);
				}
			});
			view.findViewById(R.id.button2).setOnClickListener(new OnTabClickListener(view) {
				public void onClick(View view) {
					setMenuTab(m_OwnerView, 1);
				}
			});
			class OnBannerClickListener implements View.OnClickListener {
				protected ActivityBase m_Activity;

				OnBannerClickListener(ActivityBase activity) {
					m_Activity = activity;
				}

				@Override
				public void onClick(View view) {
				}
			}
			view.findViewById(R.id.imageDq).setOnClickListener(new OnBannerClickListener(activity) {
				public void onClick(View view) {
					onClickDq(m_Activity, view);
				}
			});
			view.findViewById(R.id.imageMarket).setOnClickListener(new OnBannerClickListener(activity) {
				public void onClick(View view) {
					onClickMarket(m_Activity, view);
				}
			});
			view.findViewById(R.id.imageGangan).setOnClickListener(new OnBannerClickListener(activity) {
				public void onClick(View view) {
					onClickGangan(m_Activity, view);
				}
			});

			// The last selected tab is restored. setMenuTab also writes it back to GlobalData.
			setMenuTab(view, GlobalData.inst().m_MenuTab);

			return;
		}

		Intent title = new Intent(activity, TitleActivity.class);
		title.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(title, 0);
	}

	/* get basic menu list */
	protected static MenuListItem[] getBasicMenuList() {
		// A new array is built on every call. Row order here is display order, and rows with a
		// null target act only as separators or headers.
		return new MenuListItem[] {
				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu001, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu010, ProfileActivity.class, R.drawable.icon_profile, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu019, EditMemoActivity.class, R.drawable.icon_memo, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu011, FriendActivity.class, R.drawable.icon_friend, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu012, TeamActivity.class, R.drawable.icon_team, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu013, GenkiChargeActivity.class, R.drawable.icon_charge, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu014, StorageActivity.class, R.drawable.icon_storage, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu015, BankActivity.class, R.drawable.icon_bank, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu016, LoginCharaSelectActivityMenu.class, R.drawable.icon_change, 0),

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu002, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu021, PostRecvActivity.class, R.drawable.icon_mailbox, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu020, PostSendActivity.class, R.drawable.icon_mail2, 0),

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu003, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu032, BazaarMomonActivity.class, R.drawable.icon_momon, 0),

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu0e0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu0e1, AlchemyPotActivity.class, R.drawable.icon_alchemy_pot, 0,
						30105),

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu009, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu090, RecipeActivity.class, R.drawable.icon_recipe_guild, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu091, RecipeAlchemyPotSelectActivity.class, R.drawable.icon_recipe_pot, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu092, RecipeHousingActivity.class, R.drawable.icon_recipe_housing, 0),

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu00b, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu0b0, DressupActivity.class, R.drawable.icon_dressup_2, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu0b1, DressupEntryActivity.class, R.drawable.icon_dressup, 0),

				// 掲示板
				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu0f4, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu0f1, BoardRankingActivity.class, R.drawable.icon_bbs_top10, 0),
				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu0f5, BoardInfoActivity.class, R.drawable.icon_bbs, 0),

				// 公式おわく

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu0c0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu0c1, PublicLotteryActivity.class, R.drawable.icon_public_lottery, 0),

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu004, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu040, NewsActivity.class, R.drawable.icon_news, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu041, LiveCameraActivity.class, R.drawable.icon_livecamera, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu042, PhotoActivity.class, R.drawable.icon_album, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu043, HirobaClass.class, R.drawable.icon_hiroba, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu044, HirobaNewsClass.class, R.drawable.icon_hiroba_news, 0),

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu005, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu050, ConfigActivity.class, R.drawable.icon_setting, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu045, FriendRequestActivity.class, R.drawable.icon_friend_request, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu046, ToolNewsActivity.class, R.drawable.icon_update, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu017, LogoutActivity.class, R.drawable.icon_logout, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu051, HintActivity.class, R.drawable.icon_hint, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu052, ToiawaseClass.class, R.drawable.icon_inquiry, 0),

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu006, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu060, ShopActivity.class, R.drawable.icon_gem, 0),

				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu00a, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu0a1, DqNewsActivity.class, R.drawable.icon_sns, 0),

				// sales pr
				new MenuListItem(R.layout.list_menu_subtitle, R.string.menu007, null, 0, 0),
				new MenuListItem(R.layout.list_menu_pr, 0, null, 0, 0), };
	}

	/* get premium menu list */
	protected static MenuListItem[] getPremiumMenuList() {
		// This list fills the second tab. Entries with a sixth argument carry the "new"-mark
		// threshold that is checked in createMenu.
		return new MenuListItem[] {

				new MenuListItem(R.layout.list_menu_subtitle_premium, R.string.menu008, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu080, GardeningActivity.class, R.drawable.icon_watering, 0, 30105),
				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu0d0, DailyTobatsuActivity2.class, R.drawable.icon_subjugation, 0),
				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu087, SyokuninActivity.class, R.drawable.icon_guild, 0, 30105),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu089, MonsterRanchActivity.class, R.drawable.icon_monster, 0, 30105),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu08a, BingoActivity.class, R.drawable.icon_casino, 0),
				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu081, BazaarActivity.class, R.drawable.icon_bid, 0),
				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu082, StorageActivity.class, R.drawable.icon_mybazaar, 0),
				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu031, BazaarCancelActivity.class, R.drawable.icon_bazaar_cancel, 0),
				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu083, LotteryTicketActivity.class, R.drawable.icon_lotteryticket, 0),
				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu084, LotteryActivity.class, R.drawable.icon_lottery, 0),
				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),
				new MenuListItem(R.layout.list_menu, R.string.menu088, Lottery10Activity.class, R.drawable.icon_lottery10, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu086, SpLotteryActivity.class, R.drawable.icon_sp_lottery, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu08e, SpLottery10Activity.class, R.drawable.icon_sp_lottery10, 0, 30105),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu085, MercenaryActivity.class, R.drawable.icon_bar, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu0a2, BookViewerActivity.class, R.drawable.icon_bookshelf, 0, 30105),

				new MenuListItem(R.layout.list_menu_subtitle_premium, R.string.menu006, null, 0, 0),

				new MenuListItem(R.layout.list_menu, R.string.menu060, ShopActivity.class, R.drawable.icon_gem, 0),

				new MenuListItem(R.layout.list_menu_line, 0, null, 0, 0),

		};
	}

	/**
	 * DQポータルアプリを起動する（未インストールならストアへ）
	 * 
	 * @param activity
	 * @param view
	 */
	public static void onClickDq(ActivityBase activity, View view) {
		try {
			// アプリインストール判定(DQのパッケージ判定)
			PackageInfo pack = activity.getPackageManager().getPackageInfo("com.valvirio.android_googleplay.dqportal_gp",
					ActivityBasea.F);
			if (pack != null) {
				Intent open = new Intent();
				open.setAction(Intent.ACTION_VIEW);
				open.setData(Uri.parse("com.square-enix.dqportal://"));

				activity.startActivity(open);
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// アプリケーションがインストールされていません。
		}

		// PlayStoreへ誘導
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valvirio.android_googleplay.dqportal_gp&hl=ja"));
		activity.startActivity(intent);
	}

	/**
	 * ドラクエ漫画 のアプリを起動する
	 * 
	 * @param activity
	 * @param view
	 */
	public static void onClickGangan(ActivityBase activity, View view) {

		class OnJsonResult implements ApiRequest.OnApiJsonResult {
			protected ActivityBase m_ActivityGangan;
			
			OnJsonResult(ActivityBase activityGangan)
			{
				m_ActivityGangan = activityGangan;
			}

			@Override
			public boolean onResult(int ret, JSONObject json) throws JSONException {
				if (ret == 0) {
					// Only the first entry of "result" is used. Its linkUrl is treated both as a
					// package name for the install check and as the URI to open.
					JSONArray ja = json.getJSONArray("result");
					if ((ja.length() > 0)) {
						// バナーのリンク先にジャンプ
						JSONObject jo = ja.getJSONObject(0);
						String link = jo.optString("linkUrl");
						try {
							// アプリインストール判定
							PackageInfo info = m_ActivityGangan.getPackageManager().getPackageInfo(link,
									PackageManager.GET_META_DATA);
							if (info != null) {

								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(link));

								try {
									m_ActivityGangan.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// 何もしない
								}

								return true;
							}
						} catch (PackageManager.NameNotFoundException e) {
							// アプリケーションがインストールされていません。
						}
					}
					// This point is reached when the list is empty, the app is missing, or the
					// package check throws. In each case the store page is opened instead.
					Sys.LogDebug("DBG", "対象のアプリがありません");
					// PlayStoreへ誘導
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ganganonline.ganganonline.a"));
					try {
						m_ActivityGangan.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						m_ActivityGangan.setClicked(false);
					}
				}
				// On a nonzero ret nothing is opened, and true is still returned.
				return true;
			}
		}

		String url = new String("/comics/");
		activity.m_Api.getHttps(url, false, new OnJsonResult(activity));
	}

	/**
	 * マーケットのページを開く
	 * 
	 * @param activity
	 * @param view
	 */
	public static void onClickMarket(ActivityBase activity, View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.publisher.example/smart/market/"));
		activity.startActivity(intent);
	}

	/**
	 * メニューがクリックされた
	 * 
	 * @param activity
	 *            アクティビティ
	 * @param context
	 *            コンテキスト
	 * @param view
	 *            クリックされたView
	 * @param fromTop 
	 * @return メニューへ遷移する場合だけtrue
	 */
	public static boolean onClickMenu(ActivityBase activity, Context context, View view, boolean fromTop) {
		// The tag is the MenuListItem set in setMenuParam. A view without that tag cannot be
		// passed here.
		MenuListItem item = (MenuListItem) view.getTag();
		// setClicked(true) returns true when a click is already in progress, so a double tap opens
		// only one screen. The Gangan failure path calls setClicked(false) to re-enable clicks.
		if (activity.setClicked(true)) {
			// 多重クリック時
			return false;
		}
		return onClickMenu(activity, context, item.m_NextAct, fromTop);
	}
	
	/**
	 * メニューがクリックされた
	 * 
	 * @param activity アクティビティ
	 * @param context コンテキスト
	 * @param menuTarget ターゲットのActivity
	 * @return メニューへ遷移する場合だけtrue
	 */
	public static boolean onClickMenu(final ActivityBase activity, Context context, Class<?> menuTarget, boolean fromTop) {
		// Subtitle, line and PR items have no target, so false is returned and nothing is
		// recorded.
		if (menuTarget == null) {
			return false;
		}

		// The current tab is copied into m_MenuMode before any branch runs, so every kind of
		// target, web link or activity, records which tab it was opened from.
		GlobalData.inst().m_MenuMode = GlobalData.inst().m_MenuTab;

		// 遷移時に記録
		Sys.saveDataPrv(menuTarget.getSimpleName(), 30105);

		Data.SaveData data;
		Intent intent;
		// HirobaClass, HirobaNewsClass and ToiawaseClass are empty marker classes. They are only
		// compared by identity to pick a web destination, and are never started as activities.
		if (menuTarget == HirobaClass.class) {
			String url = new String("/redirect/tohiroba/");
			activity.m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int ret, JSONObject json) throws JSONException {
					if (ret == 0) {
						// 飛べ
						Intent myIntent = new Intent();
						myIntent.setAction(Intent.ACTION_VIEW);
						// getString throws JSONException if "url" is missing. That exception
						// leaves onResult.
						myIntent.setData(Uri.parse(json.getString("url")));
						try {
							activity.startActivity(myIntent);
						} catch (ActivityNotFoundException e) {
							// nop
						}
					}
					return true;
				}
			});

		} else if (menuTarget == HirobaNewsClass.class) {
			// The hiroba news unread count is cleared locally and in the system notification
			// before the redirect request is sent. So the badge is reset even if the request
			// fails.
			data = GlobalData.inst().getData(GlobalData.inst().getMyWebPcNo());
			if (data != null) {
				GCMUtil.clearPushOnSystem(context, 8);
				data.m_push_hiroba = 0;
				GlobalData.inst().saveData(context, null);
			}

			String url = new String("/redirect/tohiroba/timeline/");
			activity.m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int ret, JSONObject json) throws JSONException {
					if (ret == 0) {
						// 飛べ
						Intent myIntent = new Intent();
						myIntent.setAction(Intent.ACTION_VIEW);
						myIntent.setData(Uri.parse(json.getString("url")));

						try {
							activity.startActivity(myIntent);
						} catch (ActivityNotFoundException e) {
							// nop
						}
					}
					return true;
				}
			});
		} else if (menuTarget == ToiawaseClass.class) {
			// 送信に必要なパラメータ
			String version = ""; // バージョン
			try {
				PackageInfo pack = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				// This turns a "major.minor.patch" versionName into one number, major*10000 +
				// minor*100 + patch. For example, "2.4.7" becomes 20407. If there are fewer than
				// three parts, version stays empty. A part that is not a number throws, and the
				// catch below also leaves version empty.
				String[] verChange = pack.versionName.split("\\.", 0);
				if (verChange.length >= 3) {
					version = String.valueOf(Integer.parseInt(verChange[0]) * 10000 + Integer.parseInt(verChange[1]) * 100
							+ Integer.parseInt(verChange[2]) * 1);
				}
			} catch (Exception e) {
			}
			// ユーザID部分を合成
			String sendParam = "huid=" + GlobalData.inst().getMyWebPcNo();
			// デバイス情報
			sendParam += "&deviceinfo=" + Util.getDeviceInfo();
			// APPバージョン
			sendParam += "&version=" + version;
			// サポートキー
			sendParam += "&k=" + GlobalData.inst().getSupportKey();

			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(new String("https://support.publisher.example/main.php?la=0&id=7901")));
			// The parameters go in the browser's post_data extra as bytes, not in the query
			// string. They are only used by a browser that reads this extra.
			intent.putExtra("com.android.browser.post_data", sendParam.getBytes());
			activity.startActivity(intent);
		} else if (menuTarget == AlchemyPotActivity.class) {
			// As with hiroba news, the alchemy pot unread count is reset and saved before the
			// activity starts. The menu shows the new count only when it is built again.
			data = GlobalData.inst().getData(GlobalData.inst().getMyWebPcNo());
			if (data != null) {
				GCMUtil.clearPushOnSystem(context, 14);
				data.m_push_alchemy_pot = 0;
				GlobalData.inst().saveData(context, null);
			}

			intent = new Intent(context, menuTarget);
			// fixed intent to clear top.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (!fromTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			activity.startActivityForResult(intent, 0);
		} else if (menuTarget == BazaarActivity.class) {
			intent = new Intent(context, menuTarget);
			// fixed intent to clear top.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (!fromTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			
			// StorageActivity is listed in both tabs, and BazaarActivity is listed in the premium
			// tab. The "mode" extra is chosen from the tab that is showing when the item is
			// clicked, so the same activity opens in a different mode per tab.
			if (GlobalData.inst().m_MenuTab == 1) {
				intent.putExtra("mode", "bazaar_purchase");
			} else {
				intent.putExtra("mode", "bazaar_search");
			}
			activity.startActivityForResult(intent, 0);			
		} else if (menuTarget == StorageActivity.class) {
			intent = new Intent(context, menuTarget);
			// fixed intent to clear top.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (!fromTop) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			
			if (GlobalData.inst().m_MenuTab == 1) {
				intent.putExtra("mode", "bazaar_sell");
			} else {
				intent.putExtra("mode", "normal");
			}
			activity.startActivityForResult(intent, 0);						
		} else {
			{
				intent = new Intent(context, menuTarget);

				// fixed intent to clear top.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if (!fromTop) {
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				activity.startActivityForResult(intent, 0);
			}
		}
		return true;
	}

	/**
	 * 公式サイトを開く
	 * 
	 * @param activity
	 * @param view
	 */
	public static void onClickPara(ActivityBase activity, View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.gameportal.example/"));
		activity.startActivity(intent);
	}

	/**
	 * メニューの１項目を追加する
	 * 
	 * @param activity
	 * @param linear
	 *            追加先
	 * @param context
	 *            コンテキスト
	 * @param ls
	 *            メニューの項目情報
	 * @param pushcnt
	 *            未読件数
	 * @param checkVersion
	 *            更新マークを判定するか
	 */
	protected static View setMenuParam(ActivityBase activity, LinearLayout linear, Context context, MenuListItem ls, int pushcnt, boolean checkVersion) {
		// カレントのViewに設定する
		View view = LayoutInflater.from(context).inflate(ls.m_ResourceID, null);
		view.setTag(ls);

		// テキスト
		if (ls.m_TextID != 0) {
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			if (textView1 != null) {
				// In dialog mode the short text is preferred when it is set. Otherwise the full
				// text is used.
				if (m_IsDialog == true) {
					if (ls.m_ShortTextID != 0) {
						textView1.setText(ls.m_ShortTextID);
					} else {
						textView1.setText(ls.m_TextID);
					}
				} else {
					textView1.setText(ls.m_TextID);
				}
			}
		}

		// アイコン
		ImageView iconView = (ImageView) view.findViewById(R.id.imageView1);
		// Rows with icon 0 keep the icon from their layout.
		if (ls.m_IconID != 0) {
			iconView.setImageResource(ls.m_IconID);
		}

		// 未読件数
		TextView pushView = (TextView) view.findViewById(R.id.textView2);
		if (pushView != null) {
			// Counts of zero or less hide the badge entirely with GONE.
			if (pushcnt > 0) {
				pushView.setVisibility(View.VISIBLE);
				pushView.setText(pushcnt + "");
			} else {
				pushView.setVisibility(View.GONE);
			}
		}
		if (checkVersion) {
			// 自分の最新更新日
			long latestToolNewsDate = Sys.loadLongDataPrv("latestInfoMillTime", 0L);
			// 保存した更新日
			long havingLatestToolNewsDate = Sys.loadLongDataPrv("SavedLatestToolNewsDate", 0L);
			// The updated mark is shown only when the latest news time is newer than the time that
			// was saved. Both default to 0, so with nothing stored the mark stays hidden.
			if (latestToolNewsDate > havingLatestToolNewsDate)
				view.findViewById(R.id.ImageViewUpdated).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.ImageViewUpdated).setVisibility(View.INVISIBLE);
		}
		linear.addView(view);
		return view;
	}

	/**
	 * メニューの表示タブを変更する
	 * 
	 * @param view
	 *            設定先
	 * @param tabno
	 *            表示したいタブ
	 */
	public static void setMenuTab(View view, int tabno) {
		// Any tab number other than 1 shows the basic tab.
		if (tabno == 1) {
			view.findViewById(R.id.button1).setEnabled(true);
			view.findViewById(R.id.button2).setEnabled(false);
			view.findViewById(R.id.scrollView1).setVisibility(View.GONE);
			view.findViewById(R.id.scrollView2).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.button1).setEnabled(false);
			view.findViewById(R.id.button2).setEnabled(true);
			view.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.scrollView2).setVisibility(View.GONE);
		}

		// The tab is stored globally, so the next createMenu and the bazaar and storage modes
		// follow it.
		GlobalData.inst().m_MenuTab = tabno;
	}
}
