/*
 * Serializable base for entities that turn themselves into ContentValues rows.
 */
package com.draverio.database;

import android.content.ContentValues;

import java.io.Serializable;

abstract public class BaseEntity implements Serializable
{
    abstract public ContentValues getContentValues();
}
