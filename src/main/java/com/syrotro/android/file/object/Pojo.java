package com.syrotro.android.file.object;

import java.io.Serializable;

/**
 * desc   : 业务对象、数据对象的公共父接口
 * 必须实现Serializable接口，以支持常规序列化（如Gson/fastJson等Json方式序列化）
 */

public interface Pojo extends Serializable {

}
