package com.mj.alexarank.query;

/**
 * 查询基类
 */
public class QueryBase {
}
