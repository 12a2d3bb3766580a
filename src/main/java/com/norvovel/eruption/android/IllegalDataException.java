package com.norvovel.eruption.android;

/**
 * 不正なデータを検出したことを表す例外クラス。
 */
public class IllegalDataException extends RuntimeException {

}
