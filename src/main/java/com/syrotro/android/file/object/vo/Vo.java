package com.syrotro.android.file.object.vo;

import com.syrotro.android.file.object.Pojo;

/**
 * Value Object <br/>
 * <br/>
 * 值对象 <br/>
 * <br/>
 */
interface Vo extends Pojo {
}
