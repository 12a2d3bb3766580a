/*
 * Runs the screen for listing a stored item on the bazaar or, when started in reset-price mode,
 * for changing the price of an item already listed. onCreate reads the launching extras into
 * m_Item, m_ItemDetail and m_Storage and seeds m_Select, the pending choice of item, storage slot,
 * stack count and price. Tapping a table row opens an input screen for a result; onActivityResult
 * writes the returned value into m_Select and createView rebuilds the table. The sell button
 * checks gems and gold, asks for confirmation, then calls doSetBazaarItem for a new listing or
 * goes through checkLastSubmittedTime to resetPrice in reset mode. Each server call opens the
 * storage or cancel screen on success, and m_resetPriceMode switches labels, row enablement and
 * endpoint throughout.
 */
package com.valvirio.dqxtools_core.bazaar;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import java.io.Serializable;

import lib.view.FlowerButtonWithGem;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONObject;

public class BazaarSellActivity extends ActivityBase {
    /**
     * Request codes tell onActivityResult which child screen returned. REQUEST_CODE_SEARCH has no
     * case there, so a successful search return only redraws the table.
     */
    private static final int REQUEST_CODE_ITEM = 1;
    private static final int REQUEST_CODE_PRICE = 3;
    private static final int REQUEST_CODE_SEARCH = 4;
    private static final int REQUEST_CODE_STACK = 2;
    /**
     * Set in onCreate when the launch mode was "normal". returnBazaarSellTop then reopens storage
     * with "normal" instead of the internal "bazaar_sell".
     */
    private boolean backToBasicStorage = false;
    /**
     * Pending listing, created in onCreate and updated by onActivityResult; its fields become the
     * path segments of the server requests.
     */
    SelectData m_Select = null;
    Data.StorageData m_Storage = null;
    /**
     * Item as launched. In reset mode its m_BazaarItemNo names the listing to reprice and its
     * m_BazaarPrice is shown as the current price.
     */
    Data.ItemData m_Item = null;
    Data.ItemDetail m_ItemDetail = null;
    /**
     * Zero-based position; addTableItem shows it plus one.
     */
    int m_ItemIndex = 0;
    boolean m_resetPriceMode = false;
    SparseArray<String> m_ContinentMap = new SparseArray<>();
    /**
     * Forwarded as the "mode" extra to the storage, stack and price screens.
     */
    private String m_Mode = "bazaar_sell";

    static {
        ActivityBasea.a();
    }

    @SuppressLint({"InflateParams"})
    public void addTable(TableLayout table, String id, String name, boolean after) {
        View v = LayoutInflater.from(this).inflate(R.layout.table_bazaar_sell, null);
        v.setTag(id);
        TextView TextView01 = (TextView) v.findViewById(R.id.textView1);
        TextView TextView02 = (TextView) v.findViewById(R.id.textView2);
        TextView01.setText(id);
        TextView02.setText(name);
        if (!after) {
            v.findViewById(R.id.ImageArrow).setVisibility(4);
            Util.setDisableFontColor(TextView02);
        }
        v.setEnabled(after);
        v.setBackgroundResource(R.drawable.button_table_mid_w);
        table.addView(v);
    }

    @SuppressLint({"InflateParams"})
    public void addTableGold(TableLayout table, String id) {
        View v = LayoutInflater.from(this).inflate(R.layout.table_bazaar_sell_gold, null);
        v.setTag(id);
        int gold = GlobalData.inst().getMyGold();
        TextView TextViewGold = (TextView) v.findViewById(R.id.TextViewGold);
        TextViewGold.setText(String.valueOf(Util.convertToNumberFormat(gold)) + "G");
        if (this.m_resetPriceMode) {
            TextView TextView02 = (TextView) v.findViewById(R.id.TextView02);
            TextView02.setText(R.string.bazaar143);
        }
        TextView TextViewEntryFee = (TextView) v.findViewById(R.id.TextViewEntryFee);
        TextViewEntryFee.setText("-" + Util.convertToNumberFormat(SysData.m_BazaarEntryFee) + "G");
        table.addView(v);
    }

