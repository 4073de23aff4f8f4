package com.syrotro.android.file.object.bo;

import com.syrotro.android.file.object.Pojo;

/**
 * desc   : 业务对象顶层接口
 */
interface Bo extends Pojo {

}
