/*
 * Serializable holder for one color of a housing detail view: its color name, RGB text and image
 * URL, all null until set() replaces them together.
 */
package com.valvirio.dqxtools_core.recipe;

import java.io.Serializable;

// 住居詳細表示の構成色データクラス
class HousingDisplayData implements Serializable {
  private static final long serialVersionUID = 1L;
  String m_ColorName = null; // カラー名
  String m_RGB = null;       // カラーRGB
  String m_Url = null;       // 表示用画像URL

  // コンストラクタ
  HousingDisplayData() {
  };

  // 設定
  public void set(String colorName, String rgb, String url){
    m_ColorName = colorName;
    m_RGB = rgb;
    m_Url = url;
  };
}
