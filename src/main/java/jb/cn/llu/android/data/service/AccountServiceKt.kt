package jb.cn.llu.android.data.service