    @SuppressLint({"InflateParams"})
    public void addTableItem(TableLayout table, String id, int index, Data.ItemData item) {
        View v = LayoutInflater.from(this).inflate(R.layout.table_bazaar_sell_item, null);
        v.setTag(id);
        Util.setItemImage(v.findViewById(R.id.ImageItem), item, false);
        TextView TextViewIndex = (TextView) v.findViewById(R.id.TextViewIndex);
        TextViewIndex.setText(new StringBuilder().append(index + 1).toString());
        TextView TextViewName = (TextView) v.findViewById(R.id.TextViewName);
        TextViewName.setText(item.m_ItemName);
        int quality = item.m_ItemQuality;
        int qualityMax = item.m_ItemQualityMax;
        // resId is computed even when qualityMax is 0 but is only used in the nonzero branch.
        int resId = Util.getItemStarResoruceId(quality, qualityMax);
        ImageView ImageViewStar = (ImageView) v.findViewById(R.id.ImageViewStar);
        if (qualityMax != 0) {
            ImageViewStar.setImageResource(resId);
        } else {
            ImageViewStar.setVisibility(4);
        }
        table.addView(v);
    }

    @SuppressLint({"InflateParams"})
    public void addTablePrice(TableLayout table, String id, long price) {
        View v = LayoutInflater.from(this).inflate(R.layout.table_bazaar_sell_price, null);
        v.setTag(id);
        if (this.m_resetPriceMode) {
            TextView TextView01 = (TextView) v.findViewById(R.id.textView1);
            TextView01.setText(R.string.bazaar142);
        }
        TextView TextViewPrice = (TextView) v.findViewById(R.id.TextViewPrice);
        TextViewPrice.setText(Util.convertToNumberFormat(price));
        long profit = calcProfit(price);
        TextView TextViewProfit = (TextView) v.findViewById(R.id.TextViewProfit);
        TextViewProfit.setText(String.valueOf(Util.convertToNumberFormat(profit)) + "G");
        if (this.m_resetPriceMode) {
            v.findViewById(R.id.LinearLayoutCurrentPrice).setVisibility(0);
            TextView TextViewCurrentPrice = (TextView) v.findViewById(R.id.TextViewCurrentPrice);
            TextViewCurrentPrice.setText(String.valueOf(Util.convertToNumberFormat(this.m_Item.m_BazaarPrice)) + "G");
        }
        v.setBackgroundResource(R.drawable.button_table_mid_w);
        if (this.m_Select.m_Price <= 0) {
            v.findViewById(R.id.ImageViewCaution).setVisibility(0);
        }
        table.addView(v);
    }

    /**
     * The fee is a whole-number percentage of the price, rounded down by integer division. With
     * fee 5 and price 1001: 5 * 1001 / 100 = 50, so the profit is 951.
     */
    protected long calcProfit(long price) {
        return price - (int) ((SysData.m_BazaarTransactionFee * price) / 100);
    }

    /**
     * Listings whose m_RemainingDate is below 255600 are repriced at once. Others first get a
     * confirmation dialog, and only its positive button calls resetPrice.
     */
    public void checkLastSubmittedTime() {
        if (this.m_Item.m_RemainingDate < 255600) {
            resetPrice();
            return;
        }
        String msg = getString(R.string.bazaar152);
        new RoxanneDialog.Builder(this).setMessage(msg).setEmotion(RoxanneDialog.Emotion.GUIDE).setPositiveButton(R.string.bazaar141, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BazaarSellActivity.this.resetPrice();
            }
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }

