package com.qs.model;

/**
 * One page of ScoresModel items.
 */
public class ScoresResponse extends PageResponse<ScoresModel> {
}
