/*
 * Holds int and char constants named by single letters, each with its meaning written beside it.
 * It also holds a method a() that other classes call from their static initialisers. Because a()
 * has an empty body, calling it does nothing beyond making sure this class is loaded and
 * initialised.
 */
package com.valvirio.dqxtools_core;

/**
 * Constant pool shared by the screens. The values are taken from how the code uses them
 * (platform constants and the surrounding logic); the ones marked "推定" could not be pinned
 * down by the code and are plain choices.
 */
public class ActivityBasea
{
	/**
	 * Each value is a compile-time constant, so classes that use it get the number copied in when
	 * they are compiled; a change here needs those classes rebuilt too.
	 */
	public static final int S = 1;				// 1件
	/**
	 * One value can serve several meanings, as 8 does here, so changing it for one use changes all
	 * the others.
	 */
	public static final int C = 8;				// View.GONE / API 8
	public static final int H = 9;				// API 9
	public static final int G = 10;				// 10(キャラ枠数など)
	public static final int I = 11;				// API 11
	public static final int L = 12;				// API 12
	public static final int P = 13;				// シリアライズ長文字列のヘッダ長 / 本棚のPUSH種別
	public static final int O = 15;				// 文字数のしきい値、モンスターアイコンの大きさ(推定)
	public static final int J = 16;				// 16ビット / 4x4
	public static final int N = 17;				// Gravity.CENTER
	public static final int R = 30;				// バナー送りの間隔(100ms単位)(推定)
	public static final int U = 33;				// View.FOCUS_UP / Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
	public static final int f = 50;				// 下端からの読み込み開始マージン(px)(推定)
	public static final int e = 60;				// 60分
	public static final int k = 7;				// レシピカテゴリを画面いっぱいに広げる行数(推定)
	public static final int y = 99;				// 「なんでも」/ 郵便局の保管場所ID(推定)
	public static final int M = 100;			// 100
	public static final int q = 101;			// 預かり小箱の保管場所ID
	public static final int F = 128;			// PackageManager.GET_META_DATA
	public static final int W = 200;			// 位置精度の差
	public static final int B = 256;			// 鍵長
	public static final int r = 400;			// デバッグで設定するジェム数
	public static final int Z = 1000;			// 1000
	public static final int T = 8192;			// 入出力バッファの大きさ
	public static final int g = 12321;			// EGL_ALPHA_SIZE
	public static final int h = 12322;			// EGL_BLUE_SIZE
	public static final int i = 12323;			// EGL_GREEN_SIZE
	public static final int j = 12324;			// EGL_RED_SIZE
	public static final int s = 12325;			// EGL_DEPTH_SIZE
	public static final int t = 12326;			// EGL_STENCIL_SIZE
	public static final int z = 99999;			// 画面を閉じる結果コード(推定)
	public static final char Y = '.';			// 小数点

	/**
	 * Called from the static initialiser of each screen; nothing to prepare here.
	 */
	public static void a()
	{
	}
}
