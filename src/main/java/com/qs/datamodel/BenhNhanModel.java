package com.qs.datamodel;

import com.qs.database.BenhNhan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BenhNhanModel implements Serializable{

    private String alpha;
    private List<BenhNhan> benhNhanEntities;

    public BenhNhanModel(String alpha, List<BenhNhan> benhNhanEntities) {
        this.alpha = alpha;
        this.benhNhanEntities = benhNhanEntities;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public List<BenhNhan> getBenhNhanEntities() {
        if(benhNhanEntities == null) {
            benhNhanEntities = new ArrayList<>();
        }
        return benhNhanEntities;
    }

    public void setBenhNhanEntities(List<BenhNhan> benhNhanEntities) {
        this.benhNhanEntities = benhNhanEntities;
    }
}
