package com.qs.datamodel;

import java.util.List;

/**
 * A scoring sheet as rows of attributes.
 */
public class BangDiem {

    private List<Attribute> attribute;

    public List<Attribute> getAttribute() {
        return attribute;
    }

    /**
     * One row: label, value and whether it is ticked.
     */
    public static class Attribute {

        private String attributeName;
        private Object attributeValue;
        private boolean checked;

        public String getAttributeName() {
            return attributeName;
        }

        public Object getAttributeValue() {
            return attributeValue;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
