package cn.jb.ts.lib.bean

/**
 * The paging cursor of a list request: page numbers start at 1.
 */
class PageParam(var page: Int = 1, var size: Int = 10)
