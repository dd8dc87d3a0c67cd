/*
 * Parses the column list the server sends into TitleEntity objects and orders them by their index,
 * so Collections.sort puts columns in the server's order.
 */
package com.pribevo.app.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 栏目实体, sorted by its index.
 */
public class TitleEntity implements Comparable<TitleEntity> {
    private String columnname;
    private int index;
    private String id;

    public String getColumnname() {
        return columnname;
    }

    /**
     * Parses the "data" array of {"total":n,"data":[{"columnname":..,"index":..,"id":..},..]}.
     */
    public ArrayList<TitleEntity> getListEntity(String json) {
        ArrayList<TitleEntity> list = new ArrayList<TitleEntity>();
        // A body without a "data" array makes getJSONArray return null, and the loop below then
        // throws.
        JSONArray array = JSON.parseObject(json).getJSONArray("data");
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            TitleEntity bean = new TitleEntity();
            bean.columnname = object.getString("columnname");
            // getIntValue gives 0 when index is missing, so such a column sorts as index 0.
            bean.index = object.getIntValue("index");
            bean.id = object.getString("id");
            list.add(bean);
        }
        return list;
    }

    @Override
    public int compareTo(TitleEntity another) {
        // Integer.compare is used instead of subtraction so that extreme indexes can't overflow;
        // for example, 2 against 5 gives a negative value.
        return Integer.compare(index, another.index);
    }

}