    /**
     * Called from onCreate, onActivityResult and onDismiss; each call rebuilds every row from
     * m_Select, m_Item and GlobalData.
     */
    void createView() {
        setBackEnabled(true);
        updateHeader();
        TableLayout table1 = (TableLayout) findViewById(R.id.TableLayout1);
        // Clearing first keeps repeated calls from stacking duplicate rows.
        table1.removeAllViews();
        addTableItem(table1, "アイテム", this.m_ItemIndex, this.m_Item);
        if (!this.m_resetPriceMode) {
            addTable(table1, "個数", String.valueOf(this.m_Select.m_StackCount) + getString(R.string.unit_item), true);
            addTablePrice(table1, "出品価格", this.m_Select.m_Price);
        } else {
            addTable(table1, "個数", String.valueOf(this.m_Select.m_StackCount) + getString(R.string.unit_item), false);
            addTablePrice(table1, "再出品価格", this.m_Select.m_Price);
        }
        addTableGold(table1, "所持金");
        // Stripes are applied after all rows exist so each row gets its background.
        Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
        // m_Price starts at 0 from SelectData.init, so a new listing cannot be submitted until a
        // positive price comes back from the price screen.
        if (this.m_Select.m_Price > 0) {
            findViewById(R.id.ButtonSell).setEnabled(true);
        } else {
            findViewById(R.id.ButtonSell).setEnabled(false);
        }
    }

