/*
 * City picker with an A–Z grouped list, a letter side bar and a search box. When AppManager's city
 * list is loaded, onCreate groups the cities by first pinyin letter and sorts the groups. It puts
 * a located-city group and a hot-city group in front and records the row where each group starts.
 * The "citychange" extra sets the title and whether side-bar letters are looked up as given or in
 * lowercase. Typing hides the grouped list and shows a filtered search list. Choosing a city in
 * either list returns it under "city" with result code 336.
 */
package com.mirivel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.CityGroupAdapter;
import com.mirivel.adapter.CitySearchAdapter;
import com.mirivel.model.CityInfo;
import com.mirivel.util.AppManager;
import com.mirivel.widget.cityview.BladeView;
import com.mirivel.widget.cityview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends ExActivity implements TextWatcher, View.OnClickListener
{
    private RelativeLayout cityContainer;
    private View searchContainer;
    EditText searchEdit;
    CitySearchAdapter searchAdapter;
    private ListView searchList;
    // 城市列表
    PinnedHeaderListView cityListView;
    private TextView titleView;
    private ImageView backButton;
    CityGroupAdapter cityAdapter;
    InputMethodManager inputMethod;
    private BladeView bladeView;
    /**
     * Group title to the cities shown under it, in the order they were added.
     */
    private Map<String, List<CityInfo>> cityGroups;
    /**
     * Group title to the flat row of that group's first city. It starts empty, so letter taps
     * before the index is built find nothing and do nothing.
     */
    Map<String, Integer> letterIndex = new HashMap<String, Integer>();
    private List<String> sectionTitles;
    /**
     * Start row of each group, in the same order as sectionTitles; handed to the adapter.
     */
    private List<Integer> sectionOffsets;
    /**
     * Mode from the "citychange" extra: 0 and 2 show the departure title, 1 and 3 the arrival one.
     * 0 and 1 look letters up as given, 2 and 3 in lowercase, and any other value ignores letter
     * taps.
     */
    int cityChangeType;

    private Context context;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcity);
        context = this;
        Intent intent = this.getIntent();
        cityChangeType = intent.getIntExtra("citychange", 0);
        inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        backButton = this.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        titleView = this.findViewById(R.id.tv_title);
        // Any value other than 0 or 2, the default included, shows the arrival title.
        if (cityChangeType == 0 || cityChangeType == 2)
            titleView.setText(getResources().getString(R.string.gocity));
        else
            titleView.setText(getResources().getString(R.string.arrivecity));

        // 城市列表视图
        cityListView = this.findViewById(R.id.citys_list);
        bladeView = this.findViewById(R.id.citys_bladeview);
        bladeView
                .setOnLetterSelectedListener(new com.mirivel.widget.cityview.BladeView.OnLetterSelectedListener()
                {

                    @Override
                    public void onLetterSelected(String letter)
                    {
                        // With mode 2 a tap on "B" looks up "b", so the index keys must already be
                        // lowercase for this to scroll. Titles such as "热门" never equal a letter
                        // and are reached only by scrolling.
                        if (cityChangeType == 0 || cityChangeType == 1)
                        {
                            if (letterIndex.get(letter) != null)
                                cityListView.setSelection(letterIndex
                                        .get(letter));
                        } else if (cityChangeType == 2 || cityChangeType == 3)
                        {
                            if (letterIndex.get(letter.toLowerCase()) != null)
                                cityListView.setSelection(letterIndex
                                        .get(letter.toLowerCase()));
                        }

                    }
                });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter maps the flat list position to a city, skipping over group headers.
                CityInfo cityInfo = cityAdapter.getCityAt(position);
                Intent intent = new Intent();
                intent.putExtra("city", cityInfo);
                // Same result code and key as the search list, so the caller handles both paths
                // alike.
                setResult(336, intent);
                finish();
            }
        });

        // 搜索框
        searchEdit = this.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(this);
        // 搜索列表
        searchList = this.findViewById(R.id.search_list);
        searchList.setEmptyView(this.findViewById(R.id.search_empty));

        cityContainer = this.findViewById(R.id.city_content_container);
        searchContainer = this.findViewById(R.id.search_content_container);
        searchContainer.setVisibility(View.GONE);

        searchList.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false lets the list still scroll and take clicks after the keyboard is
                // hidden.
                inputMethod.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); //隐藏键盘
                return false;
            }
        });

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                CityInfo cityInfo = searchAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("city", cityInfo);
                setResult(336, intent);
                finish();
            }
        });

        // The grouped list and the letter index are built only when the city list is loaded;
        // until then the index is empty and letter taps are ignored.
        if (AppManager.INSTANCE.allCitys != null)
        {
            sectionTitles = new ArrayList<String>();
            cityGroups = new HashMap<String, List<CityInfo>>();
            letterIndex = new HashMap<String, Integer>();
            sectionOffsets = new ArrayList<Integer>();
            for (CityInfo city : AppManager.INSTANCE.allCitys)
            {
                // 获取城市信息第一个拼音
                String firstWord = city.getFirstPY();

                // 以A~Z字符开头的放在一组
                if (firstWord.matches("^[a-z,A-Z].*$"))
                {
                    // Groups are keyed by the exact first-pinyin string, so "b" and "B" would form
                    // two groups. Cities whose first pinyin does not start with a letter get no
                    // group; the character class also admits a comma.
                    if (sectionTitles.contains(firstWord))
                    {
                        List<CityInfo> group = cityGroups.get(firstWord);
                        group.add(city);
                    } else
                    {
                        sectionTitles.add(firstWord);
                        List<CityInfo> group = new ArrayList<CityInfo>();
                        group.add(city);
                        cityGroups.put(firstWord, group);
                    }
                }
            }

            // String order puts uppercase titles before lowercase ones. Sorting happens before the
            // leading titles are inserted, so those stay on top whatever their order.
            Collections.sort(sectionTitles);
            List<String> leadingTitles = new ArrayList<String>();
            // A city matches when its name occurs inside the located name, e.g. "深圳" inside "深圳市".
            // The title is added once and the group is replaced on each match, so the last matching
            // city in list order is the one kept. An empty located name skips this step.
            if (!AppManager.cityName.equals("") && AppManager.INSTANCE.getAllCitys() != null)
            {

                for (int i = 0; i < AppManager.INSTANCE.getAllCitys().size(); i++)
                {
                    if (AppManager.cityName.indexOf(AppManager.INSTANCE.getAllCitys().get(i)
                            .getCity()) >= 0)
                    {
                        if (!leadingTitles.contains("GPS定位当前城市"))
                            leadingTitles.add("GPS定位当前城市");
                        List<CityInfo> group = new ArrayList<CityInfo>();
                        group.add(AppManager.INSTANCE.getAllCitys().get(i));
                        // leadingTitles holds only the GPS title at this point, so get(0) is
                        // always that title.
                        cityGroups.put(leadingTitles.get(0), group);
                    }
                }
            }

            // Hot cities are collected in list order and also stay in their letter group, so a hot
            // city is listed at least twice.
            for (CityInfo cityInfo : AppManager.INSTANCE.allCitys)
            {

                if (cityInfo.isHot())
                {
                    if (leadingTitles.contains("热门"))
                    {
                        List<CityInfo> group = cityGroups.get("热门");
                        group.add(cityInfo);
                    } else
                    {
                        leadingTitles.add("热门");
                        List<CityInfo> group = new ArrayList<CityInfo>();
                        group.add(cityInfo);
                        cityGroups.put("热门", group);
                    }
                }
            }
            // 定位城市和热门城市放在字母分组前面
            sectionTitles.addAll(0, leadingTitles);

            // Running row count. Example: a located group of 1 city, 8 hot cities and 5 cities
            // under "A" give start rows 0, 1 and 9, and the next group starts at 14. Every title
            // has a group by construction, so the get below never returns null.
            int total = 0;
            for (int i = 0; i < sectionTitles.size(); i++)
            {
                // 保存每一组字母与相应位置索引
                letterIndex.put(sectionTitles.get(i), total);
                // 保存每一组偏移量
                sectionOffsets.add(total);
                // 计算每一组在整个列表中的偏移量
                total += cityGroups.get(sectionTitles.get(i)).size();
            }

            // The adapter gets the groups, start rows and titles, and also acts as the list's
            // scroll listener for the pinned header inflated below.
            cityAdapter = new CityGroupAdapter(SelectCityActivity.this, cityGroups,
                    sectionOffsets, sectionTitles);
            cityListView.setAdapter(cityAdapter);
            cityAdapter.setData(AppManager.INSTANCE.allCitys);
            cityListView.setOnScrollListener(cityAdapter);
            cityListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
                    R.layout.cityselect_group_item, cityListView, false));
        }

        // Every message reaches the default branch; any exception is logged and the message still
        // goes on to super.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    switch (msg.what)
                    {

                        default:
                            break;
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("error.Root", e.toString());
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // A fresh search adapter over all cities is built on each keystroke before filtering.
        // Before the cities are loaded, typing changes nothing.
        if (AppManager.INSTANCE.allCitys != null)
        {
            searchAdapter = new CitySearchAdapter(this, AppManager.INSTANCE.allCitys);
            searchList.setAdapter(searchAdapter);
            searchList.setTextFilterEnabled(true);

            // Empty text, or an empty city list, brings the grouped list back and hides the search
            // list.
            if (AppManager.INSTANCE.allCitys.size() > 0 && !TextUtils.isEmpty(s))
            {
                cityContainer.setVisibility(View.INVISIBLE);
                searchContainer.setVisibility(View.VISIBLE);
                // Android's Filter runs the match off the main thread and publishes the results to
                // the adapter afterwards.
                searchAdapter.getFilter().filter(s);
            } else
            {
                cityContainer.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.INVISIBLE);
            }
        }
    }
}
