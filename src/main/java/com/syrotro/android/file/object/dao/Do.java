package com.syrotro.android.file.object.dao;

import com.syrotro.android.file.object.Pojo;

/**
 * desc   : 数据对象顶层接口
 */
interface Do extends Pojo {
}