    @SuppressLint({"DefaultLocale"})
    protected void doSetBazaarItem() {
        // Segments in order: the fixed 99 (also sent as bazaarNo to the storage screen), unique
        // item number, storage id, storage index, stack count, price. With storage 2, index 5,
        // count 3 and price 1500, the path ends in "/2/5/3/1500".
        String path = String.format("/bazaar/setbazaaritem/%d/%s/%d/%d/%d/%d", 99, this.m_Select.m_ItemUniqueNo, Integer.valueOf(this.m_Select.m_StorageId), Integer.valueOf(this.m_Select.m_StorageIndex), Integer.valueOf(this.m_Select.m_StackCount), Integer.valueOf(this.m_Select.m_Price));
        this.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int result, JSONObject json) {
                if (result == 0) {
                    GlobalData.inst().setPurchaseJson(json);
                    GlobalData.inst().setMyGoldJson(json);
                    BazaarSellActivity.this.updateHeader();
                    String msg = BazaarSellActivity.this.getString(R.string.bazaar107, new Object[]{BazaarSellActivity.this.m_Select.m_ItemName});
                    new RoxanneDialog.Builder(BazaarSellActivity.this).setMessage(msg).setEmotion(RoxanneDialog.Emotion.GUIDE).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BazaarSellActivity.this.returnBazaarSellTop();
                        }
                    }).show();
                } else {
                    switch (result) {
                        // 3012 is the same code onClickSell shows when gold is below the entry
                        // fee; here gold info is refreshed through Util.updateGoldInfo and the
                        // method returns true.
                        case 3012:
                            Util.updateGoldInfo(BazaarSellActivity.this, null);
                            View v = LayoutInflater.from(BazaarSellActivity.this).inflate(R.layout.table_bazaar_sell_gold, null);
                            int gold = GlobalData.inst().getMyGold();
                            TextView TextViewGold = (TextView) v.findViewById(R.id.TextViewGold);
                            TextViewGold.setText(String.valueOf(Util.convertToNumberFormat(gold)) + "G");
                            break;
                        // 11001 refreshes gem info and the header, fills the consume rate into the
                        // error text and shows the gem-shortage dialog. It returns false, as does
                        // every case that shows its own dialog here; other results return true.
                        case 11001:
                            Util.updateGemInfo(BazaarSellActivity.this, null);
                            BazaarSellActivity.this.updateHeader();
                            String message = String.format(ErrorDialog.getText(BazaarSellActivity.this, result), Integer.valueOf(GlobalData.inst().getConsumeRate("bazaarSet")));
                            RoxanneDialog.showShortageGem(BazaarSellActivity.this, message);
                            return false;
                        default:
                            return true;
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results skip the redraw, and the current selection stays as it was.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // Each case overwrites only the fields its screen returns. The redraw below runs for
            // every successful result, including the search code.
            switch (requestCode) {
                // Picking an item replaces the whole selection, including storage slot, count and
                // price. m_StackCountMax comes from the item's stack, which later bounds the count
                // input.
                case REQUEST_CODE_ITEM:
                    Data.StorageData StorageData = (Data.StorageData) bundle.getSerializable("storage");
                    Data.ItemData ItemData = (Data.ItemData) bundle.getSerializable("item");
                    this.m_ItemDetail = (Data.ItemDetail) bundle.getSerializable("itemDetail");
                    int stackCount = bundle.getInt("stackCount");
                    int price = bundle.getInt("price");
                    this.m_Select.m_ItemName = ItemData.m_ItemName;
                    this.m_Select.m_ItemUniqueNo = ItemData.m_ItemUniqueNo;
                    this.m_Select.m_StorageId = StorageData.m_StorageId;
                    this.m_Select.m_StorageIndex = StorageData.m_StorageIndex;
                    this.m_Select.m_StorageName = StorageData.m_StorageName;
                    this.m_Select.m_StackCountMax = ItemData.m_StackCount;
                    this.m_Select.m_StackCount = stackCount;
                    this.m_Select.m_Price = price;
                    break;
                case REQUEST_CODE_STACK:
                    int m_StackCount = bundle.getInt("stackCount");
                    this.m_Select.m_StackCount = m_StackCount;
                    break;
                case REQUEST_CODE_PRICE:
                    int m_Price = bundle.getInt("price");
                    this.m_Select.m_Price = m_Price;
                    break;
            }
            createView();
        }
    }

    /**
     * Asks before leaving; only the positive button returns to the storage screen.
     */
    public void onClickReturn(View view) {
        if (!setClicked(true)) {
            new RoxanneDialog.Builder(this).setMessage(R.string.bazaar125).setPositiveButton(R.string.bazaar131, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BazaarSellActivity.this.returnBazaarSellTop();
                }
            }).setNegativeButton(R.string.dialog_cancel, null).show();
        }
    }

    /**
     * Passes the item detail and REQUEST_CODE_SEARCH; the return is handled only by the generic
     * redraw in onActivityResult.
     */
    public void onClickSearch(View view) {
        if (!setClicked(true)) {
            Util.startBazaarSearchResultActivity(this, this.m_ItemDetail, getString(R.string.bazaar070), REQUEST_CODE_SEARCH);
        }
    }

    /**
     * Routes by the tapped row's tag to the item, count or price screen, each started for a
     * result.
     */
    public void onClickSelect(View view) {
        if (!setClicked(true)) {
            String id = (String) view.getTag();
            if (id.equals("アイテム名")) {
                Intent intent = new Intent(this, StorageActivity.class);
                intent.putExtra("mode", this.m_Mode);
                intent.putExtra("bazaarNo", 99);
                startActivityForResult(intent, REQUEST_CODE_ITEM);
            } else if (id.equals("個数")) {
                Intent intent2 = new Intent(this, BazaarStackInputActivity.class);
                // The count screen is bounded from 1 to m_StackCountMax and starts at the current
                // count.
                intent2.putExtra("value", this.m_Select.m_StackCount);
                intent2.putExtra("min", 1);
                intent2.putExtra("max", this.m_Select.m_StackCountMax);
                intent2.putExtra("itemDetail", this.m_ItemDetail);
                intent2.putExtra("mode", this.m_Mode);
                startActivityForResult(intent2, REQUEST_CODE_STACK);
            } else if (id.equals("出品価格") || id.equals("再出品価格")) {
                Intent intent3 = new Intent(this, BazaarPriceInputActivity.class);
                // The price bounds go as longs, but the upper bound 999999999 fits in an int,
                // matching the getInt read in onActivityResult.
                intent3.putExtra("value", (long) this.m_Select.m_Price);
                intent3.putExtra("min", 1L);
                intent3.putExtra("max", 999999999L);
                intent3.putExtra("stackCount", this.m_Select.m_StackCount);
                intent3.putExtra("itemDetail", this.m_ItemDetail);
                intent3.putExtra("mode", this.m_Mode);
                intent3.putExtra("resetPriceMode", this.m_resetPriceMode);
                startActivityForResult(intent3, REQUEST_CODE_PRICE);
            } else {
                // When no row matches, the click flag set above is cleared so later taps are not
                // ignored.
                setClicked(false);
            }
        }
    }

    /**
     * Checks in order: enough gems for the consume rate, then gold at least the entry fee, then a
     * mode-specific confirmation. With gold 80 and fee 100, error dialog 3012 is shown and nothing
     * is sent.
     */
    public void onClickSell(View v) {
        if (!setClicked(true)) {
            int rate = GlobalData.inst().getConsumeRate("bazaarSet");
            if (!GlobalData.inst().isConsumeGem(rate)) {
                // The gem-shortage text differs by mode but carries the same rate.
                String message = !this.m_resetPriceMode ? getString(R.string.bazaar120, new Object[]{Integer.valueOf(rate)}) : getString(R.string.bazaar154, new Object[]{Integer.valueOf(rate)});
                RoxanneDialog.showShortageGem(this, message);
            } else if (GlobalData.inst().getMyGold() < SysData.m_BazaarEntryFee) {
                // In reset mode the error dialog is given an activity name before it is shown; new
                // listings use the default.
                if (this.m_resetPriceMode) {
                    String bazzarActivityName = "BazzarResetPrice";
                    ErrorDialog.setActivityName(bazzarActivityName);
                }
                new ErrorDialog(this, 3012).show();
            } else if (!this.m_resetPriceMode) {
                String msg = getString(R.string.bazaar106, new Object[]{this.m_Select.m_ItemName, Integer.valueOf(this.m_Select.m_StackCount), Util.convertToNumberFormat(this.m_Select.m_Price), Integer.valueOf(rate), Util.convertToNumberFormat(calcProfit(this.m_Select.m_Price))});
                new RoxanneDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.bazaar115, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BazaarSellActivity.this.doSetBazaarItem();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
            } else {
                // Shows both the old price from m_Item and the new price. Accepting leads to
                // checkLastSubmittedTime, which may ask once more before resetPrice.
                String msg2 = getString(R.string.bazaar150, new Object[]{this.m_Select.m_ItemName, Integer.valueOf(this.m_Select.m_StackCount), Util.convertToNumberFormat(this.m_Item.m_BazaarPrice), Util.convertToNumberFormat(this.m_Select.m_Price), Integer.valueOf(rate), Util.convertToNumberFormat(calcProfit(this.m_Select.m_Price))});
                new RoxanneDialog.Builder(this).setMessage(msg2).setEmotion(RoxanneDialog.Emotion.GUIDE).setPositiveButton(R.string.bazaar141, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BazaarSellActivity.this.checkLastSubmittedTime();
                    }
                }).setNegativeButton(R.string.dialog_cancel, null).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RebootCheck()) {
            setSlideMenuEnabled(true);
            // m_Select is created before the extras are read so the storage and item fields below
            // can be written into it.
            this.m_Select = new SelectData();
            Intent intent = getIntent();
            Bundle extra = intent.getExtras();
            if (extra != null) {
                // A missing "mode" extra leaves m_Mode null, which the next block maps back to
                // "bazaar_sell".
                this.m_Mode = extra.getString("mode");
                this.m_Storage = (Data.StorageData) extra.getSerializable("storage");
                this.m_Item = (Data.ItemData) extra.getSerializable("item");
                this.m_ItemDetail = (Data.ItemDetail) extra.getSerializable("itemDetail");
                this.m_ItemIndex = extra.getInt("itemIndex");
                this.m_resetPriceMode = extra.getBoolean("resetPriceMode");
            }
            // "normal" is remembered in backToBasicStorage and replaced by "bazaar_sell", so child
            // screens always get the bazaar mode. Any other value is kept as it is.
            if (this.m_Mode == null) {
                this.m_Mode = "bazaar_sell";
            } else if (this.m_Mode.equals("normal")) {
                this.backToBasicStorage = true;
                this.m_Mode = "bazaar_sell";
            }
            // Storage is optional; without it the storage fields stay 0 or null until an item is
            // picked.
            if (this.m_Storage != null) {
                this.m_Select.m_StorageId = this.m_Storage.m_StorageId;
                this.m_Select.m_StorageIndex = this.m_Storage.m_StorageIndex;
                this.m_Select.m_StorageName = this.m_Storage.m_StorageName;
            }
            // With no item detail, the user is sent to the menu and setup stops here. m_Item is
            // still read below, so m_Item must be present whenever the activity is started.
            if (this.m_ItemDetail == null) {
                String msg = getString(R.string.no_data);
                new RoxanneDialog.Builder(this).setMessage(msg).setEmotion(RoxanneDialog.Emotion.SAD).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent2 = new Intent(BazaarSellActivity.this, MenuActivity.class);
                        intent2.addFlags(67108864);
                        BazaarSellActivity.this.startActivityForResult(intent2, 0);
                    }
                }).show();
                return;
            } else {
                // The display name comes from the item detail, while the unique number comes from
                // m_Item.
                this.m_Select.m_ItemUniqueNo = this.m_Item.m_ItemUniqueNo;
                this.m_Select.m_WebItemId = this.m_ItemDetail.m_WebItemId;
                this.m_Select.m_ItemName = this.m_ItemDetail.m_ItemName;
            }
            // A new listing starts at a count of 1 out of the item's stack. Reset mode fixes the
            // count to the full listed stack, matching the disabled count row.
            if (!this.m_resetPriceMode) {
                this.m_Select.m_StackCount = 1;
                this.m_Select.m_StackCountMax = this.m_Item.m_StackCount;
            } else {
                this.m_Select.m_StackCount = this.m_Item.m_StackCount;
                this.m_Select.m_StackCountMax = this.m_Item.m_StackCount;
            }
            // The layout must be set before the findViewById lookups below and before createView.
            setContentView(R.layout.activity_bazaar_sell);
            openTutorial();
            FlowerButtonWithGem ButtonSell = (FlowerButtonWithGem) findViewById(R.id.ButtonSell);
            // The sell button shows the same "bazaarSet" consume rate that onClickSell checks.
            ButtonSell.setConsumeGemText(GlobalData.inst().getConsumeRate("bazaarSet"));
            // Reset mode relabels the caption, header text and description and changes the return
            // button's visibility.
            if (this.m_resetPriceMode) {
                TextView TextViewCaption = (TextView) findViewById(R.id.TextViewCaption);
                TextViewCaption.setText(R.string.bazaar144);
                TextView TextView01 = (TextView) findViewById(R.id.TextView01);
                TextView01.setText(R.string.bazaar145);
                findViewById(R.id.ButtonReturn).setVisibility(8);
                TextView TextViewDescription = (TextView) findViewById(R.id.TextViewDescription);
                TextViewDescription.setText(R.string.bazaar141);
            }
            createView();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        createView();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Util.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRebootCheck()) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is written through Util.saveInstanceState, given this class and ActivityBase,
        // before the superclass saves.
        Util.saveInstanceState(this, outState, getClass(), ActivityBase.class, true, true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isRebootCheck()) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.m_resetPriceMode) {
            GlobalData.inst().m_MenuMode = 0;
        }
    }

    /**
     * Reprices the existing listing using m_Item's bazaar number and m_Select's price, e.g.
     * listing 12345 at 2000 gives "/bazaar/pricechange/12345/2000". On success it stores the
     * response in GlobalData and its OK button opens the cancel screen.
     */
    public void resetPrice() {
        String path = String.format("/bazaar/pricechange/%d/%d", Long.valueOf(this.m_Item.m_BazaarItemNo), Integer.valueOf(this.m_Select.m_Price));
        this.m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int result, JSONObject json) {
                if (result == 0) {
                    GlobalData.inst().setPurchaseJson(json);
                    GlobalData.inst().setMyGoldJson(json);
                    BazaarSellActivity.this.updateHeader();
                    String msg = BazaarSellActivity.this.getString(R.string.bazaar151, new Object[]{BazaarSellActivity.this.m_Select.m_ItemName});
                    new RoxanneDialog.Builder(BazaarSellActivity.this).setMessage(msg).setEmotion(RoxanneDialog.Emotion.GUIDE).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BazaarSellActivity.this.returnBazaarCancelTop();
                        }
                    }).show();
                } else {
                    // The activity name is set only in cases 3006, 3012 and 3015.
                    String bazzarActivityName = "BazzarResetPrice";
                    switch (result) {
                        // 3006 and 3015 show their own error dialog whose dismissal opens the
                        // cancel screen, and return false.
                        case 3006:
                            ErrorDialog.setActivityName(bazzarActivityName);
                            ErrorDialog dialog = new ErrorDialog(BazaarSellActivity.this, 3006);
                            // The dismiss listener is registered on ErrorDialog itself before
                            // show, not on this dialog instance.
                            ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog2) {
                                    BazaarSellActivity.this.returnBazaarCancelTop();
                                }
                            });
                            dialog.show();
                            return false;
                        // Gold from the response is stored, and the label update is posted through
                        // a Handler so it runs after this callback returns.
                        case 3012:
                            GlobalData.inst().setMyGoldJson(json);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    int gold = GlobalData.inst().getMyGold();
                                    TextView TextViewGold = (TextView) BazaarSellActivity.this.findViewById(R.id.TextViewGold);
                                    TextViewGold.setText(String.valueOf(Util.convertToNumberFormat(gold)) + "G");
                                }
                            });
                            ErrorDialog.setActivityName(bazzarActivityName);
                            break;
                        case 3015:
                            ErrorDialog.setActivityName(bazzarActivityName);
                            ErrorDialog dialog2 = new ErrorDialog(BazaarSellActivity.this, 3015);
                            ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog3) {
                                    BazaarSellActivity.this.returnBazaarCancelTop();
                                }
                            });
                            dialog2.show();
                            return false;
                        // 3020 and the default case only register a dismiss listener that opens
                        // the cancel screen, and return true.
                        case 3020:
                            ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog3) {
                                    BazaarSellActivity.this.returnBazaarCancelTop();
                                }
                            });
                            break;
                        // Gem shortage stores the purchase data, refreshes the header and shows
                        // the reset-mode shortage text with the current rate.
                        case 11001:
                            GlobalData.inst().setPurchaseJson(json);
                            BazaarSellActivity.this.updateHeader();
                            int rate = GlobalData.inst().getConsumeRate("bazaarSet");
                            String message = BazaarSellActivity.this.getString(R.string.bazaar154, new Object[]{Integer.valueOf(rate)});
                            RoxanneDialog.showShortageGem(BazaarSellActivity.this, message);
                            return false;
                        default:
                            ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog3) {
                                    BazaarSellActivity.this.returnBazaarCancelTop();
                                }
                            });
                            break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Sets m_MenuMode to 0 before opening the cancel screen with flag 67108864; the result code 0
     * has no case in onActivityResult.
     */
    protected void returnBazaarCancelTop() {
        GlobalData.inst().m_MenuMode = 0;
        Intent intent = new Intent(this, BazaarCancelActivity.class);
        intent.addFlags(67108864);
        startActivityForResult(intent, 0);
    }

    /**
     * Reopens storage in the mode this screen was launched with: a "normal" launch restores
     * "normal", otherwise it passes "bazaar_sell" or the other launch mode kept by onCreate.
     */
    protected void returnBazaarSellTop() {
        Intent intent = new Intent(this, StorageActivity.class);
        intent.addFlags(67108864);
        if (this.backToBasicStorage) {
            this.m_Mode = "normal";
        }
        intent.putExtra("mode", this.m_Mode);
        startActivityForResult(intent, 0);
    }

    /**
     * Serializable holder for the pending listing; onCreate and onActivityResult fill it and the
     * sell and price requests read it.
     */
    static class SelectData implements Serializable {
        private static final long serialVersionUID = 1;
        public String m_ItemName;
        public String m_ItemUniqueNo;
        public int m_Price;
        public String m_PriceName;
        public int m_StackCount;
        public int m_StackCountMax;
        public int m_StorageId;
        public int m_StorageIndex;
        public String m_StorageName;
        public String m_WebItemId;

        SelectData() {
            init();
        }

        /**
         * Resets every field except m_PriceName to 0 or null; a price of 0 keeps the sell button
         * disabled in createView.
         */
        public void init() {
            this.m_StorageId = 0;
            this.m_StorageIndex = 0;
            this.m_StorageName = null;
            this.m_ItemUniqueNo = null;
            this.m_WebItemId = null;
            this.m_ItemName = null;
            this.m_StackCount = 0;
            this.m_StackCountMax = 0;
            this.m_Price = 0;
        }
    }
}
