/*
 * Lets the user pick sports from a fixed grid and returns the picks to the calling screen. The
 * static table is built once and shared by every instance. onCreate first turns the incoming name
 * list into selectedSports, then inflates the layout and attaches the grid adapter, so preselected
 * entries exist before any cell is drawn. The same selectedSports list goes to every grid cell and
 * is what OK sends back, while Back closes the screen without a result.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.caldetec.android.sportshappy.utils.ListItemBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.MapUtils;

public class SportsSelectActivity extends BaseActivity {

    /**
     * Static, so it is filled once per process and shared by every instance. Grid order is
     * insertion order, and the ids do not follow it: the first five cells carry ids 10, 11, 14, 12
     * and 13.
     */
    private static List<Map<String, Object>> sportList = new ArrayList<>();
    private View rootView;
    private ImageButton backBtn;
    private Button okBtn;
    private GridView sportGridView;
    private BaseAdapter sportAdapter;
    /**
     * Holds references to the map objects in sportList, not copies, in the order selectSports
     * added them.
     */
    private List<Map<String, Object>> selectedSports = new ArrayList<>();

    static {
        sportList.clear();
        // Each entry is a map with a "name" display string and an "id" string.
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"足球", "10"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"篮球", "11"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"乒乓球", "14"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"羽毛球", "12"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"网球", "13"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"台球", "15"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"保龄球", "16"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"排球", "17"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"高尔夫", "18"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"瑜伽", "19"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"武术", "20"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"游泳", "21"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"健身", "22"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"跆拳道", "23"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"健美操", "24"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"溜冰", "25"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"轮滑", "26"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"滑雪", "27"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"马术", "28"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"舍宾", "29"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"普拉提", "30"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"攀岩", "31"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"体能", "32"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"击剑", "33"}));
        sportList.add(MapUtils.toMap(new String[]{"name", "id"}, new Object[]{"棒球", "34"}));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentSports();
        bindViews();
        setupGrid();
        setupClickListeners();
    }

    private void readIntentSports() {
        // The incoming "sports" extra is a list of display names, but the result sent back under
        // the same key is a list of maps.
        List<String> list = getIntent().getStringArrayListExtra("sports");
        selectSports(list);
    }

    // Pre-select the known sports whose names were passed in
    private void selectSports(List<String> selectedSportNames) {
        // Clearing first makes the list reflect only the names passed in. For example, names for
        // ids 12, an unknown name, then 10 give two entries: the map for 12, then the map for 10.
        selectedSports.clear();
        for (String name : selectedSportNames) {
            for (Map<String, Object> map : sportList) {
                // Only the first matching entry is taken because of the break. An unmatched name
                // adds nothing, and a repeated name adds the same map again.
                if (map.get("name").toString().equals(name)) {
                    selectedSports.add(map);
                    break;
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void bindViews() {
        // Inflated without a parent. rootView is what getContentView returns, and it stays null
        // until this runs.
        rootView = getLayoutInflater().inflate(R.layout.sport_select, null);
        backBtn = (ImageButton) rootView.findViewById(R.id.sport_select_backBtn);
        okBtn = (Button) rootView.findViewById(R.id.sport_select_okBtn);
        sportGridView = (GridView) rootView.findViewById(R.id.sport_select_listView);
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    private void setupGrid() {
        sportAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every cell receives the same selectedSports list, so what OK returns is whatever
                // that list holds when it is tapped.
                return ListItemBuilder.getItemViewWithData(SportsSelectActivity.this, convertView, sportList, position, 22,
                        selectedSports);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return sportList.get(position);
            }

            @Override
            public int getCount() {
                return sportList.size();
            }
        };
        sportGridView.setAdapter(sportAdapter);
    }

    private void setupClickListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The cast relies on selectedSports being an ArrayList, which is Serializable. The
                // maps go back in the order selectSports added them.
                intent.putExtra("sports", (Serializable) selectedSports);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
