/*
 * Serializable base whose subclasses turn their own fields into ContentValues, skipped by Jackson.
 */
package com.qs.database;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
    @JsonIgnore
    public abstract ContentValues getContentValues();
}
