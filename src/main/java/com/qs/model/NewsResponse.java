package com.qs.model;

/**
 * One page of NewsModel items.
 */
public class NewsResponse extends PageResponse<NewsModel> {
}
