package com.qs.model;

/**
 * One page of KhamBenhData items.
 */
public class KhamBenhResponse extends PageResponse<KhamBenhData> {
}
