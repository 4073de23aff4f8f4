package com.syrotro.io.remote.bean;

import java.io.Serializable;

/**
 * The base of the parameter objects that the server calls send as JSON (Gson).
 */
public class BaseModel implements Serializable {
}
