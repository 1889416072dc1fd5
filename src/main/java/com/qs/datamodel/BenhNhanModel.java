/*
 * Groups a list of BenhNhan records under one string label by handing both to the MapEntity base.
 * The alpha accessors read and replace its inherited key, and the entity accessors read and
 * replace its datas list.
 */
package com.qs.datamodel;

import com.draverio.collection.MapEntity;
import com.qs.database.BenhNhan;

import java.io.Serializable;
import java.util.List;

public class BenhNhanModel extends MapEntity<BenhNhan> implements Serializable{

    public BenhNhanModel(String alpha, List<BenhNhan> benhNhanEntities) {
        super(alpha, benhNhanEntities);
    }

    public String getAlpha() {
        return key;
    }

    public void setAlpha(String alpha) {
        this.key = alpha;
    }

    public List<BenhNhan> getBenhNhanEntities() {
        return getDatas();
    }

    public void setBenhNhanEntities(List<BenhNhan> benhNhanEntities) {
        this.datas = benhNhanEntities;
    }
}
