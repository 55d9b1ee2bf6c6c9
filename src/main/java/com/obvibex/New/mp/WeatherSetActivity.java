/*
 * Lets the user pick a weather city in two steps inside one ListView: a tap on a province row
 * swaps in that province's city list, and a tap on a city row saves the choice and closes the
 * screen. The field layer records which list is showing; both the click listener and onKeyDown
 * read and change it. proName carries the province picked at step one to the save at step two.
 * Every exit through a city tap or the back key on the province list calls setResult with code 2
 * and a boolean isCityChanged extra on the launching intent. A header row above both lists shows
 * the saved province and city.
 */
package com.obvibex.New.mp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

//选择天气城市
public class WeatherSetActivity extends Activity {
    /**
     * One ListView serves both levels. The header row topLay is added once and stays while the
     * adapters are swapped, so position 0 is always the header.
     */
    private ListView cityLV;
    /**
     * Kept in a field so the back key can put the province list back without rebuilding it.
     */
    private ArrayAdapter provinceAdapter = null;
    private LinearLayout topLay;
    private TextView provinceNameTV;
    private TextView cityNameTV;
    /**
     * Province text chosen at layer 1; it is written to preferences together with the city at
     * layer 2.
     */
    private String proName="";
    /**
     * 1 means the province list is showing and 2 means a city list is showing; no other value is
     * ever assigned.
     */
    private int layer = 1;
    /**
     * Result code used by every setResult call in this activity.
     */
    private final int weatherSetResponse = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.weather_cityset);

        // Must run before the listener is attached, because it assigns cityLV and topLay.
        initActivity();

        // 二级列表：第一层选省份，第二层在同一个ListView中选城市
        cityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The header row is the LinearLayout topLay, not a choice.
                if (view == topLay) {
                    return;
                }
                // Rows come from ArrayAdapters built on textview_item, so each non-header row view
                // is a TextView.
                TextView v = (TextView) view;
                String content = v.getText().toString();
                // Only entries longer than one character act as choices; tapping a row of one
                // character or less does nothing at either layer.
                if (content.length() > 1) {
                    if (layer == 1) {
                        // pos counts the header as position 0, so getCityAdapter's case numbers
                        // are header-inclusive list positions. A null result (an unmapped row)
                        // leaves the province list and layer unchanged.
                        ArrayAdapter citysAdapter = getCityAdapter(pos);
                        if (citysAdapter != null) {
                            cityLV.setAdapter(citysAdapter);
                            // Set only once a city list exists, so proName always matches the list
                            // currently shown at layer 2.
                            proName = content;
                            layer = 2;
                        }
                    } else if (layer == 2) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WeatherSetActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        //如果名字不一样
                        if (!(preferences.getString("cityName", "福州").equals(content))) {
                            editor.putString("cityName", content);
                            // The result data is the launching intent itself, with the flag added.
                            setResult(weatherSetResponse,getIntent().putExtra("isCityChanged",true));

                        } else {
                            setResult(weatherSetResponse,getIntent().putExtra("isCityChanged",false));
                        }

                        // The province is rewritten even when the city is unchanged, so both keys
                        // are always set after a layer-2 pick.
                        editor.putString("provinceName", proName);
                        // commit() writes synchronously, so both values are stored before the
                        // toast and finish().
                        editor.commit();
                        Toast.makeText(WeatherSetActivity.this, "当前城市已设置为" + content,
                                2000).show();
                        finish();
                    }
                }
            }
        });

    }

    /**
     * Maps a header-inclusive list position in the province list to that province's city
     * string-array resource. For example, pos 9 gives the pro_FuJian cities. Positions without a
     * case, such as 0 (the header), 1, 4 or 6, fall through and return null, which the click
     * handler treats as a no-op. Reordering R.array.provinces requires the case numbers to change
     * with it.
     */
    protected ArrayAdapter getCityAdapter(int pos) {
        ArrayAdapter citysAdapter = null;
        switch (pos) {
            case 2:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_AnHui));
                break;
            case 3:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_AoMen));
                break;
            case 5:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_BeiJing));
                break;
            case 7:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_ChongQing));
                break;
            case 9:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_FuJian));
                break;
            case 11:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_GuanDong));
                break;
            case 12:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_GuanXi));
                break;
            case 13:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_GanSu));
                break;
            case 14:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_GuiZhou));
                break;
            case 16:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_HeBei));
                break;
            case 17:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_HeNan));
                break;
            case 18:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_HaiNan));
                break;
            case 19:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_HuBei));
                break;
            case 20:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_HuNan));
                break;
            case 21:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_HeiLongJiang));
                break;
            case 23:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_JiLin));
                break;
            case 24:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_JiangSu));
                break;
            case 25:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_JiangXi));
                break;
            case 27:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_LiaoNing));
                break;
            case 29:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_NeiMengGu));
                break;
            case 30:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_NingXia));
                break;
            case 32:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_QingHai));
                break;
            case 34:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_ShangHai));
                break;
            case 35:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_SiChuan));
                break;
            case 36:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_ShanDong));
                break;
            case 37:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_ShanXi));
                break;
            case 38:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_ShanXi2));
                break;
            case 40:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_TaiWang));
                break;
            case 41:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_TianJing));
                break;
            case 43:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_XinJiang));
                break;
            case 44:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_XiZang));
                break;
            case 45:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_XiangGan));
                break;
            case 47:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_YunNan));
                break;
            case 49:
                citysAdapter = new ArrayAdapter(this, R.layout.textview_item,
                        this.getResources().getStringArray(R.array.pro_ZheJiang));
                break;
        }
        return citysAdapter;
    }

    /**
     * Finds the views, builds the province adapter from R.array.provinces, and fills the header
     * with the saved names, defaulting to 福州 and 福建.
     */
    private void initActivity() {
        findViews();

        String[] data = this.getResources().getStringArray(R.array.provinces);
        provinceAdapter = new ArrayAdapter(this, R.layout.textview_item, data);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        cityNameTV.setText(preferences.getString("cityName", "福州"));
        provinceNameTV.setText((preferences.getString("provinceName", "福建")));
        // The header is added before setAdapter, as older Android versions require for ListView
        // headers.
        cityLV.addHeaderView(topLay);
        cityLV.setAdapter(provinceAdapter);
    }

    private void findViews() {
        cityLV = (ListView) this.findViewById(R.id.provincesLV);
        // Inflated with no parent; the ListView supplies layout params when the view is attached
        // as a header.
        topLay = (LinearLayout) getLayoutInflater().inflate(R.layout.listview_header, null);
        provinceNameTV = (TextView) topLay.findViewById(R.id.currentProvinceTV);
        cityNameTV = (TextView) topLay.findViewById(R.id.currentCityTV);
    }

    /**
     * Handles the back key for the two levels: at layer 2 it restores the province list and
     * consumes the event, so the activity stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layer == 2) {
                cityLV.setAdapter(provinceAdapter);
                layer = 1;
                return true;
            } else if (layer == 1) {
                // Leaving from the province list always reports isCityChanged false, since nothing
                // was saved.
                setResult(weatherSetResponse,getIntent().putExtra("isCityChanged",false));
                finish();
            }
        }
        // Reached by every other key and by the layer-1 back case after finish(), which gets the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }
}
