/*
 * Holds one posted picture entry from the board and fills itself from a JSON object.
 * BoardInfoActivity reads these public fields to build a row, and it also writes m_TextOverrayed
 * as the user switches between the captioned and the plain image.
 */
package com.valvirio.dqxtools_core.boardinfo;

import org.json.JSONObject;

public class ArticleData {

    /**
     * Stays null until setData reads a non-deleted entry; BoardInfoActivity leaves the date and
     * name blank while it is null.
     */
    public String m_Name = null;
    public int m_Rank = -1;
    public String m_Title = "";
    /**
     * -1 means no count; BoardInfoActivity shows an empty like-count text for it.
     */
    public long m_GoodCount = -1;
    public boolean m_GaveGood = false;
    public boolean m_TextOverrayed = true;
    public int m_PublishDate = 0;
    public String m_PublishDateStr = null;
    public boolean m_GaveReward = false;
    public String m_ThumbnailUrl = null;
    public boolean m_IsDeleted = false;
    public String m_OriginalImgUrl = null;
    public String m_ConvertImgUrl = null;
    public boolean m_CanObtainTicket = false;
    public int m_LastPickUpDate = 0;

    public void setData(JSONObject data) {
        // For an entry flagged deleted, every other field keeps what it held before, so a fresh
        // object keeps a null name, a -1 count and null URLs.
        m_IsDeleted = data.optBoolean("isDelete");
        if (!m_IsDeleted) {
            m_Name = data.optString("contributor");
            m_Rank = data.optInt("rank");
            m_Title = data.optString("title");
            m_GoodCount = data.optLong("goodCount");
            // isGood is read only when the key exists, so a missing key keeps the earlier
            // m_GaveGood rather than forcing it to false.
            if (data.has("isGood")) {
                m_GaveGood = data.optBoolean("isGood");
            }
            m_TextOverrayed = true; // デフォルトオーバーレイ
            m_PublishDate = data.optInt("publishDate");
            m_PublishDateStr = data.optString("publishDateStr");
            m_GaveReward = data.optBoolean("isTip");
            m_ThumbnailUrl = data.optString("thumbnailUrl");
            m_OriginalImgUrl = data.optString("originalImgUrl");
            m_ConvertImgUrl = data.optString("convertImgUrl");
            m_CanObtainTicket = data.optBoolean("isFukubikiKen");
            m_LastPickUpDate = data.optInt("lastPickUpDate");
        }
    }

    /**
     * Fills fixed sample values plus the given date text; m_LastPickUpDate is not touched here.
     */
    public void setTestData(String str) {
        m_Name = "ああああああ";
        m_Rank = 1;
        m_Title = "1234567890ｱｲｳｴｵ123％テスト　改行";
        m_GoodCount = 9999999;
        m_GaveGood = false;
        m_TextOverrayed = true;
        m_PublishDate = 0;
        m_PublishDateStr = str;
        m_GaveReward = false;
        m_ThumbnailUrl = "http://images.example/smpicture/download/maticadobbs/minnano/web/top10/picture/thum/20150329/1/";
        m_IsDeleted = false;
        m_OriginalImgUrl = "http://images.example/smpicture/download/maticadobbs/minnano/web/top10/picture/original/20150329/1/";
        m_ConvertImgUrl = "http://images.example/smpicture/download/maticadobbs/minnano/web/top10/picture/convert/20150329/1/";
        m_CanObtainTicket = true;
    }

}
