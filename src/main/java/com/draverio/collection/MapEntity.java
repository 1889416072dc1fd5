package com.draverio.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of a list: the key and the items that share it.
 */
public class MapEntity<T> implements Serializable {

    protected String key;
    protected List<T> datas;

    public MapEntity(String key, List<T> datas) {
        this.key = key;
        this.datas = datas;
    }

    public String getKey() {
        return key;
    }

    public List<T> getDatas() {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        return datas;
    }
}
